/*
 * Extends PagerSnapHelper to report every computed snap target to an optional listener.
 * attachToRecyclerView keeps the RecyclerView and adds a scroll listener that only logs state
 * changes and scroll deltas. findTargetSnapPosition delegates to PagerSnapHelper, forwards the
 * result to the listener, and returns it unchanged.
 */
package com.melnotia.maimai.module.main.home2.voice.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.melnotia.log.Logger;

/**
 * 语音界面回弹帮助类
 */
public class VoiceTabSnapHelper extends PagerSnapHelper {
    private static final String TAG = "TabVoiceSnapHelper";
    private RecyclerView recyclerView;
    /**
     * May be null; it is checked before each notification.
     */
    public SnapPositionListener listener;

    public interface SnapPositionListener {
        /**
         * Receives the position exactly as PagerSnapHelper computed it, which can be
         * RecyclerView.NO_POSITION.
         */
        void onPositionSnapped(int targetSnapPosition);
    }

    public void setListener(SnapPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // A null RecyclerView detaches the helper, so no scroll listener is added. Each non-null
        // attach adds another listener.
        if (this.recyclerView == null) {
            return;
        }
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.tag(TAG).d("onScrollStateChanged: newState:" + newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.tag(TAG).d("onScrolled: dx:" + dx + " , dy:" + dy);
            }
        });
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // SnapHelper calls this when a fling starts, so the listener hears the target before
        // scrolling settles.
        int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        Logger.tag(TAG).d("findTargetSnapPosition:" + targetSnapPosition);
        if (listener != null) {
            listener.onPositionSnapped(targetSnapPosition);
        }
        return targetSnapPosition;
    }

}
