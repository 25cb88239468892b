/*
 * Hosts the room's gift banners and a queue of full-screen animations for big gifts and user
 * entrances, plus a lucky-bag animation that runs outside that queue. Ordinary gifts go to the
 * banner RewardLayout, and those with a TUrl are also queued along with entering users.
 * showNextGift pushes the head of the queue through a PublishSubject whose subscriber hands it to
 * a widget. Each widget's onStop calls showNextGift, so animations play one at a time and
 * currentEntry stays non-null until the queue drains. onFinishInflate must run to find the layers
 * and banners, and release stops the queue and all playback.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.module.gifs.pojo.GiftInfoEntry;
import com.melnotia.maimai.module.gifs.widget.luckybag.LuckyBagGiftView;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayDeque;

/**
 * Shows the gift banners and plays big gift, lucky bag and user enter animations.
 * Big animations are queued and played one after another.
 */
public class GiftViewLayout extends FrameLayout {

    /**
     * Once true, no new animation starts and finished ones no longer advance the queue; only
     * setupSubscription, called from the constructors, sets it back to false.
     */
    private boolean released = false;
    private RewardLayout rewardLayout;
    /**
     * A PublishSubject delivers on the thread that calls onNext, so dispatchEntry runs
     * synchronously inside showNextGift.
     */
    private PublishSubject<GiftInfoEntry> giftSubject = PublishSubject.create();
    private Disposable disposable;
    private ViewGroup bigAnimLayer;
    private ViewGroup luckyBagLayer;

    /**
     * The running lucky-bag view; its stop listener clears it so the next lucky gift builds a
     * fresh one.
     */
    private LuckyBagGiftView currentAnimation;

    /**
     * Non-null while a queued entry is playing; enqueue starts playback only when this is null.
     */
    private volatile GiftInfoEntry currentEntry = null;
    private final ArrayDeque<GiftInfoEntry> entryQueue = new ArrayDeque<>();

    public GiftViewLayout(Context context) {
        super(context);
        setupSubscription();
    }

