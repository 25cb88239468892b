/*
 * Shows the signed-in user's profile as a column of cells and routes each cell's tap through
 * onClick to an editor. Gender, birthday and country are changed in place: the handler writes the
 * new value into the userInfo field, updates the cell and posts an UpdateUserinfoEvent through
 * sendMessage. Nickname and signature open their own activities, and the avatar goes through the
 * base class photo picker. Results come back as EventBus events on the main thread, which hide
 * loading and either refresh the cells or toast the error. The country list is loaded on a worker
 * thread and handed back through the base class handler.
 */
package com.melnotia.maimai.module.userinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.ItemParams;
import com.mylhyl.circledialog.view.listener.OnRvItemClickListener;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.SilentBean;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.picker.DatePickerDialog2;
import com.melnotia.maimai.ui.picker.OptionsPickerView;
import com.melnotia.maimai.ui.picker.util.PickerDateUtils;
import com.melnotia.maimai.ui.widget.UserInfoCell;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.sahooz.library.Country;
import com.sahooz.library.ExceptionCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends TakePhotoActivity implements View.OnClickListener {
    private RelativeLayout avatarLayout;
    private UserInfoCell nicknameCell;
    private UserInfoCell genderCell;
    private UserInfoCell signCell;
    private UserInfoCell birthdayCell;
    private UserInfoCell cityCell;
    private ImageView avatarView;
    /**
     * Read when the activity is constructed and read again only after an avatar upload succeeds.
     * Every in-place edit writes to it before any server answer arrives.
     */
    private UserInfo userInfo = AppState.userInfo.get();
    /**
     * Set only by a successful country load, so later taps reuse countries without loading it
     * again.
     */
    private boolean countriesLoaded = false;
    private List<Country> countries = new ArrayList<>();

    /**
     * Runs on the worker thread started by onCityClick. Only entries of type 1 are kept, and the
     * result is reported as a message so that handleMessage shows the picker. A failed or empty
     * load adds nothing, so a retry starts from an empty list.
     */
    private void loadCountries() {
        List<Country> countryList = Country.getAll((Context) this, (ExceptionCallback) null);
        if (countryList != null && countryList.size() > 0) {
            for (Country c : countryList) {
                if (c.getType() == 1) {
                    countries.add(c);
                }
            }
            handler.sendEmptyMessage(MSG_COUNTRIES_LOADED);
        } else {
            handler.sendEmptyMessage(MSG_COUNTRIES_FAILED);
        }
    }

    private void initView() {
        avatarView = (ImageView) findViewById(R.id.avatar);
        avatarLayout = (RelativeLayout) findViewById(R.id.user_avatar_rl);
        nicknameCell = (UserInfoCell) findViewById(R.id.nickname);
        genderCell = (UserInfoCell) findViewById(R.id.gender);
        signCell = (UserInfoCell) findViewById(R.id.sSign);
        birthdayCell = (UserInfoCell) findViewById(R.id.iBirthday);
        cityCell = (UserInfoCell) findViewById(R.id.sCity);
        avatarLayout.setOnClickListener(this);
        nicknameCell.setOnClickListener(this);
        genderCell.setOnClickListener(this);
        signCell.setOnClickListener(this);
        birthdayCell.setOnClickListener(this);
        cityCell.setOnClickListener(this);


        // Upload progress is ignored. On success the user is re-read from AppState, so
        // refreshUserInfo draws whatever AppState now holds.
        setTakePhotoListener(new TakePhotoListener() {
            @Override
            public void onStart(int task, String tag) {
                showLoading();
            }

            @Override
            public void onFailure(int task, String errorMessage) {
                hideLoading();
            }

            @Override
            public void onSuccess(int task, String url, String tag) {
                hideLoading();
                userInfo = AppState.userInfo.get();
                refreshUserInfo();
            }

            @Override
            public void onProgress(int progress) {

            }
        });

    }

    /**
     * Does nothing while userInfo is null. Every cell except the nickname is cleared when its
     * value is missing; a missing nickname leaves the cell's previous text.
     */
    private void refreshUserInfo() {
        if (userInfo != null) {
            loadAvatar(userInfo.sAvatar);
            if (!TextUtils.isEmpty(userInfo.sNick)) {
                nicknameCell.setContent(userInfo.sNick);
            }
            // Gender codes: 1 is female, 2 is male, and anything else shows blank. onGenderClick
            // produces the same codes.
            if (userInfo.iGender == 1) {
                genderCell.setContent(BaseApplication.getAppString(R.string.female));
            } else if (userInfo.iGender == 2) {
                genderCell.setContent(BaseApplication.getAppString(R.string.male));
            } else {
                genderCell.setContent("");
            }
            // The birthday is an int whose digits formatBirthday reads as yyyyMMdd. A value of 0
            // or below means it is unset.
            if (userInfo.iBirthday > 0) {
                birthdayCell.setContent(formatBirthday(userInfo.iBirthday + ""));
            } else {
                birthdayCell.setContent("");
            }
            if (!TextUtils.isEmpty(userInfo.sCountry)) {
                cityCell.setContent(userInfo.sCountry);
            } else {
                cityCell.setContent("");
            }
            if (!TextUtils.isEmpty(userInfo.sSign)) {
                signCell.setContent(userInfo.sSign);
            } else {
                signCell.setContent("");
            }

        }
    }

    /**
     * Parses yyyyMMdd text and re-formats it with DateUtils.DATE_FORMAT. Any exception, including
     * one from null input, yields an empty string.
     */
    public static String formatBirthday(String data) {
        try {
            final Date date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(data);
            return new SimpleDateFormat(DateUtils.DATE_FORMAT, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    private void loadAvatar(String url) {
        ImageLoader2.loadWithPlaceholder(this, avatarView, url, R.drawable.ic_mine_avatar);
    }

    private void showCityPicker() {
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes countries directly, which works because the same list was given
                // to setPicker. The stored value is the country's English name.
                userInfo.sCountry = countries.get(options1).getEn();
                sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.City, userInfo.sCountry));

            }
        }).setSubmitColor(Color.BLACK).setCancelColor(Color.BLACK);

        OptionsPickerView pvOptions = builder.build();
        pvOptions.setPicker(countries);
        // Preselects the saved country by looking up a Country built from its name, which depends
        // on Country's equals. An unmatched name (index -1) or no saved country falls back to the
        // first entry.
        if (countries != null && userInfo != null && userInfo.sCountry != null) {
            int pos = countries.indexOf(new Country(userInfo.sCountry));
            if (pos >= 0) {
                pvOptions.setSelectOptions(pos);
            } else {
                pvOptions.setSelectOptions(0);
            }
        } else {
            pvOptions.setSelectOptions(0);
        }
        pvOptions.show();
    }


    /**
     * Upload start, failure and success come back through the TakePhotoListener set in initView.
     */
    public void onAvatarClick() {
        openPicker(1000);
    }

    public void onBirthdayClick() {
        DatePickerDialog2.DatePickerBuilder datePickerBuilder = new DatePickerDialog2.DatePickerBuilder(this, new DatePickerDialog2.OnDateSelectListener() {
            @Override
            public void onDateSelect(Date date, View v) {
                Date now = new Date();
                // Dates after now are clamped to today, so the stored birthday is never in the
                // future.
                if (date.compareTo(now) > 0) {
                    //未来时间不能选
                    userInfo.iBirthday = PickerDateUtils.toDateInt(now);
                } else {
                    userInfo.iBirthday = PickerDateUtils.toDateInt(date);
                }
                // The cell and the event both use the clamped value, not the raw picker date.
                birthdayCell.setContent(formatBirthday(userInfo.iBirthday + ""));
                sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Birthday, userInfo.iBirthday));
            }
        });

        // Only the first three of the six type flags are on, and every label is blank.
        DatePickerDialog2 datePickerDialog = datePickerBuilder.setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .setCyclic(false)
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(21)
                .setDecorView(null)
                .build();
        // Opens on the saved birthday when it parses. Otherwise it opens on the fixed default
        // given to calendar.set, where month index 0 is January.
        Calendar calendar = Calendar.getInstance();
        if (userInfo != null && userInfo.iBirthday > 0) {
            Date date = PickerDateUtils.parseDate(userInfo.iBirthday + "");
            if (date != null) {
                calendar.setTime(date);
            } else {
                calendar.set(1998, 0, 1);
            }
            datePickerDialog.setDate(calendar);
        } else {
            calendar.set(1998, 0, 1);
            datePickerDialog.setDate(calendar);
        }
        datePickerDialog.show();
    }

    public void onCityClick() {
        // The first tap shows loading and loads countries in the background. handleMessage then
        // opens the picker, so the user needs no second tap.
        if (countriesLoaded) {
            showCityPicker();
        } else {
            showLoading();
            holdLoading();
            ThreadUtils2.execute(new Runnable() {
                @Override
                public void run() {
                    loadCountries();
                }
            });
        }
    }

    public void onGenderClick() {
        ItemParams[] items = new ItemParams[]{
                ItemParams.of(getString(R.string.female)), ItemParams.of(getString(R.string.male))
        };
        DialogBuilder.create(this).setItems(items, new OnRvItemClickListener() {
            @Override
            public void onItemClick(View v, ItemParams params, int position) {
                if (userInfo == null) {
                    return;
                }
                // List position maps to a code: position 0 gives 1 (female) and position 1 gives 2
                // (male), matching refreshUserInfo. Reordering the items would change the saved
                // gender.
                userInfo.iGender = position + 1;
                if (userInfo.iGender == 1) {
                    genderCell.setContent(getString(R.string.female));
                } else if (userInfo.iGender == 2) {
                    genderCell.setContent(getString(R.string.male));
                }
                sendMessage(new LoginInterface.UpdateUserinfoEvent(LoginInterface.UpdateUserinfoEvent.UpdateUserType.Gender, userInfo.iGender));
            }
        }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    public void onNicknameClick() {
        // Reads the shared AppState user, whose silentTime onCreate refreshes from the server,
        // rather than the userInfo field.
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            return;
        }
        Intent intent = new Intent(this, UpdateNickNameActivity.class);
        startActivity(intent);
        ActivityUtils.overrideStartTransition(this);
    }

    public void onSignClick() {
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            return;
        }
        Intent intent = new Intent(this, UpdateUserSignActivity.class);
        startActivity(intent);
        ActivityUtils.overrideStartTransition(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateUserNickSuccessed(LoginInterface.NickModifiedEvent nickModifiedEvent) {
        // Takes the new nickname from AppState, since the nickname screen changes nothing on this
        // activity's userInfo field.
        if (nickModifiedEvent != null) {
            nicknameCell.setContent(AppState.userInfo.get().sNick);
            ToastUtils.showToast(R.string.succeed);
        }
    }

    @Override
    public void onClick(View v) {
        // The view id picks the handler. A new cell needs both a setOnClickListener call in
        // initView and a branch here.
        if (v.getId() == R.id.user_avatar_rl) {
            onAvatarClick();
        } else if (v.getId() == R.id.nickname) {
            onNicknameClick();
        } else if (v.getId() == R.id.gender) {
            onGenderClick();
        } else if (v.getId() == R.id.sSign) {
            onSignClick();
        } else if (v.getId() == R.id.iBirthday) {
            onBirthdayClick();
        } else if (v.getId() == R.id.sCity) {
            onCityClick();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first so that refreshUserInfo has cells to fill.
        initView();
        refreshUserInfo();

        // Fetches the silent status asynchronously and stores the returned seconds as silentTime
        // on the shared AppState user, which the nickname and signature checks read.
        addDisposable(MaiMaiAgent.getSilentStatus().subscribeWith(new HttpObserver<HttpResponse<SilentBean>>() {
            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            protected void onSuccess(HttpResponse<SilentBean> response) {
                SilentBean bean = response.data;
                if (bean != null) {
                    UserInfo userInfo = AppState.userInfo.get();
                    userInfo.silentTime = bean.getSilentAtSeconds();
                    AppState.userInfo.set(userInfo);
                }
            }
        }));


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyInfofailed(LoginInterface.ModifyUserInfoFailedEvent e) {
        if (e != null) {
            hideLoading();
            ToastUtils.showToast(e.message);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyNickfailed(LoginInterface.UpdateNickFailedEvent e) {
        if (e != null) {
            hideLoading();
            ToastUtils.showToast(e.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyUserInfoSuccess(LoginInterface.UpdateInfoSuccessEvent e) {
        if (e != null) {
            hideLoading();
            // Redraws the cells from the userInfo field that the edit already changed, without
            // re-reading AppState.
            refreshUserInfo();
        }
    }


    /**
     * Codes of the messages that loadCountries sends; handleMessage switches on them.
     */
    private static final int MSG_COUNTRIES_LOADED = 2;
    private static final int MSG_COUNTRIES_FAILED = 3;

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_COUNTRIES_LOADED: {
                // Marks the list as ready so that later taps in onCityClick open the picker
                // directly.
                countriesLoaded = true;
                hideLoading();
                showCityPicker();
                break;
            }

            case MSG_COUNTRIES_FAILED: {
                // Leaves the flag false so that the next tap tries the load again.
                countriesLoaded = false;
                hideLoading();
                ToastUtils.showToast(R.string.failed);
                break;
            }
        }
    }


}
