/*
 * Shows how much of a user broadcast's deletion interval has passed, and hides itself for every
 * other case. The bar recomputes in dismiss() on attach, whenever setBroadcastItem() is called,
 * and on each BroadcastUpdateEvent that the event bus delivers on the main thread while attached.
 * Every recompute also reports the new visibility to the optional listener, so a container can
 * follow the bar.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.content.Context;
import android.util.AttributeSet;

import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.ui.widget.BGAProgressBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BroadMsgProgressBar extends BGAProgressBar {

    private BroadcastItem broadcastItem;

    /**
     * Set true before the first dismiss() in onAttachedToWindow; while false, dismiss() always
     * hides the bar.
     */
    private boolean attached = false;

    /**
     * Progress is the elapsed seconds as a share of delInterval, e.g. 30 s passed of 120 →
     * (30/120)*100 = 25. Once the elapsed time passes delInterval, or the item is not a user
     * broadcast, the bar goes GONE.
     */
    private void dismiss(){
        if(!attached || broadcastItem == null){
            setVisibility(GONE);
            if(visibilityListener != null)
                visibilityListener.onVisibilityChanged(GONE);
            return;
        }
        int passed = BroadcastHelper.getElapsedSeconds(broadcastItem);
        //如果是用户发的消息，需要显示进度，其它广播不行
        if(BroadcastHelper.isUserBroadcast(broadcastItem) && passed <= broadcastItem.getDelInterval()) {
            setVisibility(VISIBLE);
            int p = (int) ((1.0f * passed/(float)broadcastItem.getDelInterval()) * 100);
            setProgress(p);
            if(visibilityListener != null)
                visibilityListener.onVisibilityChanged(VISIBLE);
        }else{
            setVisibility(GONE);
            if(visibilityListener != null)
                visibilityListener.onVisibilityChanged(GONE);
        }
    }

    public BroadMsgProgressBar(Context context) {
        super(context);
    }

    public BroadMsgProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BroadMsgProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Must come before dismiss(), otherwise this first recompute would hide the bar regardless
        // of the item.
        attached = true;
        dismiss();
        // Registration ends in onDetachedFromWindow, so update events reach the bar only while it
        // is on screen.
        EventMessages.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        EventMessages.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(BroadcastUpdateEvent event){
        dismiss();
    }

    /**
     * Carries no data; receiving it only triggers a recompute from the current item and clock.
     */
    public static class BroadcastUpdateEvent{

    }

    public void setBroadcastItem(BroadcastItem broadcastItem) {
        this.broadcastItem = broadcastItem;
        dismiss();
    }

    public interface OnVisibilityChangeListener{
        void onVisibilityChanged(int visibility);
    }

    private OnVisibilityChangeListener visibilityListener;

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener){
        this.visibilityListener = listener;
    }
}
