/*
 * Phone verification-code screen. onCreate reads the phone number, calling code and login type
 * from the intent and immediately requests an SMS code. The server may instead require a captcha;
 * the screen then switches to an image-code step, where Next re-sends the SMS request with the
 * typed image code and sessionId loads the captcha image. Once an SMS is sent, a 60-second
 * countdown driven by handler messages locks the resend button. The entered code then either logs
 * in directly (type 4) or is verified so a session id can go to the password screen (types 2 and
 * 3). The fields needImageCode and requesting are shared by the click handlers and the HTTP
 * callbacks and decide which step runs.
 */
package com.melnotia.maimai.login;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.login.api.LoginApi;
import com.melnotia.maimai.login.flow.LoginFlow;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.login.widget.SMSCodeEditText;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.login.event.LoginEvent;
import com.melnotia.maimai.ui.KeyboardUtils2;

public class LoginCodeActivity extends LoginBaseActivity {

    /**
     * Message code for the one-second countdown ticks handled in handleMessage.
     */
    private static final int MSG_COUNTDOWN = 0;
    private LoginType loginType;

    private String phone;
    private int callingCode;
    /**
     * Captcha session id from the send-SMS response, used only to build the captcha image URL. It
     * stays null until the server first asks for a captcha.
     */
    private String sessionId;

    /**
     * Set in the request's onStart and cleared in onSuccess or onFailure, so repeated taps on Next
     * or resend do not send duplicate SMS requests.
     */
    private boolean requesting = false;
    /**
     * True during the image-code step. It makes Next re-request the SMS instead of submitting a
     * code, and it adds the image-code field to the Next-button check.
     */
    private boolean needImageCode = false;

    private TextView phoneView;
    private SMSCodeEditText smsCodeEditText;
    private View imageCodeLayout;
    private EditText imageCodeEditText;
    private ImageView imageCodeView;
    private LoginNextButton nextButton;
    private TextView resendButton;

