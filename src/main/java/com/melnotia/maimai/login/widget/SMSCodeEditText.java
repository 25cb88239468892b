/*
 * Makes a numeric, single-line edit text report every change to one OnCodeChangeListener. All
 * three constructors call init, and init installs the watcher. Only afterTextChanged acts, so the
 * listener always gets the whole text after an edit, not the changed span. Edits made while no
 * listener is set are not replayed later.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The input of the SMS verification code. Each edit is reported to the callback: the code typed
 * so far, or that the field was emptied.
 */
public class SMSCodeEditText extends AppCompatEditText {

    public interface OnCodeChangeListener {
        void onCodeChanged(String code);

        void onCodeCleared();
    }

    /**
     * Null until setCallback is called. It is read on every edit, so a new listener takes effect
     * at the next change.
     */
    private OnCodeChangeListener callback;

    public SMSCodeEditText(Context context) {
        super(context);
        init();
    }

    public SMSCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SMSCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback == null) {
                    return;
                }
                // TextUtils.isEmpty is true for zero length. Deleting the last digit of "12"
                // therefore calls onCodeCleared, not onCodeChanged with "".
                if (TextUtils.isEmpty(s)) {
                    callback.onCodeCleared();
                } else {
                    // The raw text goes out untrimmed, unlike getCode.
                    callback.onCodeChanged(s.toString());
                }
            }
        });
    }

    /**
     * The typed code without surrounding spaces, never null.
     */
    public String getCode() {
        return getText() == null ? "" : getText().toString().trim();
    }

    public void setCallback(OnCodeChangeListener callback) {
        this.callback = callback;
    }
}
