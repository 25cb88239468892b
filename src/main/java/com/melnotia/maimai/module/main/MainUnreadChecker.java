package com.melnotia.maimai.module.main;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.UnreadUpdateSignal;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;

/**
 * Fetches what the bottom bar marks as unread and tells the bar through UnreadUpdateSignal.
 */
public class MainUnreadChecker {

    /**
     * The me tab counts new fans: the relation counts are fetched, kept in AppState.friendInfo and
     * the bar is told. A failure leaves the badge as it is.
     */
    public void fetchMeTabUnread() {
        if (!UserInfoHelper.isLoggedIn()) {
            return;
        }
        MaiMaiAgent.userRelationStatistic(UserInfoHelper.getUid2())
                .subscribe(new HttpObserver<HttpResponse<GetRelaInfoRsp>>() {
                    @Override
                    protected void onSuccess(HttpResponse<GetRelaInfoRsp> response) {
                        if (response != null && response.data != null) {
                            AppState.friendInfo.set(response.data);
                            EventMessages.post(new UnreadUpdateSignal());
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                    }
                });
    }
}
