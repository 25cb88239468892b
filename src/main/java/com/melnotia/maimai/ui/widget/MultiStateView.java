/*
 * Keeps one view per state in stateViews and shows only the one at viewState, hiding the rest. The
 * constructor inflates and adds the error, empty and loading views before the XML children are
 * added. onFinishInflate then takes the first child that is not one of them as the content and
 * applies the starting state. setViewState switches the state and tells the listener.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dallevex.keke.R;

/**
 * Shows one of four states: 0 the content (the child given in XML), 1 the error view, 2 the empty
 * view, 3 the loading view. The error, empty and loading views are inflated from the
 * msv_errorView, msv_emptyView and msv_loadingView layouts; msv_viewState picks the first state.
 */
public class MultiStateView extends FrameLayout {

    private static final int VIEW_STATE_CONTENT = 0;
    private static final int VIEW_STATE_ERROR = 1;
    private static final int VIEW_STATE_EMPTY = 2;
    private static final int VIEW_STATE_LOADING = 3;

    public interface StateChangeListener {
        void onStateChanged(int state);
    }

    /**
     * Indexed by the VIEW_STATE_* values; a slot stays null when no view was supplied for that
     * state.
     */
    private final View[] stateViews = new View[4];
    private int viewState = VIEW_STATE_CONTENT;
    private StateChangeListener stateListener;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0), VIEW_STATE_ERROR);
            inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0), VIEW_STATE_EMPTY);
            inflateState(inflater, a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0), VIEW_STATE_LOADING);
            int state = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT);
            // Values outside 0 to 3 fall back to the content state.
            viewState = state >= 0 && state < 4 ? state : VIEW_STATE_CONTENT;
        } finally {
            a.recycle();
        }
    }

    private void inflateState(LayoutInflater inflater, int layoutId, int state) {
        // A missing attribute reads as 0, meaning there is no view for this state.
        if (layoutId == 0) {
            return;
        }
        // Inflated with this as parent but not attached, so the layout params come from this
        // FrameLayout. It is then added by hand after being recorded in its slot.
        View view = inflater.inflate(layoutId, this, false);
        stateViews[state] = view;
        addView(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isStateView(child)) {
                // Only the first such child becomes the content; any further XML children are left
                // untouched by applyState.
                stateViews[VIEW_STATE_CONTENT] = child;
                break;
            }
        }
        applyState();
    }

    private boolean isStateView(View view) {
        return view == stateViews[VIEW_STATE_ERROR] || view == stateViews[VIEW_STATE_EMPTY]
                || view == stateViews[VIEW_STATE_LOADING];
    }

    /**
     * The view of the given state, or null when there is none.
     */
    public View getView(int state) {
        if (state < 0 || state >= stateViews.length) {
            return null;
        }
        return stateViews[state];
    }

    public void setViewState(int state) {
        if (state < 0 || state >= stateViews.length) {
            return;
        }
        // Re-applying the current state refreshes visibility without notifying the listener.
        if (state == viewState) {
            applyState();
            return;
        }
        viewState = state;
        applyState();
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public void setStateListener(StateChangeListener listener) {
        this.stateListener = listener;
    }

    private void applyState() {
        for (int i = 0; i < stateViews.length; i++) {
            if (stateViews[i] != null) {
                // If the current state has no view, every existing state view is GONE, including
                // the content.
                stateViews[i].setVisibility(i == viewState ? VISIBLE : GONE);
            }
        }
    }
}