    public GiftViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSubscription();
    }

    public GiftViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSubscription();
    }

    /**
     * Each constructor subscribes once, and release() disposes that subscription.
     */
    private void setupSubscription() {
        released = false;
        disposable = giftSubject.subscribe(new Consumer<GiftInfoEntry>() {
            @Override
            public void accept(GiftInfoEntry giftInfoEntry) throws Exception {
                dispatchEntry(giftInfoEntry);
            }
        });
    }

    private void setupRewardAdapter() {
        rewardLayout = findViewById(R.id.room_gift_rewardlayout);
        if (null == rewardLayout) {
            return;
        }
        rewardLayout.setGiftAdapter(new RewardLayout.GiftAdapter<GiftInfoEntry>() {

            @Override
            public View bindView(View view, GiftInfoEntry entity) {
                // Every field is cleared before filling, so values from any earlier binding of
                // this view do not remain when a branch below leaves a field unset.
                if (view != null && entity != null) {
                    ImageView iv_itemgift_sender_avatar = (ImageView) view.findViewById(R.id.iv_itemgift_sender_avatar);
                    iv_itemgift_sender_avatar.setImageDrawable(null);
                    TextView tv_itemgift_sender_name = (TextView) view.findViewById(R.id.tv_itemgift_sender_name);
                    tv_itemgift_sender_name.setText("");
                    ImageView iv_itemgift_receiver_avatar = (ImageView) view.findViewById(R.id.iv_itemgift_receiver_avatar);
                    iv_itemgift_receiver_avatar.setImageDrawable(null);
                    TextView tv_itemgift_receiver_name = (TextView) view.findViewById(R.id.tv_itemgift_receiver_name);
                    tv_itemgift_receiver_name.setText("");
                    ImageView iv_itemgift_gift = (ImageView) view.findViewById(R.id.iv_itemgift_gift);
                    iv_itemgift_gift.setImageDrawable(null);
                    TextView tv_itemgift_numgift = view.findViewById(R.id.tv_itemgift_numgift);
                    tv_itemgift_numgift.setText("");
                    TextView tv_count = view.findViewById(R.id.tv_itemgift_numcount);
                    tv_count.setText("");
                    if (entity.getSenderInfo() != null) {
                        ImageLoader2.loadWithPlaceholder(getContext(), iv_itemgift_sender_avatar, entity.getSenderInfo().sAvatar, R.drawable.ic_mine_avatar);
                        if (!TextUtils.isEmpty(entity.getSenderInfo().sNickName)) {
                            tv_itemgift_sender_name.setText(entity.getSenderInfo().sNickName);
                        }
                    }
                    // Several accepters get one shared label instead of an avatar, with larger
                    // text and a wider limit. The else branch restores visibility and size so a
                    // view last bound to several accepters returns to the single-accepter look.
                    if (entity.getGift().tAccepter != null && entity.getGift().tAccepter.size() > 1) {
                        iv_itemgift_receiver_avatar.setVisibility(View.GONE);
                        tv_itemgift_receiver_name.setTextSize(20f);
                        tv_itemgift_receiver_name.setMaxWidth(ResourceUtils.dp2px(getContext(), 100f));
                        tv_itemgift_receiver_name.setText(ResourceUtils.getString(R.string.chatroom_all_guest));
                    } else {
                        iv_itemgift_receiver_avatar.setVisibility(View.VISIBLE);
                        tv_itemgift_receiver_name.setTextSize(12f);
                        tv_itemgift_receiver_name.setMaxWidth(ResourceUtils.dp2px(getContext(), 50f));
                        if (entity.getAccepterInfo() != null) {
                            ImageLoader2.loadWithPlaceholder(getContext(), iv_itemgift_receiver_avatar, entity.getAccepterInfo().sAvatar, R.drawable.ic_mine_avatar);
                            if (!TextUtils.isEmpty(entity.getAccepterInfo().sNickName)) {
                                tv_itemgift_receiver_name.setText(entity.getAccepterInfo().sNickName);
                            }
                        }
                    }
                    if (entity.getGiftId() > 0) {
                        ImageLoader2.load(getContext(), iv_itemgift_gift, GiftUtil.getGUrl(entity.getGiftId()));
                    }
                    tv_count.setText(entity.getTheSendGiftSize() + "");
                    // Seeds the running count with this send's size; mergeView then adds to it.
                    entity.setTheGiftCount(entity.getTheSendGiftSize());
                    if (entity.getTheSendGiftSize() > 1) {
                        tv_itemgift_numgift.setText(entity.getTheSendGiftSize() + "");
                    }
                }
                return view;
            }

            @Override
            public View mergeView(View view, GiftInfoEntry newEntity, GiftInfoEntry oldEntity) {
                View layout_num = view.findViewById(R.id.ll_itemgift_numlayout);
                TextView tv_cnt = (TextView) view.findViewById(R.id.tv_itemgift_numcount);
                // Adds this send's size to newEntity's running count and bounces the number
                // layout. For example, a count of 3 plus a send of 2 shows 5.
                final int count = newEntity.getTheGiftCount() + newEntity.getTheSendGiftSize();
                newEntity.setTheGiftCount(count);
                tv_cnt.setText("" + count);
                ScaleBounceHelper helper = new ScaleBounceHelper();
                helper.bounce(layout_num);
                return view;
            }

            @Override
            public void playInAnimation(View currentView) {
                currentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.gift_in));
            }

            @Override
            public AnimationSet getOutAnimation() {
                return (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.gift_out);
            }

            @Override
            public boolean isSameItem(GiftInfoEntry newItem, GiftInfoEntry oldItem) {
                // getAccepterId gives -1 for zero or several accepters. A sender's repeated sends
                // of one gift to several guests therefore count as the same item.
                return newItem.getTheGiftId() == oldItem.getTheGiftId() && newItem.getTheUserId() == oldItem.getTheUserId()
                        && newItem.getAccepterId() == oldItem.getAccepterId();
            }

            @Override
            public GiftInfoEntry copyItem(GiftInfoEntry newItem) {
                GiftInfoEntry item = null;
                try {
                    // Returns null if cloning throws.
                    item = (GiftInfoEntry) newItem.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                return item;
            }

            @Override
            public void onItemShown(GiftInfoEntry entity) {

            }

            @Override
            public void onItemDismissed(GiftInfoEntry entity) {

            }
        });
    }

    private void showNextGift() {
        // Polling an empty queue sets currentEntry to null, which lets the next enqueue start
        // playback at once.
        currentEntry = entryQueue.poll();
        if (currentEntry != null) {
            giftSubject.onNext(currentEntry);
        }
    }

    @Override
    public void clearAnimation() {
        // Detaches gift widgets in both layers, falling back to this layout when a layer was not
        // found during inflation.
        stopAnimationsIn(bigAnimLayer != null ? bigAnimLayer : this);
        stopAnimationsIn(luckyBagLayer != null ? luckyBagLayer : this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Waits until the guest list has a non-zero height, then removes the listener so this runs
        // once. It then sets the banners' top margin to the list's window y plus its height, so y
        // 200 and height 300 give 500. The casts need a ViewGroup parent and
        // FrameLayout.LayoutParams on rewardLayout.
        if (getParent() != null) {
            final ViewGroup rootLayout = (ViewGroup) getParent();
            final View chatRoomGustList = rootLayout.findViewById(R.id.chat_room_guest_list);
            if (chatRoomGustList != null) {
                chatRoomGustList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (chatRoomGustList.getHeight() > 0) {
                            chatRoomGustList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            final int coords[] = new int[2];
                            chatRoomGustList.getLocationInWindow(coords);
                            if (rewardLayout != null) {
                                final LayoutParams layoutParams = (LayoutParams) rewardLayout.getLayoutParams();
                                layoutParams.topMargin = coords[1] + chatRoomGustList.getHeight();
                                rewardLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either layer may be missing, and every use falls back to this layout. The banner adapter
        // needs the inflated children, so it is set here rather than in the constructors.
        bigAnimLayer = findViewById(R.id.room_gift_biganim);
        luckyBagLayer = findViewById(R.id.room_gift_luckybag);
        setupRewardAdapter();
    }

    private void dispatchEntry(GiftInfoEntry entry) {
        // User entries play an entrance. Gift entries play only when the gift has a TUrl, which
        // onGift already checks before queuing.
        if (entry.getRoomUserInfo() != null) {
            if (entry != null) {
                playEnter(entry.getRoomUserInfo());
            } else if (!released) {
                showNextGift();
            }
        } else if (entry.getGift() != null) {
            MultiGiftNotify notify = entry.getGift();
            if (GiftUtil.hasTUrl(notify.iGiftId)) {
                playBigGift(notify);
            }
        }
    }

    private void playLuckyBag(final MultiGiftNotify gift) {
        if (released) {
            return;
        }
        // A running view for a different gift id is detached first. If currentAnimation is still
        // set afterwards, it is updated with the new notification rather than rebuilt, then
        // attached again.
        if (currentAnimation != null && currentAnimation.getNotify().getGiftId() != gift.iGiftId) {
            currentAnimation.onDetach();
        }
        if (currentAnimation == null) {
            currentAnimation = new LuckyBagGiftView(getContext(), gift);
            currentAnimation.setStateListener(new AnimationStateListener() {


                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    currentAnimation = null;
                }
            });
        } else {
            currentAnimation.update(gift);
        }
        currentAnimation.onAttach(luckyBagLayer != null ? luckyBagLayer : GiftViewLayout.this);
    }

    private void playEnter(final RoomUserInfo userInfo) {
        if (released) {
            return;
        }
        HorseSvgaWidget animView2 = new HorseSvgaWidget(getContext(), userInfo);
        animView2.setStateListener(new AnimationStateListener() {


            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                // Advancing from onStop is what makes queued animations play one after another.
                Logger.log("结束播放进场动画 roomUserInfo=%s", userInfo);
                if (!released) {
                    showNextGift();
                }
            }
        });
        animView2.onAttach(bigAnimLayer != null ? bigAnimLayer : GiftViewLayout.this);
    }

    private void playBigGift(final MultiGiftNotify gift) {
        if (released) {
            return;
        }
        // A null notification moves straight on to the next queued entry so the queue does not
        // stall.
        if (gift != null) {
            SvgaGiftWidget widget = new SvgaGiftWidget(getContext(), gift);
            widget.setStateListener(new AnimationStateListener() {


                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    Logger.log("结束播放大动画 gift=%s", gift);
                    if (!released) {
                        showNextGift();
                    }
                }
            });
            widget.onAttach(bigAnimLayer != null ? bigAnimLayer : GiftViewLayout.this);
        } else if (!released) {
            showNextGift();
        }
    }

    /**
     * Entries play in arrival order. Only an entry arriving at an idle queue starts playback
     * directly, and later ones wait for an onStop.
     */
    private void enqueue(GiftInfoEntry entry) {
        if (entry == null) {
            return;
        }
        entryQueue.offer(entry);
        if (currentEntry == null) {
            showNextGift();
        }
    }

    public void resumeReward() {
        if (rewardLayout != null) {
            rewardLayout.resume();
        }
    }

    public void pauseReward() {
        if (rewardLayout != null) {
            rewardLayout.pause();
        }
    }

    /**
     * released is set first so any widget stopping during the teardown below does not pull another
     * entry. The method then clears the queue, drops the subscription, removes handler messages,
     * detaches widgets and releases the banners.
     */
    public void release() {
        released = true;
        entryQueue.clear();
        if (disposable != null) {
            disposable.dispose();
        }
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        clearAnimation();
        if (rewardLayout != null) {
            rewardLayout.release();
        }
    }

    /**
     * Gifts are ignored until onFinishInflate has found the banner layout.
     */
    public void onGift(MultiGiftNotify gift) {
        if (null == rewardLayout) {
            return;
        }
        // 3: lucky gift, split into one notification per accepter
        if (gift.giftType == 3) {
            // Each lucky result becomes a one-accepter notification fed back through onGift, and
            // uids not found among the accepters are skipped. The whole notification then drives
            // the lucky-bag animation.
            if (gift.luckyGifts != null) {
                for (MultiGiftNotify.UserLuckyGift userLuckyGift : gift.luckyGifts) {
                    final RoomUserInfo accepter = gift.getAccepterByUid(userLuckyGift.uid);
                    if (accepter == null) {
                        continue;
                    }
                    final MultiGiftNotify tmpGift = new MultiGiftNotify(gift.tSender, accepter, userLuckyGift.giftId, userLuckyGift.giftNum, gift.iAmount);
                    onGift(tmpGift);
                }
            }
            playLuckyBag(gift);
        } else {
            rewardLayout.addEntry(new GiftInfoEntry(gift));
            if (GiftUtil.hasTUrl(gift.iGiftId)) {
                enqueue(new GiftInfoEntry(gift));
            }
        }
    }

    /**
     * Widgets are found through each child's tag, so only children tagged with a BaseGiftWidget
     * are detached.
     */
    private void stopAnimationsIn(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getTag() instanceof BaseGiftWidget) {
                ((BaseGiftWidget) child.getTag()).onDetach();
            }
        }
    }

    /**
     * Entrances share the big-gift queue, so an entering user waits for earlier animations to
     * finish.
     */
    public void onUserInfoReceived(final RoomUserInfo userInfo) {
        Logger.log("收到动画广播 userInfo=%s", userInfo);
        enqueue(new GiftInfoEntry(userInfo));
    }

    /**
     * Plays at once on this layout, outside the queue and without checking released. When listener
     * is null, this method sets no state listener.
     */
    public void showUserEnter(RoomUserInfo info, AnimationStateListener listener) {
        if (info == null) {
            return;
        }
        HorseSvgaWidget svgaAnimView = new HorseSvgaWidget(getContext(), info);
        if (listener != null) {
            svgaAnimView.setStateListener(listener);
        }
        svgaAnimView.onAttach(GiftViewLayout.this);
    }
}
