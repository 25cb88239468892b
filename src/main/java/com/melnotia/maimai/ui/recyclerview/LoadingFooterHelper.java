package com.melnotia.maimai.ui.recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Shows and reads the load-more footer of a RecyclerView whose adapter is a
 * LoadMoreWrapperAdapter.
 */
public class LoadingFooterHelper {

    private LoadingFooterHelper() {
    }

    /**
     * Sets the footer to the state, adding it first when the list holds at least a full page
     * (pageSize items); a shorter list shows no footer. errorListener, when given, is called on a
     * tap of the footer.
     */
    public static void showFooterState(Activity activity, RecyclerView recyclerView, int pageSize,
                                       LoadingFooter.State state, View.OnClickListener errorListener) {
        LoadMoreWrapperAdapter adapter = getAdapter(recyclerView);
        if (activity == null || activity.isFinishing() || adapter == null) {
            return;
        }
        if (adapter.getInnerItemCount() < pageSize) {
            return;
        }
        LoadingFooter footer;
        if (adapter.getFooterView() instanceof LoadingFooter) {
            footer = (LoadingFooter) adapter.getFooterView();
        } else {
            footer = new LoadingFooter(activity);
            adapter.setFooterView(footer);
        }
        footer.setState(state);
        footer.setOnClickListener(errorListener);
        if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.TheEnd) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * The footer's state, Normal when there is none.
     */
    public static LoadingFooter.State getFooterState(RecyclerView recyclerView) {
        LoadMoreWrapperAdapter adapter = getAdapter(recyclerView);
        if (adapter != null && adapter.getFooterView() instanceof LoadingFooter) {
            return ((LoadingFooter) adapter.getFooterView()).getState();
        }
        return LoadingFooter.State.Normal;
    }

    /**
     * Sets the state of a footer already shown; without one, nothing happens.
     */
    public static void setFooterState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadMoreWrapperAdapter adapter = getAdapter(recyclerView);
        if (adapter != null && adapter.getFooterView() instanceof LoadingFooter) {
            ((LoadingFooter) adapter.getFooterView()).setState(state);
        }
    }

    private static LoadMoreWrapperAdapter getAdapter(RecyclerView recyclerView) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof LoadMoreWrapperAdapter)) {
            return null;
        }
        return (LoadMoreWrapperAdapter) recyclerView.getAdapter();
    }
}
