/*
 * Feeds a DanmuLayout from two sources: a list fetched through MaiMaiAgent every 20 seconds on a
 * HandlerThread, and single BroadcastNotify events delivered by the event bus on the main thread.
 * Fetched lists are reversed before being posted, and each notification is copied into a new
 * BroadcastItem. Polling starts only when resume is called and pause stops it from being
 * rescheduled. destroy unregisters, cancels the request, clears the layout and stops the thread.
 */
package com.melnotia.maimai.widget.danmu;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.jce.BroadcastNotify;
import com.melnotia.maimai.event.EventMessages;

import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DanmuManager {

    private static final String TAG = "DanmuManager";

    /**
     * Checked after each fetch to decide whether another is scheduled; true at start, but nothing
     * is fetched until resume.
     */
    private boolean running = true;

    private DanmuLayout layout;
    private FetchHandler handler;
    private HandlerThread thread;

    private static final int MSG_FETCH = 1;
    private Disposable disposable;

    /**
     * Registers for events at once and starts the worker thread whose looper backs FetchHandler.
     */
    public DanmuManager(Context context, DanmuLayout layout) {
        this.layout = layout;
        EventMessages.register(this);

        thread = new HandlerThread("DanmuManager");
        thread.start();

        handler = new FetchHandler(thread.getLooper());
    }

    /**
     * Disposing any request still in flight means at most one subscription is held; null or empty
     * results leave the layout untouched.
     */
    private void fetch() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = MaiMaiAgent.broadcastList(0l, 6).subscribeWith(new HttpObserver<HttpResponse<List<BroadcastItem>>>() {
            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
                Logger.tag(TAG).log("onError fetch broadcastView data ");
            }

            @Override
            protected void onSuccess(HttpResponse<List<BroadcastItem>> response) {
                Logger.tag(TAG).log("broadcastView data= %s", response);

                if (response.data != null && response.data.size() > 0) {
                    // Reversed in place, so the layout's queue receives the items in the opposite
                    // of response order.
                    Collections.reverse(response.data);
                    if (layout != null) {
                        layout.setNewData(response.data);
                    }
                }
            }
        });
    }

    /**
     * Every copied field comes straight from the notification, and setFirstData only posts a
     * message, so this stays short on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveBroadcast(BroadcastNotify notify) {
        if (notify == null) {
            return;
        }

        BroadcastItem item = new BroadcastItem();
        item.setBroadcastId(notify.broadcastId);
        item.setSystemBroadcastId(notify.systemBroadcastId);
        item.setBroadcastType(notify.broadcastType);
        item.setFontContent(notify.fontContent);
        item.setEndTime(notify.endTime);
        item.setHeadPortrait(notify.headPortrait);
        item.setJumpType(notify.jumpType);
        item.setJumpUid(notify.jumpUid);
        item.setJumpUrl(notify.jumpUrl);
        item.setContent(notify.content);
        item.setShowDuration(notify.showDuration);
        item.setRoomId(notify.roomId);
        item.setUserBroadcastType(notify.userBroadcastType);

        if (layout != null) {
            layout.setFirstData(item);
        }
    }

    /**
     * Events and the request are stopped first so no new data reaches the layout before it is
     * cleared and the thread quits.
     */
    public void destroy() {
        EventMessages.unregister(this);

        if (disposable != null) {
            disposable.dispose();
        }

        if (layout != null) {
            layout.clearAll();
        }

        if (thread != null) {

            // quitSafely, available from API 18, lets messages that are already due still run;
            // older versions fall back to quit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void pause() {
        running = false;
        if (handler != null) {
            handler.removeMessages(MSG_FETCH);
        }
    }

    /**
     * Removing first lets one immediate fetch replace any pending delayed one, so repeated resumes
     * do not start parallel polling chains.
     */
    public void resume() {
        running = true;
        if (handler != null) {
            handler.removeMessages(MSG_FETCH);
            handler.sendEmptyMessage(MSG_FETCH);
        }
    }

    private class FetchHandler extends Handler {
        public FetchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each fetch queues the next one 20 000 ms later while running, forming the polling
            // loop.
            if (msg.what == MSG_FETCH) {
                fetch();
                if (running) {
                    sendEmptyMessageDelayed(MSG_FETCH, 1000 * 20);
                }
            }
        }
    }
}
