/*
 * Runs a lottery board dialog with two reels. It loads the hammer and lucky-bag balance and a gift
 * pool, lays the pool out as a 20-cell ring, asks the server for the result of a one-draw or
 * ten-draw, and animates cards around the ring to the won cells. Control goes from onViewCreated
 * through loadHummer and setGiftItems, then from a play button through requestDraw into
 * onSingleDrawResult or onTenDrawResult, which reset the board and start the reels. When a reel
 * stops, its update listener chains delayed main-thread steps: fadeOutAndReveal,
 * revealWinningCards, populateResults, and finally clearing the drawing flag; the left reel leads
 * to highlightWinningMoves instead. The fields hummer, lastHummer, gifts and winningIndices, and
 * the drawing, singleDraw and firstDraw flags, carry state between these steps, and onDestroyView
 * drops pending handler work.
 */
package com.melnotia.maimai.lottery.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.TextHolder;
import com.melnotia.maimai.lottery.R;
import com.melnotia.maimai.lottery.api.LotteryApi;
import com.melnotia.maimai.lottery.bean.GiftsItem;
import com.melnotia.maimai.lottery.bean.Hummer;
import com.melnotia.maimai.lottery.bean.HummerCoin;
import com.melnotia.maimai.lottery.router.LotteryRouter;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.RoomTopLayout;
import com.melnotia.maimai.utils.CountFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * Sits inside a RoomTopLayout parent and receives its touch callbacks as a RoomTopLayout.Listener;
 * all setup in onViewCreated depends on that parent being present.
 */
public class FrenzyEggDialogFragment extends SwipeBackFragment implements RoomTopLayout.Listener {
    private static final String TAG = "FrenzyEggDialogFragment";
    NestedScrollView scrollView;
    View container;
    View play1Button;
    View play10Button;
    ImageView gift0;
    ImageView gift1;
    /**
     * Last integer the left reel's update listener applied. It starts at -1 so the first animated
     * value 0 differs from it and is drawn; later frames that repeat the same integer are skipped
     * by comparing against it.
     */
    int leftReelValue = -1;
    ImageView gift2;
    /**
     * Same role for the right reel. It is not reset between draws; each run starts again from 0
     * and climbs, so the first frame of a new run normally differs from the stored value.
     */
    int rightReelValue = -1;
    ImageView gift3;
    /**
     * Endless pulse on revealImage1 while it shows the lucky bag in showResultCards; resetBoard
     * cancels it before the next draw.
     */
    ObjectAnimator reelAnimator;
    /**
     * Pulse on the right reel's head card after a one-draw. resetBoard cancels it.
     */
    ObjectAnimator headPulseAnimator;
    ImageView gift4;
    /**
     * Latest draw response, stored by showResultCards 600 ms after the response arrives; the
     * delayed reveal steps read it here instead of taking the response as a parameter.
     */
    Hummer lastHummer = null;
    ImageView gift5;
    /**
     * Non-fixed gifts of the latest ten-draw, matched against the board cells in
     * collectWinningIndices.
     */
    List<GiftsItem> resultGiftItems = new ArrayList<>();
    ImageView gift6;
    /**
     * Guards requestDraw so a second request cannot start while a draw animates. It is set in
     * requestDraw and cleared in only one place, the last delayed task of revealWinningCards.
     */
    boolean drawing = false;
    ImageView gift7;
    /**
     * True for a one-draw, false for a ten-draw; fadeOutAndReveal reads it to decide whether the
     * right reel's head card keeps pulsing.
     */
    boolean singleDraw = false;
    ImageView gift8;
    ImageView frenzyEggAct;
    /**
     * Balance and gift pool from loadHummer. setHammerCount and setLuckyBagCount mirror their
     * counts into it, and the play buttons compare its hammer count with the draw size.
     */
    Hummer hummer;
    ImageView gift9;
    ImageView gift10;
    ImageView gift11;
    ImageView gift12;
    ImageView gift13;
    ImageView gift14;
    ImageView gift15;
    ImageView gift16;
    ImageView gift17;
    ImageView gift18;
    ImageView gift19;
    /**
     * mcoinText shows the lucky-bag count written by setLuckyBagCount; hummerText shows the hammer
     * count written by setHammerCount.
     */
    TextView mcoinText;
    TextView hummerText;
    /**
     * One highlight overlay per board index 0..19, hidden by resetBoard and made to pulse by
     * highlightWinningMoves.
     */
    ImageView moveResult0;
    ImageView moveResult1;
    ImageView moveResult2;
    ImageView moveResult3;
    ImageView moveResult4;
    ImageView moveResult5;
    ImageView moveResult6;
    ImageView moveResult7;
    ImageView moveResult8;
    ImageView moveResult9;
    ImageView moveResult10;
    ImageView moveResult11;
    ImageView moveResult12;
    ImageView moveResult13;
    ImageView moveResult14;
    ImageView moveResult15;
    ImageView moveResult16;
    ImageView moveResult17;
    ImageView moveResult18;
    ImageView moveResult19;
    /**
     * Board contents: the non-fixed gift pool repeated and cut to exactly 20 entries. Entry i is drawn
     * into view giftN with N = i for i 0..19.
     */
    List<GiftsItem> gifts = new ArrayList<>();
    /**
     * Main-thread handler that sequences every delayed step of a draw; onDestroyView removes all
     * its pending callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Board indices the latest ten-draw matched, rebuilt for each ten-draw; its first two entries
     * set the reel targets and all entries are highlighted.
     */
    HashSet<Integer> winningIndices = new HashSet<>();
    /**
     * Pixel size of one board cell (41 dp), the distance a reel card moves per ring position; it
     * stays 0 until initData runs.
     */
    private int cardSize = 0;
    /**
     * Reel cards: moveLeft1 and moveRight1 are the heads, and the 2 and 3 cards trail one and two
     * steps behind at alpha 0.6 and 0.3 after resetBoard.
     */
    ImageView moveLeft1;
    ImageView moveLeft2;
    ImageView moveLeft3;
    ImageView moveRight1;
    ImageView moveRight2;
    ImageView moveRight3;
    /**
     * Small result cards; revealWinningCards runs MoveAnimator.move from the first nine of them to
     * the matching reveal cards, and resetBoard runs it the other way.
     */
    ImageView resultImage1;
    ImageView resultImage2;
    ImageView resultImage3;
    ImageView resultImage4;
    ImageView resultImage5;
    ImageView resultImage6;
    ImageView resultImage7;
    ImageView resultImage8;
    ImageView resultImage9;
    ImageView resultImage10;
    ImageView resultImage11;
    ImageView resultImage12;
    ImageView resultImage13;
    ImageView resultImage14;
    ImageView resultImage15;
    ImageView revealImage1;
    ImageView revealImage2;
    ImageView revealImage3;
    ImageView revealImage4;
    ImageView revealImage5;
    ImageView revealImage6;
    ImageView revealImage7;
    ImageView revealImage8;
    ImageView revealImage9;
    ImageView revealImage10;
    ImageView revealImage11;
    ImageView revealImage12;
    ImageView revealImage13;
    ImageView revealImage14;
    ImageView revealImage15;
    /**
     * Count labels under the reveal cards; which label a gift uses is shifted by one when a lucky
     * coin was won.
     */
    TextView revealCount1;
    TextView revealCount2;
    TextView revealCount3;
    TextView revealCount4;
    TextView revealCount5;
    TextView revealCount6;
    TextView revealCount7;
    TextView revealCount8;
    TextView revealCount9;
    TextView revealCount10;
    TextView revealCount11;
    TextView revealCount12;
    TextView revealCount13;
    TextView revealCount14;
    TextView revealCount15;
    /**
     * True until the first successful draw response is handled; the draw handlers pass !firstDraw
     * to resetBoard, so the first draw skips moving the reveal cards back.
     */
    boolean firstDraw = true;


