/*
 * First login screen. It collects a phone number and a calling code, asks the server through
 * LoginApi.checkPhone which path applies, and then opens either the password screen or a
 * LoginFlowNavigator step tagged with a LoginType. The calling code starts at 966. It is replaced
 * by the last saved code, by a match between the device locale and the country list looked up on
 * an io thread, or by the country picker's result. On create the screen also builds a
 * GoogleApiClient with the credentials API and opens the phone-number hint picker; a chosen hint
 * fills the input with its calling-code prefix removed and is sent to MaiMaiAgent.clientPhone.
 */
package com.melnotia.maimai.login;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.melnotia.log.Logger;
import com.melnotia.maimai.R;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.login.api.LoginApi;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.LuckyGiftBean;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.sahooz.library.Country;
import com.sahooz.library.ExceptionCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import com.melnotia.maimai.ui.KeyboardUtils2;

public class LoginPhoneActivity extends LoginBaseActivity {
    private static final String TAG = "LoginPhoneActivity";
    /**
     * Extra keys whose literal strings are also read by LoginPasswordActivity and
     * SetPasswordActivity, so the values must stay in step with those screens.
     */
    public static final String EXTRA_TYPE       = "KEY_TYPE";
    public static final String EXTRA_PHONE      = "KEY_PHONE";
    public static final String EXTRA_CALLINGCODE = "KEY_CALLINGCODE";
    public static final String EXTRA_SESSIONID = "KEY_SESSIONID";
    /**
     * Request code for the country picker, checked in onActivityResult; it is kept apart from
     * 1009, which identifies the hint picker result.
     */
    private static final int REQUEST_COUNTRY = 111;

    private TextView titleView;
    private TextView callingCodeView;
    private EditText phoneInput;
    private LoginNextButton nextButton;

