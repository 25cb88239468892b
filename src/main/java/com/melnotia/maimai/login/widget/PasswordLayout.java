/*
 * Puts one single-line AppCompatEditText with the password input type inside a FrameLayout, at
 * full width and wrapped height. Only that field's text, hint and text watchers are exposed. Every
 * constructor ends in the three-argument one, so the field is always built before any method can
 * use it.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A password field of the login screens: an input that hides what is typed.
 */
public class PasswordLayout extends FrameLayout {

    private final AppCompatEditText input;

    public PasswordLayout(Context context) {
        this(context, null);
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        input = new AppCompatEditText(context);
        // The password variation only masks the characters when it is combined with
        // TYPE_CLASS_TEXT.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setSingleLine(true);
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The typed password as it stands, never null.
     */
    public String getText() {
        return input.getText() == null ? "" : input.getText().toString();
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    /**
     * Watchers are attached to the inner field, so they see each edit of the typed password.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }
}
