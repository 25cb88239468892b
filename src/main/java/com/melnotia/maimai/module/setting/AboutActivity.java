/*
 * Shows the About screen: the app version, links to the service and privacy pages, an update entry
 * and, in debug builds, a switch that toggles debug mode and restarts the app. onCreate binds the
 * views, wires the two link texts to open web pages, calls setupDebugMode and then fills in the
 * version texts. The debug flow goes from the row click through a confirmation dialog to
 * restartApp. restartApp clears the cache and logs out on an IO thread before relaunching.
 */
package com.melnotia.maimai.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.dallevex.keke.R;
import com.melnotia.appupdate.UpdateChecker;
import com.melnotia.appupdate.UpdateManager;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.UserManager;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.core.app.ActivityNavigator;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.ui.widget.SwitchButton;
import com.melnotia.maimai.utils.AppChannelUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

public class AboutActivity extends BaseActivity {
    private TextView versionText;
    private HeadView headView;
    /**
     * The debug row; it is looked up only in debug builds, so it stays null in other builds.
     */
    private View redCircleView;
    private SwitchButton debugSwitch;


    private TextView serviceText;
    private TextView privacyText;
    private RelativeLayout newVersionLayout;
    private TextView newVersionText;

    /**
     * Returns at once in non-debug builds and leaves redCircleView and debugSwitch unset, so only
     * code reached past this check may use them.
     */
    private void setupDebugMode() {
        if (!ActivityNavigator.isDebugBuild()) {
            return;
        }

        redCircleView = findViewById(R.id.ll_about_layout);
        debugSwitch = (SwitchButton) findViewById(R.id.sb_about_debug);

        redCircleView.setVisibility(View.VISIBLE);
        debugSwitch.setChecked(ActivityNavigator.isDebugMode());

        // Toggles the debug switch; confirming restarts the app
        redCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is flipped before the dialog opens, so it already shows the pending
                // value. The positive button reads it back as the value to store, and the negative
                // button flips it again to undo. Example: with the switch off, a click turns it
                // on; confirming stores true, while cancelling returns it to off.
                final boolean checked = !debugSwitch.isChecked();
                debugSwitch.setChecked(checked);
                // The dialog cannot be cancelled or dismissed by an outside touch, so the only
                // ways out are the two buttons, and each of them settles the switch.
                DialogBuilder.create(AboutActivity.this)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMessage((CharSequence) "准备重启！")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The new mode is stored before the restart is scheduled.
                                AppState.debugMode.set(debugSwitch.isChecked());
                                ThreadUtils2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        restartApp();
                                    }
                                }, 500);
                            }
                        })
                        .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                debugSwitch.setChecked(!debugSwitch.isChecked());
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Runs the cleanup off the main thread. Relaunch happens in onSuccess, after doInBackground
     * has cleared the cache and logged out.
     */
    private void restartApp() {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public void onSuccess(String s) {
                AppUtils.relaunchApp(true);
            }

            @Override
            public String doInBackground() throws Throwable {
                SettingsActivity.clearAppCache(AboutActivity.this);
                UserManager.getInstance().logout2(false);
                return null;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newVersionLayout = (RelativeLayout) findViewById(R.id.rl_about_newversion);
        newVersionText = (TextView) findViewById(R.id.tv_about_newversion);
        versionText = (TextView) findViewById(R.id.version);
        serviceText = (TextView) findViewById(R.id.tv_about_service);
        privacyText = (TextView) findViewById(R.id.tv_about_privacy);

        serviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openWebViewWithFlag(AboutActivity.this, "", ServerConfig.UrlConstants.serviceUrl, false);
            }
        });

        headView = (HeadView) findViewById(R.id.about_head);

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url ;
                url = ServerConfig.UrlConstants.privacyUrl;
                ActivityLauncher.openWebViewWithFlag(AboutActivity.this, "", url, false);
            }
        });

        this.setupDebugMode();

        // The shown version is "v" plus versionName; for example, versionName 2.3.1 gives
        // "v2.3.1". Debug builds add a second line with the uid.
        String str_version = AppChannelUtils.versionName;
        StringBuilder sb = new StringBuilder().append("v");
        sb.append(str_version);
        String appVersionString = sb.toString();
        if (ActivityNavigator.isDebugBuild()) {
            StringBuilder sb1 = new StringBuilder()
                    .append(appVersionString)
                    .append("\nuid：");
            // If reading the uid throws, appVersionString keeps the plain version, because the
            // assignment never completes.
            try {
                appVersionString = sb1.append(UserInfoHelper.getUid2()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        versionText.setText(appVersionString);

        // Starts with the installed version. It is replaced only when an update exists and an
        // update checker is available.
        newVersionText.setText("v" + str_version);

        // Without a new version the row gets no click listener, and the red dot keeps its layout
        // visibility.
        if (UpdateManager.getInstance().hasNewVersion()) {
            newVersionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateManager.getInstance().startUpdate();
                }
            });
            findViewById(R.id.v_about_redcircle).setVisibility(View.VISIBLE);
            UpdateChecker checker = UpdateManager.getInstance().getUpdateChecker();
            if (checker != null) {
                newVersionText.setText("v" + checker.newVersionName());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }
}
