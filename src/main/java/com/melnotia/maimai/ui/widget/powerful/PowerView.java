/*
 * A plain View that hands all appearance work to one PowerDrawer. Every PowerSettings call is
 * forwarded unchanged, and the measure, layout, draw and touch callbacks go through the drawer
 * around the superclass calls. Each constructor builds the drawer and reads the XML attributes
 * before the view can be measured or drawn.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings({"RedundantCast"})
public class PowerView extends View implements PowerSettings {
    // Created in initDrawer by every constructor, so it is non-null for the whole life of the
    // view.
    private PowerDrawer delegate;

    public PowerView(Context context) {
        super(context);
        // A view created in code has no attrs, so the drawer starts with zero radii, widths and
        // press alpha and with transparent colors.
        initDrawer(context, null, 0,0);
    }

    public PowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawer(context, attrs,0,0);
    }

    public PowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawer(context, attrs,defStyleAttr,0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PowerView(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawer(context, attrs,defStyleAttr,defStyleRes);
    }

    // The drawer reads attributes from attrs alone; the style arguments are not passed on.
    private void initDrawer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        delegate = new PowerDrawer(this);
        delegate.readAttributes(context, attrs);
    }

    // Each setter below forwards to the drawer method of the same name, which stores the value and
    // may request a redraw or a relayout of this view.
    @Override
    public void setBgColor(int bgColor) {
        delegate.setBgColor(bgColor);
    }

    @Override
    public void setBgGradientColor(int[] bgGradientColor) {
        delegate.setBgGradientColor(bgGradientColor);
    }

    @Override
    public void setBgGradientDirection(int bgGradientDirection) {
        delegate.setBgGradientDirection(bgGradientDirection);
    }

    @Override
    public void setBorderColor(int borderColor) {
        delegate.setBorderColor(borderColor);
    }

    @Override
    public void setBorderGradientColor(int[] borderGradientColor) {
        delegate.setBorderGradientColor(borderGradientColor);
    }

    @Override
    public void setBorderGradientDirection(int borderGradientDirection) {
        delegate.setBorderGradientDirection(borderGradientDirection);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        delegate.setBorderWidth(borderWidth);
    }

    @Override
    public void setCanPress(boolean canPress) {
        delegate.setCanPress(canPress);
    }

    @Override
    public void setClip(boolean clip) {
        delegate.setClip(clip);
    }

    @Override
    public void setPressAlpha(int pressAlpha) {
        delegate.setPressAlpha(pressAlpha);
    }

    @Override
    public void setPressColor(int pressColor) {
        delegate.setPressColor(pressColor);
    }

    // The drawer requests a layout, so onMeasure reapplies the aspect sizing with the new ratio.
    @Override
    public void setRatio(float ratio) {
        delegate.setRatio(ratio);
    }

    @Override
    public void setRoundRadius(int roundRadius) {
        delegate.setRoundRadius(roundRadius);
    }

    @Override
    public void setRoundRadius(int[] roundRadius) {
        delegate.setRoundRadius(roundRadius);
    }

    @Override
    public void setShadowColor(int shadowColor) {
        delegate.setShadowColor(shadowColor);
    }

    @Override
    public void setShadowWidth(int shadowWidth) {
        delegate.setShadowWidth(shadowWidth);
    }

    @Override
    public void setShowShadow(boolean showShadow) {
        delegate.setShowShadow(showShadow);
    }

    @Override
    public void setStandard(int standard) {
        delegate.setStandard(standard);
    }

    @Override
    public void setRatio2(float ratio, boolean notify) {
        delegate.setRatio2(ratio, notify);
    }

    @Override
    public void setStandard2(int standard, boolean notify) {
        delegate.setStandard2(standard, notify);
    }

    @Override
    public void setRoundRadius2(int[] roundRadius, boolean notify) {
        delegate.setRoundRadius2(roundRadius ,notify);
    }

    @Override
    public void setRoundRadius3(int roundRadius, boolean notify) {
        delegate.setRoundRadius3(roundRadius, notify);
    }

    @Override
    public void setShowShadow2(boolean showShadow, boolean notify) {
        delegate.setShowShadow2(showShadow, notify);
    }

    @Override
    public void setShadowWidth2(int shadowWidth, boolean notify) {
        delegate.setShadowWidth2(shadowWidth, notify);
    }

    @Override
    public void setShadowColor2(int shadowColor, boolean notify) {
        delegate.setShadowColor2(shadowColor, notify);
    }

    @Override
    public void setBgColor2(int bgColor, boolean notify) {
        delegate.setBgColor2(bgColor, notify);
    }

    @Override
    public void setBgGradientDirection2(int bgGradientDirection, boolean notify) {
        delegate.setBgGradientDirection2(bgGradientDirection, notify);
    }

    @Override
    public void setBgGradientColor2(int[] bgGradientColor, boolean notify) {
        delegate.setBgGradientColor2(bgGradientColor, notify);
    }

    @Override
    public void setBorderColor2(int borderColor, boolean notify) {
        delegate.setBorderColor2(borderColor, notify);
    }

    @Override
    public void setBorderGradientDirection2(int borderGradientDirection, boolean notify) {
        delegate.setBorderGradientDirection2(borderGradientDirection, notify);
    }

    @Override
    public void setBorderGradientColor2(int[] borderGradientColor, boolean notify) {
        delegate.setBorderGradientColor2(borderGradientColor, notify);
    }

    @Override
    public void setBorderWidth2(int borderWidth, boolean notify) {
        delegate.setBorderWidth2(borderWidth, notify);
    }

    @Override
    public void setClip2(boolean clip, boolean notify) {
        delegate.setClip2(clip , notify);
    }

    // The drawer may swap one spec for an EXACTLY spec derived from the other side through the
    // ratio; the superclass then records the resulting size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] wh = delegate.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(wh[0], wh[1]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        delegate.layout(changed, left, top, right, bottom);
    }

    // The order matters: the background is painted and the canvas possibly clipped first, the
    // superclass content is drawn inside that clip, and the press overlay goes on top last.
    @Override
    protected void onDraw(Canvas canvas) {
        delegate.drawBackground(canvas);
        super.onDraw(canvas);
        delegate.drawPressed(canvas);
    }

    // The drawer only updates the overlay and never consumes the event; returning the superclass
    // result keeps clicks and pressed state working as for a plain View.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        delegate.handleTouch(event);
        return super.onTouchEvent(event);
    }

}
