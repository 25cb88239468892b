/*
 * Static entry points for PK actions: each call takes the service from the shared PKApiManager,
 * builds its request and composes RxSchedulers.applySchedulers onto the returned Observable.
 */
package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.GameInfoWrapper;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;

public class PKRequests {

    private static PKApi getApi() {
        return PKApiManager.getInstance().getApiService();
    }

    public static Observable<HttpResponse<GameInfoWrapper>> getPkList(int page, int size) {
        return getApi().fetchPkList(page, size).compose(RxSchedulers.<HttpResponse<GameInfoWrapper>>applySchedulers());
    }

    /**
     * The gift id is sent as a decimal string, and type is "2" when onlyRoom is true, else "1";
     * for example, giftId 15 with onlyRoom false gives {giftId:"15", type:"1"}.
     */
    public static Observable<HttpResponse<GameInfo>> startPkWithGift(final long giftId, final boolean onlyRoom) {
        return getApi().startPk(new HashMap<String, String>() {{
            put("giftId", "" + giftId);
            put("type", onlyRoom ? "2" : "1");
        }}).compose(RxSchedulers.<HttpResponse<GameInfo>>applySchedulers());
    }

    /**
     * The game id is sent as its decimal string in the body map.
     */
    public static Observable<HttpResponse<GameInfo>> acceptPk(final long gameId) {
        return getApi().acceptPk(new HashMap<String, String>() {{
            put("gameId", "" + gameId);
        }}).compose(RxSchedulers.<HttpResponse<GameInfo>>applySchedulers());
    }
}
