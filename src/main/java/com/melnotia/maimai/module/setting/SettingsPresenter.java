/*
 * Talks to the server for the settings screen and reports results back through SettingsView.
 * loadUserConfig pushes the server's match-push value to the view and saves the follow-join flag
 * locally. updateMatchPush sends a new value, and on reply sets the view to that value or back to
 * the previous one. Each subscription is passed to addDisposable.
 */
package com.melnotia.maimai.module.setting;

import android.content.Context;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppConstants;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.DisposableHolder;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.UserConfig;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.event.EventMessages;

public class SettingsPresenter extends DisposableHolder {
    private static final String TAG = "SettingsPresenter";
    private SettingsView view;
    private Context context;
    public SettingsPresenter(Context context, SettingsView pView) {
        super();
        view = pView;
        this.context = context;
    }

    /**
     * A failure is only logged, so the view keeps whatever it showed before.
     */
    public void loadUserConfig() {

        addDisposable(MaiMaiAgent.getUserConfig().subscribeWith(new HttpObserver<HttpResponse<UserConfig>>() {
            @Override
            protected void onFailure(BaseException e) {
                Logger.tag(TAG).d("getConfig error" + e.getMessage());
            }

            @Override
            protected void onSuccess(final HttpResponse<UserConfig> response) {
                int matchPush = response.data.getMatchPush();
                view.setMatchPush(matchPush);
                Logger.tag(TAG).d("getConfig success" + matchPush);
                // Stores true when followJoin is 0 and false for any other value.
                SpUtils.putBoolean(context,AppConstants.notifyOpenRoomKey(),response.data.getFollowJoin() == 0);
            }
        }));
    }

    public void updateMatchPush(final int matchPush) {
        addDisposable(MaiMaiAgent.updateMatchConfig(matchPush).subscribeWith(new HttpObserver<HttpResponse<String>>() {
            @Override
            protected void onFailure(BaseException e) {
                // Restores the value from before the request: a failed request for 1 sets the view
                // back to 0. The toast shows the server's error code.
                view.setMatchPush(matchPush == 1 ? 0 : 1);
                ToastUtils.showToast(ResourceUtils.getFormattedString(R.string.comm_error_code, new Object[]{e.getmErrCode()}));
                Logger.tag(TAG).d("updateConfig error" + e.getMessage());
            }

            @Override
            protected void onSuccess(final HttpResponse<String> response) {
                view.setMatchPush(matchPush);
                // Both values give the same success toast. Only a value of 1 also clears
                // AppState.matchPushOff and posts GuideNotifyEvent; 0 sets the flag instead.
                if (matchPush == 1) {
                    ToastUtils.showToast(R.string.succeed);
                    AppState.matchPushOff = false;
                    EventMessages.post(new ChatRoomEvents.GuideNotifyEvent());
                } else {
                    AppState.matchPushOff = true;
                    ToastUtils.showToast(R.string.succeed);
                }
                Logger.tag(TAG).d("updateConfig success" + matchPush);
            }
        }));
    }
}
