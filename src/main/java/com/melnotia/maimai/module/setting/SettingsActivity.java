/*
 * Builds the settings screen: switches for match broadcast, floating window and gift-all-room,
 * entries that open other screens, and dialogs for clearing the cache and logging out. onCreate
 * finds the views and creates a SettingsPresenter, which loads the user config and later calls
 * setMatchPush; only then are the listeners attached. The broadcast switch goes through the
 * presenter and the server. The float switch is saved in preferences once overlay permission is
 * known, and the gift switch writes straight to AppState. onResume finishes a pending permission
 * request and refreshes the cache size and the update badge.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileUtils;
import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.TextParams;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserManager;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.mine.LanguageDialog;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.SettingItemView;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.FloatPermissionHelper;
import com.melnotia.maimai.utils.LocaleUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.appupdate.UpdateManager;

import java.io.File;

public class SettingsActivity extends BaseActivity implements SettingsView {

    private SettingItemView notifyItem;
    private SettingItemView broadcastItem;
    private SettingItemView floatItem;
    private SettingItemView blackItem;
    private View orderView;
    private SettingItemView clearItem;
    private SettingItemView aboutItem;
    private SettingItemView giftAllRoomItem;
    private SettingItemView languageItem;
    private TextView logoutButton;

    private SettingsPresenter presenter;
    private Activity activity;
    /**
     * Last match-push value confirmed by the presenter, where 0 means the broadcast switch is on.
     * It starts at 0 and changes only through setMatchPush.
     */
    private int matchPush;
    /**
     * Holds only the most recently shown dialog, so onDestroy can dismiss it.
     */
    DialogFragment dialog;
    /**
     * Set when the overlay permission screen is opened from the float switch, so the next onResume
     * reads the real permission result and then clears the flag.
     */
    private boolean pendingOverlayPermission = false;

    /**
     * Must run after initViews, since every listener is attached to a view looked up there.
     */
    private void initListeners() {
        notifyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openSetNotify(activity, null);
            }
        });
        broadcastItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the confirmed value, not the switch's own state: with
                // matchPush 0 the request is 1. The switch is set again by setMatchPush when the
                // server replies.
                if (matchPush == 0) {
                    presenter.updateMatchPush(1);
                } else {
                    presenter.updateMatchPush(0);
                }
            }
        });
        floatItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSwitch is read after the tap, so this branch means the user turned the switch
                // on without permission. In that case permission is requested and the result is
                // handled in onResume. Turning the switch off, or turning it on with permission,
                // just stores the new state.
                if (!FloatPermissionHelper.getInstance().hasPermission(activity) && floatItem.getSwitch()) {
                    FloatPermissionHelper.getInstance().requestPermission(SettingsActivity.this);
                    pendingOverlayPermission = true;
                } else {
                    SpUtils.putBoolean(activity,"FLOAT_SWITCH",floatItem.getSwitch());
                }
            }
        });
        blackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openBlackList(activity, null);
            }
        });
        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openWebView(activity, getString(R.string.setting_order), ServerConfig.UrlConstants.punishUrl, null);
            }
        });
        clearItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openAbout(activity, null);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        giftAllRoomItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes effect at once with no server call; initViews reads the same AppState
                // value to set the switch.
                AppState.closeGiftAllRoom.set(giftAllRoomItem.getSwitch());
            }
        });
        languageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguageDialog.newInstance().showAllowingStateLoss(getSupportFragmentManager(), "LangDialogFragment");
            }
        });
        // Only an Arabic locale shows the Arabic label; a null locale or any other language shows
        // English. This runs once per onCreate.
        if (LocaleUtils.getLocale() != null && TextUtils.equals("ar", LocaleUtils.getLocale().getLanguage().toLowerCase())) {
            languageItem.setContent(ResourceUtils.getString(R.string.ar_lang));
        } else {
            languageItem.setContent(ResourceUtils.getString(R.string.en_lang));
        }
    }

    private void initViews() {
        notifyItem = (SettingItemView) findViewById(R.id.setting_notify);
        broadcastItem = (SettingItemView) findViewById(R.id.setting_broadcast);
        floatItem = (SettingItemView) findViewById(R.id.setting_float);
        blackItem = (SettingItemView) findViewById(R.id.setting_black);
        orderView = findViewById(R.id.setting_order);
        clearItem = (SettingItemView) findViewById(R.id.setting_clear);
        aboutItem = (SettingItemView) findViewById(R.id.setting_about);
        giftAllRoomItem = (SettingItemView) findViewById(R.id.setting_gift_all_room);
        languageItem = (SettingItemView) findViewById(R.id.setting_language);
        logoutButton = (TextView) findViewById(R.id.logout_btn);

        // Without overlay permission the switch shows off whatever the saved value is. With
        // permission, a missing preference defaults to on. This reads through activity, which
        // onCreate assigns before calling initViews.
        if (FloatPermissionHelper.getInstance().hasPermission(this)) {
            floatItem.setSwitch(SpUtils.getBoolean(activity,"FLOAT_SWITCH",true));
        } else {
            floatItem.setSwitch(false);
        }

        // Shows the broadcast switch as on until loadUserConfig returns. If that request fails,
        // the switch stays on.
        broadcastItem.setSwitchFast(true);
        presenter = new SettingsPresenter(this, this);
        presenter.loadUserConfig();
        giftAllRoomItem.setSwitch(AppState.closeGiftAllRoom.get());
    }

    private void showLogoutDialog() {
        dialog = DialogBuilder.create(this)
                .setMessage(getString(R.string.logout_msg))
                .setNegativeButton(BaseApplication.getAppString(R.string.cancel), (View.OnClickListener) null)
                .setPositiveButton(getString(R.string.logout), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs out, then finishes this screen with the splash animation instead of
                        // the default transition.
                        UserManager.getInstance().logout2(false);
                        overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
                        finish();
                    }
                })
                .configText(new com.mylhyl.circledialog.callback.ConfigText() {
                    @Override
                    public void onConfig(TextParams params) {
                        params.textSize = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp15);
                        params.textColor =  Color.parseColor("#222222");
                    }
                })
                .configDialog(DialogBuilder.DEFAULT_STYLE)
                .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                .show();
    }

    public void showClearCacheDialog() {
        dialog = DialogBuilder.create(this)
                .setMessage(getString(R.string.clear_cache))
                .configText(new com.mylhyl.circledialog.callback.ConfigText() {
                    @Override
                    public void onConfig(TextParams params) {
                        params.textSize = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp18);
                        params.textColor =  Color.parseColor("#222222");
                    }
                })
                .setNegativeButton(BaseApplication.getAppString(R.string.cancel), (View.OnClickListener) null)
                .setPositiveButton(BaseApplication.getAppString(R.string.clear), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting the cache runs on a worker thread. The toast and the view
                        // change are sent back with runOnUiThread because views may only be
                        // touched on the main thread.
                        ThreadUtils2.execute(new Runnable() {
                            @Override
                            public void run() {
                                clearAppCache(SettingsActivity.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(R.string.clear_chche_success);
                                        // Hides the size text; onResume fills it again from
                                        // CacheUtils.
                                        clearItem.setContentVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    }
                })
                .configDialog(DialogBuilder.DEFAULT_STYLE)
                .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity must be set before initViews, which reads preferences through it.
        activity = this;
        initViews();
        initListeners();
    }

    @Override
    public void onDestroy() {
        // A dialog that was never shown, or is already gone, has no fragment manager and is
        // skipped. dismissAllowingStateLoss avoids a state-loss exception once the activity state
        // has been saved.
        if (dialog != null && dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the permission screen, the switch follows the real permission. The
        // preference is written true only when permission was granted; a refusal leaves the saved
        // value as it was.
        if (pendingOverlayPermission) {
            final boolean has = FloatPermissionHelper.getInstance().hasPermission(this);
            floatItem.setSwitch(has);
            if (has) {
                SpUtils.putBoolean(activity, "FLOAT_SWITCH", true);
            }
            pendingOverlayPermission = false;
        }
        // The worker thread only hands off to the main thread, so getCacheSize itself runs on the
        // main thread. A failure is logged and leaves the old size shown.
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                ThreadUtils2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clearItem.setContent(CacheUtils.getCacheSize(SettingsActivity.this));
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                });
            }
        });
        // Refreshed on every resume, not only at creation.
        if (UpdateManager.getInstance().hasNewVersion()){
            aboutItem.showRedCircle();
        }else {
            aboutItem.hideRedCircle();
        }
    }

    @Override
    public void setMatchPush(int matchPush) {
        // 0 turns the switch on and any other value turns it off. For example, a server value of 1
        // shows the switch off, and the next tap requests 0.
        this.matchPush = matchPush;
        if (matchPush == 0) {
            broadcastItem.setSwitchFast(true);
        } else {
            broadcastItem.setSwitchFast(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    /**
     * 清除应用缓存及图片缓存 <br/>
     *
     * @param context
     */
    public static void clearAppCache(Context context) {
        // Clears both the app cache and the image loader's cache. The caller picks the thread, and
        // the clear dialog runs this off the main thread.
        CacheUtils.clearCache(context);
        ImageLoader2.clearCache(context);
    }

    /**
     * 遍历目录，删除其中名为cache的子目录<br/>
     *
     * @param file
     */
    private void clearCacheFolder(File file) {
        // Checks only the direct children and deletes each one named exactly "cache"; nothing
        // deeper is searched.
        String[] children = file.list();
        for (String child : children) {
            if (child.equals("cache")) {
                FileUtils.delete(new File(file, child));
            }
        }
    }
}
