/*
 * Static helpers that build an Intent for one screen, attach that screen's extras and start it
 * from the caller's Activity. Apart from startHomePage and startHomeTab, the public helpers end in
 * startWithTransition. That method picks either a shared-element scene transition or a plain start
 * followed by ActivityUtils.overrideStartTransition. Web pages are described by a PTWebViewConfig
 * and turned into an Intent by PTWebViewActivity.newIntent. startHomePage works from any Context,
 * reuses an existing home page and finishes an Activity caller. Several helpers take a Context but
 * cast it to Activity, so at runtime they need an Activity.
 */
package com.melnotia.maimai.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.analytics.FirstTimeTracker;
import com.melnotia.maimai.module.chatroom.RoomDescEditActivity;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.chatroom.rank.room.ChatRoomRankActivity;
import com.melnotia.maimai.module.chatroom.roomusermanager.UserManagerActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.mix.MixAudioActivity;
import com.melnotia.maimai.module.mix.SearchAudioActivity;
import com.melnotia.maimai.module.search.SearchActivity;
import com.melnotia.maimai.module.setnotify.SetNotifyActivity;
import com.melnotia.maimai.module.setting.AboutActivity;
import com.melnotia.maimai.module.setting.BlackListActivity;
import com.melnotia.maimai.module.setting.FeedbackActivity;
import com.melnotia.maimai.module.setting.SettingsActivity;
import com.melnotia.maimai.module.task.UserTaskActivity;
import com.melnotia.maimai.module.user.PhotoListActivity;
import com.melnotia.maimai.module.user.UserZoneActivity;
import com.melnotia.maimai.module.userinfo.UserInfoActivity;
import com.melnotia.maimai.net.model.jce.UsrPhoto;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.wallet.RechargeActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityLauncher {
    public static final String TAG = "StartActivity";

    /**
     * Passing null as the shared view always takes the plain start path with the default start
     * animation.
     */
    public static void openUserTask(Activity activity) {
        Intent intent = new Intent(activity, UserTaskActivity.class);
        startWithTransition(activity, intent, null);
    }

    public static void startHomeTab(Activity context, int tabIndex) {
        ActivityLauncher.startHomePage(context, tabIndex, null);
    }

    /**
     * The id is appended to the family URL with no separator, so anchorId 42 gives userFamilyUrl
     * followed by "42". The page opens with an empty title and a progress indicator.
     */
    public static void openUrlForId(Activity context, long anchorId) {
        openWebView(context, "", ServerConfig.UrlConstants.userFamilyUrl + anchorId, null);
    }

    /**
     * With userId 7 the page is levelUrl followed by "?userid=7". The first-time event is tracked
     * after the page has been started.
     */
    public static void openLevelPage(Activity activity, long userId) {
        openWebView(activity, "", ServerConfig.UrlConstants.levelUrl + "?userid=" + userId, null);
        FirstTimeTracker.trackFirstEvent("Show_Level");
    }

    public static void openSetNotify(Activity activity, View sharedView) {
        startWithTransition(activity, new Intent(activity, SetNotifyActivity.class), sharedView);
    }

    public static void openRecharge(Activity context, View sharedView) {
        startWithTransition(context, new Intent(context, RechargeActivity.class), sharedView);
    }

    public static void openSearch(Activity context, View view) {
        startWithTransition(context, new Intent(context, SearchActivity.class), view);
    }

    /*
     * 参数context可以为Activity或者application
     * */
    public static void startHomePage(Context context, int tab, String url) {
        Intent intent = new Intent(context, HomePageActivity.class);
        // The tab is always sent. HomePageActivity reads it as the int extra "tab" and also
        // accepts it in onNewIntent.
        intent.putExtra("tab", tab);
        // The url extra is added only when non-empty. Without it, HomePageActivity falls back to
        // its cached room link.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        // CLEAR_TOP with SINGLE_TOP finishes activities above an existing HomePageActivity. The
        // intent then goes to that instance's onNewIntent instead of creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        boolean isActivity = context instanceof Activity;
        // Starting an activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK. An
        // Activity caller skips it, so the home page stays in the caller's task.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Only an Activity can override its pending transition or be finished. The caller is
        // closed with the splash animations right after the home page is launched.
        if (isActivity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
            ((Activity) context).finish();
        }
    }

    public static void openSettings(Activity context, View sharedView) {
        startWithTransition(context, new Intent(context, SettingsActivity.class), sharedView);
    }

    public static void openBlackList(Activity activity, View transitionView) {
        startWithTransition(activity, new Intent(activity, BlackListActivity.class), transitionView);
    }

    /**
     * The cast means a non-Activity Context fails with ClassCastException before anything starts.
     */
    public static void openUserZone(Context context, long uid) {
        Intent intent = new Intent(context, UserZoneActivity.class);
        intent.putExtra("USER_ZONE_UID", uid);
        startWithTransition((Activity) context, intent, null);
    }

    public static void openFeedback(Activity context, View sharedView) {
        startWithTransition(context, new Intent(context, FeedbackActivity.class), sharedView);
    }

    public static void openUserInfo(Activity activity, View sharedView) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        startWithTransition(activity, intent, sharedView);
    }

    /**
     * The type goes into the "userinfo_type" extra. openUserInfo opens the same screen without it.
     */
    public static void openUserInfoType(FragmentActivity activity, int type,View view) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("userinfo_type", type);
        startWithTransition(activity, intent, view);
    }

    public static void openSearchAudio(Activity context, View sharedView, String coverUrl) {
        Intent intent = new Intent(context, SearchAudioActivity.class);
        intent.putExtra("AUDIO_COVER_URL", coverUrl);
        startWithTransition(context, intent, sharedView);
    }

    /**
     * Progress is always shown here. openWebViewWithFlag lets the caller choose it, and
     * openWebViewWithTransition also sets needLogin.
     */
    public static void openWebView(Activity context, String titleName, String url, View sharedView) {
        PTWebViewConfig config = new PTWebViewConfig(url);
        config.title = titleName;
        config.showProgress = true;
        startWithTransition(context, PTWebViewActivity.newIntent(context, config), sharedView);
    }

    /**
     * Builds a config from the url alone, with no title or progress setting applied.
     */
    public static void openRoomWebPage(Activity context, View sharedView, String url, long roomId) {
        startWithTransition(context, PTWebViewActivity.newIntent(context, new PTWebViewConfig(url)), sharedView);
    }

    public static void openWebViewWithFlag(Activity context, String titleName, String url, boolean showProgress) {
        PTWebViewConfig config = new PTWebViewConfig(url);
        config.title = titleName;
        config.showProgress = showProgress;
        startWithTransition(context, PTWebViewActivity.newIntent(context, config), null);
    }

    public static void openWebViewWithTransition(Activity context, String titleName, String url, boolean needLogin, View sharedView) {
        PTWebViewConfig config = new PTWebViewConfig(url);
        config.title = titleName;
        config.showProgress = true;
        config.needLogin = needLogin;
        startWithTransition(context, PTWebViewActivity.newIntent(context, config), sharedView);
    }

    /**
     * The caller's simple class name goes into the "from" extra, next to the room id under
     * "roomId".
     */
    public static void openVoiceChat(Activity context, long roomId) {
        Intent intent = new Intent(context, VoiceChatActivity.class);
        intent.putExtra("from", context.getClass().getSimpleName());
        intent.putExtra("roomId", roomId);
        startWithTransition(context, intent, null);
    }

    /**
     * A non-zero subRoomId wins. Room 100 with sub-room 5 opens 5, and room 100 with sub-room 0
     * opens 100. The cast requires an Activity.
     */
    public static void enterRoom(Context context, long roomId, long subRoomId) {
        openVoiceChat((Activity) context, subRoomId != 0 ? subRoomId : roomId);
    }

    /**
     * The scene transition is used only when a pair of the view and its transition name can be
     * built. The resulting options bundle is passed through ContextCompat.startActivity.
     */
    public static void startWithTransition(Activity context, Intent intent, View shareView) {
        //4.1以上，shareView不空且设置了transitionName时使用共享元素动画
        if (shareView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !TextUtils.isEmpty(android.support.v4.view.ViewCompat.getTransitionName(shareView))) {
            Pair<View, String> pair = new Pair<View, String>(shareView, android.support.v4.view.ViewCompat.getTransitionName(shareView));
            Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, pair).toBundle();
            ContextCompat.startActivity(context, intent, options);
        } else {
            // Covers a null view, a device below JELLY_BEAN or an empty transition name. The start
            // animation is applied right after the start call so it belongs to this launch.
            context.startActivity(intent);
            ActivityUtils.overrideStartTransition(context);
        }
    }

    private static void startForResultNoTransition(Activity context, Intent intent) {
        int requestCode = 1;
        context.startActivityForResult(intent, requestCode);
        ActivityUtils.overrideStartTransition(context);
    }

    public static void openAbout(Activity context, View sharedView) {
        startWithTransition(context, new Intent(context, AboutActivity.class), sharedView);
    }

    /**
     * Sends the image URL and the owner's uid as "imgUrl" and "fromUid".
     */
    public static void openImageView(Activity context, String imgUrl, long uid) {
        Intent intent = new Intent(context, ImageViewActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("fromUid", uid);
        startWithTransition(context, intent, null);
    }

    /**
     * Keeps only each photo's sUrl, in list order, and passes viewPos unchanged as the starting
     * position. An empty imgList leaves no URLs and returns without starting anything.
     */
    public static void openPhotoList(Activity context, List<UsrPhoto> imgList, int viewPos) {
        List<String> photos = new ArrayList<>();
        for (UsrPhoto photo:imgList) {
            photos.add(photo.sUrl);
        }
        if(photos.size() == 0) return;
        Intent intent = new Intent(context, PhotoListActivity.class);
        // The cast holds because photos was created as an ArrayList, which putStringArrayListExtra
        // requires.
        intent.putStringArrayListExtra("maimai_phone_list", (ArrayList<String>) photos);
        intent.putExtra("maimai_phone_posiotion", viewPos);
        startWithTransition(context, intent, null);
    }

    /**
     * Room id and room type travel under the "UserManager_" keys.
     */
    public static void openUserManager(Activity activity,long roomId,int roomTye){
        Intent intent = new Intent(activity,UserManagerActivity.class);
        intent.putExtra("UserManager_RoomId",roomId);
        intent.putExtra("UserManager_RoomType",roomTye);
        startWithTransition(activity,intent,null);
    }

    public static void openMixAudio(Activity context, View sharedView, String coverUrl) {
        Intent intent = new Intent(context, MixAudioActivity.class);
        intent.putExtra("AUDIO_COVER_URL", coverUrl);
        startWithTransition(context, intent, sharedView);
    }

    /**
     * The sid goes under "roomId", the same key openVoiceChat and openRoomDescEdit use. The
     * Context must be an Activity because of the cast.
     */
    public static void openChatRoomRank(Context context,View sharedView, String title, long sid) {
        Intent intent = new Intent(context, ChatRoomRankActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("roomId", sid);
        startWithTransition((Activity) context, intent, sharedView);
    }

    /**
     * Opens without a shared element, so the plain start path always runs.
     */
    public static void openRoomDescEdit(Context context, long sid) {
        Intent intent = new Intent(context, RoomDescEditActivity.class);
        intent.putExtra("roomId", sid);
        startWithTransition((Activity) context, intent, null);
    }
}
