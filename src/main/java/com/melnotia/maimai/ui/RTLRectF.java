package com.melnotia.maimai.ui;

import android.graphics.RectF;

import com.melnotia.maimai.utils.RtlUtils;

/**
 * Callers pass the start and end edges as left and right; in RTL they are swapped so left <=
 * right.
 */
public class RTLRectF extends RectF {

    public RTLRectF() {
        super();
    }

    public RTLRectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        // In RTL the start edge is on the right, so the horizontal bounds are swapped
        if (RtlUtils.isRtl()) {
            this.right = left;
            this.left = right;
        }
    }

    /**
     * Right in RTL, left otherwise; getEndEdge returns the opposite side.
     */
    public float getStartEdge() {
        if (RtlUtils.isRtl()) {
            return right;
        }
        return left;
    }

    public float getEndEdge() {
        if (RtlUtils.isRtl()) {
            return left;
        }
        return right;
    }
}
