package com.melnotia.maimai.roulette.helper;

import android.support.v4.app.FragmentActivity;

import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.api.RouletteApi;
import com.melnotia.maimai.roulette.api.RouletteCallback;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

/**
 * Gives the room owner a game to show when the room has none running: it opens a new roulette
 * game in the current room. The callback gets the new game, or null when none could be opened.
 */
public class RouletteLoader {

    public interface Callback {
        void onLoaded(RouletteInfo data);
    }

    private RouletteLoader() {
    }

    public static void load(FragmentActivity activity, final Callback callback) {
        RouletteApi.createGame(UserInfoHelper.getUid2(), RoomManagerUtils.getRoomId())
                .subscribeWith(new RouletteCallback<HttpResponse<RouletteInfo>>() {
                    @Override
                    protected void onSuccess(HttpResponse<RouletteInfo> response) {
                        callback.onLoaded(response.code == HttpResponse.CODE_OK ? response.data : null);
                    }

                    @Override
                    protected void onFailure(BaseException exception) {
                        ToastUtils.showToast(exception.getMessage());
                        callback.onLoaded(null);
                    }
                });
    }
}
