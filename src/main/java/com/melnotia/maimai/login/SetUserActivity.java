/*
 * Collects a new account's avatar, nickname, gender and optional invitation code, saves them, then
 * sends the user to the home page. onCreate finds the views, reads the origin login type from the
 * extras, attaches listeners that keep the userInfo draft current, and logs first-visit analytics.
 * Picking a photo, typing and choosing a gender only update the draft. submitProfile validates the
 * draft, copies it onto the object from AppState.userInfo and sends it with
 * LoginApi.updateUserInfo. completeSetup goes home, posts a login event and finishes the page; it
 * runs after a saved profile or when the user confirms leaving.
 */
package com.melnotia.maimai.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.base.TakePhotoActivity.TakePhotoListener;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.login.api.LoginApi;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.component.AppNavigator;
import com.melnotia.maimai.login.event.LoginEvent;
import com.melnotia.maimai.login.widget.LoginNextButton;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.preference.bean.OneTimePrefBean;
import com.melnotia.maimai.preference.PreferenceManager2;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.ui.KeyboardUtils2;

/**
 * Extends TakePhotoActivity to reuse its picker (openPicker) and photo callbacks, and acts as the
 * click listener for both the photo area and the confirm button.
 */
public class SetUserActivity extends TakePhotoActivity implements View.OnClickListener {
    private HeadView titleView;
    private View photoLayout;
    private ImageView avatarView;
    private EditText nicknameInput;
    private RadioGroup sexGroup;
    private EditText  invitationCodeInput;
    private LoginNextButton nextButton;

    /**
     * Draft of the profile being filled in, created empty in initData and written by the text,
     * radio and photo listeners; its fields reach the app-wide user object only in submitProfile.
     */
    private UserInfo userInfo = null;
    // 从哪个登陆界面跳转过来的
    int fromType ;

    @Override
    protected void onBackClick(View v) {
        // The back arrow takes the same confirm path as the back key, so it does not close the
        // page directly.
        showExitConfirm();
    }

