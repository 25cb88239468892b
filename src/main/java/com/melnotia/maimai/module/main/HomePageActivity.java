/*
 * Hosts the home screen. On creation it first checks for an exit or restart request. Otherwise it
 * reads the start tab, adds or restores a MainContainerFragment and handles the launch intent: tab
 * selection, a pending room web page and a room deep link. Later intents reach onNewIntent because
 * ActivityLauncher.startHomePage uses CLEAR_TOP with SINGLE_TOP, and they pass through the same
 * exit check and intent handling. EventBus subscribers react to app-wide events: entering or
 * leaving rooms, logout or ban, web links and a chain of startup dialogs fed from
 * LaunchDialogLoader.launchDialogData. Static room links in AppState and DeepLinkUtil are cleared
 * once they are used.
 */
package com.melnotia.maimai.module.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppInitializer;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.KitoApplication;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.UserManager;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.EventModels;
import com.melnotia.maimai.component.ComponentLauncher;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.holder.DailyTaskHolder;
import com.melnotia.maimai.holder.PlayerState;
import com.melnotia.maimai.holder.PopupActsHolder;
import com.melnotia.maimai.holder.PopupItemsHolder;
import com.melnotia.maimai.holder.TextHolder;
import com.melnotia.maimai.holder.LaunchGotoRoomEvent;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.launch.LaunchDialogLoader;
import com.melnotia.maimai.module.launch.SplashActivity;
import com.melnotia.maimai.module.tablive.LiveEventNotifyDialog;
import com.melnotia.maimai.net.model.live.ActivityItem;
import com.melnotia.maimai.net.model.live.HostActivity;
import com.melnotia.maimai.net.websocket.im.WebSocketManager;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.PTRefreshHeader;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.DeepLinkUtil;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.core.app.ActivityNavigator;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.appupdate.event.UpdateDismissEvent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePageActivity extends BaseActivity {
    public static final String TAG = "HomePageActivity";
    public static final String EXTRA_EXIT = "EXTRA_EXIT";
    public static final String EXTRA_EXIT_STRING = "EXTRA_EXIT_STRING";
    public static final String EXTRA_RESTART_STRING = "EXTRA_RESTART_STRING";

    /**
     * Start tab taken from the "tab" extra at creation, 0 when absent. It only matters when a
     * fresh fragment is built.
     */
    private int currentTab;
    /**
     * Either newly added or found by tag after recreation. It can be null or not yet added, which
     * the tab selectors check first.
     */
    private MainContainerFragment mainFragment;
    //退出间隔
    private final long BACK_PRESS_INTERVAL = 2000;
    //按返回键时当前时间
    private long lastBackPressTime = 0;

    //最大缓存时间为5分钟
    private void handleRoomUrlCache() {
        // The window is 5 * 60 * 1000 = 300000 ms. It is compared against roomUrlCacheTime minus
        // the current wall-clock time.
        if (!TextUtils.isEmpty(DeepLinkUtil.roomUrlCache) && DeepLinkUtil.roomUrlCacheTime - System.currentTimeMillis() < 5 * 60 * 1000) {
            // The id is whatever follows DeepLinkUtil.ROOM_PREFIX, so the cache must start with that
            // prefix.
            final String roomIdCache = DeepLinkUtil.roomUrlCache.substring(DeepLinkUtil.ROOM_PREFIX.length());
            Logger.tag(TAG).d("router.roomUrlCache roomId " + roomIdCache);
            if (!TextUtils.isEmpty(roomIdCache)) {
                // Both cache fields are cleared before the id is parsed, so the link is consumed
                // once. An id of 0 or less is then dropped without entering a room.
                DeepLinkUtil.roomUrlCacheTime = 0;
                DeepLinkUtil.roomUrlCache = "";
                long roomId = Long.valueOf(roomIdCache);
                if (roomId > 0) {
                    EnterRoomHelper.confirmEnterRoom(getContext(),roomId);
                }
            }
        }
    }

    /**
     * getIntExtra gives 0 when the extra is missing or not stored as an int.
     */
    private void readTabFromIntent() {
        if (getIntent() != null) {
            currentTab = getIntent().getIntExtra("tab", 0);
        }
    }

    /**
     * Returns true only when the activity is finishing for an exit or restart request, which tells
     * both callers to skip the rest of their work.
     */
    private boolean handleExitIntent() {
        if (UserInfoHelper.getLastUid2() < 0L) {
            ComponentLauncher.goLogin((Context) getContext());
            finish();
        }
        if (getIntent() != null && TextUtils.equals(getIntent().getStringExtra(EXTRA_EXIT), EXTRA_EXIT_STRING)) {
            finish();
            // System.exit(0) ends the whole process right after finishing, so nothing after it
            // runs.
            System.exit(0);
            return true;
        }
        if (getIntent() != null && TextUtils.equals(getIntent().getStringExtra(EXTRA_EXIT), EXTRA_RESTART_STRING)) {
            finish();
            // A restart closes the home page and starts SplashActivity again.
            ActivityNavigator.start(this, SplashActivity.class);
            return true;
        }
        return false;
    }

    /**
     * The pending URL opens once in a web view and is then nulled, so a later intent does not
     * reopen it.
     */
    private void handlePendingRoomRedirect() {
        if (!TextUtils.isEmpty(AppState.pendingRoomUrl)) {
            ActivityLauncher.openWebView(this, "", AppState.pendingRoomUrl, null);
            AppState.pendingRoomUrl = null;
        }
    }

    /**
     * After recreation the fragment manager has already restored the fragment, so it is looked up
     * by the same tag. Adding it again would stack a second copy.
     */
    private void setupMainFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mainFragment = MainContainerFragment.newInstance(currentTab);
            addFragment(mainFragment, "MainContainerFragment");
        } else {
            mainFragment = (MainContainerFragment) findFragment("MainContainerFragment");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_page;
    }

    @Override
    public boolean setupStatusBar() {
        StatusBarUtils.setLightStatusBar(this, false);
        StatusBarUtils.setTranslucent(this);
        return false;
    }

    @Override
    public boolean showNavigationBar() {
        return false;
    }

    /**
     * setIntent must come first because handleExitIntent reads getIntent(). Without it the checks
     * would see the old launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.tag(TAG).d("onNewIntent");
        setIntent(intent);
        if (handleExitIntent()) {
            return;
        }
        handleIntent(intent);
    }

    /**
     * Nothing runs until the user is logged in. The order is tab selection, then the pending web
     * page, then the room link.
     */
    private void handleIntent(Intent intent) {
        if (!UserInfoHelper.isLoggedIn()) {
            return;
        }
        selectTabFromIntent(intent);
        handlePendingRoomRedirect();
        handleUrlIntent(intent);
    }

    /**
     * The "tab" extra may be an Integer, as ActivityLauncher.startHomePage sends it, or a String.
     * For example "2" selects tab 2, while "abc" or a negative value changes nothing. An intent
     * without the extra resets to tab 0.
     */
    private void selectTabFromIntent(Intent intent) {
        if (mainFragment == null || !mainFragment.isAdded()) {
            return;
        }
        if (intent != null && intent.hasExtra("tab")) {
            Object tab = intent.getExtras().get("tab");
            int targetTab = -1;
            if (tab instanceof Integer) {
                targetTab = (Integer) tab;
            } else if (tab instanceof String) {
                try {
                    targetTab = Integer.valueOf((String) tab);
                } catch (NumberFormatException e) {
                    targetTab = -1;
                }
            }
            if (targetTab >= 0) {
                mainFragment.updateSelectedTab(targetTab);
            }
        } else {
            mainFragment.updateSelectedTab(0);
        }
    }

    /**
     * If the url is ROOM_PREFIX followed by "123", room 123 is confirmed directly and the cached
     * link is left untouched.
     */
    private void handleUrlIntent(Intent intent) {
        String roomIdUrl = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(roomIdUrl)) {
            // The url must be at least as long as DeepLinkUtil.ROOM_PREFIX, or substring throws. A
            // missing url, a non-numeric id or an id of zero or less falls back to the cached room
            // URL.
            String roomId = roomIdUrl.substring(DeepLinkUtil.ROOM_PREFIX.length());
            if (!TextUtils.isEmpty(roomId) && StringUtils.isNumeric(roomId)) {
                long rid = Long.valueOf(roomId);
                if (rid > 0) {
                    EnterRoomHelper.confirmEnterRoom(getContext(),rid);
                } else {
                    handleRoomUrlCache();
                }
            } else {
                handleRoomUrlCache();
            }
        } else {
            handleRoomUrlCache();
        }
    }

    /**
     * Any non-null TimeEvent sends the user to login and closes this page through
     * finishPage(true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UserBanEvent2(EventModels.TimeEvent event) {
        if (event != null) {
            ComponentLauncher.goLogin((Context) getContext());
            finishPage(true);
        }
    }

    /**
     * Public entry for switching tabs. It is ignored until the fragment exists and is added.
     */
    public void selectTab(int tab) {
        if (mainFragment == null || !mainFragment.isAdded()) {
            return;
        }
        mainFragment.updateSelectedTab(tab);
    }

    /**
     * The exit check runs right after super.onCreate, so an exit or restart skips every startup
     * step below. readTabFromIntent must run before setupMainFragment because a fresh fragment is
     * built from currentTab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.tag("startup_process").d("[HomePageActivity.onCreate] begin");
        if (handleExitIntent()) {
            return;
        }
        readTabFromIntent();
        setupMainFragment(savedInstanceState);
        handleIntent(getIntent());
        // Set here and cleared in onDestroy.
        ActivityNavigator.setCurrentActivity(this);
        // 下拉刷新设置
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new PTRefreshHeader(context);
            }
        });
        PTRefreshHeader.init();
        // The dismissal subscribers below read LaunchDialogLoader.launchDialogData and first check
        // it for null.
        new LaunchDialogLoader().showLaunchDialog(this);
        KitoApplication.onHomeCreated();
        // IM login and the login-success setup run on each creation of the home page, the latter
        // with a null event.
        WebSocketManager.getImManager().login();
        AppInitializer.getInstance().onLoginSuccessEvent(null);
        Logger.tag("startup_process").d("[HomePageActivity.onCreate] end");
        FirstTimeTracker.trackFirstEvent("Show_Firstpage");
        AnalyticsTracker.getInstance().logEvent2("HomePage");
    }

    @Override
    public void onDestroy() {
        // Clears the current-activity reference set in onCreate before the base teardown.
        ActivityNavigator.setCurrentActivity((FragmentActivity) null);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatEnterRoom(RoomFloatMessages.RoomUserIdMessage message) {
        if (message != null) {
            // The float window's userId is passed to confirmEnterRoom as the room id.
            EnterRoomHelper.confirmEnterRoom(this, message.userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatLeaveRoom(RoomFloatMessages.UserIdMessage message) {
        if (message != null) {
            EnterRoomHelper.leaveRoom(message.userId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only when the fragment back stack is empty. In a room
        // (currentRoomId > 0) or a single chat, the task moves to the background instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (AppState.currentRoomId > 0 || ComponentLauncher.isSingleChatting()) {
                    moveTaskToBack(true);
                    return true;
                }
                long currentTime = SystemClock.elapsedRealtime();
                // A second press within 2000 ms leaves the app, timed with elapsedRealtime.
                // Presses at 10000 and 11500 ms leave. Presses at 10000 and 12500 ms show the
                // toast again and reset the timestamp.
                if (currentTime - lastBackPressTime >= BACK_PRESS_INTERVAL) {
                    ToastUtils.showToast(R.string.press_again_to_exit);
                    lastBackPressTime = currentTime;
                } else {
                    UserManager.getInstance().leaveApp(this);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Being sticky, it also receives a LaunchGotoRoomEvent posted before this activity subscribed.
     * The room id comes from AppState.launchGotoRoomId, not from the event, and roomSource is set
     * after the confirm call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLaunchGotoRoomEvent(LaunchGotoRoomEvent launchGotoRoomEvent) {
        Logger.log("==LaunchGotoRoomEvent receive==");
        if (AppState.launchGotoRoomId > 0) {
            EnterRoomHelper.confirmEnterRoom(getContext(), AppState.launchGotoRoomId);
            AppState.roomSource = "register";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveNotifyEvent(HostActivity hostActivitys) {
        ActivityItem item = hostActivitys.hostActivity;
        // The dialog opens only when the event carries a host activity item.
        if (item != null) {
            LiveEventNotifyDialog.start(this, hostActivitys.hostActivity);
        }
    }

    /**
     * 退出登录后，关闭
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(LoginInterface.LogoutEvent event) {
        // An account switch keeps the home page open, while a plain logout closes it.
        if (event != null && !event.switchAccount) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenWeb(TextHolder textHolder) {
        // The event's text is opened as a web page with an empty title and a progress indicator.
        ActivityLauncher.openWebView(this, "", textHolder.text, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkAvatarClick(PlayerState playerState) {
        // Enters the player's room when the avatar is selected or the room differs from the
        // current one. Tapping an unselected avatar in the current room does nothing.
        if (playerState.selected || playerState.player.roomId != AppState.currentRoomId) {
            EnterRoomHelper.confirmEnterRoom(HomePageActivity.this, playerState.player.roomId);
        }
    }

    //活动弹窗消失后，发送每日任务事件
    @Subscribe
    public void onPupupActDismissEvent(PopupItemsHolder holder) {
        // No threadMode is set, so EventBus's default posting mode runs this on the posting
        // thread. It only posts a sticky event.
        Logger.log("==onPupupActDismissEvent==");
        if (LaunchDialogLoader.launchDialogData != null && LaunchDialogLoader.launchDialogData.taskDaily != null) {
            EventMessages.postSticky(new DailyTaskHolder(LaunchDialogLoader.launchDialogData.taskDaily));
        }
    }

    @Override
    protected void onResume() {
        // The enter-room config is fetched again on every resume. The first-login flag is cleared
        // before logging, so the event is logged once each time the flag is set.
        super.onResume();
        EnterRoomHelper.fetchEnterRoomConfig();
        if (AppState.firstLogin) {
            AppState.firstLogin = false;
            AnalyticsTracker.getInstance().logEvent2("UserFirstLogin");
        }
    }

    @Subscribe
    public void onUpdateDialogDismissEvent(UpdateDismissEvent updateDismissEvent) {
        // Chains the startup dialogs. A non-empty popup list is posted first, and the daily task
        // is left to the popup-dismiss handler. Only with no popups is the daily task posted
        // directly.
        Logger.log("==onUpdateDialogDismissEvent==");
        if (LaunchDialogLoader.launchDialogData != null) {
            if (LaunchDialogLoader.launchDialogData.popupList != null && !LaunchDialogLoader.launchDialogData.popupList.isEmpty()) {
                EventMessages.postSticky(new PopupActsHolder(LaunchDialogLoader.launchDialogData.popupList));
            } else if (LaunchDialogLoader.launchDialogData.taskDaily != null) {
                EventMessages.postSticky(new DailyTaskHolder(LaunchDialogLoader.launchDialogData.taskDaily));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showGuideNotify(ChatRoomEvents.GuideNotifyEvent event) {
        // Stops unless the event asks to show and the stored "showGuideNotify" flag is still true,
        // which is the default. The dismiss listener stores false, so later events skip the
        // notice.
        if (event == null || !SpUtils.getBoolean(this, "showGuideNotify", true) || !event.show) return;
        DialogBuilder.create(this)
                .setMessage((CharSequence) getString(R.string.notify_notice))
                .setPositiveButton(ResourceUtils.getString(R.string.i_know), null)
                .configDialog(DialogBuilder.DEFAULT_STYLE)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        SpUtils.putBoolean(HomePageActivity.this,"showGuideNotify",false);
                    }
                });
    }
}
