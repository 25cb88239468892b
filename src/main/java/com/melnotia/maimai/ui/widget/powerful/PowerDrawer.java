/*
 * Draws a rounded background for a host View, with an optional shadow, border, solid or gradient
 * fill and clip, and paints an overlay while the view is pressed. Settings come first from XML
 * attributes in readAttributes, which also mirrors corners and horizontal gradients for
 * right-to-left locales, and then from the PowerSettings setters, which store a value and request
 * a relayout or a redraw. The host forwards its callbacks here in order: measure rewrites the
 * measure specs, drawBackground paints shadow, border and fill and may clip the canvas,
 * drawPressed paints the overlay, and handleTouch turns the overlay's alpha on and off.
 */
package com.melnotia.maimai.ui.widget.powerful;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

import tv.master.common.R;

@SuppressWarnings({"deprecation", "WeakerAccess", "SameParameterValue", "NullableProblems"})
class PowerDrawer implements PowerSettings{


    private static final String TAG = "PowerUtils";
    private View view;
    // Width divided by height; zero or below turns off aspect sizing in measure.
    private float ratio;
    // Which side measure keeps as given, STANDARD_WIDTH or STANDARD_HEIGHT; the default -1 matches
    // neither, so no aspect sizing happens until it is set.
    private int standard;
    @ColorInt private int pressColor;
    // Alpha given to the press overlay on ACTION_DOWN; Paint.setAlpha replaces the alpha component
    // of pressColor with it.
    private int pressAlpha;
    // Corner radii in pixels, already swapped left for right by flipRadii in RTL layouts; the draw
    // methods read them as top-left, top-right, bottom-right, bottom-left.
    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;
    private boolean showShadow;
    // Used both as the shadow blur radius and as the margin by which the border, fill, clip and
    // press shapes are inset from every view edge.
    private int shadowWidth;
    @ColorInt private int shadowColor;
    @ColorInt private int bgColor;
    private int bgGradientDirection;
    // Gradient stops; a gradient is drawn only while the first entry is not fully transparent,
    // otherwise the solid bgColor is used.
    @ColorInt private int[] bgGradientColors;
    @ColorInt private int borderColor;
    private int borderGradientDirection;
    // Same rule as the background gradient: a transparent first entry means the solid borderColor
    // is drawn instead.
    @ColorInt private int[] borderGradientColors;
    private int borderWidth;
    // When true, drawBackground leaves the canvas clipped to the fill shape, so the host's content
    // and the press overlay are cut to the rounded corners.
    private boolean clip;
    // Computed once in readAttributes; it stays false if that method never runs, and the gradient
    // setters read it to decide whether to reverse colors.
    private boolean rtl;

    // Paints are created lazily on first use and reused on every draw; only their shader, color
    // and stroke width are refreshed.
    private Paint bgPaint;
    private Paint borderPaint;
    private Paint pressPaint;
    private Paint shadowPaint;
    // Uniform radius that fills any corner whose own attribute was left unset.
    private int roundRadius1;

    // Values of the powerStandard attribute.
    public static final int STANDARD_WIDTH = 0x00;
    public static final int STANDARD_HEIGHT = 0x01;
    // Gradient directions; as drawBackground builds the fill, DIAGONAL_UP runs from top-right to
    // bottom-left and DIAGONAL_DOWN from top-left to bottom-right.
    public static final int DIRECTION_HORIZONTAL = 0x000;
    public static final int DIRECTION_VERTICAL = 0x001;
    public static final int DIRECTION_DIAGONAL_UP = 0x002;
    public static final int DIRECTION_DIAGONAL_DOWN = 0x003;

    @SuppressWarnings({"TypeMayBeWeakened", "WeakerAccess"})
    public PowerDrawer(View view) {
        // Defaults for a drawer whose attributes are never read: no aspect sizing, transparent
        // fill and border, clipping on.
        this.view = view;
        this.ratio = 0;
        this.standard = -1;
        this.bgColor = Color.TRANSPARENT;
        this.clip = true;
        this.borderColor = Color.TRANSPARENT;
    }