    @Override
    public boolean setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white), findViewById(R.id.comm_title_ll));
        StatusBarUtils.setLightStatusBar(this, true);
        return false;
    }

    /**
     * Must run before any listener fires, because every listener writes into userInfo; onCreate
     * calls it right after initViews.
     */
    protected void initData(Bundle intent) {
        userInfo = new UserInfo();
        if (intent != null) {
            fromType = intent.getInt("from");
        }
    }

    protected void initViews() {
        this.titleView = findViewById(R.id.comm_title_ll);
        this.photoLayout = findViewById(R.id.fl_setuser_photo);
        this.avatarView = findViewById(R.id.iv_setuser_avatar);
        this.nicknameInput = findViewById(R.id.et_setuser_nickname);
        this.sexGroup = findViewById(R.id.rg_setuser_sex);
        this.nextButton = findViewById(R.id.btn_setuser_sure);
        invitationCodeInput = findViewById(R.id.et_setuser_invitationcode);
        //点击按钮的文案变更为“确定”
        nextButton.setText(ResourceUtils.getString(R.string.ok));
    }

    protected void bindListeners() {
        this.nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the whole text on every edit, so sNick holds the latest field content; an
                // empty field leaves an empty string, which submitProfile rejects.
                userInfo.sNick = s.toString();
            }
        });
        this.sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the male button to 2 and the female button to 1. Any other id leaves
                // iGender unchanged, and submitProfile treats -1 and 0 as no choice made.
                if (checkedId == R.id.rb_setuser_male) {
                    userInfo.iGender = 2;
                } else if (checkedId == R.id.rb_setuser_female) {
                    userInfo.iGender = 1;
                }
            }
        });
        this.photoLayout.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        // The title's right-hand text also routes to onBackPressed and therefore to the exit
        // confirm dialog.
        titleView.setRightTvAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loading is shown when the picker starts and hidden on success, failure or cancel. The
        // requestCode is not checked, so every picker request shares these handlers.
        setTakePhotoListener(new TakePhotoListener() {
            @Override
            public void onStart(int requestCode, String filePath) {
                showLoading();
            }

            @Override
            public void onFailure(int requestCode, String filePath) {
                hideLoading();
            }

            @Override
            public void onCancel(int requestcode) {
                hideLoading();
            }

            @Override
            public void onSuccess(int requestCode, String inPath, String outPath) {
                hideLoading();
                // The avatar URL is read from AppState.userInfo, not from inPath or outPath.
                // showAvatar then loads it into avatarView and stores it in userInfo again.
                userInfo.sAvatar = AppState.userInfo.get().sAvatar;
                showAvatar(userInfo.sAvatar);
            }
        });
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    /**
     * Reached from the back arrow, the back key and the title's right action. Its OK button calls
     * completeSetup even though nothing was submitted.
     */
    private void showExitConfirm() {
        DialogBuilder.create(this)
                .setMessage((CharSequence) getString(R.string.continue_fill_file))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击确定也需要认为是建号成功，走之后的逻辑
                        completeSetup();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null)
                .show();
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_setuser_photo) {
            // 1000 is the request code handed to the picker; the listener set in bindListeners
            // ignores it.
            openPicker(1000);
        } else if (id == R.id.btn_setuser_sure) {
            submitProfile();
        }
    }

    /**
     * Checks avatar, then nickname, then gender, and stops at the first missing one with a toast.
     * For example, with an avatar set but an empty nickname it shows the nickname prompt and sends
     * nothing.
     */
    public void submitProfile() {
        if (TextUtils.isEmpty(userInfo.sAvatar)) {
            ToastUtils.showToast(R.string.login_please_upload_avatar);
            return;
        }
        if (StringUtils.isBlank(userInfo.sNick)) {
            ToastUtils.showToast(R.string.login_please_enter_nickname);
            return;
        }
        if (userInfo.iGender == -1 || userInfo.iGender == 0) {
            ToastUtils.showToast(R.string.login_please_select_sex);
            return;
        }
        // Loading starts only after validation passes, so a rejected form never shows it; both
        // observer callbacks hide it.
        showLoading();

        // The three draft fields are written onto the object returned by AppState.userInfo.get().
        // That object is sent together with the invitation code text, which may be empty.
        final UserInfo tempInfo = AppState.userInfo.get();
        tempInfo.sAvatar = userInfo.sAvatar;
        tempInfo.sNick = userInfo.sNick;
        tempInfo.iGender = userInfo.iGender;
        //填写完成个人资料界面的信息并确定后，逻辑处理
        addDisposable(LoginApi.updateUserInfo(invitationCodeInput.getText().toString(), tempInfo)
                        .subscribeWith(new HttpObserver<HttpResponse<LoginSetUserRsp>>() {
                            @Override
                            protected void onFailure(final BaseException e) {
                                e.printStackTrace();
                                hideLoading();
                                // A failed request only hides loading and passes the exception to
                                // handleError; the page stays open so the form can be submitted
                                // again.
                                handleError(e);
                            }

                            @Override
                            protected void onSuccess(final HttpResponse<LoginSetUserRsp> user) {
                                hideLoading();
                                if (user.success) {
                                    // AppState.userInfo is set only when the server reports
                                    // success.
                                    AppState.userInfo.set(tempInfo);
                                    // With a reward, completeSetup waits for the OK of a dialog
                                    // that cannot be cancelled or closed by an outside touch. When
                                    // data is null or there is no reward, the page goes home at
                                    // once.
                                    if(user.data!=null&&user.data.isHasReward()){
                                        DialogBuilder.create(getContext())
                                                .setMessage((CharSequence) ResourceUtils.getString(R.string.welcome_and_get_reward_in_store)).setCancelable(false)
                                                .setCanceledOnTouchOutside(false)
                                                .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        completeSetup();
                                                    }
                                                }).show();
                                    }
                                    else {
                                        completeSetup();
                                    }
                                } else {
                                    // When success is false the page stays open, and a toast
                                    // appears only if the server sent a non-empty message.
                                    if(!TextUtils.isEmpty(user.message))
                                        ToastUtils.showToast(user.message);
                                }
                            }
                        })

        );
    }

    /**
     * Besides loading the image with a placeholder, this keeps userInfo.sAvatar equal to the shown
     * URL, which submitProfile requires to be non-empty.
     */
    private void showAvatar(String avatar) {
        ImageLoader2.loadWithPlaceholder(this, avatarView, avatar, R.drawable.icon_personal_unlogin);
        userInfo.sAvatar = avatar;
    }


    /**
     * Shared ending of the exit dialog and of a saved profile: it opens the home page through
     * AppNavigator, posts LoginEvent(1), finishes this page and logs the finish event.
     */
    private void completeSetup() {
        AppNavigator.goHomePage(getContext());
        EventMessages.post(new LoginEvent(1));
        finishPage(false);
        AnalyticsTracker.getInstance().logEvent2("UserFirstLoginFinish");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setuserinfo;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come before bindListeners, which attaches to the views it finds. initData
        // runs in between so that userInfo exists before any listener can fire.
        initViews();
        initData(getIntentExtras());

        bindListeners();
        //增加埋点
        if (!(PreferenceManager2.getOrCreate(OneTimePrefBean.class)).isShowProfilePage()) {
            AnalyticsTracker.getInstance().logEvent2("FirstShow_Profilepage");
            (PreferenceManager2.getOrCreate(OneTimePrefBean.class)).setShowProfilePage(true);
        }
        AnalyticsTracker.getInstance().logEvent2("UserFirstShow_Profilepage");
        //根据渠道判断是否是用户使用这登陆的首次访问
        if (fromType == LoginType.PHONE) {
            AnalyticsTracker.getInstance().logEvent2("UserFirstLoginPhone");
        } else if (fromType == LoginType.Facebook) {
            AnalyticsTracker.getInstance().logEvent2("UserFirstLoginFB");
        } else if (fromType == LoginType.Google) {
            AnalyticsTracker.getInstance().logEvent2("UserFirstLoginGoogle");
        } else if (fromType == LoginType.SnapChat) {
            AnalyticsTracker.getInstance().logEvent2("UserFirstLoginSnapChat");
        }
        // Marks in AppState that this page has been shown; this activity never resets the flag.
        AppState.isSetUserPageShown = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Announces through sendMessage that the page closed, after super.onDestroy has run.
        sendMessage(new LoginInterface.SetUserPageClosed());
        // Hides the keyboard 300 ms later, using nicknameInput as the view reference even though
        // the page is already destroyed.
        ThreadUtils2.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils2.hideKeyboard(nicknameInput);
            }
        }, 300);
    }
}
