/*
 * Asks the owner, in a dialog that cannot be cancelled, whether to create a tarot game, then sends
 * the create request for the current user and room. The listener then gets one of three answers:
 * null on Cancel, null after a failed request, or the response's data after a successful one.
 */
package com.melnotia.maimai.tarot.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.api.TarotRequests;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.tarot.bean.TarotInfo;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

/**
 * Lets the room owner open a new tarot game of the given type. The listener gets the new game, or
 * null when the owner declines or the game could not be opened.
 */
public class TarotInfoSelector {

    public interface TarotInfoSelectListener {
        void onSelected(TarotInfo info);
    }

    private TarotInfoSelector() {
    }

    public static void select(FragmentActivity activity, final int type, final TarotInfoSelectListener listener) {
        // A null or finishing activity shows nothing, and the listener is never called, so callers
        // must not wait on it in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable, so back presses and outside touches do not dismiss the dialog, and the
        // answer comes from one of the two buttons.
        DialogBuilder.create(activity)
                .setCancelable(false)
                .setMessage(ResourceUtils.getString(R.string.tarot_create_game))
                .setNegativeButton(ResourceUtils.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelected(null);
                    }
                })
                .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        create(type, listener);
                    }
                })
                .show();
    }

    private static void create(int type, final TarotInfoSelectListener listener) {
        TarotRequests.createGame(UserInfoHelper.getUid2(), RoomManagerUtils.getRoomId(), type)
                .subscribeWith(new HttpObserver<HttpResponse<TarotInfo>>() {
                    @Override
                    protected void onSuccess(HttpResponse<TarotInfo> response) {
                        // response.data is passed on as it arrives, so a success without data also
                        // reaches the listener as null.
                        listener.onSelected(response.data);
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        ToastUtils.showToast(e.getMessage());
                        listener.onSelected(null);
                    }
                });
    }
}