    // Mirrors the corners for RTL by swapping top-left with top-right and bottom-right with
    // bottom-left. It does nothing when rtl is false, and a second call restores the first order.
    private void flipRadii(){
        if(!rtl) return;
        int tmp = leftTopRadius;
        leftTopRadius = rightTopRadius;
        rightTopRadius = tmp;
        tmp = rightBottomRadius;
        rightBottomRadius = leftBottomRadius;
        leftBottomRadius = tmp;
    }

    // Reads every power* attribute into the fields and applies RTL mirroring, so it must run
    // before the first measure or draw. With null attrs it only creates two transparent gradient
    // entries each, leaving radii, widths, press color, press alpha and shadow at zero. An
    // exception while reading is printed, and fields read before it keep their values.
    void readAttributes(Context context, AttributeSet attrs) {
        rtl = isRtlLayout();
        bgGradientColors = new int[2];
        borderGradientColors = new int[2];
        if (attrs != null) {
            try {
                TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IPowerView);
                standard = ta.getInt(R.styleable.IPowerView_powerStandard, -1);
                ratio = ta.getFloat(R.styleable.IPowerView_powerRatio, 0);
                // A ratio may also come as separate width and height values; they are used only
                // when powerRatio is not positive and both are positive, e.g. 16 and 9 give 16/9 ≈
                // 1.78.
                float ratio2 = ta.getFloat(R.styleable.IPowerView_powerWidthRatioValue, 0);
                float ratio3 = ta.getFloat(R.styleable.IPowerView_powerHeightRatioValue, 0);
                if(ratio<=0 && ratio2>0 && ratio3>0){
                    ratio = ratio2/ratio3;
                }
                bgColor = ta.getColor(R.styleable.IPowerView_powerBackgroundColor, Color.TRANSPARENT);
                clip = ta.getBoolean(R.styleable.IPowerView_powerClip, true);

                bgGradientColors[0] = ta.getColor(R.styleable.IPowerView_powerBackgroundStartColor, Color.TRANSPARENT);
                bgGradientColors[1] = ta.getColor(R.styleable.IPowerView_powerBackgroundEndColor, Color.TRANSPARENT);
                bgGradientDirection = ta.getInt(R.styleable.IPowerView_powerBackgroundGradientDirection, DIRECTION_HORIZONTAL);


                borderColor = ta.getColor(R.styleable.IPowerView_powerBorderColor, Color.TRANSPARENT);
                borderWidth = ta.getDimensionPixelSize(R.styleable.IPowerView_powerBorderWidth, 0);

                borderGradientColors[0] = ta.getColor(R.styleable.IPowerView_powerBorderStartColor, Color.TRANSPARENT);
                borderGradientColors[1] = ta.getColor(R.styleable.IPowerView_powerBorderEndColor, Color.TRANSPARENT);
                borderGradientDirection = ta.getInt(R.styleable.IPowerView_powerBorderGradientDirection, DIRECTION_HORIZONTAL);

                roundRadius1 = ta.getDimensionPixelSize(R.styleable.IPowerView_powerRoundRadius, 0);
                // -1 marks the corner attribute as absent, so it falls back to powerRoundRadius;
                // e.g. powerRoundRadius 8dp with only powerLeftTopRadius 0 gives a square top-left
                // corner and 8dp elsewhere.
                leftTopRadius = ta.getDimensionPixelSize(R.styleable.IPowerView_powerLeftTopRadius, -1);
                if(leftTopRadius == -1){//为设置的情况
                    leftTopRadius = roundRadius1;
                }
                rightTopRadius = ta.getDimensionPixelSize(R.styleable.IPowerView_powerRightTopRadius, -1);
                if(rightTopRadius == -1){//为设置的情况
                    rightTopRadius = roundRadius1;
                }
                rightBottomRadius = ta.getDimensionPixelSize(R.styleable.IPowerView_powerRightBottomRadius, -1);
                if(rightBottomRadius == -1){//为设置的情况
                    rightBottomRadius = roundRadius1;
                }
                leftBottomRadius = ta.getDimensionPixelSize(R.styleable.IPowerView_powerLeftBottomRadius, -1);
                if(leftBottomRadius == -1){//为设置的情况
                    leftBottomRadius = roundRadius1;
                }
                // Runs after all four corners are final, so an unset corner inherits the uniform
                // radius before being swapped.
                flipRadii();
                // In RTL a horizontal gradient is mirrored by reversing its colors, {start, end}
                // becoming {end, start}, and the two diagonals trade places; vertical gradients
                // stay as read.
                if(rtl){
                    if(this.bgGradientDirection == DIRECTION_HORIZONTAL){
                        this.bgGradientColors = reverse(bgGradientColors);
                    }
                    else if(this.bgGradientDirection == DIRECTION_DIAGONAL_UP){
                        this.bgGradientDirection = DIRECTION_DIAGONAL_DOWN;
                    }
                    else if(this.bgGradientDirection == DIRECTION_DIAGONAL_DOWN){
                        this.bgGradientDirection = DIRECTION_DIAGONAL_UP;
                    }

                    if(this.borderGradientDirection == DIRECTION_HORIZONTAL){
                        this.borderGradientColors = reverse(borderGradientColors);
                    }
                    else if(this.borderGradientDirection == DIRECTION_DIAGONAL_UP){
                        this.borderGradientDirection = DIRECTION_DIAGONAL_DOWN;
                    }
                    else if(this.borderGradientDirection == DIRECTION_DIAGONAL_DOWN){
                        this.borderGradientDirection = DIRECTION_DIAGONAL_UP;
                    }
                }

                // Press and shadow colors default to colors parsed from ARGB hex strings; press
                // alpha defaults to 20.
                pressColor = ta.getColor(R.styleable.IPowerView_powerPressColor, Color.parseColor("#9c000000"));
                pressAlpha = ta.getInteger(R.styleable.IPowerView_powerPressAlpha, 20);

                showShadow = ta.getBoolean(R.styleable.IPowerView_powerShowShadow, false);
                shadowWidth = ta.getDimensionPixelSize(R.styleable.IPowerView_powerShadowWidth, 0);
                shadowColor = ta.getColor(R.styleable.IPowerView_powerShadowColor, Color.parseColor("#66000000"));

                // Recycling sits inside the try, so it is skipped when a read throws.
                ta.recycle();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Makes sure onDraw runs for the host, which every draw method here depends on.
        view.setWillNotDraw(false);
    }



    // Returns width and height specs where one side follows the other through ratio, or the given
    // specs unchanged when ratio is not positive or standard matches neither constant. With
    // STANDARD_WIDTH, ratio 1.5 and width 300, the height becomes an EXACTLY spec of (int)(300 /
    // 1.5) = 200; with STANDARD_HEIGHT and height 200, the width becomes 300. The given side keeps
    // its own mode, and the cast drops fractions.
    int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            //noinspection ConstantConditions
            if (standard == STANDARD_WIDTH) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = (int) (width / ratio);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            }
            else if (standard == STANDARD_HEIGHT) {
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                int width = (int) (height * ratio);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            }
        }
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    void layout(boolean changed, int left, int top, int right, int bottom) {

    }

    // Returns a new array in reverse order and leaves the input untouched; null gives null and an
    // empty array gives an empty array.
    private int[] reverse(int[] colors){
        if(colors == null) return null;
        int[] reversed = new int[colors.length];
        for(int i=0;i<reversed.length;i++){
            reversed[i] = colors[colors.length-i-1];
        }
        return reversed;
    }

    // True when all four corners are equal, which lets drawBackground use drawRoundRect instead of
    // building a Path.
    boolean isUniformRadius(){
        return leftTopRadius == rightTopRadius && leftTopRadius == leftBottomRadius && leftTopRadius == rightBottomRadius;
    }

    // Paints, in order, an optional shadow over the full measured bounds, the border stroke, then
    // the fill, and finally clips the canvas if clip is set; each layer is drawn over the ones
    // before it. Sizes come from the measured width and height, so it must run after measurement.
    void drawBackground(final Canvas canvas) {

        final int w = view.getMeasuredWidth();
        final int h = view.getMeasuredHeight();

        // Path.addRoundRect takes an x and a y radius per corner, in the order top-left,
        // top-right, bottom-right, bottom-left, so each radius is written twice to get circular
        // corners.
        float[] borderRadi = new float[8];
        borderRadi[0] = leftTopRadius;
        borderRadi[1] = leftTopRadius;
        borderRadi[2] = rightTopRadius;
        borderRadi[3] = rightTopRadius;
        borderRadi[4] = rightBottomRadius;
        borderRadi[5] = rightBottomRadius;
        borderRadi[6] = leftBottomRadius;
        borderRadi[7] = leftBottomRadius;

        if(showShadow){
            // Paint shadow layers on shapes need software rendering, so the view is switched to a
            // software layer while the shadow is shown.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if(shadowPaint == null){
                shadowPaint = new Paint();
                shadowPaint.setColor(Color.WHITE);
                shadowPaint.setAntiAlias(true);
                shadowPaint.setShadowLayer(shadowWidth, 0, 0, shadowColor);
                shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            }
            // Replaces the zero-offset shadow layer set when the paint was made; the shadow is
            // blurred by shadowWidth and shifted 10 pixels right and down.
            shadowPaint.setShadowLayer(shadowWidth, 10, 10, shadowColor);
            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = w;
            rectF.bottom = h;

            Path path = new Path();
            path.addRoundRect(rectF, borderRadi, Path.Direction.CCW);
            canvas.drawPath(path, shadowPaint);

        }

        // The stroke is centered on the rect edge, so insetting by shadowWidth plus half the
        // border width keeps the whole stroke inside the shadow margin. E.g. w = 200, shadowWidth
        // = 4, borderWidth = 6: the rect spans 7 to 193 and the stroke covers 4 to 196.
        float halfBorderWidth = borderWidth / 2.f;
        RectF rectF = new RectF();
        rectF.left = shadowWidth + halfBorderWidth;
        rectF.top = shadowWidth + halfBorderWidth;
        rectF.right = w - shadowWidth - halfBorderWidth;
        rectF.bottom = h - shadowWidth - halfBorderWidth;


        if(null == borderPaint){
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
        }
        // Builds a horizontal gradient across the rect width for DIRECTION_HORIZONTAL and a
        // vertical one down its height for every other direction. It starts at the canvas origin
        // rather than the rect corner, and CLAMP holds the end color past its end.
        if(null!= borderGradientColors && borderGradientColors[0] != Color.TRANSPARENT){
            LinearGradient linearGradient;
            if(borderGradientDirection == DIRECTION_HORIZONTAL){
                linearGradient = new LinearGradient(0, 0,  rectF.width(), 0, borderGradientColors, null, Shader.TileMode.CLAMP);
            }
            else{
                linearGradient = new LinearGradient(0, 0,   0, rectF.height(), borderGradientColors, null, Shader.TileMode.CLAMP);
            }
            borderPaint.setShader(linearGradient);
        }
        else{
            // The reused paint would otherwise keep a gradient shader from an earlier draw.
            borderPaint.setShader(null);
            borderPaint.setColor(borderColor);
        }
        borderPaint.setStrokeWidth(borderWidth);
        if(isUniformRadius()){//圆角边框
            canvas.drawRoundRect(rectF, leftTopRadius, leftTopRadius, borderPaint);//画边框
        }
        else{//矩角边框
            Path path = new Path();
            path.addRoundRect(rectF, borderRadi, Path.Direction.CW);
            canvas.drawPath(path, borderPaint);
        }

        if(null == bgPaint){
            bgPaint = new Paint();
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setAntiAlias(true);
        }

        // The fill rect is pulled in by two thirds of half the border width; in the example above
        // delta = 2, giving 9 to 191. The fill therefore starts inside the stroke band 4 to 10
        // and, drawn after it, covers its innermost pixel.
        float delta = halfBorderWidth*2/3.f;
        rectF.left += delta;
        rectF.top += delta;
        rectF.right -= delta;
        rectF.bottom -= delta;
        // A gradient fill needs a non-transparent first color; a transparent start with a set end
        // color falls back to the solid bgColor.
        if(null!= bgGradientColors && bgGradientColors[0] != Color.TRANSPARENT){
            Shader shader = null;
            if(bgGradientDirection == DIRECTION_HORIZONTAL){
                shader = new LinearGradient(0, 0,  rectF.width(), 0, bgGradientColors, null, Shader.TileMode.CLAMP);
            }
            else if(bgGradientDirection == DIRECTION_VERTICAL){
                shader = new LinearGradient(0, 0,   0, rectF.height(), bgGradientColors, null, Shader.TileMode.CLAMP);
            }
            else if(bgGradientDirection == DIRECTION_DIAGONAL_UP){
                // From the top-right corner to the bottom-left.
                shader = new LinearGradient(rectF.width(), 0,   0, rectF.height(), bgGradientColors, null, Shader.TileMode.CLAMP);
            }
            else if(bgGradientDirection == DIRECTION_DIAGONAL_DOWN){
                shader = new LinearGradient(0, 0,  rectF.width(), rectF.height(), bgGradientColors, null, Shader.TileMode.CLAMP);
            }
            // An unrecognised direction leaves shader null, so the paint keeps the shader and
            // color it last had.
            if(shader != null) bgPaint.setShader(shader);
        }
        else{
            bgPaint.setShader(null);
            bgPaint.setColor(bgColor);
        }
        if(isUniformRadius()){//圆角背景
            canvas.drawRoundRect(rectF, leftTopRadius, leftTopRadius, bgPaint);//画背景
        }
        else{//处理背景的矩形问题
            Path path = new Path();
            path.addRoundRect(rectF, borderRadi, Path.Direction.CCW);
            canvas.drawPath(path, bgPaint);
        }

        // The clip uses the fill rect and stays on the canvas after this method returns, so the
        // host's own drawing and drawPressed are confined to the rounded fill shape.
        if(clip){
            Path path = new Path();
            path.addRoundRect(rectF, borderRadi, Path.Direction.CCW);
            canvas.clipPath(path);

        }
    }

    @Override
    public void setCanPress(boolean canPress) {
    }

    // Paints the press overlay over the border rect, but only when the view is clickable and has a
    // click listener. The paint's alpha is 0 except between ACTION_DOWN and ACTION_UP or
    // ACTION_CANCEL, so at rest the shape is drawn invisibly.
    void drawPressed(Canvas canvas){
        if(view.hasOnClickListeners() && view.isClickable()){
            //set pressed
            final int w = view.getMeasuredWidth();
            final int h = view.getMeasuredHeight();

            float[] borderRadi = new float[8];
            borderRadi[0] = leftTopRadius;
            borderRadi[1] = leftTopRadius;
            borderRadi[2] = rightTopRadius;
            borderRadi[3] = rightTopRadius;
            borderRadi[4] = rightBottomRadius;
            borderRadi[5] = rightBottomRadius;
            borderRadi[6] = leftBottomRadius;
            borderRadi[7] = leftBottomRadius;

            float halfBorderWidth = borderWidth / 2.f;
            RectF rectF = new RectF();
            rectF.left = shadowWidth + halfBorderWidth;
            rectF.top = shadowWidth + halfBorderWidth;
            rectF.right = w - shadowWidth - halfBorderWidth;
            rectF.bottom = h - shadowWidth - halfBorderWidth;

            Path path = new Path();
            path.addRoundRect(rectF, borderRadi, Path.Direction.CCW);
            canvas.drawPath(path, getPressPaint());
        }
    }

    // The color is copied from pressColor once, when the paint is created; after that handleTouch
    // changes only its alpha.
    private Paint getPressPaint(){
        if(null == pressPaint){
            pressPaint = new Paint();
            pressPaint.setStyle(Paint.Style.FILL);
            pressPaint.setColor(pressColor);
            pressPaint.setAntiAlias(true);
            pressPaint.setAlpha(0);
        }
        return pressPaint;
    }


    // Shows the overlay on ACTION_DOWN and hides it on ACTION_UP or ACTION_CANCEL, each followed
    // by a redraw request; other actions such as moves change nothing. It uses the same
    // clickable-with-listener check as drawPressed.
    void handleTouch(MotionEvent event){
        if(view.hasOnClickListeners() && view.isClickable()){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    getPressPaint().setAlpha(pressAlpha);
                    view.postInvalidate();
                }break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    getPressPaint().setAlpha(0);
                    view.postInvalidate();
                }break;
                default:

            }
        }
    }

    // True only when the app's manifest enables RTL support and the default locale lays out
    // right-to-left; either one alone gives false.
    private boolean isRtlLayout(){
        boolean supportsRtl = (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        boolean localeRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        return supportsRtl && localeRtl;
    }

    // Each single-argument setter forwards to its notify form with notify true.
    @Override
    public void setRatio(float ratio) {
        setRatio2(ratio, true);
    }

    @Override
    public void setStandard(int standard) {
        setStandard2(standard, true);
    }
    @Override
    public void setRoundRadius(int[] roundRadius) {
        setRoundRadius2(roundRadius, true);
    }
    @Override
    public void setRoundRadius(int roundRadius) {
        setRoundRadius3(roundRadius, true);
    }
    @Override
    public void setShowShadow(boolean showShadow) {
        setShowShadow2(showShadow, true);
    }
    // The notify forms store the value and call postInvalidate only when notify is true, so
    // several values can be changed before a single redraw.
    @Override
    public void setShowShadow2(boolean showShadow, boolean notify) {
        this.showShadow = showShadow;
        if(notify) view.postInvalidate();
    }

    @Override
    public void setShadowWidth(int shadowWidth) {
        setShadowWidth2(shadowWidth, true);
    }

    @Override
    public void setShadowColor(int shadowColor) {
        setShadowColor2(shadowColor, true);
    }

    @Override
    public void setBgColor(@ColorInt int bgColor) {
        setBgColor2(bgColor, true);
    }

    @Override
    public void setBgGradientDirection(int bgGradientDirection) {
        setBgGradientDirection2(bgGradientDirection, true);
    }

    @Override
    public void setBgGradientColor(@ColorInt int[] bgGradientColor) {
        setBgGradientColor2(bgGradientColor, true);
    }

    @Override
    public void setBorderColor(@ColorInt int borderColor) {
        setBorderColor2(borderColor, true);
    }

    @Override
    public void setBorderGradientDirection(int borderGradientDirection) {
        setBorderGradientDirection2(borderGradientDirection, true);
    }

    @Override
    public void setBorderGradientColor(@ColorInt int[] borderGradientColor) {
        setBorderGradientColor2(borderGradientColor, true);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        setBorderWidth2(borderWidth, true);
    }

    @Override
    public void setPressColor(int pressColor) {
        this.pressColor = pressColor;
    }

    // Stored without a redraw; it takes effect at the next ACTION_DOWN.
    @Override
    public void setPressAlpha(int pressAlpha) {
        this.pressAlpha = pressAlpha;
    }

    @Override
    public void setClip(boolean clip) {
        setClip2(clip, true);
    }

    // Ratio and standard change the view's size, so they request a layout rather than only a
    // redraw.
    @Override
    public void setRatio2(float ratio, boolean notify) {
        this.ratio = ratio;
        if (notify) view.requestLayout();
    }

    @Override
    public void setStandard2(int standard, boolean notify) {
        this.standard = standard;
        if(notify) view.requestLayout();
    }

    // Fills corners from the array in the order left-top, right-top, right-bottom, left-bottom,
    // and a shorter array updates only the leading corners, e.g. {4, 8} sets the two top corners.
    // Null is ignored. In RTL the held values are then swapped, so callers pass them in
    // left-to-right terms.
    @Override
    public void setRoundRadius2(int[] roundRadius, boolean notify) {
        if(roundRadius == null) return;
        if(roundRadius.length>=1) this.leftTopRadius = roundRadius[0];
        if(roundRadius.length>=2) this.rightTopRadius = roundRadius[1];
        if(roundRadius.length>=3) this.rightBottomRadius = roundRadius[2];
        if(roundRadius.length>=4) this.leftBottomRadius = roundRadius[3];
        flipRadii();
        if(notify) view.postInvalidate();
    }

    // Sets all four corners and the fallback radius; no RTL swap is needed since every corner is
    // equal.
    @Override
    public void setRoundRadius3(int roundRadius, boolean notify) {
        this.roundRadius1 = roundRadius;
        this.leftTopRadius = roundRadius;
        this.rightTopRadius = roundRadius;
        this.rightBottomRadius = roundRadius;
        this.leftBottomRadius = roundRadius;
        if(notify) view.postInvalidate();
    }

    @Override
    public void setShadowWidth2(int shadowWidth, boolean notify) {
        this.shadowWidth = shadowWidth;
        if(notify) view.postInvalidate();
    }

    @Override
    public void setShadowColor2(int shadowColor, boolean notify) {
        this.shadowColor = shadowColor;
        if(notify) view.postInvalidate();
    }

    @Override
    public void setBgColor2(int bgColor, boolean notify) {
        this.bgColor = bgColor;
        if(notify) view.postInvalidate();
    }

    @Override
    public void setBgGradientDirection2(int bgGradientDirection, boolean notify) {
        this.bgGradientDirection = bgGradientDirection;
        if(notify) view.postInvalidate();
    }

    // In RTL a horizontal gradient's colors are reversed using the direction already stored, so
    // the direction must be set before the colors. Diagonals are not mirrored by these setters. In
    // LTR the caller's array itself is kept.
    @Override
    public void setBgGradientColor2(@ColorInt int[] bgGradientColor, boolean notify) {
        this.bgGradientColors = bgGradientColor;
        if(rtl){
            if(this.bgGradientDirection == DIRECTION_HORIZONTAL){
                this.bgGradientColors = reverse(bgGradientColors);
            }
        }

        if(notify) view.postInvalidate();
    }

    @Override
    public void setBorderColor2(@ColorInt int borderColor, boolean notify) {
        this.borderColor = borderColor;
        if(notify) view.postInvalidate();
    }

    @Override
    public void setBorderGradientDirection2(int borderGradientDirection, boolean notify) {
        this.borderGradientDirection = borderGradientDirection;
        if(notify) view.postInvalidate();
    }

    // Same RTL rule and call order as setBgGradientColor2.
    @Override
    public void setBorderGradientColor2(@ColorInt int[] borderGradientColor, boolean notify) {
        this.borderGradientColors = borderGradientColor;
        if(rtl){
            if(this.borderGradientDirection == DIRECTION_HORIZONTAL){
                this.borderGradientColors = reverse(borderGradientColors);
            }
        }
        if(notify) view.postInvalidate();
    }

    @Override
    public void setBorderWidth2(int borderWidth, boolean notify) {
        this.borderWidth = borderWidth;
        if(notify) view.postInvalidate();
    }

    @Override
    public void setClip2(boolean clip, boolean notify) {
        this.clip = clip;
        if(notify) view.postInvalidate();
    }
}
