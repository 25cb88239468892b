/*
 * Decides which BroadcastItem the BroadcastView shows, using a Handler on the main looper as its
 * scheduler. start() posts an immediate fetch message; each fetch requests the broadcast list and
 * reposts itself 20 s later. Fetched items and pushed BroadcastNotify events both go through
 * showItem, which passes an item to the view only if it differs from currentItem and has a
 * positive show duration. Showing an item removes the pending fetch and schedules a welcome
 * message after the item's show duration; the welcome puts a fixed welcome item in the view and
 * hides it. Fetching resumes only after start() is called again.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.net.model.jce.BroadcastNotify;

import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BroadcastHelper implements Handler.Callback {
    static String TAG = "BroadcastHelper";
    static final int MSG_FETCH = 1;
    static final int MSG_WELCOME = 2;

    Disposable disposable;

    /**
     * Bound to the main looper with this class as its callback, so both message kinds run in
     * handleMessage on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);

    /**
     * Disposes the previous request first, so only the latest response can reach showItem.
     */
    private void fetchBroadcasts() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = MaiMaiAgent.broadcastList(0, 1)
                .subscribeWith(new HttpObserver<HttpResponse<List<BroadcastItem>>>() {

                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag(TAG).info("onError fetch broadcastView data ");
                    }


                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Logger.tag(TAG).info("onComplete fetch broadcastView data ");
                    }

                    @Override
                    protected void onSuccess(HttpResponse<List<BroadcastItem>> listHttpResponse) {
                        Logger.tag(TAG).info("broadcastView data= %s", listHttpResponse);
                        // A failed, null or empty response changes nothing; only the first element
                        // of the list is used.
                        if (listHttpResponse.isOk() && listHttpResponse.data != null && listHttpResponse.data.size() > 0) {
                            BroadcastItem broadcastItem = listHttpResponse.data.get(0);
                            showItem(broadcastItem);
                            Logger.tag(TAG).info("setBroadcastItem");
                        }
                    }
                });
    }


    /**
     * Uses fixed negative ids and the welcome string. The equals check against currentItem skips a
     * repeat when BroadcastItem.equals treats them as the same. The view gets the item and is then
     * hidden at once, and no further message is scheduled here.
     */
    private void showWelcome() {
        BroadcastItem broadcastItem = new BroadcastItem();
        broadcastItem.setBroadcastId(-1000);
        broadcastItem.setSystemBroadcastId(-2000);
        broadcastItem.setBroadcastType(BroadcastView.BROADCAST_TYPE_1);
        broadcastItem.setContent(AppContext.get().getString(R.string.welcome_to_kito));
        broadcastItem.setFontContent(AppContext.get().getString(R.string.welcome_to_kito));
        if (listener != null && !broadcastItem.equals(currentItem)) {
            listener.setBroadcastItem(broadcastItem);
            listener.hide();
            currentItem = broadcastItem;
        }
    }

    /**
     * The fetch runs on the next loop turn rather than inside start(); registering subscribes
     * onReceiveBroadcast.
     */
    public void start() {
        Message message = Message.obtain();
        message.what = MSG_FETCH;
        handler.sendMessage(message);

        EventMessages.register(this);
    }

    public void stop() {
        // Removes any pending fetch and posts an immediate welcome; clearing currentItem first
        // lets that welcome pass its equals check.
        scheduleWelcome(0);
        currentItem = null;
        EventMessages.unregister(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_FETCH) {
            fetchBroadcasts();
            Message message = Message.obtain();
            message.what = MSG_FETCH;
            // Reposts every 20000 ms; scheduleWelcome removes this message, which stops the
            // polling.
            handler.sendMessageDelayed(message, 20000);
        } else if(msg.what == MSG_WELCOME){
            showWelcome();
        }
        // Returning false also lets the Handler's own handleMessage run; this plain Handler does
        // nothing there.
        return false;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveBroadcast(BroadcastNotify broadcastNotify) {
        // A null notify still produces an empty item, which then faces the same checks in
        // showItem.
        BroadcastItem broadcastItem = new BroadcastItem();
        if (broadcastNotify != null) {
            broadcastItem.setBroadcastId(broadcastNotify.broadcastId);
            broadcastItem.setSystemBroadcastId(broadcastNotify.systemBroadcastId);
            broadcastItem.setBroadcastType(broadcastNotify.broadcastType);
            broadcastItem.setFontContent(broadcastNotify.fontContent);
            broadcastItem.setEndTime(broadcastNotify.endTime);
            broadcastItem.setHeadPortrait(broadcastNotify.headPortrait);
            broadcastItem.setJumpType(broadcastNotify.jumpType);
            broadcastItem.setJumpUid(broadcastNotify.jumpUid);
            broadcastItem.setJumpUrl(broadcastNotify.jumpUrl);
            broadcastItem.setContent(broadcastNotify.content);
            broadcastItem.setShowDuration(broadcastNotify.showDuration);
            broadcastItem.setRoomId(broadcastNotify.roomId);
            broadcastItem.setUserBroadcastType(broadcastNotify.userBroadcastType);
        }
        showItem(broadcastItem);
        // Logs currentItem, which is the new item only if showItem accepted it.
        Logger.tag(TAG).info("onReceiveBroadcast broadcastNotify broadcastItem=%s", currentItem);
    }

    public void setListener(BroadcastView listener) {
        this.listener = listener;
    }

    BroadcastView listener;

    BroadcastItem currentItem;

    /**
     * Clears currentItem so an item equal to the last one is shown again; pending handler messages
     * are left in place.
     */
    public void reset() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        currentItem = null;
    }

    /**
     * Example: showDuration 8 → the item is shown and a welcome is due in 8000 ms. Earlier welcome
     * messages are not removed, so one scheduled for a previous item still fires at its own time.
     */
    private void showItem(BroadcastItem broadcastItem){
        if (listener != null && !broadcastItem.equals(currentItem) && broadcastItem.getShowDuration() > 0) {
            listener.setBroadcastItem(broadcastItem);
            currentItem = broadcastItem;
            scheduleWelcome(broadcastItem.getShowDuration() * 1000);
        }
    }

    /**
     * The same type-2/user-type-2 test makes RoomBroadcastView ignore an item, while
     * BroadMsgProgressBar shows progress only for such items.
     */
    public static boolean isUserBroadcast(BroadcastItem broadcastItem){
        if(broadcastItem == null){
            return false;
        }
        return broadcastItem.getBroadcastType() == BroadcastView.BROADCAST_TYPE_2 && broadcastItem.getUserBroadcastType() == BroadcastView.USER_BROADCAST_TYPE_2;
    }

    private void scheduleWelcome(long delay){
        handler.removeMessages(MSG_FETCH);
        Message message = Message.obtain();
        message.what = MSG_WELCOME;
        handler.sendMessageDelayed(message,delay);
    }

    /**
     * startTime is compared with the clock in seconds, e.g. start 1000 and now 1030 → 30. A start
     * in the future gives a negative result.
     */
    public static int getElapsedSeconds(BroadcastItem broadcastItem) {
        if(broadcastItem == null){
            return 0;
        }
        int startTime = broadcastItem.getStartTime();
        long now = System.currentTimeMillis() / 1000;
        return (int) (now - startTime);
    }
}
