package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.GameInfoWrapper;

import io.reactivex.w;

import java.util.Map;

import retrofit2.q.a_2;
import retrofit2.q.f_2;
import retrofit2.q.k;
import retrofit2.q.o;
import retrofit2.q.t;

/**
 * All paths sit under "/room/game/pk" and every method carries the same Accept value, so copy it
 * when adding an endpoint.
 */
public interface PKApi {
    @k({"Accept:application/json;charset=UTF-8"})
    @f_2("/room/game/pk/list/v2")
    w<HttpResponse<GameInfoWrapper>> fetchPkList(@t("page") int page, @t("size") int size);

    @k({"Accept:application/json;charset=UTF-8"})
    @o("/room/game/pk/start")
    w<HttpResponse<GameInfo>> startPk(@a_2 Map<String, String> params);

    @k({"Accept:application/json;charset=UTF-8"})
    @o("/room/game/pk/accept")
    w<HttpResponse<GameInfo>> acceptPk(@a_2 Map<String, String> params);
}