    /**
     * Seconds left before resend is allowed. It is decremented once per countdown message.
     */
    private int countdownSeconds = 60;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before readIntentArgs writes the phone text and before listeners
        // attach. The first SMS request goes out with an empty image code because needImageCode
        // starts false.
        bindViews();
        readIntentArgs();
        bindListeners();
        requestSmsCode();
    }

    private void bindViews() {
        phoneView = (TextView) findViewById(R.id.tv_login_code_phone);
        smsCodeEditText = (SMSCodeEditText) findViewById(R.id.scet_login_code_sms);
        imageCodeLayout = findViewById(R.id.ll_login_code_imagecode);
        imageCodeEditText = (EditText) findViewById(R.id.et_login_code_imagecode);
        imageCodeView = (ImageView) findViewById(R.id.iv_login_code_imagecode);
        nextButton = (LoginNextButton) findViewById(R.id.btn_login_code_next);
        resendButton = (TextView) findViewById(R.id.btn_login_code_regetsms);
        nextButton.setText(ResourceUtils.getString(R.string.next));
    }

    private void readIntentArgs() {
        // A missing "KEY_TYPE" leaves loginType null, which onNextClicked reports with a toast. A
        // missing calling code becomes 0.
        loginType = (LoginType) getIntent().getSerializableExtra("KEY_TYPE");
        callingCode = getIntent().getIntExtra("KEY_CALLINGCODE", 0);
        phone = getIntent().getStringExtra("KEY_PHONE");
        phoneView.setText(ResourceUtils.getFormattedString(R.string.callingcode_phone, new Object[]{"" + callingCode, phone}));
        onInitFinished();
    }

    private void bindListeners() {
        smsCodeEditText.setCallback(new SMSCodeEditText.OnCodeChangeListener() {
            @Override
            public void onCodeChanged(String code) {
                updateNextButton();
            }

            @Override
            public void onCodeCleared() {
                updateNextButton();
            }
        });
        // Tapping the captcha area reloads a new image for the same session id.
        findViewById(R.id.layout_login_code_imagecode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshImageCode();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the image-code step Next re-sends the SMS request carrying the typed image
                // code rather than submitting an SMS code.
                if (needImageCode) {
                    requestSmsCode();
                } else {
                    onNextClicked();
                }
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == LoginCodeActivity.MSG_COUNTDOWN) {
            countdownSeconds--;
            resendButton.setText(ResourceUtils.getFormattedString(R.string.login_retry_seconds, new Object[]{"" + countdownSeconds}));
            disableResend();
            if (countdownSeconds > 0) {
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            } else {
                resendButton.setText(ResourceUtils.getString(R.string.send));
                enableResend();
            }
        }
    }

    /**
     * Next is enabled only when the SMS code has at least 6 characters and, in the image-code
     * step, the trimmed image code is non-empty.
     */
    private void updateNextButton() {
        if (TextUtils.isEmpty(smsCodeEditText.getCode())
                || smsCodeEditText.getCode().length() < 6
                || (needImageCode && TextUtils.isEmpty(imageCodeEditText.getText().toString().trim()))) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
        }
    }

    /**
     * Does nothing while a request is in flight, and in the image-code step it refuses an empty
     * image code with a toast. The image-code text is sent with every request and is empty outside
     * the captcha step, because resetToSmsStep clears it.
     */
    private void requestSmsCode() {
        if (requesting) {
            return;
        }
        if (needImageCode && TextUtils.isEmpty(imageCodeEditText.getText().toString().trim())) {
            ToastUtils.showToast(R.string.login_please_enter_image_code);
            return;
        }

        addDisposable(LoginApi.sendSmsCode(phone, imageCodeEditText.getText().toString().trim(), callingCode).subscribeWith(
                new HttpObserver<HttpResponse<SendSmsCodeBean>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        requesting = true;
                    }

                    @Override
                    public boolean isOk(int code) {
                        // Adds code 400 to the codes the base observer treats as acceptable.
                        return super.isOk(code) || code == 400;
                    }

                    @Override
                    protected void onSuccess(HttpResponse<SendSmsCodeBean> response) {
                        requesting = false;
                        // A response without data is turned into a BaseException carrying the
                        // response code and message and passed to onError.
                        if (response.data != null) {
                            SendSmsCodeBean data = (SendSmsCodeBean) (response.data);
                            // If a captcha is required, the session id is kept and the image-code
                            // step is shown. Otherwise the SMS was sent, so the 60-second lock
                            // starts and the screen returns to the SMS step.
                            if (data.isNeedCaptcha()) {
                                sessionId = data.getSessionId();
                                showImageCodeStep(response.message);
                            } else {
                                startCountdown();
                                resetToSmsStep();
                            }
                        } else {
                            onError(new BaseException(response.code, response.message));
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        requesting = false;
                        handleError(e);
                        // 10004: sending is frozen, keep the countdown running
                        if (e.getmErrCode() == 10004) {
                            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
                            resetToSmsStep();
                        } else {
                            resetCountdown();
                        }
                    }

                    // Shows the server message if there is one and hides the SMS input and resend
                    // button. Next becomes an always-clickable OK button, without the usual length
                    // check, and the first captcha image is loaded.
                    private void showImageCodeStep(String message) {
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showToast(message);
                        }
                        needImageCode = true;
                        imageCodeLayout.setVisibility(View.VISIBLE);
                        smsCodeEditText.setVisibility(View.GONE);
                        resendButton.setVisibility(View.GONE);
                        nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
                        nextButton.setText(ResourceUtils.getString(R.string.ok));
                        nextButton.setClickable(true);
                        imageCodeEditText.requestFocus();
                        refreshImageCode();
                    }

                    // Leaves the captcha step. It clears the typed image code so later requests
                    // send it empty, then recomputes the Next state from the SMS code.
                    private void resetToSmsStep() {
                        needImageCode = false;
                        imageCodeEditText.setText("");
                        imageCodeLayout.setVisibility(View.GONE);
                        smsCodeEditText.setVisibility(View.VISIBLE);
                        resendButton.setVisibility(View.VISIBLE);
                        updateNextButton();
                    }
                }
        ));
    }

    private void refreshImageCode() {
        // The current-time parameter gives every refresh a distinct URL for the same session.
        String url = ServerConfig.UrlConstants.apiUrl + "/api/captcha?" + "sessionId=" + sessionId + "&t=" + System.currentTimeMillis();
        ImageLoader2.load(getContext(), imageCodeView, url);
        Logger.debug("loadImageCode", url);
    }

    /**
     * Only an empty SMS code is rejected here; the 6-character minimum is enforced by
     * updateNextButton. Type 4 logs in with the code, types 2 and 3 verify it for password setup,
     * and any other type does nothing.
     */
    private void onNextClicked() {
        if (TextUtils.isEmpty(smsCodeEditText.getCode())) {
            ToastUtils.showToast(R.string.login_please_enter_sms_code);
            return;
        }

        if (loginType == null) {
            ToastUtils.showToast(R.string.something_is_wrong);
            return;
        }

        switch (loginType.type) {
            case 4:
                loginWithSmsCode();
                break;
            case 2:
            case 3:
                verifyAndSetPassword();
                break;
            default:
                break;
        }
    }

    private void verifyAndSetPassword() {
        addDisposable(LoginApi.verifySmsCode(callingCode, phone, smsCodeEditText.getCode()).subscribeWith(new HttpObserver<HttpResponse<String>>() {
            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
                handleError(e);
            }

            @Override
            protected void onSuccess(HttpResponse<String> response) {
                // Only a successful response with a non-empty data string continues. That string
                // is the session id, which is added to this screen's launch extras and passed to
                // SetPasswordActivity.
                if (response.success && !TextUtils.isEmpty(response.data)) {
                    String sessionId = response.data;
                    Bundle bundle = getIntentExtras();
                    bundle.putString("KEY_SESSIONID", sessionId);
                    SetPasswordActivity.launch(getContext(), bundle);
                }
            }
        }));
    }

    /**
     * Follows the same token checks as LoginResultCallback, but it also stores the phone number
     * and calling code. Instead of calling finishPage, it posts LoginEvent(1) for returning users.
     */
    private void loginWithSmsCode() {
        showLoading(ResourceUtils.getString(R.string.login_login_in));
        HttpObserver<HttpResponse<LoginResultBean>> loginCallback = new HttpObserver<HttpResponse<LoginResultBean>>() {
            @Override
            protected void onFailure(BaseException e) {
                hideLoading();
                handleError(e);
            }

            @Override
            protected void onSuccess(HttpResponse<LoginResultBean> response) {
                int code = response.code;
                // A 200 response with no token, a negative uid or an empty token string only hides
                // the loading dialog, and nothing is stored.
                if (code == 200) {
                    if (response.data.getToken() == null) {
                        hideLoading();
                    } else {
                        LoginTokenBean token = response.data.getToken();
                        if (token.getUid() < 0 || TextUtils.isEmpty(token.getToken())) {
                            hideLoading();
                        } else {
                            // Uid, token, phone and calling code are stored, and AppState records
                            // whether the account is new, before the IM login and LoginFlow start.
                            UserInfoHelper.setUid2(token.getUid());//UID
                            UserInfoHelper.setToken2(token.getToken());//TOKEN
                            UserInfoHelper.setLastPhoneNum2(phone);//手机号
                            UserInfoHelper.setCountryCode2(callingCode);//手机号区号
                            final boolean newUser = response.data.isNewUser();// 是否是新用户
                            AppState.newUser = newUser;
                            // IM登录
                            WebSocketManager.getImManager().login();


                            // The loading dialog stays visible until LoginFlow reports back. On
                            // success it reports login type 10 to analytics, broadcasts
                            // LoginStateEvent, and then opens the new-user flow or the home page.
                            LoginFlow.start(getContext(), new LoginFlow.LoginFlowListener() {

                                @Override
                                public void onFailure() {
                                    hideLoading();
                                }

                                @Override
                                public void onSuccess() {
                                    hideLoading();
                                    //the end of login
                                    reportLoginEvent(10);
                                    sendMessage(new LoginInterface.LoginStateEvent(10, newUser));
                                    if (newUser) {
                                        Bundle b = new Bundle();
                                        b.putInt("from", 10);
                                        LoginFlowNavigator.openNewUserFlow(getContext(), b);
                                        AppNavigator.openNewUserPage(getContext());
                                    } else {
                                        AppNavigator.goHomePage(getContext());
                                        // Subscribed LoginBaseActivity screens handle status 1 by
                                        // calling finishPage(false).
                                        EventMessages.post(new LoginEvent(1));
                                    }
                                }
                            });
                        }
                    }

                }

            }

        };
        addDisposable(LoginApi.loginWithCode(phone, smsCodeEditText.getCode(), callingCode).subscribeWith(loginCallback));
    }

    /**
     * With a count of 1, the immediate tick drops it to 0 and re-enables resend at once.
     */
    private void resetCountdown() {
        countdownSeconds = 1;
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
    }

    /**
     * The immediate first tick shows 59 straight away and locks resend.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 0);
    }

    private void enableResend() {
        resendButton.setTextColor(ResourceUtils.getColor(R.color.color_04dec8));
        resendButton.setClickable(true);
    }

    private void disableResend() {
        resendButton.setTextColor(ResourceUtils.getColor(R.color.color_333333));
        resendButton.setClickable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard that the captcha field may have opened.
        KeyboardUtils2.hideKeyboard(imageCodeEditText);
    }

}
