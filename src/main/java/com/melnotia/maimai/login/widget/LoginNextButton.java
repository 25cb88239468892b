package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The "next" / "login" button of the login screens. The screens switch it between clickable with
 * btn_login_next_enable and not clickable with btn_login_next_disable.
 */
public class LoginNextButton extends AppCompatTextView {

    public LoginNextButton(Context context) {
        super(context);
    }

    public LoginNextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginNextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