    /**
     * Default selection until restoreSavedPhone, detectCountry or the picker replaces it; its
     * calling code is assigned in onCreate.
     */
    private Country selectedCountry = new Country("Saudi Arabia");
    /**
     * Auto-managed by this activity through enableAutoManage and used only to build the hint
     * picker intent.
     */
    private GoogleApiClient apiClient;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default code is set before restoreSavedPhone, which may overwrite it or display it;
        // findViews must run before both of the calls that follow it.
        selectedCountry.setCode(966);
        findViews();
        bindListeners();
        restoreSavedPhone();
        // The connection callbacks and the failure listener do nothing; the client exists so that
        // requestHint can obtain a hint picker intent.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addApi(Auth.CREDENTIALS_API)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .build();
        // Opens the hint picker at once; its result returns to onActivityResult with request code
        // 1009.
        requestHint(apiClient);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils2.hideKeyboard(phoneInput);
    }

    /**
     * There are three cases. A saved phone with a positive code uses that code directly, e.g. a
     * saved 44 shows "+44" without loading the country list. A saved phone with a code of 0 or
     * less runs locale detection. No saved phone also runs locale detection.
     */
    private void restoreSavedPhone() {
        titleView.setText(ResourceUtils.getString(R.string.login_please_enter_phone));
        String savedPhone = UserInfoHelper.getLastPhoneNum2();
        if(!TextUtils.isEmpty(savedPhone)) {
            phoneInput.setText(savedPhone);
            // Moves the cursor to the end of the prefilled number.
            phoneInput.setSelection(phoneInput.getText().length());
            int code = UserInfoHelper.getCountryCode2();
            if(code > 0) {
                selectedCountry.setCode(code);
                // updateCallingCode also refreshes the button, which now sees the prefilled text.
                updateCallingCode();
            } else {
                detectCountry();
            }
        } else {
            detectCountry();
        }
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhone();
            }
        });
        callingCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
        // Re-evaluates the button after each edit of the number.
        phoneInput.addTextChangedListener(new TextWatcher() {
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
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_login_phone_title);
        callingCodeView = (TextView) findViewById(R.id.tv_login_phone_callingcode);
        phoneInput = (EditText) findViewById(R.id.et_login_phone);
        nextButton = (LoginNextButton) findViewById(R.id.btn_login_phone_next);
        nextButton.setText(ResourceUtils.getString(R.string.next));
    }

    /**
     * Loads the country list on an io thread and picks the first country whose locale equals the
     * device country, ignoring case; e.g. "gb" matches "GB". The emitted boolean is not used: the
     * main-thread consumer always refreshes the label. With no match, an empty list or an empty
     * device country, the current selection stays and is shown.
     */
    private void detectCountry() {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                List<Country> countries = Country.getAll((Context) getContext(), (ExceptionCallback) null);
                if(countries == null || countries.size() <= 0) {
                    e.onNext(false);
                    e.onComplete();
                    return;
                }
                String code = LocaleUtils.getLocale().getCountry();
                for (Country country: countries) {
                    if(!TextUtils.isEmpty(code) && code.equalsIgnoreCase(country.getLocale())) {
                        // selectedCountry is written here on the io thread and read on the main
                        // thread after observeOn delivers the result.
                        selectedCountry = country;
                        e.onNext(true);
                        e.onComplete();
                        return;
                    }
                }
                e.onNext(false);
                e.onComplete();
            }
        });
        addDisposable(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        updateCallingCode();
                    }
                }));
    }

    private void updateCallingCode() {
        // Adds a plus sign in front of the code, e.g. 966 becomes "+966", then refreshes the
        // button.
        callingCodeView.setText("+" + selectedCountry.getCode());
        updateNextButton();
    }

    private void openCountryPicker() {
        // The picked country comes back through onActivityResult under REQUEST_COUNTRY.
        LoginFlowNavigator.launchCountryPicker(getContext(), REQUEST_COUNTRY);
    }

    /**
     * Trimmed text is used wherever the number is checked or sent, so whitespace-only input counts
     * as empty and outer spaces never reach the server.
     */
    private String getPhoneInput() {
        return phoneInput.getText().toString().trim();
    }

    private void updateNextButton() {
        if(TextUtils.isEmpty(getPhoneInput())) {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(R.drawable.btn_login_next_enable);
        }
    }

    private void checkPhone() {
        // Repeats the empty check at click time and shows a toast instead of sending a request.
        if(TextUtils.isEmpty(getPhoneInput())) {
            ToastUtils.showToast(R.string.login_please_enter_phone);
            return;
        }

        hideKeyboard();

        addDisposable(LoginApi.checkPhone(selectedCountry.getCode(), getPhoneInput())
                .subscribeWith(new HttpObserver<HttpResponse<Integer>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                        hideLoading();
                        handleError(e);
                    }

                    @Override
                    protected void onSuccess(HttpResponse<Integer> result) {
                        if(result == null) {
                            hideLoading();
                            return;
                        }
                        // The server value selects the route. 1 opens the password screen with the
                        // selected code and the phone. -1 calls openNextStep(true), which gives
                        // type 2. 2 calls openNextStep(false), which gives type 3. Any other value
                        // only hides the loader.
                        switch (result.data) {
                            case 1: // 跳转登录页
                                LoginPasswordActivity.launch(getContext(), selectedCountry.getCode(), getPhoneInput());
                                break;
                            case -1: // 跳转新用户验证页面
                                openNextStep(true);
                                break;
                            case 2:
                                openNextStep(false);
                                break;
                        }
                        hideLoading();
                    }
                }));
    }

    /**
     * Adds the type, phone and calling code to the bundle from getIntentExtras under the same keys
     * that SetPasswordActivity reads.
     */
    private void openNextStep(boolean isNewUser) {
        Bundle bundle = getIntentExtras();
        LoginType loginType = new LoginType();
        if(isNewUser) {
            loginType.type = 2;
        } else {
            loginType.type = 3;
        }
        bundle.putSerializable(EXTRA_TYPE, loginType);
        bundle.putString(EXTRA_PHONE, getPhoneInput());
        bundle.putInt(EXTRA_CALLINGCODE, selectedCountry.getCode());
        LoginFlowNavigator.launch(getContext(), bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("GoogleApiClient::[requestCode, resultCode]=(%s, %s)", requestCode, resultCode);
        // The hint result is handled only when the request code is 1009, the result is OK and data
        // is present. The credential id holds the phone number the user chose.
        if (requestCode == 1009 && resultCode == RESULT_OK && data != null) {
            Credential credential = (Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential");
            if (credential != null && credential.getId() != null) {
                final String phone = credential.getId();
                if(!TextUtils.isEmpty(phone) && phoneInput != null) {
                    // Loads the country list off the main thread, then strips the first "+code"
                    // prefix found in list order; e.g. hint "+441234" and code 44 leave "1234". If
                    // no prefix matches, the input is unchanged, and errors are dropped by the
                    // error consumer.
                    addDisposable(Observable.create(new ObservableOnSubscribe<List<Country>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<Country>> e) throws Exception {
                            e.onNext(Country.getAll((Context) getContext(), (ExceptionCallback) null));
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<Country>>() {
                                @Override
                                public void accept(List<Country> countries) throws Exception {
                                    if(countries == null) {
                                        return;
                                    }
                                    // strip the first matching calling code prefix from the hinted number
                                    for(Country country : countries) {
                                        String callingCode = "+" + country.getCode();
                                        if(phone.startsWith(callingCode)) {
                                            String p = phone.substring(callingCode.length());
                                            phoneInput.setText(p);
                                            break;
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                }
                            }));
                }

                // Sent whenever the credential has an id, even when the input was not filled; a
                // failure is ignored and a success is only logged.
                addDisposable(MaiMaiAgent.clientPhone(phone).subscribeWith(new HttpObserver<HttpResponse<LuckyGiftBean>>() {
                    @Override
                    protected void onSuccess(HttpResponse<LuckyGiftBean> result) {
                        Logger.debug("GoogleApiClient::push success [phone]=(%s)", phone);
                    }

                    @Override
                    protected void onFailure(BaseException e) {

                    }
                }));
            }
        }

        // A non-OK result or a missing country leaves the selection unchanged; otherwise the
        // picked country replaces it and the label is refreshed.
        if(requestCode == REQUEST_COUNTRY) {
            if(resultCode != RESULT_OK) {
                return;
            }
            Country country = (Country) data.getSerializableExtra("country");
            if(country == null) {
                return;
            }
            selectedCountry = country;
            updateCallingCode();
        }
    }

    /**
     * Builds a hint request that asks for phone-number identifiers and starts the Play services
     * picker. If starting it throws, the exception is printed and the user types the number by
     * hand.
     */
    private void requestHint(GoogleApiClient mCredentialsApiClient) {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 1009, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
