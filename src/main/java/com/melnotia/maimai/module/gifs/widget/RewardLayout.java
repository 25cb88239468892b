package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.gifs.pojo.GiftInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift banners of a room: up to MAX_SHOWN banners one above the other. A new entry that is the
 * same item as a banner on screen is merged into it (the adapter adds up the count) and keeps it
 * on screen longer; otherwise it gets a free banner, or waits until one is free. Each banner
 * leaves GIFT_STAY ms after its last refresh with the adapter's out animation. The adapter binds
 * the views.
 */
public class RewardLayout extends LinearLayout {

    private static final int MAX_SHOWN = 2;
    private static final long GIFT_STAY = 3000;

    private GiftAdapter adapter;
    private final List<Banner> banners = new ArrayList<>();
    private final List<GiftInfo2> pending = new ArrayList<>();
    private boolean paused = false;
    private boolean released = false;

    public RewardLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public RewardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setGiftAdapter(GiftAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Merges the entry into the banner of the same item, or shows it in a free banner, or keeps a
     * copy of it until a banner is free. Does nothing without an adapter or after release().
     */
    @SuppressWarnings("unchecked")
    public void addEntry(GiftInfo2 entry) {
        if (entry == null || adapter == null || released) {
            return;
        }
        if (mergeIntoShown(entry)) {
            return;
        }
        if (banners.size() < MAX_SHOWN) {
            showBanner(entry);
        } else {
            GiftInfo2 copy = (GiftInfo2) adapter.copyItem(entry);
            pending.add(copy != null ? copy : entry);
        }
    }

    /**
     * Banners stop leaving while paused; new entries still show or wait.
     */
    public void pause() {
        paused = true;
        for (Banner banner : banners) {
            removeCallbacks(banner.dismissTask);
        }
    }

    /**
     * Banners that outstayed their time while paused leave now, the others when their time is up.
     */
    public void resume() {
        paused = false;
        if (released) {
            return;
        }
        for (Banner banner : new ArrayList<>(banners)) {
            scheduleDismiss(banner);
        }
        showPending();
    }

    /**
     * Drops every banner and waiting entry; nothing is shown afterwards.
     */
    public void release() {
        released = true;
        for (Banner banner : banners) {
            removeCallbacks(banner.dismissTask);
            banner.view.clearAnimation();
        }
        banners.clear();
        pending.clear();
        removeAllViews();
    }

    @SuppressWarnings("unchecked")
    private boolean mergeIntoShown(GiftInfo2 entry) {
        for (Banner banner : banners) {
            if (!banner.leaving && adapter.isSameItem(entry, banner.entry)) {
                // The new entry carries the running total on, then the adapter adds its send size.
                entry.setTheGiftCount(banner.entry.getTheGiftCount());
                entry.setTheCurrentIndex(banner.entry.getTheCurrentIndex());
                adapter.mergeView(banner.view, entry, banner.entry);
                refresh(banner, entry);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void showBanner(GiftInfo2 entry) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_reward_gift, this, false);
        view = adapter.bindView(view, entry);
        Banner banner = new Banner(view);
        entry.setTheCurrentIndex(banners.size());
        banners.add(banner);
        addView(view);
        adapter.playInAnimation(view);
        refresh(banner, entry);
        adapter.onItemShown(entry);
    }

    private void refresh(Banner banner, GiftInfo2 entry) {
        banner.entry = entry;
        entry.setTheGiftStay(GIFT_STAY);
        entry.setTheLatestRefreshTime(SystemClock.uptimeMillis());
        removeCallbacks(banner.dismissTask);
        scheduleDismiss(banner);
    }

    private void scheduleDismiss(Banner banner) {
        if (paused || banner.leaving) {
            return;
        }
        long left = banner.entry.getTheLatestRefreshTime() + banner.entry.getTheGiftStay() - SystemClock.uptimeMillis();
        postDelayed(banner.dismissTask, Math.max(0, left));
    }

    /**
     * Plays the out animation, then takes the banner away and lets a waiting entry in.
     */
    private void dismissBanner(final Banner banner) {
        if (released || banner.leaving) {
            return;
        }
        banner.leaving = true;
        AnimationSet out = adapter.getOutAnimation();
        long duration = 0;
        if (out != null) {
            banner.view.startAnimation(out);
            duration = Math.max(out.getDuration(), out.computeDurationHint());
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeBanner(banner);
            }
        }, duration);
    }

    @SuppressWarnings("unchecked")
    private void removeBanner(Banner banner) {
        if (released || !banners.remove(banner)) {
            return;
        }
        banner.view.clearAnimation();
        removeView(banner.view);
        for (int i = 0; i < banners.size(); i++) {
            banners.get(i).entry.setTheCurrentIndex(i);
        }
        adapter.onItemDismissed(banner.entry);
        showPending();
    }

    private void showPending() {
        while (!released && !pending.isEmpty()) {
            GiftInfo2 next = pending.get(0);
            if (mergeIntoShown(next)) {
                pending.remove(0);
            } else if (banners.size() < MAX_SHOWN) {
                pending.remove(0);
                showBanner(next);
            } else {
                break;
            }
        }
    }

    private class Banner {
        final View view;
        GiftInfo2 entry;
        boolean leaving;
        final Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                dismissBanner(Banner.this);
            }
        };

        Banner(View view) {
            this.view = view;
        }
    }

    /**
     * Binds the banners of one entry type.
     */
    public interface GiftAdapter<T extends GiftInfo2> {

        /**
         * Fills the banner view for a new entry and returns the view to show.
         */
        View bindView(View view, T entity);

        /**
         * Updates a shown banner with an entry of the same item; newEntity carries the running
         * total of oldEntity.
         */
        View mergeView(View view, T newEntity, T oldEntity);

        void playInAnimation(View currentView);

        AnimationSet getOutAnimation();

        boolean isSameItem(T newItem, T oldItem);

        /**
         * A copy kept while the entry waits for a banner; null keeps the entry itself.
         */
        T copyItem(T newItem);

        void onItemShown(T entity);

        void onItemDismissed(T entity);
    }
}
