/*
 * Gives a FrameLayout the PowerSettings styling by passing every setting, and the measure, layout,
 * draw and touch callbacks, to one PowerDrawer owned by the view. Each constructor calls super,
 * then creates the helper and has it read the XML attributes. After that, every setter is a plain
 * pass-through that keeps no state in this class. Each frame, the helper paints before and after
 * the layout's own onDraw. Measuring also goes through the helper, so the specs it returns decide
 * the final size.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PowerFrameLayout extends FrameLayout implements PowerSettings {

    /**
     * Holds all styling state for this view. It is null until initHelper runs at the end of a
     * constructor, so no delegating method may be reached before construction finishes.
     */
    private PowerDrawer helper;

    /**
     * Builds the helper around this view, then lets it read the styled attributes. With the
     * one-argument constructor, attrs is null.
     */
    private void initHelper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        helper = new PowerDrawer(this);
        helper.readAttributes(context, attrs);
    }

    /**
     * Passes the clip choice and the intercept flag on unchanged. What intercept does is decided
     * inside PowerDrawer, as for every other two-argument setter in this class.
     */
    @Override
    public void setClip2(boolean clip, boolean intercept) {
        helper.setClip2(clip, intercept);
    }

    @Override
    public void setBorderWidth2(int borderWidth, boolean intercept) {
        helper.setBorderWidth2(borderWidth, intercept);
    }

    @Override
    public void setBorderGradientDirection2(int borderGradientDirection, boolean intercept) {
        helper.setBorderGradientDirection2(borderGradientDirection, intercept);
    }

    @Override
    public void setStandard2(int standard, boolean intercept) {
        helper.setStandard2(standard, intercept);
    }

    @Override
    public void setShadowColor2(int shadowColor, boolean intercept) {
        helper.setShadowColor2(shadowColor, intercept);
    }

    @Override
    public void setBgColor2(int bgColor, boolean intercept) {
        helper.setBgColor2(bgColor, intercept);
    }

    @Override
    public void setShadowWidth2(int shadowWidth, boolean intercept) {
        helper.setShadowWidth2(shadowWidth, intercept);
    }

    @Override
    public void setBorderColor2(int borderColor, boolean intercept) {
        helper.setBorderColor2(borderColor, intercept);
    }

    /**
     * The helper background goes down first, so the layout's own drawing lands on top of it, and
     * the pressed layer is painted last. A ViewGroup draws its children in dispatchDraw after
     * onDraw returns, so children still appear above both helper layers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        helper.drawBackground(canvas);
        super.onDraw(canvas);
        helper.drawPressed(canvas);
    }

    /**
     * Children are placed first. The helper then receives the same changed flag and edges.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        helper.layout(changed, l, t, r, b);
    }

    /**
     * The helper returns a replacement pair of specs: index 0 for width and index 1 for height.
     * FrameLayout measures with these instead of the incoming specs, so the array must hold at
     * least two entries.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = helper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }

    /**
     * The helper sees every event first, but nothing it returns is used. Whether the event is
     * consumed depends only on FrameLayout's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        helper.handleTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setBgColor(int bgColor) {
       helper.setBgColor(bgColor);
    }

    @Override
    public void setBgGradientColor(int[] bgGradientColors) {
        helper.setBgGradientColor(bgGradientColors);
    }

    @Override
    public void setBgGradientDirection(int bgGradientDirection) {
        helper.setBgGradientDirection(bgGradientDirection);
    }

    @Override
    public void setBorderColor(int borderColor) {
        helper.setBorderColor(borderColor);
    }

    @Override
    public void setBorderGradientColor(int[] borderGradientColors) {
        helper.setBorderGradientColor(borderGradientColors);
    }

    @Override
    public void setBorderGradientDirection(int borderGradientDirection) {
        helper.setBorderGradientDirection(borderGradientDirection);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        helper.setBorderWidth(borderWidth);
    }

    @Override
    public void setCanPress(boolean canPress) {
        helper.setCanPress(canPress);
    }

    @Override
    public void setClip(boolean clip) {
        helper.setClip(clip);
    }

    @Override
    public void setPressAlpha(int alpha) {
        helper.setPressAlpha(alpha);
    }

    @Override
    public void setPressColor(int pressedColor) {
        helper.setPressColor(pressedColor);
    }

    @Override
    public void setRatio(float ratio) {
       helper.setRatio(ratio);
    }

    @Override
    public void setRoundRadius(int cornerRadius) {
        helper.setRoundRadius(cornerRadius);
    }

    @Override
    public void setShadowColor(int shadowColor) {
        helper.setShadowColor(shadowColor);
    }

    @Override
    public void setShadowWidth(int shadowWidth) {
       helper.setShadowWidth(shadowWidth);
    }

    @Override
    public void setShowShadow(boolean showShadow) {
       helper.setShowShadow(showShadow);
    }

    @Override
    public void setStandard(int standard) {
        helper.setStandard(standard);
    }

    @Override
    public void setBgGradientColor2(int[] bgGradientColors, boolean intercept) {
        helper.setBgGradientColor2(bgGradientColors, intercept);
    }

    @Override
    public void setBorderGradientColor2(int[] borderGradientColors, boolean intercept) {
        helper.setBorderGradientColor2(borderGradientColors, intercept);
    }

    @Override
    public void setRoundRadius(int[] cornerRadius2) {
        helper.setRoundRadius(cornerRadius2);
    }

    public PowerFrameLayout(Context context) {
        super(context);
        initHelper(context, null, 0, 0);
    }

    public PowerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context, attrs, 0, 0);
    }

    @Override
    public void setRatio2(float ratio, boolean intercept) {
        helper.setRatio2(ratio, intercept);
    }

    @Override
    public void setBgGradientDirection2(int bgGradientDirection, boolean intercept) {
        helper.setBgGradientDirection2(bgGradientDirection, intercept);
    }

    @Override
    public void setRoundRadius3(int cornerRadius, boolean intercept) {
        helper.setRoundRadius3(cornerRadius, intercept);
    }

    /**
     * Inflation with a style attribute lands here. The framework applies defStyleAttr through
     * super, and the helper is created only once super has returned.
     */
    public PowerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void setRoundRadius2(int[] cornerRadius2, boolean intercept) {
        helper.setRoundRadius2(cornerRadius2, intercept);
    }

    @Override
    public void setShowShadow2(boolean showShadow, boolean intercept) {
        helper.setShowShadow2(showShadow, intercept);
    }
}
