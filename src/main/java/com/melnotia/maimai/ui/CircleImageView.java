/*
 * Draws the view's image clipped to a circle by putting the image's bitmap into a BitmapShader on
 * bitmapPaint and filling a circle, then stroking an optional border ring around it. Image setters
 * turn their drawable into sourceBitmap and call refresh, which runs setup to rebuild the shader,
 * both radii and the shader matrix from the current view size; onSizeChanged and setBorderWidth go
 * through the same path. Setup requested before init has run only sets pendingSetup, and init
 * replays it. Nine-patch drawables skip that conversion and are rendered at the view's size into
 * cachedBitmap inside onDraw. With useDefaultStyle set, drawing and the image setters fall back to
 * plain ImageView behaviour.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnotia.maimai.ui.widget.SafeImageView;

import tv.master.common.R;

/**
 * Image view that draws its image clipped to a circle, with an optional border.
 */
public class CircleImageView extends SafeImageView {
    private static final String TAG = "CircleImageView";

    // ScaleType of CircleImageView must be CENTER_INSIDE
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_INSIDE;

    /**
     * Pixel format of the bitmaps that drawableToBitmap draws non-bitmap drawables into.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Fallback when the XML gives no border color; read as an ARGB int its alpha byte is zero.
     */
    private static final int DEFAULT_BORDER_COLOR = 0xFFFFFF;
    /**
     * Zero, used as the "no border" width, the default style and the nine-patch origin; the ring
     * is drawn only when borderWidth differs from it.
     */
    private static final int NO_VALUE = 0;

    /**
     * Divisor that halves sizes into centres and radii, and also the side length of the bitmap
     * made for a ColorDrawable.
     */
    private static final int SMALL_SIZE = 2;

    /**
     * Bitmap the shader samples: set directly by setImageBitmap, converted from other drawables,
     * or taken from cachedBitmap for nine-patches.
     */
    private Bitmap sourceBitmap;
    /**
     * Rebuilt by every setup that gets past its early returns, then installed on bitmapPaint.
     */
    private BitmapShader shader;

    /**
     * Radius of the image circle inside the border; for a 100x100 view with borderWidth 4,
     * bitmapRect spans 4 to 96, so this is 46.
     */
    private float circleRadius;
    /**
     * Radius of the border stroke's centre line; for the same view it is (100 - 4) / 2 = 48, so
     * the 4 px stroke covers 46 to 50 and meets the image edge.
     */
    private float borderRadius;
    /**
     * Size of sourceBitmap captured during setup and read by updateShaderMatrix.
     */
    private int bitmapHeight;
    private int bitmapWidth;
    /**
     * Area inset by borderWidth on every side; the image is scaled to cover it.
     */
    private final RectF bitmapRect = new RectF();
    private final RectF viewRect = new RectF();
    /**
     * Reused matrix, reset to identity before each rebuild.
     */
    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();
    /**
     * Last filter put on bitmapPaint, compared by reference so repeats are skipped.
     */
    private ColorFilter colorFilter;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = NO_VALUE;
    /**
     * Nine-patch rendered at the view's size and reused across draws until it is recycled or the
     * size changes.
     */
    private Bitmap cachedBitmap = null;

    private boolean pendingSetup; // setup was requested before init() ran
    private boolean attached; // set once init() has run
    /**
     * When true, drawing, setup and the image setters defer to ImageView, and setScaleType accepts
     * any type.
     */
    private boolean useDefaultStyle = false;

    public CircleImageView(Context context) {
        // The delegated constructor already runs init, so this second call only re-applies the
        // scale type, because pendingSetup has been cleared by then.
        this(context, null, NO_VALUE);
        init();
    }

    // Renders a NinePatchDrawable into a bitmap of the given size
    public static Bitmap drawNinePatchToBitmap(NinePatchDrawable npd, int width, int height) {
        // Bounds span the whole target so the nine-patch stretches to exactly width by height.
        npd.setBounds(NO_VALUE, NO_VALUE, width, height);
        // Width and height must be positive; Bitmap.createBitmap throws IllegalArgumentException
        // otherwise.
        Bitmap bmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        npd.draw(new Canvas(bmp));
        return bmp;
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, NO_VALUE);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Set this(when needed) to get the drawing cache for the current view
        // so that it could be used by calling getDrawingCache()
        setDrawingCacheEnabled(true);

