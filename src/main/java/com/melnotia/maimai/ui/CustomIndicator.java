/*
 * Page indicator for MagicIndicator's IPagerNavigator: it draws one rounded rect per page in
 * normalColor, then a single rect in selectedColor whose start edge, indicatorX, moves between the
 * page positions. layoutItems builds the row from itemWidth, itemSpacing and height, starting at
 * the right edge in RTL, and runs on every layout and on notifyDataSetChanged. When followTouch is
 * true, onPageScrolled interpolates indicatorX between two neighbouring rects; otherwise
 * onPageSelected jumps it straight to the chosen page. The public fields are meant to be set
 * before layout; the colours are read again on each draw.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.melnotia.maimai.utils.RtlUtils;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicator extends View implements IPagerNavigator {
    /**
     * Number of pages; with 0 or 1, no rects are laid out, so nothing is drawn.
     */
    public int itemCount;
    /**
     * Corner radius shared by the normal and the selected rects.
     */
    public int radius = 0;
    public int itemWidth; //内部小item的宽度
    public int itemSpacing;  //内部小item的间距
    /**
     * Copied onto the paints in each onDraw, as is normalColor, so changes show on the next draw.
     */
    public int selectedColor;
    public int normalColor;
    /**
     * Also used as the rects' bottom coordinate rather than top plus height, and as the measured
     * height when it is above 0.
     */
    public int height; //内部小item的高度
    // 初始化 插值
    public Interpolator interpolator = new LinearInterpolator();
    private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One rect per page in layout order, built by layoutItems; empty when itemCount is at most 1.
     */
    private List<RTLRectF> itemRects = new ArrayList<>();
    /**
     * Last selected page; layoutItems indexes itemRects with it, so it must stay below itemCount.
     */
    private int currentIndex;
    /**
     * Start edge of the selected rect, interpolated while pages scroll.
     */
    private float indicatorX;
    private boolean followTouch = true; //滑动时指示跟着触摸位置移动，否则直接滑到目标位置
    /**
     * Read once at construction, while RTLRectF checks RtlUtils.isRtl on each call; the two must
     * agree for the rects to come out right.
     */
    private boolean isRtl;

    public CustomIndicator(Context context) {
        super(context);
        initRtl(context);
    }

    private void initRtl(Context context) {
        isRtl = RtlUtils.isRtl();
    }

    /**
     * 绘制选中的item
     *
     * @param canvas
     */
    private void drawSelectedItem(Canvas canvas) {
        selectedPaint.setStyle(Paint.Style.FILL);
        if (itemRects.size() > 0) {
            // The selected rect spans itemWidth from indicatorX toward the end side. In RTL the
            // smaller right bound is passed and RTLRectF swaps the two, so indicatorX 42 with
            // width 10 gives left 32 and right 42.
            if (isRtl) {
                RTLRectF selectedItem = new RTLRectF(indicatorX, getPaddingTop(),
                        indicatorX - itemWidth, height);
                canvas.drawRoundRect(selectedItem, radius, radius, selectedPaint);
            } else {
                RTLRectF selectedItem = new RTLRectF(indicatorX, getPaddingTop(),
                        indicatorX + itemWidth, height);
                canvas.drawRoundRect(selectedItem, radius, radius, selectedPaint);
            }
        }
    }

    /**
     * 布局排列每个条目
     */
    private void layoutItems() {
        itemRects.clear();
        // A single page gets no indicator at all.
        if (itemCount <= 1) {
            return;
        }
    
        RTLRectF rect;
        int startX = 0;
        if (isRtl) {
            // RTL rows start at the right edge and step leftward.
            startX = getMeasuredWidth();
        }
        for (int i = 0; i < itemCount; i++) {
            if (isRtl) {
                rect = new RTLRectF(startX, getPaddingTop(),
                        startX - itemWidth, height);
                startX -= itemWidth + itemSpacing;
            } else {
                // Example for LTR: with itemWidth 10 and spacing 6, three items start at 0, 16 and
                // 32, and the last ends at 42.
                rect = new RTLRectF(startX, getPaddingTop(),
                        startX + itemWidth, height);
                startX += itemWidth + itemSpacing;
            }
    
            itemRects.add(rect);
        }
    
        // Snaps the highlight to the current page (page 2 gives 32 in that example); a
        // currentIndex at or beyond the new count would throw.
        indicatorX = itemRects.get(currentIndex).getStartEdge();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        selectedPaint.setColor(selectedColor);
        normalPaint.setColor(normalColor);

        // Normal rects are drawn first so the selected one paints over them.
        drawNormalItems(canvas);
        drawSelectedItem(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rebuilt on every layout pass, so a change in measured width reaches the rects.
        layoutItems();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive height field overrides the height from the spec.
        int measureHeight = height > 0 ? height : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight);
    }

    /**
     * [{@link ViewPager}.position, {@link ViewPager}.position + 1] -> [0.0f, 1.0)
     *
     * @param position             当前页面
     * @param positionOffset       页面偏移的比例（0,1）
     * @param positionOffsetPixels 页面偏移的像素值
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (followTouch) {
            if (itemRects.isEmpty()) {
                return;
            }
            // Clamped so that on the last page the next position equals the current one and the
            // highlight stays put.
            int currentPosition = Math.min(itemRects.size() - 1, position);
            int nextPosition = Math.min(itemRects.size() - 1, position + 1);
            RTLRectF current = itemRects.get(currentPosition);
            RTLRectF next = itemRects.get(nextPosition);
            // With start edges 0 and 16, offset 0.25 and the linear interpolator, this gives 4.
            indicatorX = current.getStartEdge() + (next.getStartEdge() - current.getStartEdge())
                    * interpolator.getInterpolation(positionOffset);
            postInvalidate();
        }
    }

    /**
     * [0.0f, {@link #itemCount})
     *
     * @param position 哪个页面选中
     */
    @Override
    public void onPageSelected(int position) {
        // Recorded in both modes so the next layout snaps to it.
        currentIndex = position;
        if (!followTouch) {
            // In jump mode the highlight moves only on selection; itemRects must contain this
            // position.
            indicatorX = itemRects.get(currentIndex).getStartEdge();
            postInvalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private int measureWidth(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);
        // EXACTLY uses the given size; AT_MOST and UNSPECIFIED use the row's content width (three
        // items of 10 with spacing 6 give 42), without clamping to the AT_MOST limit.
        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = val;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                result = itemCount * itemWidth + (itemCount - 1) * itemSpacing;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * 绘制未选中的item
     *
     * @param canvas
     */
    private void drawNormalItems(Canvas canvas) {
        normalPaint.setStyle(Paint.Style.FILL);

        for (int i = 0, j = itemRects.size(); i < j; i++) {
            RTLRectF rect = itemRects.get(i);
            canvas.drawRoundRect(rect, radius, radius, normalPaint);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds at once with the current measured width; requestLayout then remeasures for the
        // new count, onLayout rebuilds again, and postInvalidate redraws.
        layoutItems();
        requestLayout();
        postInvalidate();
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }
}
