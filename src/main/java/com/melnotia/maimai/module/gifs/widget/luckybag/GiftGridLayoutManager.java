/*
 * Arranges gift cells in a grid of three columns, centering each row and stacking rows upward from
 * the bottom edge. onMeasure must run before onLayoutChildren, because it computes the row count
 * and the content width and height that layout reads. It uses the same 180dp or 80dp cell size
 * that the adapter applies.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnotia.maimai.res.util.ResourceUtils;

class GiftGridLayoutManager extends RecyclerView.LayoutManager {
    private int spacing;
    private int columns = 3;
    private RecyclerView recyclerView;
    private int contentHeight;
    private int contentWidth;
    private int rows;

    public GiftGridLayoutManager(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        spacing = ResourceUtils.dp2px(this.recyclerView.getContext(), 10);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) return;
        detachAndScrapAttachedViews(recycler);

        int childCount = getItemCount();
        // rows are laid out from the bottom edge upwards
        int top = contentHeight;
        int viewPosition = 0;
        for (int row = 0; row < rows; row++) {
            int left = 0;

            int columns = this.columns;
            if ((row == rows - 1)) {
                // The last row holds the remainder, e.g. 7 items over 3 rows leaves 7 - 3*2 = 1
                // cell in the top row.
                columns = childCount - this.columns * (rows - 1);
            }

            for (int column = 0; column < columns && viewPosition < childCount; column++, viewPosition++) {
                View child = recycler.getViewForPosition(viewPosition);
                addView(child);
                measureChildWithMargins(child, 0, 0);

                int width = getDecoratedMeasuredWidth(child);
                int height = getDecoratedMeasuredHeight(child);

                // The left offset is computed from the first child of each row so the row is
                // centered. E.g. a 260dp content width with two 80dp cells and 10dp spacing gives
                // (260 - 170) / 2 = 45dp.
                if (left <= 0) {
                    left = (contentWidth - (width * columns + (columns - 1) * spacing)) / 2;
                    if (left < 0) left = 0;
                }

                layoutDecorated(child, left, top - height, left + width, top);
                // After a row's last cell, top moves up by one cell height plus spacing for the
                // next row.
                if (column != columns - 1) {
                    left += width + spacing;
                } else {
                    top -= height + spacing;
                }
            }
        }
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {

        int childCount = getItemCount();
        int size = ResourceUtils.dp2px(this.recyclerView.getContext(), childCount == 1 ? 180 : 80);

        // This is a ceiling division, e.g. 4 items give 1 + 1 = 2 rows.
        rows = childCount / columns + (childCount % columns == 0 ? 0 : 1);

        contentHeight = rows * size + (rows - 1) * spacing;
        // The width always allows for three columns, even when fewer cells exist.
        contentWidth = columns * size + (columns - 1) * spacing;
        setMeasuredDimension(contentWidth, contentHeight);

    }

}
