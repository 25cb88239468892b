/*
 * getItemOffsets reserves a gap one thickness wide after each item except the last, and onDraw
 * paints a rectangle into that gap for each attached child. Both methods use the same position
 * test, so the gaps and the painted dividers line up. Only LinearLayoutManager.VERTICAL gives row
 * dividers; any other orientation value is treated as horizontal.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1px divider between the rows (VERTICAL) or columns (HORIZONTAL) of a RecyclerView; none after
 * the last item.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = 0xFFEEEEEE;

    private final int orientation;
    private final int thickness;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Thickness is half the density, rounded down, and at least 1 px. For example, density 1.5
        // or 3.0 gives 1 px, and density 4.0 gives 2 px.
        this.thickness = Math.max(1, (int) (context.getResources().getDisplayMetrics().density / 2));
        paint.setColor(DIVIDER_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A view with no adapter position, and the last item, get no gap. With no adapter the
        // count is 0, so every position matches this test.
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.setEmpty();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, thickness);
        } else {
            outRect.set(0, 0, thickness, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts just below the child's bottom margin and follows
                // translationY, so it moves with item animations. It spans the parent's width
                // inside its padding.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + thickness, paint);
            } else {
                // The horizontal case is the same: the divider sits right of the child's right
                // margin, follows translationX and spans the parent's height inside its padding.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + thickness,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
