/*
 * Turns typing into debounced search requests. Each text change cancels the pending searchRunnable
 * and, while search-as-you-type is on and the box has focus, posts it again after SEARCH_DELAY_MS,
 * so only the last change in a burst of typing reaches onSearch. Focus changes go straight to the
 * listener's onEditStatusChanged. The listener and the flag are read by the runnable and the
 * watchers, and setmSearchLikeAble(false), exitEditing and detaching each cancel the pending
 * search.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The search box. Its listener hears when editing starts and ends (focus gained or lost). With
 * search-as-you-type on (setmSearchLikeAble(true)), a pause in typing also asks the listener to
 * search the current text.
 */
public class SearchEditText extends AppCompatEditText {

    /**
     * The quiet time after the last edit before a search fires: typing three letters 200 ms apart
     * fires one search, 500 ms after the third letter.
     */
    private static final long SEARCH_DELAY_MS = 500;

    public interface EditStatusListener {
        void onEditStatusChanged(boolean hasFocus);

        void onSearch(String keyword);
    }

    private EditStatusListener editStatusListener;
    private boolean searchLikeAble = true;

    /**
     * Reads the text when it runs, not when it was posted, so it searches what is in the box at
     * the end of the pause. Blank or whitespace-only text starts no search, but non-blank text is
     * passed untrimmed.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String text = getText() == null ? "" : getText().toString();
            if (editStatusListener != null && !TextUtils.isEmpty(text.trim())) {
                editStatusListener.onSearch(text);
            }
        }
    };

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        // Passes the appcompat editTextStyle attribute so the usual EditText styling applies when
        // the view is inflated from XML.
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (editStatusListener != null) {
                    editStatusListener.onEditStatusChanged(hasFocus);
                }
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling first keeps at most one search pending. A change made while the box
                // has no focus, such as text set from code, only cancels.
                removeCallbacks(searchRunnable);
                if (searchLikeAble && hasFocus()) {
                    postDelayed(searchRunnable, SEARCH_DELAY_MS);
                }
            }
        });
    }

    public void setEditStatus(EditStatusListener listener) {
        this.editStatusListener = listener;
    }

    /**
     * Turning the feature off also drops a search already waiting. Turning it on schedules nothing
     * until the next edit.
     */
    public void setmSearchLikeAble(boolean searchLikeAble) {
        this.searchLikeAble = searchLikeAble;
        if (!searchLikeAble) {
            removeCallbacks(searchRunnable);
        }
    }

    /**
     * Ends editing: the pending search is dropped, the keyboard hidden and the focus cleared,
     * which tells the listener editing stopped.
     */
    public void exitEditing() {
        // Dropping the pending search here keeps a search from firing after the user has left the
        // box.
        removeCallbacks(searchRunnable);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The runnable is posted on this view, so it is removed before the view leaves the window
        // to keep it from calling the listener afterwards.
        removeCallbacks(searchRunnable);
        super.onDetachedFromWindow();
    }
}
