package com.melnotia.maimai.ui.state;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Puts a loading spinner or a message in the place of a content view: the content is hidden and
 * the state view is added beside it in its parent with the content's layout params; showContent
 * removes the state view and shows the content again. A message can carry a click action (for
 * example a retry).
 */
public class StateViewHelper {

    private final View contentView;
    private View currentView;
    private FrameLayout loadingView;
    private FrameLayout messageView;
    private TextView messageText;

    public StateViewHelper(View contentView) {
        this.contentView = contentView;
        this.currentView = contentView;
    }

    /**
     * Back to the content, dropping any click action of the message view.
     */
    public void reset() {
        if (messageView != null) {
            messageView.setOnClickListener(null);
            messageView.setClickable(false);
        }
        showView(contentView);
    }

    public void showContent() {
        showView(contentView);
    }

    public void showLoading() {
        if (contentView == null) {
            return;
        }
        if (loadingView == null) {
            Context context = contentView.getContext();
            loadingView = new FrameLayout(context);
            ProgressBar progressBar = new ProgressBar(context);
            loadingView.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        showView(loadingView);
    }

    public void showMessage(String message, View.OnClickListener clickListener) {
        if (contentView == null) {
            return;
        }
        if (messageView == null) {
            Context context = contentView.getContext();
            messageView = new FrameLayout(context);
            messageText = new TextView(context);
            messageText.setGravity(Gravity.CENTER);
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageText.setTextColor(0xFF999999);
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            messageText.setPadding(padding, padding, padding, padding);
            messageView.addView(messageText, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        messageText.setText(message);
        messageView.setOnClickListener(clickListener);
        messageView.setClickable(clickListener != null);
        showView(messageView);
    }

    private void showView(View view) {
        if (view == null || view == currentView || contentView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent == null) {
            return;
        }
        if (currentView != contentView) {
            parent.removeView(currentView);
        }
        if (view == contentView) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            contentView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            // the content keeps its place (hidden); the state view sits right after it with the
            // content's layout params, so it fills the same area
            parent.addView(view, parent.indexOfChild(contentView) + 1, contentView.getLayoutParams());
        }
        currentView = view;
    }
}
