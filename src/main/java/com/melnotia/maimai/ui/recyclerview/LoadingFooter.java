/*
 * A footer row for a paged list that is built in code: a small spinner and a grey label side by
 * side, centred, with sizes scaled by screen density. setState is the one place that turns the
 * state into the visibility of the row, the spinner and the label. The constructor ends by calling
 * it, so a new footer starts hidden.
 */
package com.melnotia.maimai.ui.recyclerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallevex.keke.R;

/**
 * The row at the end of a paged list: nothing (Normal), a spinner while the next page loads
 * (Loading), or a note that there is no more (TheEnd).
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, TheEnd, Loading
    }

    /**
     * Kept only so getState can report it; setState stores it before it updates any view.
     */
    private State state = State.Normal;
    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        // The row is 48dp tall and as wide as its parent. For example, density 2.0 gives 96 px.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        LayoutParams barParams = new LayoutParams(size, size);
        barParams.setMarginEnd((int) (8 * density));
        addView(progressBar, barParams);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(0xFF999999);
        addView(textView);
        // Normal sets the whole row to GONE, so the footer takes no space until a caller picks
        // another state.
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case Loading:
                setVisibility(VISIBLE);
                // The spinner must be made visible here because TheEnd sets it to GONE.
                progressBar.setVisibility(VISIBLE);
                textView.setText(R.string.ui_loading_footer_loading);
                break;
            case TheEnd:
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                textView.setText(R.string.ui_loading_footer_end);
                break;
            // Normal only hides the row and leaves the spinner and text as they were. A later
            // Loading or TheEnd call sets both again.
            case Normal:
            default:
                setVisibility(GONE);
                break;
        }
    }
}
