/*
 * Lets the user edit their signature and submits it as an event, with an "n/140" counter. initView
 * fills the field from the shared AppState user, ties the save button and counter to the text, and
 * consumes Enter key events. submitSign sends an update event and shows loading until a success or
 * failure event arrives on the main thread.
 */
package com.melnotia.maimai.module.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateUserSignActivity extends BaseActivity {
    private HeadView titleBar;
    private EditText signEdit;
    private TextView countText;

    private void initView() {
        titleBar = (HeadView) findViewById(R.id.comm_title_ll);
        titleBar.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSign();
            }
        });
        signEdit = (EditText) findViewById(R.id.user_modify_nick_edt);
        countText = (TextView) findViewById(com.mosa.mask.R.id.text_count);
        UserInfo info = AppState.userInfo.get();
        // Save is disabled up front only when there is no existing signature. Otherwise the button
        // keeps whatever state the layout gives it.
        if (info != null && !TextUtils.isEmpty(info.sSign)) {
            signEdit.setText(info.sSign);
            signEdit.setSelection(info.sSign.length());
            countText.setText(signEdit.getText().length() + "/140");
        } else {
            titleBar.setRightTvEnable(false);
        }

        signEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    titleBar.setRightTvEnable(false);
                } else {
                    titleBar.setRightTvEnable(true);
                }
                // Counts characters, so a 12-character signature shows "12/140".
                countText.setText(s.toString().length() + "/140");
            }
        });

        signEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the action came from the keyboard's action button rather than
                // a key press, and that action is left unhandled.
                if (event == null) {
                    return false;
                }
                // Returning true for an Enter key event marks it handled, so the default handling
                // of that key is skipped.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    private void submitSign(){
        String content = signEdit.getText().toString();
        // Only emptiness after trimming is checked here. The untrimmed text is what gets sent.
        if(TextUtils.isEmpty(content.trim())){
            ToastUtils.showToast(R.string.this_cannot_be_empty);
            return;
        }

        sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Sign,content));
        showLoading();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_user_sign;
    }

    /**
     * Listens for the same generic success and failure event types that UserInfoActivity also
     * subscribes to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifySignSuccess(LoginInterface.UpdateInfoSuccessEvent e) {
        if (e != null) {
            hideLoading();
            ToastUtils.showToast(R.string.succeed);
            finishPage(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifySignfailed(LoginInterface.ModifyUserInfoFailedEvent e) {
        if (e != null) {
            hideLoading();
            ToastUtils.showToast(e.message);
        }
    }

}
