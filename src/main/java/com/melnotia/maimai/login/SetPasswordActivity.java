/*
 * Final step of registration or password reset. It reads a session id, calling code, phone and
 * LoginType from the intent and requires two matching passwords of 8 to 16 characters. It then
 * posts the password and the session id to LoginApi.registerPassword for type 2 or to
 * LoginApi.resetPassword for type 3. A successful response stores the uid, token, phone and
 * calling code, starts the IM login and runs LoginFlow. When that flow succeeds, type 2 marks
 * AppState as a first login by a new user and opens the new-user pages, while type 3 goes home and
 * posts a LoginEvent.
 */
package com.melnotia.maimai.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.R;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.login.api.LoginApi;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.event.LoginEvent;
import com.melnotia.maimai.login.flow.LoginFlow;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.login.widget.PasswordLayout;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;

public class SetPasswordActivity extends LoginBaseActivity {
    private PasswordLayout passwordInput;
    private PasswordLayout confirmInput;
    private LoginNextButton nextButton;

    private int callingCode;
    private String phone;
    private String sessionId;
    /**
     * Null when the KEY_TYPE extra is absent; submit then stops without sending anything.
     */
    private LoginType loginType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run first, since the listeners and initData both touch the view fields.
        findViews();
        bindListeners();
        initData();
    }

    private void initData() {
        sessionId = getIntent().getStringExtra("KEY_SESSIONID");
        callingCode = getIntent().getIntExtra("KEY_CALLINGCODE", 0);
        phone = getIntent().getStringExtra("KEY_PHONE");
        // The cast reads the serializable extra that LoginPhoneActivity.openNextStep writes under
        // the same key.
        loginType = (LoginType) getIntent().getSerializableExtra("KEY_TYPE");
        updateNextButton();
    }

    private void bindListeners() {
        // A single watcher serves both fields, so editing either one re-evaluates the button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        };
        passwordInput.addTextChangedListener(textWatcher);
        confirmInput.addTextChangedListener(textWatcher);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void findViews() {
        passwordInput = (PasswordLayout) findViewById(R.id.et_setpassword_pwd1);
        confirmInput = (PasswordLayout) findViewById(R.id.et_setpassword_pwd2);
        nextButton = (LoginNextButton) findViewById(R.id.btn_setpassword_login);
        passwordInput.setHint(ResourceUtils.getString(R.string.enter_password));
        confirmInput.setHint(ResourceUtils.getString(R.string.reenter_password));
        nextButton.setText(ResourceUtils.getString(R.string.login));
    }

    /**
     * Only emptiness is checked here; matching and length are checked in submit.
     */
    private void updateNextButton() {
        String pwd1 = passwordInput.getText();
        String pwd2 = confirmInput.getText();
        if(TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    /**
     * The checks run in order and stop at the first failure with a toast: first field empty,
     * second field empty, mismatch, then length. The length is measured on pwd2, which equals pwd1
     * by then; e.g. 7 or 17 characters are rejected, while 8 and 16 pass.
     */
    private void submit() {
        String pwd1 = passwordInput.getText();
        String pwd2 = confirmInput.getText();
        if(TextUtils.isEmpty(pwd1)) {
            ToastUtils.showToast(R.string.enter_password);
            return;
        }
        if(TextUtils.isEmpty(pwd2)) {
            ToastUtils.showToast(R.string.reenter_password);
            return;
        }
        if(!TextUtils.equals(pwd1, pwd2)) {
            ToastUtils.showToast(R.string.two_pwd_donot_match);
            return;
        }
        if(pwd2.length() < 8 || pwd2.length() > 16) {
            ToastUtils.showToast(R.string.characters_8_16_contain_symbol_digit);
            return;
        }
        // This check comes before showLoading, so stopping here leaves no loader to hide.
        if(loginType == null) {
            return;
        }
        showLoading(ResourceUtils.getString(R.string.login_login_in));

        // One observer serves both requests; its success branch checks the type again to choose
        // the navigation.
        HttpObserver<HttpResponse<LoginTokenBean>> observer = new HttpObserver<HttpResponse<LoginTokenBean>>() {
            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
                hideLoading();
                handleError(e);
            }

            @Override
            protected void onSuccess(HttpResponse<LoginTokenBean> result) {
                if (result.success) {
                    // Stores the same fields as the password login, so the phone screen can later
                    // prefill this number and code.
                    UserInfoHelper.setUid2(result.data.getUid());
                    UserInfoHelper.setToken2(result.data.getToken());
                    UserInfoHelper.setLastPhoneNum2(phone);
                    UserInfoHelper.setCountryCode2(callingCode);

                    // 初始化步骤(IM+)
                    WebSocketManager.getImManager().login();
                    LoginFlow.start(getContext(), new LoginFlow.LoginFlowListener() {
                        @Override
                        public void onFailure() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess() {
                            hideLoading();
                            reportLoginEvent(10);
                            // Type 2 sets the AppState flags, opens the new-user flow with from
                            // set to 10, then opens the new user page; type 3 goes home instead.
                            if(loginType.type == 2) { // register success
                                sendMessage(new LoginInterface.LoginStateEvent(10, true));
                                AppState.firstLogin = true;
                                AppState.newUser = true;

                                Bundle bundle = new Bundle();
                                bundle.putInt("from", 10);
                                LoginFlowNavigator.openNewUserFlow(getContext(), bundle);

                                AppNavigator.openNewUserPage(getContext());
                            } else if(loginType.type == 3) { // retrieve pwd success
                                sendMessage(new LoginInterface.LoginStateEvent(10, false));
                                AppNavigator.goHomePage(getContext());
                                EventMessages.post(new LoginEvent(1));
                            }
                        }
                    });
                } else {
                    // A response without success only dismisses the loader.
                    hideLoading();
                }
            }
        };

        // Type 2 registers with the session id and type 3 resets the password; any other type
        // sends no request.
        if(loginType.type == 2) { // 注册
            addDisposable(LoginApi.registerPassword(sessionId, pwd2).subscribeWith(observer));
        } else if(loginType.type == 3) { // 重置密码
            addDisposable(LoginApi.resetPassword(sessionId, pwd2).subscribeWith(observer));
        }
    }

    /**
     * Copies the extras only when a bundle is given; unlike LoginPasswordActivity.launch, it adds
     * no FLAG_ACTIVITY_NEW_TASK for non-activity contexts.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
