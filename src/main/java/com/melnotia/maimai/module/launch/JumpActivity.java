/*
 * Serves as a pass-through entry for deep links and notification taps. Each onStart routes the
 * launching intent and then finishes the activity. A URI that DeepLinkUtil opens ends the work at
 * once. Otherwise, notification taps are reported to the server and to analytics. Then a room id
 * from the extras is turned into a room deep link, and wapUrl is kept in AppState.pendingRoomUrl.
 */
package com.melnotia.maimai.module.launch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.DeepLinkUtil;

public class JumpActivity extends SplashActivity {
    private static final String TAG3 = JumpActivity.class.getSimpleName();

    private long roomId = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Logger.tag(TAG3).d("onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.tag(TAG3).d("onNewIntent");
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.tag(TAG3).d("onStart");

        handleIntent(getIntent());
    }

    @Override
    protected void goToNextScreen() {
    }

    //处理入口的意图
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        //解析意图中的Uri
        final boolean uriHandled = DeepLinkUtil.openDeepLink(this, intent.getData());
        // A handled link needs no push or room processing.
        if (uriHandled) {
            finish();
            return;
        }

        //推送统计
        if (getIntent().getBooleanExtra("notification", false)) {
            final String messageId = getIntent().getStringExtra("messageId");
            final String pushType = getIntent().getStringExtra("pushType");
            final String firebaseKey = getIntent().getStringExtra("firebaseKey");

            //用户点击推送
            MaiMaiAgent.reportClickPushMsg(messageId, pushType, firebaseKey).subscribe(new HttpObserver<HttpResponse<String>>() {

                @Override
                protected void onSuccess(HttpResponse<String> t) {

                }

                @Override
                protected void onFailure(BaseException e) {
                    e.printStackTrace();
                }
            });

            //用户通过notification启动客户端
            Bundle bundle = new Bundle();
            bundle.putString("firebaseKey", firebaseKey);
            bundle.putString("pushType", pushType);
            AnalyticsTracker.getInstance().logEventWithParams("notification_open_app", bundle);
        }

        String roomIdStr = intent.getStringExtra("maimai_room_id");
        // The room id may come as a string or a long extra; if neither is present it becomes "0".
        if (TextUtils.isEmpty(roomIdStr)) {
            roomIdStr = intent.getLongExtra("maimai_room_id", 0) + "";
        }

        try {
            // A non-numeric string falls back to 0, e.g. "abc" gives roomId 0.
            roomId = Long.valueOf(roomIdStr);
        } catch (NumberFormatException e) {
            Logger.tag(TAG3).d(e.getMessage() + "");
            roomId = 0;
        }

        AppState.pendingRoomUrl = getIntent().getStringExtra("wapUrl");

        final Uri uri = DeepLinkUtil.buildUri(roomId);
        DeepLinkUtil.openDeepLink(this, uri);

        finish();// 隐藏当前过度界面, 分发完后就销毁当前的界面
    }

}