    public static FrenzyEggDialogFragment newInstance() {
        return new FrenzyEggDialogFragment();
    }

    /**
     * Fetches the balance and gift pool once during view setup. On failure the dialog is
     * dismissed, with the generic toast shown only when showServerMsg returns false.
     */
    private void loadHummer() {
        addObserver(LotteryApi.fetchHummer().subscribeWith(new HttpObserver<HttpResponse<Hummer>>() {
            @Override
            protected void onFailure(BaseException e) {
                if (!e.showServerMsg()) {
                    ToastUtils.showShort(ResourceUtils.getString(R.string.something_is_wrong));
                }
                FrenzyEggDialogFragment.this.dismiss();
            }

            @Override
            protected void onSuccess(HttpResponse<Hummer> response) {
                // A response that arrives after the fragment has left its activity is dropped, so
                // no view is touched.
                if (getActivity() == null) {
                    return;
                }
                hummer = response.data;
                if (hummer != null) {
                    setHammerCount(hummer.getHammer());
                    setLuckyBagCount(hummer.getLuckyBag());

                    // Builds the 20-cell board that collectWinningIndices and onSingleDrawResult
                    // later search with indexOf and lastIndexOf.
                    setGiftItems(hummer.getGifts());
                    bindActivityBanner();
                } else {
                    // A success with no data is handled like a failure: generic toast, then
                    // dismiss.
                    ToastUtils.showShort(ResourceUtils.getString(R.string.something_is_wrong));
                    FrenzyEggDialogFragment.this.dismiss();
                }
            }
        }));

    }

    /**
     * Maps each result gift to one board index. A result gift that is not on the board is skipped,
     * and equal result gifts can land on the same index, so the set may hold fewer entries than
     * there are results. Example: with a 3-gift pool the pool's second gift fills cells 1, 4, 7,
     * 10, 13, 16 and 19; indexOf gives 1 and lastIndexOf gives 19, so the middle occurrences are
     * never picked.
     */
    @NotNull
    private HashSet<Integer> collectWinningIndices() {

        HashSet<Integer> set = new HashSet<>();
        int index;
        for (int i = 0; i < resultGiftItems.size(); i++) {
            GiftsItem gifts = resultGiftItems.get(i);
            Logger.debug("resultGiftItems i=" + gifts);

            // contains, indexOf and lastIndexOf all compare with GiftsItem.equals, so a result
            // matches a board cell by that equality and not by identity. The parity of the current
            // millisecond chooses between first and last occurrence.
            if (this.gifts.contains(gifts)) {
                // The board repeats gifts, so pick either occurrence at random
                if (System.currentTimeMillis() % 2 == 0) {
                    index = this.gifts.indexOf(gifts);
                } else {
                    index = this.gifts.lastIndexOf(gifts);
                }
                Logger.debug("resultGiftItems index =" + index);
                // After contains succeeded the index cannot be -1, but the check keeps a -1 out of
                // the set.
                if (index != -1) {
                    set.add(index);
                }
            }
        }
        return set;
    }


    /**
     * Runs 150 ms after the left reel reaches its final value, so only in a ten-draw. The left
     * reel's cards fade out tail first (100, 500, then 600 ms), and then each winning index gets
     * its highlight pulse.
     */
    private void highlightWinningMoves() {
        // Returns early when detached, because this runs from a delayed handler task.
        if (getActivity() == null) {
            return;
        }

        moveLeft3.animate().alpha(0).setDuration(100);
        moveLeft2.animate().alpha(0).setDuration(500);
        moveLeft1.animate().alpha(0).setDuration(600);


        // Indices past 19 match no branch and are ignored. The board list is cut to 20 entries,
        // so none arise from it.
        for (int resId : winningIndices) {
            if (resId == 0) {
                bindTitleViews(moveResult0);
            } else if (resId == 1) {
                bindTitleViews(moveResult1);
            } else if (resId == 2) {
                bindTitleViews(moveResult2);
            } else if (resId == 3) {
                bindTitleViews(moveResult3);
            } else if (resId == 4) {
                bindTitleViews(moveResult4);
            } else if (resId == 5) {
                bindTitleViews(moveResult5);
            } else if (resId == 6) {
                bindTitleViews(moveResult6);
            } else if (resId == 7) {
                bindTitleViews(moveResult7);
            } else if (resId == 8) {
                bindTitleViews(moveResult8);
            } else if (resId == 9) {
                bindTitleViews(moveResult9);
            } else if (resId == 10) {
                bindTitleViews(moveResult10);
            } else if (resId == 11) {
                bindTitleViews(moveResult11);
            } else if (resId == 12) {
                bindTitleViews(moveResult12);
            } else if (resId == 13) {
                bindTitleViews(moveResult13);
            } else if (resId == 14) {
                bindTitleViews(moveResult14);
            } else if (resId == 15) {
                bindTitleViews(moveResult15);
            } else if (resId == 16) {
                bindTitleViews(moveResult16);
            } else if (resId == 17) {
                bindTitleViews(moveResult17);
            } else if (resId == 18) {
                bindTitleViews(moveResult18);
            } else if (resId == 19) {
                bindTitleViews(moveResult19);
            }

        }
    }

