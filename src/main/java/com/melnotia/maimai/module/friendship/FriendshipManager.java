package com.melnotia.maimai.module.friendship;

import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.utils.RequestCallback;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The current user's relation lists (/user/relation), page by page. Types: 1 blocked, 2 friends,
 * 3 following, 4 fans.
 */
public class FriendshipManager {

    /**
     * The relation list carries no data version; callers get this one.
     */
    private static final int NO_VERSION = 0;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Loads len entries of the list of the type from offset pos. An empty data field arrives as a
     * page without entries.
     */
    public void getRelationList(int type, int pos, int len, final RequestCallback<GetRelaListRsp> callback) {
        disposables.add(MaiMaiAgent.userRelation(UserInfoHelper.getUid2(), type, pos, len)
                .subscribeWith(new HttpObserver<HttpResponse<GetRelaListRsp>>() {
                    @Override
                    protected void onSuccess(HttpResponse<GetRelaListRsp> response) {
                        GetRelaListRsp model = response.data != null ? response.data : new GetRelaListRsp();
                        callback.onSuccess(NO_VERSION, model);
                    }

                    @Override
                    protected void onFailure(BaseException exception) {
                        callback.onError(exception);
                    }
                }));
    }

    /**
     * Drops the requests still running; their callbacks are not called.
     */
    public void release() {
        disposables.clear();
    }
}
