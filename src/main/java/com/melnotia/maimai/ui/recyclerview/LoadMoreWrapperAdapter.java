/*
 * Wraps an inner adapter and adds a footer row. Positions 0 to n-1 belong to the inner adapter,
 * and position n is the footer while footerView is set. The observer forwards the inner adapter's
 * changes with the same positions, which stay valid because the footer comes after every inner
 * item. Footer rows are FooterHolders around a FrameLayout into which footerView is moved at bind
 * time, and on a grid the footer spans the whole row.
 */
package com.melnotia.maimai.ui.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a list adapter and adds an optional footer row after its items (the load-more footer).
 * Changes to the inner adapter are passed on.
 */
public class LoadMoreWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any inner view type with this same value would be taken for the footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter inner;
    private View footerView;

    @SuppressWarnings("rawtypes")
    public LoadMoreWrapperAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is forwarded as a full change rather than a move.
                notifyDataSetChanged();
            }
        });
    }

    View getFooterView() {
        return footerView;
    }

    void setFooterView(View footerView) {
        // With 10 inner items, adding a footer notifies an insert at 10, removing it notifies a
        // removal at 10, and replacing it notifies a change at 10.
        boolean had = this.footerView != null;
        this.footerView = footerView;
        int position = inner.getItemCount();
        if (had && footerView == null) {
            notifyItemRemoved(position);
        } else if (!had && footerView != null) {
            notifyItemInserted(position);
        } else {
            notifyItemChanged(position);
        }
    }

    int getInnerItemCount() {
        return inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position n, equal to the inner count, is the footer; every other position is passed
        // through unchanged.
        if (footerView != null && position == inner.getItemCount()) {
            return TYPE_FOOTER;
        }
        return inner.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (footerView != null && position == inner.getItemCount()) {
            // The footer has no stable id.
            return RecyclerView.NO_ID;
        }
        return inner.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // Each footer holder gets its own empty container; the footer view itself is attached
            // in onBindViewHolder.
            FrameLayout holderView = new FrameLayout(parent.getContext());
            holderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(holderView);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FrameLayout container = (FrameLayout) holder.itemView;
            // A view can have only one parent, so the footer is first taken out of any earlier
            // container. This is skipped when it is already in this one.
            if (footerView != null && footerView.getParent() != container) {
                if (footerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                container.removeAllViews();
                container.addView(footerView);
            }
            return;
        }
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // The previous lookup is kept and still answers for every position that is not the
            // footer.
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == TYPE_FOOTER) {
                        // The footer takes every span, so it fills a full grid row.
                        return grid.getSpanCount();
                    }
                    return old.getSpanSize(position);
                }
            });
        }
    }

    /**
     * A distinct holder type lets onBindViewHolder tell footer rows from inner rows.
     */
    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
