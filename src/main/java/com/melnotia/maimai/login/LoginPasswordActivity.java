/*
 * Signs in an existing account with a phone number and a password. The calling code and phone
 * arrive as intent extras written by launch. The login button stays unclickable until the password
 * field has text, and a click posts the credentials through LoginApi. On a successful response the
 * uid, token, phone and calling code are stored, the IM socket login starts and LoginFlow runs;
 * the screen reports the login and navigates home only when that flow succeeds. The two text links
 * first ask for confirmation in a dialog, then hand the extras, tagged with a LoginType, to
 * LoginFlowNavigator.
 */
package com.melnotia.maimai.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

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
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.user.login.LoginInterface;

public class LoginPasswordActivity extends LoginBaseActivity {
    private TextView phoneView;
    private PasswordLayout passwordLayout;
    private LoginNextButton nextButton;
    private TextView forgetPasswordView;
    private TextView smsLoginView;

    /**
     * Read from the launch intent, sent with the login request and stored after success;
     * callingCode falls back to 0 when the extra is absent.
     */
    private int callingCode;
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up first, because initData and bindListeners both dereference the
        // fields that findViews fills.
        findViews();
        initData();
        bindListeners();
    }

    private void initData() {
        callingCode = getIntent().getIntExtra("KEY_CALLINGCODE", 0);
        phone = getIntent().getStringExtra("KEY_PHONE");
        // The calling code is turned into text and placed, together with the raw phone string,
        // into the callingcode_phone template for the heading.
        phoneView.setText(ResourceUtils.getFormattedString(R.string.callingcode_phone, callingCode + "", phone));
        nextButton.setText(ResourceUtils.getString(R.string.login));
        // The password field is still empty here, so the button starts unclickable with the
        // disabled background.
        updateNextButton();
    }

    private void bindListeners() {
        passwordLayout.setHint(ResourceUtils.getString(R.string.enter_password));
        // Re-evaluates the button after every edit so that its state tracks whether the password
        // is empty.
        passwordLayout.addTextChangedListener(new TextWatcher() {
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
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login2();
            }
        });
        // Recomputes the button state once the listeners are attached.
        updateNextButton();
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only dismisses the dialog; confirming opens the verify flow with type
                // 3.
                DialogBuilder.create(getContext()).setMessage(ResourceUtils.getString(R.string.are_you_sure_do_this))
                        .configDialog(DialogBuilder.DEFAULT_STYLE)
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVerifyPage(3);
                            }
                        })
                        .show();
            }
        });
        smsLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirmation as above, but confirming opens the verify flow with type 4.
                DialogBuilder.create(getContext()).setMessage(ResourceUtils.getString(R.string.are_you_sure_do_this))
                        .configDialog(DialogBuilder.DEFAULT_STYLE)
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVerifyPage(4);
                            }
                        })
                        .show();
            }
        });
    }

    private void findViews() {
        phoneView = (TextView) findViewById(R.id.tv_login_pwd_phone);
        passwordLayout = (PasswordLayout) findViewById(R.id.et_login_pwd_password);
        nextButton = (LoginNextButton) findViewById(R.id.btn_login_pwd_next);
        forgetPasswordView = (TextView) findViewById(R.id.tv_login_pwd_forget);
        smsLoginView = (TextView) findViewById(R.id.tv_login_pwd_withsms);
    }

    /**
     * Shows the loader, then registers the request with the base activity through addDisposable.
     * The loader is hidden on every outcome: a transport failure, a response with success false,
     * and either result of LoginFlow.
     */
    private void login2() {
        showLoading(ResourceUtils.getString(R.string.login_login_in));
        addDisposable(LoginApi.loginWithPassword(callingCode, phone, passwordLayout.getText())
                .subscribeWith(new HttpObserver<HttpResponse<LoginTokenBean>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                        hideLoading();
                        handleError(e);
                    }

                    @Override
                    protected void onSuccess(HttpResponse<LoginTokenBean> result) {
                        if (result.success) {
                            // Stores the returned uid and token plus the phone and code that were
                            // used; LoginPhoneActivity reads the last phone and code back to
                            // prefill its input.
                            UserInfoHelper.setUid2(result.data.getUid());
                            UserInfoHelper.setToken2(result.data.getToken());
                            UserInfoHelper.setLastPhoneNum2(phone);
                            UserInfoHelper.setCountryCode2(callingCode);

                            // 初始化步骤(IM+)
                            WebSocketManager.getImManager().login();
                            // Navigation waits for LoginFlow; if the flow fails, only the loader
                            // is hidden and the user stays on this screen.
                            LoginFlow.start(getContext(), new LoginFlow.LoginFlowListener() {
                                @Override
                                public void onFailure() {
                                    hideLoading();
                                }

                                @Override
                                public void onSuccess() {
                                    hideLoading();
                                    reportLoginEvent(10);
                                    sendMessage(new LoginInterface.LoginStateEvent(10, false));
                                    AppNavigator.goHomePage(getContext());
                                    EventMessages.post(new LoginEvent(1));
                                }
                            });
                        } else {
                            // A response without success only dismisses the loader; no message is
                            // shown here.
                            hideLoading();
                        }
                    }
                }));
    }

    /**
     * Any non-empty text enables the button, even a single space; null or zero-length text
     * disables it.
     */
    private void updateNextButton() {
        if (TextUtils.isEmpty(passwordLayout.getText())) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_password;
    }

    /**
     * Called by LoginPhoneActivity when the phone check returns 1. FLAG_ACTIVITY_NEW_TASK is added
     * only for non-activity contexts, which need it to start an activity.
     */
    public static void launch(Context context, int callingCode, String phoneNum) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        intent.putExtra("KEY_CALLINGCODE", callingCode);
        intent.putExtra("KEY_PHONE", phoneNum);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts from the bundle returned by getIntentExtras and adds the LoginType under KEY_TYPE,
     * the same key that SetPasswordActivity reads.
     */
    private void openVerifyPage(int type) {
        Bundle bundle = getIntentExtras();
        LoginType loginType = new LoginType();
        loginType.type = type;
        bundle.putSerializable("KEY_TYPE", loginType);
        LoginFlowNavigator.launch(getContext(), bundle);
    }
}