    /**
     * Runs 2 s after fadeOutAndReveal. The slot count is the number of gifts plus one when a lucky
     * coin was won, matching the extra first slot showResultCards gives the bag; only the first
     * nine slots have move branches. Example: luckyCoin 3 with 5 gifts gives size 6, so
     * result1..result6 move onto reveal1..reveal6 over 500 ms each.
     */
    private void revealWinningCards() {

        // Reads lastHummer, which showResultCards set 600 ms after the draw response, well before
        // this step runs.
        Hummer hummer = lastHummer;
        if (hummer == null || hummer.getGifts() == null) {
            return;
        }
        int size = hummer.getGifts().size();
        if (hummer.getLuckyCoin() > 0) {
            size++;
        }
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                MoveAnimator.move(resultImage1, revealImage1, 500L);
            } else if (i == 1) {
                MoveAnimator.move(resultImage2, revealImage2, 500L);
            } else if (i == 2) {
                MoveAnimator.move(resultImage3, revealImage3, 500L);
            } else if (i == 3) {
                MoveAnimator.move(resultImage4, revealImage4, 500L);
            } else if (i == 4) {
                MoveAnimator.move(resultImage5, revealImage5, 500L);
            } else if (i == 5) {
                MoveAnimator.move(resultImage6, revealImage6, 500L);
            } else if (i == 6) {
                MoveAnimator.move(resultImage7, revealImage7, 500L);
            } else if (i == 7) {
                MoveAnimator.move(resultImage8, revealImage8, 500L);
            } else if (i == 8) {
                MoveAnimator.move(resultImage9, revealImage9, 500L);
            }
        }


        // Count labels appear 700 ms after the moves start, once the 500 ms moves have ended.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                populateResults(lastHummer);
            }
        }, 600 + 100);

        // 800 ms after the moves start, 100 ms after the counts, the drawing flag clears and
        // requestDraw accepts a new draw. For a default one-draw that is about 5880 + 150 + 2000 +
        // 800 = 8830 ms after the response.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawing = false;
            }
        }, 600 + 200);
    }

    /**
     * Runs 150 ms after the right reel reaches its final value. The trailing cards fade with the
     * farthest first: moveRight3 over 300 ms, moveRight2 over 400 ms, moveRight1 over 500 ms.
     */
    private void fadeOutAndReveal() {

        if (getActivity() == null) {
            return;
        }

        moveRight3.animate().alpha(0).setDuration(300);

        moveRight2.animate().alpha(0).setDuration(400);
        moveRight1.animate().alpha(0).setDuration(500);

        // Single draws use no left reel, so the head card itself marks the win with a pulse of 1
        // to 0.4 to 1, twice per 2 seconds, repeating until the board is reset.
        if (singleDraw) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(moveRight1, "alpha", 1f, 0.4f, 1f, 0.4f, 1f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(2000);
            animator.start();
            // Kept in a field so resetBoard and onDestroyView can cancel this endless pulse.
            headPulseAnimator = animator;
        }


        // revealWinningCards starts 2000 ms later, after the 300 to 500 ms fades have ended.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                revealWinningCards();
            }
        }, 2000);
    }


    /**
     * Shows the activity banner only when the loaded data carries one. The tap handler reads
     * hummer again when clicked and posts that activity's url in a TextHolder through
     * EventMessages.
     */
    private void bindActivityBanner() {
        if (hummer.getActivity() != null) {
            ImageLoader2.load(getActivity(), frenzyEggAct, hummer.getActivity().icon);
            frenzyEggAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventMessages.post(new TextHolder(hummer.getActivity().url));
                }
            });
        }
    }

    /**
     * Called once in onViewCreated, after initView, because every listener here needs a bound
     * view.
     */
    private void bindClickListeners() {
        // Taps that reach the root view close the dialog through LotteryRouter.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LotteryRouter.getInstance().dismissDialog();
            }
        });

        // The empty listener makes the container clickable, so it consumes taps inside it; without
        // it those taps would fall through to mRootView and dismiss the dialog.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        play1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the balance loaded and fewer than 1 hammer, this opens the buy screen for 1
                // instead of drawing. If hummer is still null, the check is skipped and the
                // request goes to the server.
                if (hummer != null && hummer.getHammer() < 1) {
                    LotteryRouter.getInstance().showBuyHammer(hummer, 1);
                } else {
                    requestDraw(1);
                }


            }
        });
        play10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for ten: a loaded balance below 10 opens the buy screen for 10. For
                // example, 7 hammers leads to the buy screen, not a draw.
                if (hummer != null && hummer.getHammer() < 10) {
                    LotteryRouter.getInstance().showBuyHammer(hummer, 10);
                } else {
                    requestDraw(10);
                }
            }
        });
        mRootView.findViewById(R.id.frenzy_egg_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help, ranking, gift list and buy buttons act only while the fragment is attached
                // to a FragmentActivity; gift list and buy also need the loaded hummer.
                if (getActivity() instanceof FragmentActivity) {
                    LotteryRouter.getInstance().showHelp(hummer);
                }
            }
        });
        mRootView.findViewById(R.id.frenzy_egg_ranking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FragmentActivity) {
                    LotteryRouter.getInstance().showRanking();
                }
            }
        });
        mRootView.findViewById(R.id.frenzy_egg_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FragmentActivity) {
                    if (hummer != null) {
                        LotteryRouter.getInstance().showGifts(hummer);
                    }
                }
            }
        });
        mRootView.findViewById(R.id.buy_hummer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FragmentActivity) {
                    if (hummer != null) {
                        LotteryRouter.getInstance().showBuyHammer(hummer, 1);
                    }
                }
            }
        });

    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    /**
     * Sets the per-cell step used by positionRightCard and positionLeftCard. onViewCreated runs it
     * before any reel can move.
     */
    private void initData() {
        cardSize = ResourceUtils.dp2px(getActivity(), 41.0F);
    }

    /**
     * Builds the 20-cell board. A list with no non-fixed gift leaves the board as it is, since the
     * fill loop grows the list only by re-adding that pool.
     */
    public void setGiftItems(List<GiftsItem> gifts) {
        List<GiftsItem> tmpList = new ArrayList<>();
        // Fixed rewards are left off the board; the draw handlers drop them from results too, so
        // only non-fixed gifts are ever compared.
        for(GiftsItem i: gifts) {
            if(!i.isFixedReward()) {
                tmpList.add(i);
            }
        }
        if (tmpList.isEmpty()) {
            return;
        }
        this.gifts.clear();
        this.gifts.addAll(tmpList);
        // Repeat the pool until all 20 board cells are filled
        while (this.gifts.size() < 20) {
            this.gifts.addAll(tmpList);
        }
        // Cuts the overshoot so entry i equals pool entry i mod n. Example: a pool of 3 grows to
        // 3, 6, up to 21, then loses its last entry, so cell 19 holds pool entry 1. A pool of 25
        // skips the loop and keeps only its first 20.
        this.gifts.subList(20, this.gifts.size()).clear();
        ImageLoader2.loadWithPlaceholder(mActivity, gift0, this.gifts.get(0).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift1, this.gifts.get(1).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift2, this.gifts.get(2).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift3, this.gifts.get(3).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift4, this.gifts.get(4).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift5, this.gifts.get(5).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift6, this.gifts.get(6).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift7, this.gifts.get(7).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift8, this.gifts.get(8).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift9, this.gifts.get(9).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift10, this.gifts.get(10).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift11, this.gifts.get(11).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift12, this.gifts.get(12).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift13, this.gifts.get(13).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift14, this.gifts.get(14).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift15, this.gifts.get(15).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift16, this.gifts.get(16).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift17, this.gifts.get(17).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift18, this.gifts.get(18).getGiftImg(), R.drawable.lottery_ic_gift);
        ImageLoader2.loadWithPlaceholder(mActivity, gift19, this.gifts.get(19).getGiftImg(), R.drawable.lottery_ic_gift);
    }

    /**
     * Binds every view once. onViewCreated calls it before resetBoard, which touches nearly all of
     * these views.
     */
    protected void initView() {
        frenzyEggAct = (ImageView) findViewById(R.id.frenzy_egg_act);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        container = findViewById(R.id.container);
        gift0 = (ImageView) findViewById(R.id.gift0);
        gift1 = (ImageView) findViewById(R.id.gift1);
        gift2 = (ImageView) findViewById(R.id.gift2);
        gift3 = (ImageView) findViewById(R.id.gift3);
        gift4 = (ImageView) findViewById(R.id.gift4);
        gift5 = (ImageView) findViewById(R.id.gift5);
        gift6 = (ImageView) findViewById(R.id.gift6);
        gift7 = (ImageView) findViewById(R.id.gift7);
        gift8 = (ImageView) findViewById(R.id.gift8);
        gift9 = (ImageView) findViewById(R.id.gift9);
        gift10 = (ImageView) findViewById(R.id.gift10);
        gift11 = (ImageView) findViewById(R.id.gift11);
        gift12 = (ImageView) findViewById(R.id.gift12);
        gift13 = (ImageView) findViewById(R.id.gift13);
        gift14 = (ImageView) findViewById(R.id.gift14);
        gift15 = (ImageView) findViewById(R.id.gift15);
        gift16 = (ImageView) findViewById(R.id.gift16);
        gift17 = (ImageView) findViewById(R.id.gift17);
        gift18 = (ImageView) findViewById(R.id.gift18);
        gift19 = (ImageView) findViewById(R.id.gift19);
        moveResult0 = (ImageView) findViewById(R.id.moveResult0);
        moveResult1 = (ImageView) findViewById(R.id.moveResult1);
        moveResult2 = (ImageView) findViewById(R.id.moveResult2);
        moveResult3 = (ImageView) findViewById(R.id.moveResult3);
        moveResult4 = (ImageView) findViewById(R.id.moveResult4);
        moveResult5 = (ImageView) findViewById(R.id.moveResult5);
        moveResult6 = (ImageView) findViewById(R.id.moveResult6);
        moveResult7 = (ImageView) findViewById(R.id.moveResult7);
        moveResult8 = (ImageView) findViewById(R.id.moveResult8);
        moveResult9 = (ImageView) findViewById(R.id.moveResult9);
        moveResult10 = (ImageView) findViewById(R.id.moveResult10);
        moveResult11 = (ImageView) findViewById(R.id.moveResult11);
        moveResult12 = (ImageView) findViewById(R.id.moveResult12);
        moveResult13 = (ImageView) findViewById(R.id.moveResult13);
        moveResult14 = (ImageView) findViewById(R.id.moveResult14);
        moveResult15 = (ImageView) findViewById(R.id.moveResult15);
        moveResult16 = (ImageView) findViewById(R.id.moveResult16);
        moveResult17 = (ImageView) findViewById(R.id.moveResult17);
        moveResult18 = (ImageView) findViewById(R.id.moveResult18);
        moveResult19 = (ImageView) findViewById(R.id.moveResult19);
        moveLeft1 = (ImageView) findViewById(R.id.moveL1);
        moveLeft2 = (ImageView) findViewById(R.id.moveL2);
        moveLeft3 = (ImageView) findViewById(R.id.moveL3);
        moveRight1 = (ImageView) findViewById(R.id.moveR1);
        moveRight2 = (ImageView) findViewById(R.id.moveR2);
        moveRight3 = (ImageView) findViewById(R.id.moveR3);
        resultImage1 = (ImageView) findViewById(R.id.result1);
        resultImage2 = (ImageView) findViewById(R.id.result2);
        resultImage3 = (ImageView) findViewById(R.id.result3);
        resultImage4 = (ImageView) findViewById(R.id.result4);
        resultImage5 = (ImageView) findViewById(R.id.result5);
        resultImage6 = (ImageView) findViewById(R.id.result6);
        resultImage7 = (ImageView) findViewById(R.id.result7);
        resultImage8 = (ImageView) findViewById(R.id.result8);
        resultImage9 = (ImageView) findViewById(R.id.result9);
        resultImage10 = (ImageView) findViewById(R.id.result10);
        resultImage11 = (ImageView) findViewById(R.id.result11);
        resultImage12 = (ImageView) findViewById(R.id.result12);
        resultImage13 = (ImageView) findViewById(R.id.result13);
        resultImage14 = (ImageView) findViewById(R.id.result14);
        resultImage15 = (ImageView) findViewById(R.id.result15);
        revealImage1 = (ImageView) findViewById(R.id.resultR1);
        revealImage2 = (ImageView) findViewById(R.id.resultR2);
        revealImage3 = (ImageView) findViewById(R.id.resultR3);
        revealImage4 = (ImageView) findViewById(R.id.resultR4);
        revealImage5 = (ImageView) findViewById(R.id.resultR5);
        revealImage6 = (ImageView) findViewById(R.id.resultR6);
        revealImage7 = (ImageView) findViewById(R.id.resultR7);
        revealImage8 = (ImageView) findViewById(R.id.resultR8);
        revealImage9 = (ImageView) findViewById(R.id.resultR9);
        revealImage10 = (ImageView) findViewById(R.id.resultR10);
        revealImage11 = (ImageView) findViewById(R.id.resultR11);
        revealImage12 = (ImageView) findViewById(R.id.resultR12);
        revealImage13 = (ImageView) findViewById(R.id.resultR13);
        revealImage14 = (ImageView) findViewById(R.id.resultR14);
        revealImage15 = (ImageView) findViewById(R.id.resultR15);
        revealCount1 = (TextView) findViewById(R.id.resultN1);
        revealCount2 = (TextView) findViewById(R.id.resultN2);
        revealCount3 = (TextView) findViewById(R.id.resultN3);
        revealCount4 = (TextView) findViewById(R.id.resultN4);
        revealCount5 = (TextView) findViewById(R.id.resultN5);
        revealCount6 = (TextView) findViewById(R.id.resultN6);
        revealCount7 = (TextView) findViewById(R.id.resultN7);
        revealCount8 = (TextView) findViewById(R.id.resultN8);
        revealCount9 = (TextView) findViewById(R.id.resultN9);
        revealCount10 = (TextView) findViewById(R.id.resultN10);
        revealCount11 = (TextView) findViewById(R.id.resultN11);
        revealCount12 = (TextView) findViewById(R.id.resultN12);
        revealCount13 = (TextView) findViewById(R.id.resultN13);
        revealCount14 = (TextView) findViewById(R.id.resultN14);
        revealCount15 = (TextView) findViewById(R.id.resultN15);
        mcoinText = (TextView) findViewById(R.id.mcion);
        hummerText = (TextView) findViewById(R.id.hummer);
        play1Button = findViewById(R.id.play1);
        play10Button = findViewById(R.id.play10);
    }


    @Override
    protected int getLayoutId() {


        return R.layout.dialog_room_frenzy_egg;
    }

    /**
     * Event registration spans onCreate to onDestroy, the fragment's lifetime rather than its
     * view's.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventMessages.register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventMessages.unregister(this);
    }

    /**
     * Detaches from the RoomTopLayout so outside touches stop arriving here, then clears queued
     * handler steps and stops the head-card pulse so they do not act on the views being torn down.
     */
    @Override
    public void onDestroyView() {
        if (getView() != null) {
            ViewParent view = getView().getParent();

            if (view instanceof RoomTopLayout) {
                ((RoomTopLayout) view).removeListener(this);
            }
        }
        super.onDestroyView();
        // Drops every pending reel follow-up and reveal step, including the task that clears the
        // drawing flag.
        handler.removeCallbacksAndMessages(null);
        if (headPulseAnimator != null) {
            headPulseAnimator.cancel();
        }
    }

    /**
     * Applies a balance change delivered through EventMessages: the hammer label and count, and
     * the mcoin value on hummer.
     */
    @Subscribe
    public void onEvent(HummerCoin event) {
        setHammerCount(event.hammer);
        hummer.setMcoin(event.mcoin);
    }

    /**
     * Setup runs only when the parent is a RoomTopLayout. Order matters: cardSize first, then view
     * lookup, then resetBoard on those views without the reveal-card move, then listeners, and
     * last the network load that fills the board.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() != null) {
            ViewParent parent = getView().getParent();
            if (parent instanceof RoomTopLayout) {
                ((RoomTopLayout) parent).addListener(this);
                initData();
                initView();
                resetBoard(false);
                bindClickListeners();
                loadHummer();
            }
        }
    }

    /**
     * Shows the view and starts an endless alpha pulse, 1 to 0.4 and back twice in each 2-second
     * cycle. The animator is not stored in a field; resetBoard hides the view with GONE.
     */
    private void bindTitleViews(View view) {
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.4f, 1f, 0.4f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(2000);
        animator.start();
    }

    /**
     * Writes the label as x followed by the count, for example x12, and mirrors the count into
     * hummer so the play-button checks see the new balance.
     */
    private void setHammerCount(int hammerCount) {
        hummerText.setText("x" + hammerCount);
        if (hummer != null) {
            hummer.setHammer(hammerCount);
        }
    }

    /**
     * Count labels for the lucky-coin layout, shifted one slot because slot 1 holds the bag: gift
     * i writes revealCount i+2, for i from 0 to 13. A label is set only when the gift's num is
     * above 1, fading in from transparent; a gift with num 1 keeps the empty text resetBoard left.
     */
    private void showGiftCount(Hummer hummer, int index) {
        if (index == 0) {
            GiftsItem item = hummer.getGifts().get(0);
            if (item.getNum() > 1) {
                revealCount2.setAlpha(0);
                revealCount2.animate().alpha(1);
                revealCount2.setText("x" + item.getNum());
            }
        } else if (index == 1) {
            GiftsItem item = hummer.getGifts().get(1);
            if (item.getNum() > 1) {
                revealCount3.setAlpha(0);
                revealCount3.animate().alpha(1);
                revealCount3.setText("x" + item.getNum());
            }
        } else if (index == 2) {
            GiftsItem item = hummer.getGifts().get(2);
            if (item.getNum() > 1) {
                revealCount4.setAlpha(0);
                revealCount4.animate().alpha(1);
                revealCount4.setText("x" + item.getNum());
            }
        } else if (index == 3) {
            GiftsItem item = hummer.getGifts().get(3);
            if (item.getNum() > 1) {
                revealCount5.setAlpha(0);
                revealCount5.animate().alpha(1);
                revealCount5.setText("x" + item.getNum());
            }

        } else if (index == 4) {
            GiftsItem item = hummer.getGifts().get(4);
            if (item.getNum() > 1) {
                revealCount6.setAlpha(0);
                revealCount6.animate().alpha(1);
                revealCount6.setText("x" + item.getNum());
            }

        } else if (index == 5) {
            GiftsItem item = hummer.getGifts().get(5);
            if (item.getNum() > 1) {
                revealCount7.setAlpha(0);
                revealCount7.animate().alpha(1);
                revealCount7.setText("x" + item.getNum());
            }

        } else if (index == 6) {
            GiftsItem item = hummer.getGifts().get(6);
            if (item.getNum() > 1) {
                revealCount8.setAlpha(0);
                revealCount8.animate().alpha(1);
                revealCount8.setText("x" + item.getNum());
            }

        } else if (index == 7) {
            GiftsItem item = hummer.getGifts().get(7);
            if (item.getNum() > 1) {
                revealCount9.setAlpha(0);
                revealCount9.animate().alpha(1);
                revealCount9.setText("x" + item.getNum());
            }

        } else if (index == 8) {
            GiftsItem item = hummer.getGifts().get(8);
            if (item.getNum() > 1) {
                revealCount10.setAlpha(0);
                revealCount10.animate().alpha(1);
                revealCount10.setText("x" + item.getNum());
            }

        } else if (index == 9) {
            GiftsItem item = hummer.getGifts().get(9);
            if (item.getNum() > 1) {
                revealCount11.setAlpha(0);
                revealCount11.animate().alpha(1);
                revealCount11.setText("x" + item.getNum());
            }

        } else if (index == 10) {
            GiftsItem item = hummer.getGifts().get(10);
            if (item.getNum() > 1) {
                revealCount12.setAlpha(0);
                revealCount12.animate().alpha(1);
                revealCount12.setText("x" + item.getNum());
            }

        } else if (index == 11) {
            GiftsItem item = hummer.getGifts().get(11);
            if (item.getNum() > 1) {
                revealCount13.setAlpha(0);
                revealCount13.animate().alpha(1);
                revealCount13.setText("x" + item.getNum());
            }

        } else if (index == 12) {
            GiftsItem item = hummer.getGifts().get(12);
            if (item.getNum() > 1) {
                revealCount14.setAlpha(0);
                revealCount14.animate().alpha(1);
                revealCount14.setText("x" + item.getNum());
            }

        } else if (index == 13) {
            GiftsItem item = hummer.getGifts().get(13);
            if (item.getNum() > 1) {
                revealCount15.setAlpha(0);
                revealCount15.animate().alpha(1);
                revealCount15.setText("x" + item.getNum());
            }

        }
    }

    /**
     * Steps the right reel clockwise from 0 to value with an ease-in-out curve. The head card is
     * placed at the current value and the trailing cards one and two steps behind. Reaching value
     * schedules fadeOutAndReveal 150 ms later. Example: value 49 leaves the head at key 49 % 20 =
     * 9, five cells across and five down, the far corner of the ring.
     */
    public void animateRightReel(final int value, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                String text = "value = " + animatedValue;
                // Several frames share one integer, so only a changed value moves the cards; this
                // also makes the end branch fire once per run.
                if (animatedValue != rightReelValue) {
                    positionRightCard(animatedValue, moveRight1);
                    // Java's % keeps the sign, so at the start the trailing cards get keys -1 and
                    // -2, match no range in positionRightCard and stay at their reset position
                    // until the head has moved ahead.
                    positionRightCard(animatedValue - 1, moveRight2);
                    positionRightCard(animatedValue - 2, moveRight3);
                    rightReelValue = animatedValue;
                    if (animatedValue == value) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fadeOutAndReveal();
                            }
                        }, 0 + 150);
                    }
                }


            }
        });
    }

    /**
     * Left-reel twin of animateRightReel, with a linear curve and the counter-clockwise path of
     * positionLeftCard; reaching value schedules highlightWinningMoves 150 ms later instead.
     */
    public void animateLeftReel(final int value, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                String text = "value = " + animatedValue;
                if (animatedValue != leftReelValue) {
                    positionLeftCard(animatedValue, moveLeft1);
                    positionLeftCard(animatedValue - 1, moveLeft2);
                    positionLeftCard(animatedValue - 2, moveLeft3);
                    leftReelValue = animatedValue;
                    if (animatedValue == value) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                highlightWinningMoves();
                            }
                        }, 0 + 150);
                    }
                }


            }
        });
    }

    /**
     * Sends a draw of count unless one is already running. On success it first updates both
     * balance labels from the response and then hands off to the result handler for 1 or 10; any
     * other count only updates the labels.
     */
    private void requestDraw(final int count) {
        if (!drawing) {
            drawing = true;
            addObserver(LotteryApi.draw(count).subscribeWith(new HttpObserver<HttpResponse<Hummer>>() {
                @Override
                protected void onFailure(BaseException e) {
                    // A failed draw goes through showServerMsg and starts no animation.
                    e.showServerMsg();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                protected void onSuccess(HttpResponse<Hummer> response) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.data != null) {
                        setHammerCount(response.data.getHammer());
                        setLuckyBagCount(response.data.getLuckyBag());
                        if (count == 1) {
                            onSingleDrawResult(response);
                        } else if (count == 10) {
                            onTenDrawResult(response);
                        }
                    }
                    // firstDraw turns false after any success handled while attached, even one
                    // with null data, so the next draw moves the reveal cards back in resetBoard.
                    firstDraw = false;
                }
            }));
        }
    }

    // Walks the card clockwise around the 20-cell ring of the board
    private void positionRightCard(int count, View view) {
        // Each 5-key segment sets one axis and leaves the other at the value the previous segment
        // gave it, which keeps the card on the ring's edge. Keys 0 to 4 move X to 1..5 cells, 5 to
        // 9 move Y to 1..5, 10 to 14 move X back to 4..0, and 15 to 19 move Y back to 4..0. Key 19
        // returns to the start, so key k stops on ring cell k+1 counted clockwise from the start.
        int key = count % 20;
        if (key >= 0 && key < 5) {
            view.setTranslationX(cardSize * (key + 1));
        }
        if (key >= 5 && key < 10) {
            view.setTranslationY(cardSize * (key - 4));
        }
        if (key >= 10 && key < 15) {
            view.setTranslationX(cardSize * (5 - (key - 9)));
        }
        if (key >= 15 && key < 20) {
            view.setTranslationY(cardSize * (5 - (key - 14)));
        }
    }

    /**
     * Count labels for the plain layout: gift i writes revealCount i+1, for i from 0 to 14. Like
     * showGiftCount, it writes only when num is above 1, as x followed by the number (for example
     * x3), fading in from transparent.
     */
    private void showGiftCountText(Hummer hummer, int index) {

        if (index == 0) {
            GiftsItem item = hummer.getGifts().get(0);
            if (item.getNum() > 1) {
                revealCount1.setAlpha(0);
                revealCount1.animate().alpha(1);
                revealCount1.setText("x" + item.getNum());
            }
        } else if (index == 1) {
            GiftsItem item = hummer.getGifts().get(1);
            if (item.getNum() > 1) {
                revealCount2.setAlpha(0);
                revealCount2.animate().alpha(1);
                revealCount2.setText("x" + item.getNum());
            }
        } else if (index == 2) {
            GiftsItem item = hummer.getGifts().get(2);
            if (item.getNum() > 1) {
                revealCount3.setAlpha(0);
                revealCount3.animate().alpha(1);
                revealCount3.setText("x" + item.getNum());
            }
        } else if (index == 3) {
            GiftsItem item = hummer.getGifts().get(3);
            if (item.getNum() > 1) {
                revealCount4.setAlpha(0);
                revealCount4.animate().alpha(1);
                revealCount4.setText("x" + item.getNum());
            }

        } else if (index == 4) {
            GiftsItem item = hummer.getGifts().get(4);
            if (item.getNum() > 1) {
                revealCount5.setAlpha(0);
                revealCount5.animate().alpha(1);
                revealCount5.setText("x" + item.getNum());
            }

        } else if (index == 5) {
            GiftsItem item = hummer.getGifts().get(5);
            if (item.getNum() > 1) {
                revealCount6.setAlpha(0);
                revealCount6.animate().alpha(1);
                revealCount6.setText("x" + item.getNum());
            }

        } else if (index == 6) {
            GiftsItem item = hummer.getGifts().get(6);
            if (item.getNum() > 1) {
                revealCount7.setAlpha(0);
                revealCount7.animate().alpha(1);
                revealCount7.setText("x" + item.getNum());
            }

        } else if (index == 7) {
            GiftsItem item = hummer.getGifts().get(7);
            if (item.getNum() > 1) {
                revealCount8.setAlpha(0);
                revealCount8.animate().alpha(1);
                revealCount8.setText("x" + item.getNum());
            }

        } else if (index == 8) {
            GiftsItem item = hummer.getGifts().get(8);
            if (item.getNum() > 1) {
                revealCount9.setAlpha(0);
                revealCount9.animate().alpha(1);
                revealCount9.setText("x" + item.getNum());
            }

        } else if (index == 9) {
            GiftsItem item = hummer.getGifts().get(9);
            if (item.getNum() > 1) {
                revealCount10.setAlpha(0);
                revealCount10.animate().alpha(1);
                revealCount10.setText("x" + item.getNum());
            }

        } else if (index == 10) {
            GiftsItem item = hummer.getGifts().get(10);
            if (item.getNum() > 1) {
                revealCount11.setAlpha(0);
                revealCount11.animate().alpha(1);
                revealCount11.setText("x" + item.getNum());
            }

        } else if (index == 11) {
            GiftsItem item = hummer.getGifts().get(11);
            if (item.getNum() > 1) {
                revealCount12.setAlpha(0);
                revealCount12.animate().alpha(1);
                revealCount12.setText("x" + item.getNum());
            }

        } else if (index == 12) {
            GiftsItem item = hummer.getGifts().get(12);
            if (item.getNum() > 1) {
                revealCount13.setAlpha(0);
                revealCount13.animate().alpha(1);
                revealCount13.setText("x" + item.getNum());
            }

        } else if (index == 13) {
            GiftsItem item = hummer.getGifts().get(13);
            if (item.getNum() > 1) {
                revealCount14.setAlpha(0);
                revealCount14.animate().alpha(1);
                revealCount14.setText("x" + item.getNum());
            }

        } else if (index == 14) {
            GiftsItem item = hummer.getGifts().get(14);
            if (item.getNum() > 1) {
                revealCount15.setAlpha(0);
                revealCount15.animate().alpha(1);
                revealCount15.setText("x" + item.getNum());
            }

        }
    }


    // Walks the card counter-clockwise around the 20-cell ring of the board
    private void positionLeftCard(int count, View view) {
        // Mirror of positionRightCard with the axes swapped: keys 0 to 4 move Y down 1..5 cells, 5
        // to 9 move X right 1..5, 10 to 14 move Y back up 4..0, and 15 to 19 move X back 4..0, so
        // key 19 again returns to the start.
        int key = count % 20;
        if (key >= 0 && key < 5) {
            view.setTranslationY(cardSize * (key + 1));
        }
        if (key >= 5 && key < 10) {
            view.setTranslationX(cardSize * (key - 4));
        }
        if (key >= 10 && key < 15) {
            view.setTranslationY(cardSize * (5 - (key - 9)));
        }
        if (key >= 15 && key < 20) {
            view.setTranslationX(cardSize * (5 - (key - 14)));
        }
    }

    /**
     * Starts both reels for a ten-draw. Fixed rewards are removed from the result first because
     * the board never holds them. The first two winning indices set where the reels stop, with 10
     * and 19 as the fallback when fewer than two matched. Each reel gets two full laps (40 steps)
     * plus its start minus one, and both share the longer duration at 120 ms a step.
     */
    private void onTenDrawResult(final HttpResponse<Hummer> response) {
        singleDraw = false;
        resultGiftItems.clear();

        List<GiftsItem> resultGiftItemsTmp = new ArrayList<>();
        for(GiftsItem i: response.data.getGifts()) {
            if(!i.isFixedReward()) {
                resultGiftItemsTmp.add(i);
            }
        }
        resultGiftItems.addAll(resultGiftItemsTmp);
        winningIndices = collectWinningIndices();
        final int leftStart;
        final int rightStart;
        // HashSet iteration order is not insertion order, so which index each reel takes is not
        // tied to the order of the result list.
        if (winningIndices.size() > 1) {
            Iterator<Integer> iterator = winningIndices.iterator();
            leftStart = iterator.next();
            rightStart = iterator.next();
        } else {
            leftStart = 10;
            rightStart = 19;
        }
        // Example with the fallback: leftStart 10 gives 49 and rightStart 19 gives 58, so the
        // duration is 58 × 120 = 6960 ms.
        final int leftMax = leftStart + 20 * 2 - 1;
        final int rightMax = rightStart + 20 * 2 - 1;
        final int duration = Math.max(leftMax * 120, rightMax * 120);
        resetBoard(!firstDraw);
        moveLeft1.setVisibility(View.VISIBLE);
        moveLeft2.setVisibility(View.VISIBLE);
        moveLeft3.setVisibility(View.VISIBLE);
        moveRight1.setVisibility(View.VISIBLE);
        moveRight2.setVisibility(View.VISIBLE);
        moveRight3.setVisibility(View.VISIBLE);
        // Both reels start together and, with the same duration, stop together; the right reel's
        // end starts the reveal chain and the left reel's end starts the highlights.
        animateRightReel(leftMax, duration);
        animateLeftReel(rightMax, duration);
        // Result cards are filled 600 ms after the response, long before the reels stop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultCards(response.data);
            }
        }, 200 + 400);
    }

    /**
     * Shows the lucky-bag count, formatted by CountFormatter, in mcoinText and mirrors it into
     * hummer; a negative count changes neither.
     */
    private void setLuckyBagCount(long luckyBagCount) {
        if (luckyBagCount >= 0) {
            mcoinText.setText(CountFormatter.format(luckyBagCount));
            if (hummer != null) {
                hummer.setLuckyBag(luckyBagCount);
            }
        }
    }

    /**
     * Starts only the right reel for a one-draw, aimed at the board cell of the first non-fixed
     * gift won. The cell is that gift's first or last board occurrence, chosen by millisecond
     * parity as in collectWinningIndices. With no non-fixed gift in the result, the reel aims at
     * cell 10.
     */
    private void onSingleDrawResult(final HttpResponse<Hummer> response) {
        singleDraw = true;
        int singleIndex = 10;
        GiftsItem singleItem = null;
        GiftsItem tmpItem = null;
        for(GiftsItem i: response.data.getGifts()) {
            if(!i.isFixedReward()) {
                tmpItem = i;
                break;
            }
        }
        long time = System.currentTimeMillis();
        if (tmpItem != null) {
            singleItem = tmpItem;
            // If the gift is not on the board, indexOf and lastIndexOf give -1, max becomes 38,
            // and the head stops on key 18, ring cell 19.
            if (time % 2 == 0) {
                singleIndex = gifts.indexOf(singleItem);
            } else {
                singleIndex = gifts.lastIndexOf(singleItem);
            }
        }
        // Two laps plus the index minus one, because positionRightCard puts key k on cell k+1.
        // Example: index 3 gives 42, key 2, three cells along the top; the default 10 gives 49 and
        // 49 × 120 = 5880 ms.
        final int max = 20 * 2 + singleIndex - 1;
        final int duration = max * 120;
        resetBoard(!firstDraw);
        // The left reel is hidden and never animated in a one-draw, so highlightWinningMoves does
        // not run.
        moveLeft1.setVisibility(View.GONE);
        moveLeft2.setVisibility(View.GONE);
        moveLeft3.setVisibility(View.GONE);
        moveRight1.setVisibility(View.VISIBLE);
        moveRight2.setVisibility(View.VISIBLE);
        moveRight3.setVisibility(View.VISIBLE);
        animateRightReel(max, duration);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultCards(response.data);
            }
        }, 200 + 400);
    }

    /**
     * Stores the response for the later reveal steps and fills the reveal cards from the full gift
     * list, fixed rewards included. With a lucky coin, revealImage1 shows the bag with a glow
     * background and an endless 2-second pulse, and gifts fill revealImage2..15, so at most 14
     * show. Without one, gifts fill revealImage1..15, at most 15.
     */
    private void showResultCards(Hummer hummer) {
        if (hummer == null) {
            return;
        }
        Logger.debug("Hummer = " + hummer);
        lastHummer = hummer;
        int size = hummer.getGifts().size();
        if (hummer.getLuckyCoin() > 0) {
            revealImage1.setImageResource(R.drawable.icon_fudai);
            revealImage1.setBackgroundResource(R.drawable.fanpaizhiguang);
            revealImage1.setVisibility(View.VISIBLE);
            reelAnimator = ObjectAnimator.ofFloat(revealImage1, "alpha", 1f, 0.4f, 1f, 0.4f, 1f);
            reelAnimator.setRepeatCount(ValueAnimator.INFINITE);
            reelAnimator.setDuration(2000);
            reelAnimator.start();
            for (int i = 0; i < size; i++) {
                setRevealGiftImage(hummer, i);
            }
        } else {
            // Both draw paths call resetBoard before scheduling this method, so any bag pulse from
            // an earlier draw is already cancelled here.
            revealImage1.setBackgroundResource(R.drawable.inner);
            revealImage1.setVisibility(View.VISIBLE);
            revealImage1.setAlpha(1);
            for (int i = 0; i < size; i++) {
                setResultGiftImage(hummer, i);
            }
        }
    }

    /**
     * Runs 700 ms into revealWinningCards and picks the label layout that matches showResultCards,
     * shifted one slot when a lucky coin was won.
     */
    private void populateResults(Hummer hummer) {
        if (hummer == null) {
            return;
        }
        int size = hummer.getGifts().size();
        if(hummer.getLuckyCoin() > 0) {
            for (int i = 0; i < size; i++) {
                showGiftCount(hummer, i);
            }
        } else {
            for (int i = 0; i < size; i++) {
                showGiftCountText(hummer, i);
            }
        }
    }

    /**
     * Gift images for the lucky-coin layout: gift i loads into revealImage i+2, for i from 0 to
     * 13; higher indices are not shown.
     */
    private void setRevealGiftImage(Hummer hummer, int index) {
        if (index == 0) {
            GiftsItem item = hummer.getGifts().get(0);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage2, item.getGiftImg(), R.drawable.lottery_ic_gift);
        } else if (index == 1) {
            GiftsItem item = hummer.getGifts().get(1);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage3, item.getGiftImg(), R.drawable.lottery_ic_gift);
        } else if (index == 2) {
            GiftsItem item = hummer.getGifts().get(2);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage4, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 3) {
            GiftsItem item = hummer.getGifts().get(3);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage5, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 4) {
            GiftsItem item = hummer.getGifts().get(4);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage6, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 5) {
            GiftsItem item = hummer.getGifts().get(5);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage7, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 6) {
            GiftsItem item = hummer.getGifts().get(6);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage8, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 7) {
            GiftsItem item = hummer.getGifts().get(7);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage9, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 8) {
            GiftsItem item = hummer.getGifts().get(8);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage10, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 9) {
            GiftsItem item = hummer.getGifts().get(9);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage11, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 10) {
            GiftsItem item = hummer.getGifts().get(10);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage12, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 11) {
            GiftsItem item = hummer.getGifts().get(11);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage13, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 12) {
            GiftsItem item = hummer.getGifts().get(12);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage14, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 13) {
            GiftsItem item = hummer.getGifts().get(13);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage15, item.getGiftImg(), R.drawable.lottery_ic_gift);

        }
    }

    /**
     * Gift images for the plain layout: gift i loads into revealImage i+1, for i from 0 to 14;
     * index 0 also makes revealImage1 visible.
     */
    private void setResultGiftImage(Hummer hummer, int index) {
        if (index == 0) {
            revealImage1.setVisibility(View.VISIBLE);
            GiftsItem item = hummer.getGifts().get(0);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage1, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 1) {
            GiftsItem item = hummer.getGifts().get(1);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage2, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 2) {
            GiftsItem item = hummer.getGifts().get(2);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage3, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 3) {
            GiftsItem item = hummer.getGifts().get(3);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage4, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 4) {
            GiftsItem item = hummer.getGifts().get(4);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage5, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 5) {
            GiftsItem item = hummer.getGifts().get(5);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage6, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 6) {
            GiftsItem item = hummer.getGifts().get(6);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage7, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 7) {
            GiftsItem item = hummer.getGifts().get(7);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage8, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 8) {
            GiftsItem item = hummer.getGifts().get(8);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage9, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 9) {
            GiftsItem item = hummer.getGifts().get(9);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage10, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 10) {
            GiftsItem item = hummer.getGifts().get(10);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage11, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 11) {
            GiftsItem item = hummer.getGifts().get(11);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage12, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 12) {
            GiftsItem item = hummer.getGifts().get(12);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage13, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 13) {
            GiftsItem item = hummer.getGifts().get(13);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage14, item.getGiftImg(), R.drawable.lottery_ic_gift);

        } else if (index == 14) {
            GiftsItem item = hummer.getGifts().get(14);
            ImageLoader2.loadWithPlaceholder(mActivity, revealImage15, item.getGiftImg(), R.drawable.lottery_ic_gift);

        }
    }

    /**
     * Returns the board to its idle look, once at setup and before each draw. It scrolls to the
     * top, stops the head-card and bag pulses, hides and re-centres the six reel cards with a
     * fading tail (1, 0.6, 0.3), blanks all count labels, resets the reveal images, and hides the
     * highlights. With animateSmallCards it also runs MoveAnimator.move from reveal cards 1..9 to
     * result cards 1..9, the reverse of revealWinningCards.
     */
    private void resetBoard(boolean animateSmallCards) {
        scrollView.scrollTo(0, 0);
        if (headPulseAnimator != null) {
            headPulseAnimator.cancel();
        }
        moveLeft1.setVisibility(View.GONE);
        moveLeft2.setVisibility(View.GONE);
        moveLeft3.setVisibility(View.GONE);
        moveRight1.setVisibility(View.GONE);
        moveRight2.setVisibility(View.GONE);
        moveRight3.setVisibility(View.GONE);
        moveLeft1.setTranslationX(0);
        moveLeft1.setTranslationY(0);
        moveLeft1.setAlpha(1);
        moveLeft2.setTranslationX(0);
        moveLeft2.setTranslationY(0);
        moveLeft2.setAlpha(0.6f);
        moveLeft3.setTranslationX(0);
        moveLeft3.setTranslationY(0);
        moveLeft3.setAlpha(0.3f);
        moveRight1.setTranslationX(0);
        moveRight1.setTranslationY(0);
        moveRight1.setAlpha(1);
        moveRight2.setTranslationX(0);
        moveRight2.setTranslationY(0);
        moveRight2.setAlpha(0.6f);
        moveRight3.setTranslationX(0);
        moveRight3.setTranslationY(0);
        moveRight3.setAlpha(0.3f);
        revealCount1.setText("");
        revealCount2.setText("");
        revealCount3.setText("");
        revealCount4.setText("");
        revealCount5.setText("");
        revealCount6.setText("");
        revealCount7.setText("");
        revealCount8.setText("");
        revealCount9.setText("");
        revealCount10.setText("");
        revealCount11.setText("");
        revealCount12.setText("");
        revealCount13.setText("");
        revealCount14.setText("");
        revealCount15.setText("");
        revealImage1.setImageResource(R.drawable.lottery_ic_gift);
        revealImage2.setImageResource(R.drawable.lottery_ic_gift);
        revealImage3.setImageResource(R.drawable.lottery_ic_gift);
        revealImage4.setImageResource(R.drawable.lottery_ic_gift);
        revealImage5.setImageResource(R.drawable.lottery_ic_gift);
        revealImage6.setImageResource(R.drawable.lottery_ic_gift);
        revealImage7.setImageResource(R.drawable.lottery_ic_gift);
        revealImage8.setImageResource(R.drawable.lottery_ic_gift);
        revealImage9.setImageResource(R.drawable.lottery_ic_gift);
        revealImage10.setImageResource(R.drawable.lottery_ic_gift);
        revealImage11.setImageResource(R.drawable.lottery_ic_gift);
        revealImage12.setImageResource(R.drawable.lottery_ic_gift);
        revealImage13.setImageResource(R.drawable.lottery_ic_gift);
        revealImage14.setImageResource(R.drawable.lottery_ic_gift);
        revealImage15.setImageResource(R.drawable.lottery_ic_gift);
        revealImage1.setImageResource(R.drawable.inner);
        revealImage2.setImageResource(R.drawable.inner);
        revealImage3.setImageResource(R.drawable.inner);
        revealImage4.setImageResource(R.drawable.inner);
        revealImage5.setImageResource(R.drawable.inner);
        revealImage6.setImageResource(R.drawable.inner);
        revealImage7.setImageResource(R.drawable.inner);
        revealImage8.setImageResource(R.drawable.inner);
        revealImage9.setImageResource(R.drawable.inner);
        revealImage10.setImageResource(R.drawable.inner);
        revealImage11.setImageResource(R.drawable.inner);
        revealImage12.setImageResource(R.drawable.inner);
        revealImage13.setImageResource(R.drawable.inner);
        revealImage14.setImageResource(R.drawable.inner);
        revealImage15.setImageResource(R.drawable.inner);
        revealImage1.clearAnimation();
        revealImage2.clearAnimation();
        revealImage3.clearAnimation();
        revealImage4.clearAnimation();
        revealImage5.clearAnimation();
        revealImage6.clearAnimation();
        revealImage7.clearAnimation();
        revealImage8.clearAnimation();
        revealImage9.clearAnimation();
        revealImage10.clearAnimation();
        revealImage11.clearAnimation();
        revealImage12.clearAnimation();
        revealImage13.clearAnimation();
        revealImage14.clearAnimation();
        revealImage15.clearAnimation();
        // clearAnimation above does not stop property animators, so the bag pulse has to be
        // cancelled through its ObjectAnimator.
        if (reelAnimator != null) {
            reelAnimator.cancel();
        }
        // Hides every highlight that bindTitleViews showed in the previous ten-draw.
        moveResult0.setVisibility(View.GONE);
        moveResult1.setVisibility(View.GONE);
        moveResult2.setVisibility(View.GONE);
        moveResult3.setVisibility(View.GONE);
        moveResult4.setVisibility(View.GONE);
        moveResult5.setVisibility(View.GONE);
        moveResult6.setVisibility(View.GONE);
        moveResult7.setVisibility(View.GONE);
        moveResult8.setVisibility(View.GONE);
        moveResult9.setVisibility(View.GONE);
        moveResult10.setVisibility(View.GONE);
        moveResult11.setVisibility(View.GONE);
        moveResult12.setVisibility(View.GONE);
        moveResult13.setVisibility(View.GONE);
        moveResult14.setVisibility(View.GONE);
        moveResult15.setVisibility(View.GONE);
        moveResult16.setVisibility(View.GONE);
        moveResult17.setVisibility(View.GONE);
        moveResult18.setVisibility(View.GONE);
        moveResult19.setVisibility(View.GONE);
        // Off at setup and on the first draw, because the callers pass !firstDraw.
        if(animateSmallCards) {
            MoveAnimator.move(revealImage1, resultImage1, 500L);
            MoveAnimator.move(revealImage2, resultImage2, 500L);
            MoveAnimator.move(revealImage3, resultImage3, 500L);
            MoveAnimator.move(revealImage4, resultImage4, 500L);
            MoveAnimator.move(revealImage5, resultImage5, 500L);
            MoveAnimator.move(revealImage6, resultImage6, 500L);
            MoveAnimator.move(revealImage7, resultImage7, 500L);
            MoveAnimator.move(revealImage8, resultImage8, 500L);
            MoveAnimator.move(revealImage9, resultImage9, 500L);
        }
    }

    /**
     * Touch callback from RoomTopLayout. A touch whose raw screen point lies outside this
     * fragment's visible rectangle dismisses the dialog through LotteryRouter and returns true. A
     * null event, a touch inside, or a fragment with no view returns false.
     */
    @Override
    public boolean onOutsideTouch(MotionEvent e) {
        if (e == null) {
            return false;
        }
        int rawX = (int) e.getRawX();
        int rawY = (int) e.getRawY();
        if (getView() != null) {
            Rect rect = new Rect();
            getView().getGlobalVisibleRect(rect);
            if (!rect.contains(rawX, rawY)) {
                LotteryRouter.getInstance().dismissDialog();
                return true;
            }
        }
        return false;
    }

}