        // Reads border width and color from the CircularImage attributes, falling back to no
        // border and DEFAULT_BORDER_COLOR; recycle must come after the last read.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.CircularImage,
                defStyle, 0);
        borderWidth = attr.getDimensionPixelSize(R.styleable.CircularImage_image_border_width,
                NO_VALUE);
        borderColor = attr.getColor(R.styleable.CircularImage_image_border_color,
                DEFAULT_BORDER_COLOR);
        attr.recycle();

        // Runs last, so any setup deferred while the superclass constructor ran is replayed with
        // the border width just read.
        init();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        // Always reports CENTER_INSIDE, even after setScaleType has passed another type to
        // ImageView in default style.
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Plain ImageView drawing; none of the circle state is used.
        if (useDefaultStyle) {
            super.onDraw(canvas);
            return;
        }
        // With no drawable there is nothing to clip, even if sourceBitmap still holds an older
        // image.
        if (getDrawable() == null) {
            return;
        }

        // Handle the NinePatchDrawable case here
        if (getDrawable() instanceof NinePatchDrawable) {

            // Workaround for cached bitmap recycled
            if (cachedBitmap == null || cachedBitmap.isRecycled()
                    || cachedBitmap.getWidth() != getWidth()
                    || cachedBitmap.getHeight() != getHeight()) {
                // Re-renders when the cache is missing, recycled, or no longer matches the view
                // size, so a resize produces a fresh nine-patch at the new size.
                cachedBitmap = drawNinePatchToBitmap((NinePatchDrawable) getDrawable(), getWidth(),
                        getHeight());
            }
            sourceBitmap = cachedBitmap;
            // Passes false because this already runs inside a draw; invalidating here would
            // request yet another frame on every draw.
            setup(false);
        }

        // The centre uses integer halves (a 101 px width centres at 50); the shader on bitmapPaint
        // fills the circle with the image.
        canvas.drawCircle(getWidth() / SMALL_SIZE, getHeight() / SMALL_SIZE, circleRadius,
                bitmapPaint);

        // The stroke is centred on borderRadius, so half of it lies inside that radius and half
        // outside.
        if (borderWidth != NO_VALUE) {
            canvas.drawCircle(getWidth() / SMALL_SIZE, getHeight() / SMALL_SIZE, borderRadius,
                    borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radii, rects and the shader matrix all depend on the view size, so they are rebuilt.
        refresh();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only false is accepted, and even then ImageView's setting stays as it was, because super
        // is never called.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the paint colour changes, so no setup is needed; invalidate redraws with the new
        // colour.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // A new width moves the inset and both radii, so the full setup reruns.
        refresh();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Passing the same instance again, including null twice, does nothing.
        if (cf == colorFilter) {
            return;
        }
        // In default style the filter is dropped: it is neither stored nor passed to ImageView.
        if (useDefaultStyle) {
            return;
        }

        colorFilter = cf;
        bitmapPaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // ImageView keeps its own drawable state; the bitmap then becomes the shader source
        // without any conversion.
        super.setImageBitmap(bitmap);
        if (useDefaultStyle) {
            return;
        }
        sourceBitmap = bitmap;
        refresh();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (useDefaultStyle) {
            return;
        }
        // Uses the drawable just passed; nine-patches take the cache path instead of being
        // converted.
        setSpecialBitmap(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // ImageView resolves the resource, and its result is read back through getDrawable.
        super.setImageResource(resId);
        if (useDefaultStyle) {
            return;
        }
        setSpecialBitmap(getDrawable());
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (useDefaultStyle) {
            return;
        }
        // Same read-back through getDrawable as for resources.
        setSpecialBitmap(getDrawable());
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Any type other than CENTER_INSIDE is rejected unless default style is on.
        if (scaleType != DEFAULT_SCALE_TYPE && !useDefaultStyle) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.",
                    scaleType));
        }
        super.setScaleType(scaleType);
    }

    /**
     * When true, the view draws as a plain image view instead of a circle
     */
    public void setUseDefaultStyle(boolean useDefaultStyle) {
        // Neither redraws nor reruns setup; after switching back off, the circle uses the shader
        // and radii from the last setup until the next image, size or border change.
        this.useDefaultStyle = useDefaultStyle;
    }

    /**
     * Updates the source bitmap of CircleImageView from the given drawable
     *
     * @param drawable drawable used to update the information of CircleImageView
     */
    private void setSpecialBitmap(Drawable drawable) {
        // Null leaves sourceBitmap and the shader as they were; onDraw draws nothing while
        // getDrawable is null anyway.
        if (drawable == null) {
            return;

            // Handle the ninePatchDrawable case here
        } else if (drawable instanceof NinePatchDrawable) {
            // Nine-patches need the target size to stretch, so the cache is dropped and onDraw
            // renders them at the view size.
            cachedBitmap = null;
            invalidate();
        } else {
            // Conversion can return null, in which case setup keeps the previous shader.
            sourceBitmap = drawableToBitmap(drawable);
            refresh();
        }
    }

    /**
     * Rebuilds paints, radii and the shader matrix from sourceBitmap and the current view size;
     * with needsInvalidate it also schedules a redraw.
     */
    private void setup(boolean needsInvalidate) {
        if (useDefaultStyle) {
            return;
        }
        // Image setters reached from the superclass constructor run before this class's field
        // initializers, while the paints and rects are still null, so until init sets attached,
        // setup only records pendingSetup.
        if (!attached) {

            // mark the current CircleImageView as needing setup once
            // init() has run
            pendingSetup = true;
            return;
        }
        // No image yet: the previous shader and radii stay in place.
        if (sourceBitmap == null) {
            return;
        }
        // CLAMP repeats the edge pixels outside the bitmap; the matrix scales the image to cover
        // bitmapRect, so the circle lands on image pixels.
        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        // STROKE draws only the ring, with borderWidth as its thickness.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = sourceBitmap.getHeight();
        bitmapWidth = sourceBitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // Half the smaller side minus half the stroke, so the ring's outer edge touches the view's
        // edge.
        borderRadius = Math.min((viewRect.height() - borderWidth) / SMALL_SIZE,
                (viewRect.width() - borderWidth) / SMALL_SIZE);

        bitmapRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth,
                viewRect.height() - borderWidth);
        circleRadius = Math.min(bitmapRect.height() / SMALL_SIZE, bitmapRect.width() / SMALL_SIZE);

        // Must follow the updates to bitmapRect and the bitmap size above, which it reads.
        updateShaderMatrix();

        // onDraw passes false because it is already drawing.
        if (needsInvalidate) {
            invalidate();
        }
    }

    /**
     * Update the parameters used in shader
     */
    private void updateShaderMatrix() {
        // Matrix.set(null) resets to identity, so old scale and translation do not pile up.
        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios by cross-multiplying. A 200x100 bitmap in a 92x92 rect gives
        // 200*92 > 92*100, so it is scaled by height to 0.92 and becomes 184 wide; dx = (92 - 184)
        // / 2 = -46 crops equal amounts from both sides.
        if (bitmapWidth * bitmapRect.height() > bitmapRect.width() * bitmapHeight) {
            scale = bitmapRect.height() / bitmapHeight;
            dx = (bitmapRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            // For a taller or equal aspect ratio, fits the width and centres vertically with dy
            // instead.
            scale = bitmapRect.width() / bitmapWidth;
            dy = (bitmapRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating toward zero, so -46 becomes -45; adding
        // borderWidth 4 gives a final x shift of -41, placing the image inside the border.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth,
                (int) (dy + 0.5f) + borderWidth);

        // The shader reads this matrix at draw time, so the change shows on the next draw.
        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * Initialize the parameters used in CircleImageView
     */
    private void init() {
        // Calls ImageView directly, bypassing this class's setScaleType check.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        // From here on, setup may touch the paints and rects.
        attached = true;

        // Replays a setup that was requested before this point.
        if (pendingSetup) {
            refresh();
            pendingSetup = false;
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap; any other drawable is drawn into a new bitmap.
     * Returns null for null input or when that bitmap cannot be made.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size (it reports -1), so its colour fills a 2x2
                // bitmap instead.
                bitmap = Bitmap.createBitmap(SMALL_SIZE, SMALL_SIZE, BITMAP_CONFIG);
            } else {
                // Any other drawable without an intrinsic size reports -1, which makes
                // createBitmap throw IllegalArgumentException, and null is returned below.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // Out of memory also yields null, so setup keeps the previous shader.
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void refresh() {
        // Runs setup and always asks for a redraw afterwards.
        setup(true);
    }
}
