/*
 * Shows a lucky-bag gift notice as a full-screen overlay: an SVGA animation of the notified gift
 * above a grid of the gifts won, summed per gift. createView inflates the layout once and calls
 * initContent, which starts loading the animation and binds the adapter. The overridden play adds
 * the view and posts dismissRunnable after 5 seconds. A further show while still playing refreshes
 * the grid without animation and reschedules dismissal for 2 seconds. dismissRunnable is the
 * single timer for all these paths, so show and the load callback remove it before posting it
 * again.
 */
package com.melnotia.maimai.module.gifs.widget.luckybag;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallevex.keke.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.module.gifs.animation.HeartAnimation;
import com.melnotia.maimai.module.gifs.widget.BaseGiftWidget;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.ui.KeyboardUtils2;

import java.util.ArrayList;
import java.util.List;

public class LuckyBagGiftView extends BaseGiftWidget {
    private Context context;
    private View rootView;

    private SVGAImageView svgaView;
    private RecyclerView recyclerView;
    private GiftAdapter giftAdapter;
    private ViewGroup parentGroup;

    public LuckyBagGiftView(Context context,
                            MultiGiftNotify notification) {
        super(notification);
        this.context = context;
        // Replaces the default play: the view fills the parent, and the 5 second timer dismisses
        // the overlay even if the SVGA file never loads.
        this.animation = new HeartAnimation(new HeartAnimation.HeartConfig()) {
            @Override
            public void play(BaseGiftWidget anim, ViewGroup parent) {
                parent.addView(anim.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                parent.postDelayed(dismissRunnable, 5000);
            }
        };
    }

    private void initContent() {
        setPlaying(true);

        Gift gift = GiftUtil.findGiftById(getNotify().getGiftId());
        if (gift != null) {
            GiftUtil.preloadFile(gift.gettUrl(), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NonNull final SVGAVideoEntity videoItem) {
                    // The load finishes asynchronously, so the view and the playing state are
                    // checked again before they are touched.
                    if (svgaView != null && isPlaying()) {
                        // Once the animation is ready, the 5 second timer is cancelled, and
                        // dismissal instead follows 500ms after the single loop finishes.
                        if (parentGroup != null)
                            parentGroup.removeCallbacks(dismissRunnable);
                        svgaView.setVideoItem(videoItem);
                        svgaView.setCallback(new SVGACallback() {
                            @Override
                            public void onPause() {

                            }

                            @Override
                            public void onFinished() {
                                if (parentGroup != null)
                                    parentGroup.postDelayed(dismissRunnable, 500);
                            }

                            @Override
                            public void onStep(int frame, double percentage) {

                            }

                            @Override
                            public void onRepeat() {

                            }
                        });
                        svgaView.startAnimation();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On an out-of-memory parse failure a collection is requested. Other errors
                    // are ignored and the timer posted by play still dismisses the overlay.
                    if (e instanceof OutOfMemoryError) {
                        System.gc();
                    }
                }
            });
        }

        GiftGridLayoutManager layoutManager = new GiftGridLayoutManager(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        giftAdapter = new GiftAdapter();
        giftAdapter.bindToRecyclerView(recyclerView);
        // The first fill fades the cells in; later refreshes from show do not.
        updateGifts(true);

    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public void show(ViewGroup parent) {
        // parentGroup is set only by a first show, so a repeat notice during playback updates the
        // grid in place instead of adding a second overlay.
        if (isPlaying() && parentGroup != null) {
            parentGroup.removeCallbacks(dismissRunnable);
            updateGifts(false);
            parentGroup.postDelayed(dismissRunnable, 2000);
        } else {
            super.show(parent);
            parentGroup = parent;
        }
    }


    @Override
    public View createView() {
        // Inflated only once; dismiss clears rootView, so a later call builds a fresh view.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_luckybag_gift, null);
            rootView.setTag(this);

            svgaView = (SVGAImageView) rootView.findViewById(R.id.luckybag_gift_svga);
            svgaView.setLoops(1);
            svgaView.setClearsAfterStop(false);
            svgaView.setFillMode(SVGAImageView.FillMode.Forward);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.luckybag_gift_rcv);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            // Lifts the grid by half the keyboard height.
            layoutParams.bottomMargin = KeyboardUtils2.getKeyboardHeight(context) / 2;
            initContent();
        }
        return rootView;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Stops the animation and drops its video item and callback, so a late finish no longer
        // reaches this widget.
        if (svgaView != null) {
            svgaView.stopAnimation(true);
            svgaView.setVideoItem(null);
            svgaView.setCallback(null);
            svgaView.clearAnimation();
        }

        if (parentGroup != null) {
            parentGroup.removeCallbacks(dismissRunnable);

            if (rootView != null) {
                parentGroup.removeView(rootView);
                rootView = null;
            }

            parentGroup = null;
        }
    }


    /**
     * Merges lucky gifts by id: indexOf compares the id-only probe with each entry through
     * GiftCount2.equals. E.g. two entries for one gift with counts 2 and 3 become one entry of 5.
     */
    private void updateGifts(boolean animate) {
        MultiGiftNotify notify = getNotify().getGift();
        // With no lucky gifts, the grid keeps its current data.
        if (notify.luckyGifts != null) {
            List<GiftCount2> gifts = new ArrayList<>();
            for (MultiGiftNotify.UserLuckyGift luckyGift : notify.luckyGifts) {
                int index = gifts.indexOf(GiftCount2.fromGiftId(luckyGift.giftId));
                if (index >= 0) {
                    gifts.get(index).count += luckyGift.giftNum;
                } else {
                    GiftCount2 giftCount2 = new GiftCount2();
                    giftCount2.count = luckyGift.giftNum;
                    giftCount2.gift = GiftUtil.findGiftById(luckyGift.giftId);
                    gifts.add(giftCount2);
                }
            }
            // giftAdapter stays null until initContent has run.
            if (giftAdapter != null) {
                giftAdapter.setAnimate(animate);
                giftAdapter.setNewData(gifts);
            }
        }
    }
}
