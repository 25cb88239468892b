/*
 * An edit text with a red error look: setError(true) saves the current text colours and background
 * tint and then applies red, and setError(false) restores what was saved. A text watcher calls
 * setError(false) on every change, so any edit clears the error.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * An EditText with an error state: setError(true) tints the text and underline red until the
 * text is edited again.
 */
public class CommEditText extends AppCompatEditText {

    private static final int ERROR_COLOR = 0xFFFF3B30;

    private boolean error;
    private ColorStateList normalTextColors;
    private ColorStateList normalTint;

    public CommEditText(Context context) {
        this(context, null);
    }

    public CommEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public CommEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This fires on any text change, including a call to setText from code, so setting text
        // after setError(true) also clears the error.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setError(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setError(boolean error) {
        // Returning on an unchanged value stops a second setError(true) from saving the red
        // colours over the normal ones.
        if (this.error == error) {
            return;
        }
        this.error = error;
        if (error) {
            normalTextColors = getTextColors();
            normalTint = ViewCompat.getBackgroundTintList(this);
            setTextColor(ERROR_COLOR);
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ERROR_COLOR));
        } else {
            // normalTextColors is null only if no error has been shown yet. The tint is restored
            // even when the saved tint was null, which returns the background to the default from
            // its style.
            if (normalTextColors != null) {
                setTextColor(normalTextColors);
            }
            ViewCompat.setBackgroundTintList(this, normalTint);
        }
    }
}
