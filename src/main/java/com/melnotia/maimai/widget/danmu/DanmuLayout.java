/*
 * Scrolls broadcast items across two fixed rows as danmu views. Items arrive as MSG_SET_DATA
 * messages and wait in a bounded queue. A handler loop on the thread that built the layout calls
 * advanceFrame, which moves each active view, recycles views that have left the screen, and sends
 * MSG_ADD_NEXT for each row whose newest view has moved clear of the entry edge. addNextDanmu then
 * pairs the next item with a free channel and a pooled or new view, and placeView puts that view
 * just off the entry edge. The loop starts only after the first layout with nonzero height has
 * created the channels.
 */
package com.melnotia.maimai.widget.danmu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.utils.BoundedItemQueue;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.ItemQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmuLayout extends FrameLayout {

    private static final String TAG = "DanmuLayout";

    /**
     * Used both as the pool size and as the child count above which addNextDanmu stops creating
     * new views.
     */
    private static final int MAX_DANMU_VIEWS = 10;

    private DanmuViewPool viewPool;
    private List<DanmuView> activeViews;
    private ItemQueue<BroadcastItem> itemQueue;
    private Channel[] channels;
    private MessageHandler handler;

    /**
     * A view must travel this many pixels past the entry edge before its channel takes the next
     * item; init sets it to 20dp.
     */
    private float minGap;
    /**
     * Pixels moved per frame; init replaces the default with max(1dp - 1, 1), giving 2px at
     * density 3 and 1px at density 1.
     */
    private float speed = 5;


    private boolean running = false;

    private static final int MSG_UPDATE = 1;
    private static final int MSG_SET_DATA = 2;
    private static final int MSG_ADD_NEXT = 3;

    private static final int ARG_LIST = 1;
    private static final int ARG_ITEM = 2;

    /**
     * At 0 the next frame is queued with no delay while any view moves; when nothing moves the
     * loop polls every 200 ms instead.
     */
    private int frameDelay = 0;
    private boolean leftToRight = true; // when true the danmu moves rightwards
    /**
     * Scratch map from channel index to whether that row can take a new view, rebuilt at the start
     * of every frame.
     */
    private SparseBooleanArray channelFree;

    /**
     * Runs one tick: every channel starts as free, and each active view is moved, recycled once
     * fully past the exit edge, and marks its row busy while still within minGap of the entry
     * edge. Each row left free sends an MSG_ADD_NEXT, and the next tick is queued only while
     * running.
     */
    private void advanceFrame() {
        boolean animating = false;

        if (channelFree == null) {
            channelFree = new SparseBooleanArray(channels.length);
        }

        for (int i = 0, length = channels.length; i < length; i++) {
            channelFree.append(i, true);
        }

        for (Iterator<DanmuView> iterator = activeViews.iterator(); iterator.hasNext(); ) {
            final DanmuView view = iterator.next();

            if (view.getDanmuChannel() == null) {
                continue;
            }

            if (!view.active) {
                continue;
            }

            animating = true;

            view.setVisibility(View.VISIBLE);

            // Y is set again on every frame from the channel, so a view reused from the pool
            // always sits on its current row.
            view.setY(view.getDanmuChannel().yPosition);


            if (leftToRight) {
                view.setX(view.getX() + speed);
            } else {
                view.setX(view.getX() - speed);
            }

            // The index is read before a possible recycle, because recycling clears the view's
            // channel.
            int index = view.channel.index;

            if (leftToRight) {
                if (view.getX() >= getWidth()) {
                    iterator.remove();
                    recycleView(view);
                }
            } else {
                // Moving left, the view leaves once its right edge, x + width, reaches 0.
                if (view.getX() <= -view.getDanmuWidth()) {
                    iterator.remove();
                    recycleView(view);
                }
            }

            if (leftToRight) {
                // Example with minGap 40px: a view starting at x = -300 keeps its row busy until x
                // passes 40, so the next item enters at least that far behind it.
                if (view.getX() <= minGap) {
                    channelFree.append(index, false);
                }
            } else {
                if (view.getX() + view.getDanmuWidth() + minGap >= getWidth()) {
                    channelFree.append(index, false);
                }
            }
        }

        for (int i = 0, length = channels.length; i < length; i++) {
            Channel channel = channels[i];
            if (channel == null) {
                continue;
            }

            channel.free = channelFree.get(i);

            // One MSG_ADD_NEXT per free row, so two free rows can pull two items in the same tick.
            if (channel.free) {
                handler.sendEmptyMessage(MSG_ADD_NEXT);
            }
        }

        if (running) {
            // Removing any pending update first keeps a single frame loop when resume has also
            // queued one.
            handler.removeMessages(MSG_UPDATE);
            handler.sendEmptyMessageDelayed(MSG_UPDATE, animating ? frameDelay : 200);
        }
    }

    /**
     * One horizontal row: its slot in channels, its y offset in pixels, and whether it may take a
     * new view; placeView clears free and advanceFrame sets it again each frame.
     */
    public static class Channel {
        public int index = -1;
        public float yPosition;
        public boolean free = true;
    }

    private class DanmuViewPool extends Pools.SimplePool<DanmuView> {
        public DanmuViewPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        /**
         * Exceptions from the base release, such as releasing an instance already in the pool, are
         * printed or dropped, and false is returned in every case.
         */
        @Override
        public boolean release(@NonNull DanmuView instance) {
            try {
                super.release(instance);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
            }
            return false;
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the layout, and all queue and view changes happen there.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_UPDATE:
                    advanceFrame();
                    break;
                case MSG_ADD_NEXT:
                    addNextDanmu();
                    break;
                case MSG_SET_DATA:
                    if (msg.arg1 == ARG_LIST && msg.obj instanceof List) {
                        List<BroadcastItem> data = (List<BroadcastItem>) msg.obj;
                        itemQueue.addAll(data);
                        return;
                    }

                    if (msg.arg1 == ARG_ITEM && msg.obj instanceof BroadcastItem) {
                        BroadcastItem data = (BroadcastItem) msg.obj;
                        itemQueue.add(data);
                    }

                    break;

            }
        }
    }

    /**
     * Returns the first free channel, lowest index first, or null when both rows are busy.
     */
    private Channel getEmptyChannel() {
        for (int i = 0, length = channels.length; i < length; i++) {
            Channel channel = channels[i];
            if (channel.free) {
                return channel;
            }
        }

        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAll();
    }

    /**
     * Both setters only post a message, so callers on any thread hand the data to the handler's
     * thread, where the queue is changed.
     */
    public void setFirstData(BroadcastItem data) {
        postMessage(MSG_SET_DATA, ARG_ITEM, data);
    }

    public void setNewData(List<BroadcastItem> data) {
        postMessage(MSG_SET_DATA, ARG_LIST, data);
    }

    /**
     * If there is no free channel or no view can be made, this returns without placing the item it
     * took from next().
     */
    private void addNextDanmu() {
        final BroadcastItem item = itemQueue.next();

        if (item == null) {
            return;
        }

        final Channel channel = getEmptyChannel();

        if (channel == null) {
            return;
        }

        DanmuView view = viewPool.acquire();

        if (view == null) {
            if (getChildCount() > MAX_DANMU_VIEWS) {
                return;
            }
            view = new DanmuView(getContext());
        }

        // Only a new view has no parent; a pooled view is still a child with a known width and is
        // placed at once.
        if (view.getParent() == null) {
            addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Hidden until advanceFrame shows it, so it is not drawn before it has been placed.
            view.setVisibility(View.INVISIBLE);

            final DanmuView attached = view;

            // place the new view once it has been laid out and its width is known
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    attached.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The channel is looked up again at layout time; if none is free, placeView
                    // sends the view back to the pool.
                    Channel channel = getEmptyChannel();
                    placeView(attached, channel, item);
                }
            });
        } else {
            placeView(view, channel, item);
        }
    }

    private void createChannels() {
        float danmuHeight = dpToPx(18);
        float spaceHeight = dpToPx(27);

        for (int i = 0; i < 2; i++) {
            Channel channel = new Channel();
            channel.index = i;
            channel.free = true;
            // With 18dp rows and 27dp gaps, row 0 sits at y = 18dp and row 1 at 18 + 18 + 27 =
            // 63dp, which is 36px and 126px at density 2.
            channel.yPosition = danmuHeight * (i + 1) + spaceHeight * i;
            channels[i] = channel;
        }
    }

    public void startWhenLaidOut() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes with zero height keep the listener attached, so channels exist
                // before the first frame runs.
                if (getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    createChannels();
                    running = true;
                    handler.sendEmptyMessage(MSG_UPDATE);

                }
            }
        });
    }


    /**
     * Drops every pending message, including the next frame, empties the queue and recycles active
     * views, which stay children; running is unchanged, so frames restart with resume.
     */
    public void clearAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (itemQueue != null) {
            itemQueue.clear();
        }

        if (activeViews != null) {
            for (DanmuView view : activeViews) {
                view.setVisibility(View.INVISIBLE);
                recycleView(view);
            }
            activeViews.clear();
        }

    }

    /**
     * A second pending update is removed by the next advanceFrame, so calling this while running
     * does not double the frame rate.
     */
    public void resume() {
        running = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_UPDATE);
        }
    }

    private void init(Context context) {
        viewPool = new DanmuViewPool(MAX_DANMU_VIEWS);
        activeViews = new ArrayList<>();
        itemQueue = new BoundedItemQueue<>(6);
        handler = new MessageHandler();

        channels = new Channel[2];

        minGap = dpToPx(20);
        speed = Math.max(dpToPx(1) - 1, 1f);
        // The direction is fixed at construction from RtlUtils.isRtl().
        leftToRight = RtlUtils.isRtl();

        setClipChildren(false);
        setClipToPadding(false);

        startWhenLaidOut();
    }

    public DanmuLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DanmuLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DanmuLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only frame messages are removed; queued items and pending MSG_ADD_NEXT messages stay.
     */
    public void pause() {
        running = false;
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE);
        }
    }

    private void postMessage(int what, int arg, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg;
        message.obj = obj;

        if (handler != null) {

            handler.sendMessage(message);
        }
    }

    /**
     * Marks the channel busy at once, so getEmptyChannel skips it before the next frame; a missing
     * channel or item sends the view back to the pool.
     */
    private void placeView(DanmuView view, Channel channel, BroadcastItem item) {
        if (view == null) {
            return;
        }

        if (channel == null || item == null) {
            recycleView(view);
            return;
        }

        channel.free = false;
        view.setDanmuChannel(channel);

        view.setData(item);

        view.active = true;

        // Example at width 1080 with a 300px view: x = -300 when moving right, x = 1080 when
        // moving left.
        view.setX(leftToRight ? -view.getDanmuWidth() : getWidth());

        activeViews.add(view);
    }

    /**
     * Clearing the channel and active makes advanceFrame skip the view; it stays a child of the
     * layout.
     */
    private void recycleView(DanmuView view) {
        if (view == null) {
            return;
        }
        view.setDanmuChannel(null);
        view.setData(null);
        view.active = false;

        if (viewPool != null) {
            viewPool.release(view);
        }

    }

    private float dpToPx(float dp) {
        Resources res = getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
