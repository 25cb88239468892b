/*
 * Builds a title-less dialog whose content is a vertical panel made in code, holding a spinner, a
 * percent line and a message line. Both text lines start hidden and appear only once setPercent or
 * setMessage is called, so a plain show() gives just the spinner.
 */
package com.melnotia.maimai.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnotia.maimai.res.util.ResourceUtils;

/**
 * A modal loading indicator: a spinner over a dark rounded panel, with an optional message and
 * an optional percent line. Back closes it, a tap outside does not.
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessageView;
    private final TextView mPercentView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside taps are blocked; the dialog stays cancelable, so back still dismisses it.
        setCanceledOnTouchOutside(false);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        int padding = ResourceUtils.dp2px(context, 16);
        panel.setPadding(padding, padding, padding, padding);
        panel.setMinimumWidth(ResourceUtils.dp2px(context, 100));
        GradientDrawable background = new GradientDrawable();
        // A mostly opaque black fill with rounded corners forms the panel the spinner sits on.
        background.setColor(0xCC000000);
        background.setCornerRadius(ResourceUtils.dp2px(context, 8));
        panel.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        panel.addView(progressBar, new LinearLayout.LayoutParams(
                ResourceUtils.dp2px(context, 40), ResourceUtils.dp2px(context, 40)));

        // Added before the message, so the percent line sits directly under the spinner and above
        // the message.
        mPercentView = newText(context);
        panel.addView(mPercentView);
        mMessageView = newText(context);
        panel.addView(mMessageView);

        setContentView(panel);
        Window window = getWindow();
        if (window != null) {
            // Clears the default dialog window background so only the rounded panel shows around
            // the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static TextView newText(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        // The top padding spaces each text line from the view above it.
        view.setPadding(0, ResourceUtils.dp2px(context, 8), 0, 0);
        view.setVisibility(TextView.GONE);
        return view;
    }

    /**
     * An empty message hides the message line.
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
    }

    /**
     * Shows the progress as a whole percent, e.g. 0.42 or 42 both as "42%": values up to 1 are
     * taken as fractions.
     */
    public void setPercent(float percent) {
        // Example: 0.42 gives 42 and 42 gives 42; exactly 1 counts as a fraction and gives 100,
        // while 1.5 is over 1 and rounds to 2.
        int value = Math.round(percent <= 1.0f ? percent * 100 : percent);
        mPercentView.setText(value + "%");
        mPercentView.setVisibility(TextView.VISIBLE);
    }
}
