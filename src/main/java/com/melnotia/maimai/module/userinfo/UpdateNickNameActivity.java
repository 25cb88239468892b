/*
 * Lets the user edit their nickname, capped at 16 characters, and submits it as an event. initView
 * fills the field from the shared AppState user and keeps the save button and the "n/16" counter
 * in step with the text. onSaveClick checks the input and sendMessage posts an update event. A
 * loading state then holds until a success or failure event arrives on the main thread.
 */
package com.melnotia.maimai.module.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.widget.CommEditText;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateNickNameActivity extends BaseActivity {
    private HeadView titleBar;
    private CommEditText nickEdit;

    private void initView() {
        titleBar = (HeadView) findViewById(R.id.comm_title_ll);
        nickEdit = (CommEditText) findViewById(R.id.user_modify_nick_edt);
        final TextView countText = (TextView) findViewById(com.mosa.mask.R.id.text_count);

        titleBar.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });

        UserInfo info = AppState.userInfo.get();
        // With no current nickname, the save button starts disabled and the counter keeps its
        // layout text until the first edit.
        if (info != null && !TextUtils.isEmpty(info.sNick)) {
            try {
                titleBar.setRightTvEnable(true);
                nickEdit.setText(info.sNick);
                // Puts the cursor after the existing text so that typing appends to it.
                nickEdit.setSelection(nickEdit.getText().length());
                countText.setText(nickEdit.getText().length() + "/16");
            } catch (Throwable e) {
            }
        } else {
            titleBar.setRightTvEnable(false);
        }

        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables save. Whitespace alone still enables it, and onSaveClick
                // catches that case by trimming.
                if (s.toString().length() == 0) {
                    titleBar.setRightTvEnable(false);
                } else {
                    titleBar.setRightTvEnable(true);
                }
                countText.setText(s.toString().length() + "/16");
            }
        });
    }

    private void updateNickName(String nick) {
        // The length test uses the untrimmed text, so "  ab " counts as 5 and is sent with its
        // spaces. Seventeen or more characters end in the error toast and the field's error state.
        if(!TextUtils.isEmpty(nick)&&nick.length()<=16){
            sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.NickName, nick));
            showLoading();
            return;
        }
        ToastUtils.showToast(R.string.login_err_tips_nick_lenght);
        nickEdit.setError(true);
    }


    /**
     * Whitespace-only input gets a different toast from the too-long case and never reaches
     * updateNickName.
     */
    public void onSaveClick(){
        String nick = nickEdit.getText().toString();
        if(!TextUtils.isEmpty(nick.trim())){
            updateNickName(nick);
        }else{
            ToastUtils.showToast(R.string.login_username);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nickname;
    }

    /**
     * On success the loading state ends and the page closes. On failure (below) the page stays
     * open with the text, so the user can try again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickSuccess(LoginInterface.NickModifiedEvent e) {
        if (e != null) {
            hideLoading();
            ToastUtils.showToast(R.string.succeed);
            finishPage(true);
        }
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickfailed(LoginInterface.UpdateNickFailedEvent e) {
        if (e != null) {
            hideLoading();
            ToastUtils.showToast(e.message);
        }
    }

}
