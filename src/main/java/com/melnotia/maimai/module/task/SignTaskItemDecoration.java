/*
 * Spaces the items of the sign-in list. Every item gets a small gap on both sides and twice that
 * on top. Items at adapter positions 0, 3, 4 and 6 get a wider gap on one side, and that gap moves
 * to the opposite side in right-to-left layouts. At density 2 the gaps come to 12, 36 and 108 px.
 */
package com.melnotia.maimai.module.task;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.RtlUtils;

public class SignTaskItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Pixel sizes worked out once in the constructor, so getItemOffsets does no conversion.
     */
    private int smallGap;
    private int mediumGap;
    private int largeGap;

    public SignTaskItemDecoration(Context context) {
        smallGap = ResourceUtils.dp2px(context, 6);
        mediumGap = ResourceUtils.dp2px(context, 18);
        largeGap = ResourceUtils.dp2px(context, 54);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view being removed yields NO_POSITION (-1), which matches no case and keeps the base
        // gaps.
        int position = parent.getChildAdapterPosition(view);
        outRect.left = outRect.right = smallGap;
        outRect.top = smallGap * 2;
        // Edge gaps are mirrored in right-to-left layouts
        if (RtlUtils.isRtl()) {
            if (position == 0) {
                outRect.right = mediumGap;
            } else if (position == 3) {
                outRect.left = mediumGap;
            } else if (position == 4) {
                outRect.right = largeGap;
            } else if (position == 6) {
                outRect.left = largeGap;
            }
        } else {
            if (position == 0) {
                outRect.left = mediumGap;
            } else if (position == 3) {
                outRect.right = mediumGap;
            } else if (position == 4) {
                outRect.left = largeGap;
            } else if (position == 6) {
                outRect.right = largeGap;
            }
        }

    }

}
