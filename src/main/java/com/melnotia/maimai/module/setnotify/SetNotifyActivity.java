/*
 * Shows the notification settings screen and keeps its switches in step with stored preferences
 * and the system notification permission. onCreate binds the views, loads the voice, vibrate and
 * open-room switches from SpUtils and attaches the listeners. onResume re-reads the system
 * permission each time the screen comes back, so the master switch, the child group and the
 * open-room switch are forced off and stored as false while notifications are blocked. The master,
 * voice and vibrate switches only write local preferences, but the open-room switch first sends
 * the change to the server and stores a new value only after a success.
 */
package com.melnotia.maimai.module.setnotify;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.core.app.ActivityNavigator;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.SettingItemView;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ToastUtils;

public class SetNotifyActivity extends BaseActivity {
    private static final String TAG = "SetNotifyActivity";
    /**
     * Holds this activity; the listeners use it for the permission check and for writing
     * receive_push.
     */
    private Context context;
    private SettingItemView notifyItem;
    /**
     * Group of dependent options, visible only while the master switch is on.
     */
    private LinearLayout childLayout;
    private SettingItemView voiceItem;
    private SettingItemView vibrateItem;
    private SettingItemView openRoomItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        notifyItem = findViewById(R.id.notify_item);
        childLayout = findViewById(R.id.notify_child);
        voiceItem = findViewById(R.id.notify_voice);
        vibrateItem = findViewById(R.id.notify_vibrate);
        openRoomItem = findViewById(R.id.notify_open_room);

        if (isVoiceEnabled()) {
            voiceItem.setSwitchFast(true);
        } else {
            voiceItem.setSwitchFast(false);
        }

        if (isVibrateEnabled()) {
            vibrateItem.setSwitchFast(true);
        } else {
            vibrateItem.setSwitchFast(false);
        }

        // This value can be overridden right away by onResume, which runs after onCreate and
        // forces open-room off when the system blocks notifications.
        openRoomItem.setSwitchFast(isOpenRoomEnabled());
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both the system permission and the stored receive_push flag must be on. If either is off
        // the flag is rewritten as false, so a permission revoked outside the app also clears the
        // stored choice. If both are on, an unset flag (read as true) is stored as an explicit
        // true.
        if (NotificationManagerCompat.from(SetNotifyActivity.this).areNotificationsEnabled()
                && isReceivePushEnabled()) {
            SpUtils.putBoolean(Utils.getApp(), "receive_push", true);
            notifyItem.setSwitchFast(true);
            childLayout.setVisibility(View.VISIBLE);
        } else {
            notifyItem.setSwitchFast(false);
            childLayout.setVisibility(View.GONE);
            SpUtils.putBoolean(Utils.getApp(), "receive_push", false);
        }

        // Open-room depends only on the system permission. With permission the stored value is
        // written back unchanged, which turns an unset default of true into an explicit true.
        // Without permission, both the switch and the stored value become false.
        if (NotificationManagerCompat.from(SetNotifyActivity.this).areNotificationsEnabled()) {
            if (isOpenRoomEnabled()) {
                SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyOpenRoomKey(), true);
                openRoomItem.setSwitchFast(true);
            } else {
                openRoomItem.setSwitchFast(false);
                SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyOpenRoomKey(), false);
            }
        } else {
            openRoomItem.setSwitchFast(false);
            SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyOpenRoomKey(), false);
        }
    }

    private void setupListeners() {
        notifyItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断通知栏是否打开
                if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    // The switch has already toggled when the click arrives, so its checked state
                    // is the user's new choice. That choice is saved, and the child group is shown
                    // or hidden to match.
                    if (notifyItem.getSwitchButton().isChecked()) {
                        SpUtils.putBoolean(context, "receive_push", true);
                        childLayout.setVisibility(View.VISIBLE);
                    } else {
                        SpUtils.putBoolean(context, "receive_push", false);
                        childLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Without system permission nothing is stored. The user is sent to the system
                    // notification settings, and onResume re-syncs the switch on return.
                    ActivityNavigator.openNotificationSettings(SetNotifyActivity.this);
                }
            }
        });

        voiceItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state after the click is saved under the voice key, which is what
                // isVoiceEnabled reads on the next onCreate. The vibrate listener below works the
                // same way with its own key.
                if (voiceItem.getSwitchButton().isChecked()) {
                    SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyVoiceKey(), true);
                } else {
                    SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyVoiceKey(), false);
                }
            }
        });

        vibrateItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vibrateItem.getSwitchButton().isChecked()) {
                    SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyVibrateKey(), true);
                } else {
                    SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyVibrateKey(), false);
                }
            }
        });

        openRoomItem.setSwitchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断通知栏是否打开
                if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    // follow comes from the stored value, not from the switch: 1 when the value is
                    // stored as enabled, 0 otherwise. On success the opposite value is stored.
                    // Example: stored true gives follow 1, and a successful reply stores false and
                    // turns the switch off.
                    final int follow = isOpenRoomEnabled() ? 1 : 0;
                    addDisposable(MaiMaiAgent.updateFollowJoinConfig(follow).subscribeWith(new HttpObserver<HttpResponse<String>>() {
                        @Override
                        protected void onFailure(BaseException e) {
                            ToastUtils.showToast(ResourceUtils.getFormattedString(R.string.comm_error_code,
                                    new Object[]{e.getmErrCode()}));
                            Logger.tag(TAG).d("updateConfig open room error" + e.getMessage());
                            // The stored value is unchanged after a failure, so resetting the
                            // switch from it undoes the visual toggle.
                            if (openRoomItem != null) {
                                openRoomItem.setSwitchFast(isOpenRoomEnabled());
                            }
                        }

                        @Override
                        protected void onSuccess(HttpResponse<String> stringHttpResponse) {
                            if (follow == 1) {
                                // 关闭
                                ToastUtils.showToast(R.string.succeed);
                                SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyOpenRoomKey(), false);
                                openRoomItem.setSwitchFast(false);
                            } else if (follow == 0) {
                                // 打开
                                ToastUtils.showToast(R.string.succeed);
                                SpUtils.putBoolean(Utils.getApp(), AppConstants.notifyOpenRoomKey(), true);
                                if (openRoomItem != null) {
                                    openRoomItem.setSwitchFast(true);
                                }
                            }
                            Logger.tag(TAG).d("updateConfig open room success " + (follow == 1));
                        }
                    }));
                } else {
                    ActivityNavigator.openNotificationSettings(SetNotifyActivity.this);
                }
            }
        });
    }

    /**
     * All four readers default to true, so on a fresh install every option starts on, provided the
     * system allows notifications.
     */
    private boolean isReceivePushEnabled() {
        return SpUtils.getBoolean(Utils.getApp(), "receive_push", true);
    }

    private boolean isVoiceEnabled() {
        return SpUtils.getBoolean(Utils.getApp(), AppConstants.notifyVoiceKey(), true);
    }

    private boolean isVibrateEnabled() {
        return SpUtils.getBoolean(Utils.getApp(), AppConstants.notifyVibrateKey(), true);
    }

    private boolean isOpenRoomEnabled() {
        return SpUtils.getBoolean(Utils.getApp(), AppConstants.notifyOpenRoomKey(), true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify;
    }
}
