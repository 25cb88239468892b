/*
 * Runs a room's elimination roulette game and updates it from server calls and EventBus
 * notifications. One shared RouletteInfo holds the game data, and its state field decides what the
 * UI shows: 1 lets players join or leave and lets the room owner start, 2 means rounds are
 * running, and 3 means a winner was found. Round notifications go into pendingRounds, and the
 * handler takes them one at a time, spinning the wheel to a loser. The wheel's position callback
 * removes that player and, after a pause, asks the handler for the next round. initView must run
 * before initListener and loadRoulette, and showRoulette is the one method that redraws counts,
 * buttons and the wheel.
 */
package com.melnotia.maimai.roulette.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.roulette.api.RouletteApi;
import com.melnotia.maimai.roulette.api.RouletteCallback;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.helper.RouletteLoader;
import com.melnotia.maimai.roulette.helper.RouletteQuestionHelper;
import com.melnotia.maimai.roulette.helper.RouletteRecordHelper;
import com.melnotia.maimai.roulette.launcher.RechargeHelper;
import com.melnotia.maimai.roulette.notify.RouletteRoundNotify;
import com.melnotia.maimai.roulette.notify.RouletteStateNotify;
import com.melnotia.maimai.roulette.notify.RouletteUserInfo;
import com.melnotia.maimai.roulette.notify.UserRouletteStateNotify;
import com.melnotia.maimai.roulette.widget.RotateLayoutView;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.RoomTopLayout;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.melnotia.maimai.ui.KeyboardUtils2;

/**
 * @ClassName RouletteFragment
 * @Description 轮盘游戏
 */
public class RouletteFragment extends SwipeBackFragment implements RoomTopLayout.Listener {
    /**
     * Bundle key under which newInstance stores the starting RouletteInfo and onCreate reads it
     * back.
     */
    private static final String ARG_ROULETTE_INFO = "ROULETTE_INFO";
    /**
     * Host activity cast in onAttach; used as the context for every dialog, image load, loader
     * call and screen-width lookup.
     */
    private FragmentActivity activity;

    private ImageView goneButton, closeButton, recordButton, questionButton;
    private View contentView;
    private RotateLayoutView rotateLayout;
    private TextView peopleText, rewardText,ticketNumText;
    private View loserLayout, winnerLayout;
    private ImageView loserAvatar, winnerAvatar;
    private TextView loserTipText, winnerTipText;

    /**
     * Shared game model. showRoulette replaces it, and the notification handlers, click callbacks
     * and removePlayerAt change it in place. It stays null until onCreate finds an argument, a
     * fetch in loadRoulette succeeds or a state-1 notification builds one.
     */
    private RouletteInfo rouletteInfo;
    /**
     * The one tracked dialog. Callers dismiss a visible one before assigning a new one, and
     * showRoulette dismisses and clears it on each redraw.
     */
    private DialogFragment dialog;
    /**
     * Last close notice handled, so a repeated state-0 notice equal to it is ignored instead of
     * opening a second dialog.
     */
    private RouletteStateNotify lastStateNotify;
    /**
     * Milliseconds the loser or winner overlay stays up before the next round is requested or the
     * play-again dialog opens.
     */
    private final int roundDelay = 3000;
    /**
     * Queue of round notifications waiting for the wheel, in arrival order; enqueueRoundNotify
     * drops equal duplicates and a state-1 reset clears it.
     */
    private List<RouletteRoundNotify> pendingRounds = new ArrayList<>();
    /**
     * True while a chain of rounds is playing, so a new round notification only queues itself
     * instead of starting a second chain. It is cleared when the queue empties, a round has no
     * usable loser, the game ends or the wheel is reset.
     */
    private boolean animating = false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The message content is ignored; every message means "play the next queued
     * round".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pendingRounds.size() > 0) {
                // The round is taken off the queue even if it turns out below to have no usable
                // loser.
                RouletteRoundNotify roundNotify = pendingRounds.remove(0);
                List<RouletteUserInfo> losers = roundNotify.losers;
                // A round without losers stops the chain; the next round notification restarts it
                // because animating is false again.
                if (losers == null || losers.size() <= 0) {
                    animating = false;
                    return;
                }
                //执行动画
                List<RouletteUserInfo> players = rouletteInfo.getPlayers();
                // position stays -1 when no current player matches any loser.
                int position = -1, size = players.size();
                // The break only leaves the inner loop, so the scan goes on through all players
                // and position ends as the highest index whose uid is among the losers; with
                // players A, B, C and losers A and C it ends as 2.
                for (int i = 0; i < size; i++) {
                    for (RouletteUserInfo info : roundNotify.losers) {
                        if (info.uid == players.get(i).uid) {
                            position = i;
                            break;
                        }
                    }
                }
                // No loser is still on the wheel, so nothing spins and the chain stops.
                if (position < 0) {
                    animating = false;
                    return;
                }
                // maxAnimation is treated as seconds and loses three when above 3, so 8 gives a
                // 5000 ms spin, while a value of 3 or less is used whole, so 2 gives 2000 ms.
                int animationTime = roundNotify.maxAnimation;
                if (animationTime > 3) {
                    animationTime -= 3;
                }
                // removePlayerAt is registered in initListener as the handler for positions the
                // wheel reports, and it sends the next message only after roundDelay, so rounds
                // are played one after another.
                rotateLayout.rotateTo(position, animationTime * 1000);
            } else {
                // Queue is empty; a later round notification starts a new chain.
                animating = false;
            }
        }
    };

    /**
     * Asks the server to close the current game for this user and room, and closes the screen
     * through Navigator only after the server accepts; on failure the error is shown and the
     * screen stays. The game id is read from rouletteInfo, so it must be set.
     */
    private void tryLazyLoad() {
        addObserver(RouletteApi.closeGame(UserInfoHelper.getUid2(),RoomManagerUtils.getRoomId(),rouletteInfo.getGameId())
                .subscribeWith(new RouletteCallback<HttpResponse<String>>() {
                    @Override
                    protected void onFailure(BaseException ex) {
                        ToastUtils.showToast(ex.getMessage());
                    }

                    @Override
                    protected void onSuccess(HttpResponse<String> data) {
                        Navigator.getInstance().close();
                    }
                }));
    }


    /**
     * Makes both wheel rings square and sized from the screen width: on a 1080-pixel-wide screen
     * the inner ring becomes 720 by 720 and the outer 838 by 838, because the int cast truncates
     * the fraction.
     */
    private void resizeTurnViews() {
        View insideTurn = findViewById(R.id.rl_roulette_inside_turn);
        View outsideTurn = findViewById(R.id.rl_roulette_outside_turn);
        int insideSize = (int) (KeyboardUtils2.getScreenWidth(activity) * 0.6666667F);
        int outsideSize = (int) (KeyboardUtils2.getScreenWidth(activity) * 0.776F);
        ViewGroup.LayoutParams layoutParams = insideTurn.getLayoutParams();
        layoutParams.width = insideSize;
        layoutParams.height = insideSize;
        insideTurn.setLayoutParams(layoutParams);
        layoutParams = outsideTurn.getLayoutParams();
        layoutParams.width = outsideSize;
        layoutParams.height = outsideSize;
        outsideTurn.setLayoutParams(layoutParams);
    }

    /**
     * Reports whether the logged-in uid is among the current players; a null or empty list counts
     * as not joined.
     */
    private boolean isCurrentUserJoined() {
        List<RouletteUserInfo> players = rouletteInfo.getPlayers();
        boolean joined = false;
        long uid = UserInfoHelper.getUid2();
        if (players != null && players.size() > 0) {
            for (RouletteUserInfo info : players) {
                if (info.uid == uid) {
                    joined = true;
                }
            }
        }
        return joined;
    }

    /**
     * Wires every button to its action. It dereferences the views, so initView must have run
     * first.
     */
    private void initListener() {
        // Leaves the screen without changing the game.
        goneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance().close();
            }
        });
        // showRoulette makes this button visible only to the owner in state 1. After the user
        // confirms, tryLazyLoad closes the game on the server and then the screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder.create(activity)
                        .setMessage((CharSequence) ResourceUtils.getString(R.string.room_roulette_game_if_close))
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tryLazyLoad();
                            }
                        })
                        .show();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouletteRecordHelper.show(activity);
            }
        });
        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouletteQuestionHelper.show(activity);
            }
        });
        // The wheel's center button does what the current state and role require. It is also
        // clicked from code after a ticket purchase, so each run reads the state again instead of
        // keeping it.
        rotateLayout.setCenterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (rouletteInfo == null) {
                    return;
                }
                // Non-owners cannot act on a game that is disabled or already finished (state 3);
                // the owner always passes this check.
                if (!RoomManagerUtils.isCurrentRoomOwner() && (!rouletteInfo.isEnabled() || rouletteInfo.getState() == 3)) {
                    ToastUtils.showToast(R.string.room_roulette_no_created);
                    return;
                }
                // Kept as final locals so the nested callbacks use the ids current at click time.
                final long userId = UserInfoHelper.getUid2(), roomId = RoomManagerUtils.getRoomId(), gameId = rouletteInfo.getGameId();
                // Only state 1 does anything; clicks while rounds run or after the game ends are
                // ignored.
                if (rouletteInfo.getState() == 1) {//Start or Go or cancel
                    // The owner's "go" starts the game. The state moves locally to 2 only after
                    // the server accepts, and showRoulette then hides the close button and the
                    // center text.
                    if (RoomManagerUtils.isCurrentRoomOwner()) {
                        addObserver(RouletteApi
                                .startGame(userId, roomId, gameId)
                                .subscribeWith(new RouletteCallback<HttpResponse<String>>() {
                                    @Override
                                    protected void onFailure(BaseException ex) {
                                        ToastUtils.showToast(ex.getMessage());
                                    }

                                    @Override
                                    protected void onSuccess(HttpResponse<String> data) {
                                        ToastUtils.showToast(R.string.room_roulette_game_is_running);
                                        rouletteInfo.setState(2);
                                        rouletteInfo.setEnabled(true);
                                        showRoulette(rouletteInfo);
                                    }
                                }));

                    } else if (isCurrentUserJoined()) {
                        // A joined non-owner's "cancel" asks for confirmation before leaving; any
                        // visible tracked dialog is dismissed first so only one is shown.
                        if (dialog != null && dialog.isVisible()) {
                            dialog.dismissAllowingStateLoss();
                        }
                        dialog = DialogBuilder.create(activity)
                                .setMessage((CharSequence) ResourceUtils.getString(R.string.room_roulette_game_if_exit))
                                .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                                .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // On success only a toast is shown; the player list on
                                        // screen is not changed here.
                                        addObserver(RouletteApi
                                                .exitGame(userId, roomId, gameId)
                                                .subscribeWith(new RouletteCallback<HttpResponse<RouletteInfo>>() {
                                                    @Override
                                                    protected void onFailure(BaseException ex) {
                                                        ToastUtils.showToast(ex.getMessage());
                                                    }

                                                    @Override
                                                    protected void onSuccess(HttpResponse<RouletteInfo> data) {
                                                        if (data != null && data.data != null) {
                                                            ToastUtils.showToast(R.string.room_roulette_exit_success);
                                                        }
                                                    }
                                                }));
                                    }
                                })
                                .show();
                    } else {//Join
                        // Everyone else joins. Code 200 with data is plain success, and code 10008
                        // is handled as too few tickets, as the inline comment says.
                        addObserver(RouletteApi
                                .joinGame(userId, roomId, gameId)
                                .subscribeWith(new RouletteCallback<HttpResponse<RouletteInfo>>() {
                                    @Override
                                    protected void onFailure(BaseException ex) {
                                        ToastUtils.showToast(ex.getMessage());
                                    }

                                    @Override
                                    protected void onSuccess(HttpResponse<RouletteInfo> data) {
                                        if(data ==null){
                                            return;
                                        }
                                        if (data.code == 200 && data.data!=null) {
                                            ToastUtils.showToast(R.string.room_roulette_join_success);
                                        }else if(data.code == 10008){
                                            // not enough tickets: offer to buy the missing ones
                                            if(data.data!=null) {
                                                // Example: getTicketNum 5 and getUserTicketAmount 2
                                                // give needTicketNum 3, and a getTicketPrice of 100
                                                // gives needGoldNum 300. The three values fill the
                                                // message in the order held tickets, gold, missing
                                                // tickets.
                                                int usedTicketNum = data.data.getUserTicketAmount();
                                                int needTicketNum = data.data.getTicketNum() - usedTicketNum;
                                                long needGoldNum = needTicketNum * data.data.getTicketPrice();
                                                String useTip = ResourceUtils.getFormattedString(R.string.room_spent_ticket_to_join, "" + usedTicketNum, "" + needGoldNum, "" + needTicketNum);
                                                DialogBuilder.create(activity)
                                                        .setMessage((CharSequence) useTip)
                                                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                                                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                // Buys exactly the missing tickets; needTicketNum is
                                                                // captured by the anonymous listener.
                                                                addObserver(RouletteApi
                                                                        .buyTickets(needTicketNum)
                                                                        .subscribeWith(new RouletteCallback<HttpResponse<String>>() {
                                                                            @Override
                                                                            protected void onFailure(BaseException ex) {
                                                                                ToastUtils.showToast(ex.getMessage());
                                                                            }

                                                                            @Override
                                                                            protected void onSuccess(HttpResponse<String> data1) {
                                                                                // Code 10009 is handled as too little gold: the user
                                                                                // is offered the recharge screen and the join is not
                                                                                // retried.
                                                                                if (data1.code == 10009) {
                                                                                    DialogBuilder
                                                                                            .create(activity)
                                                                                            .setMessage((CharSequence) ResourceUtils.getString(R.string.insufficient_golds_recharge_now))
                                                                                            .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                                                                                            .setPositiveButton(ResourceUtils.getString(R.string.recharge), new View.OnClickListener() {
                                                                                                @Override
                                                                                                public void onClick(View view) {
                                                                                                    RechargeHelper.open(activity);
                                                                                                }
                                                                                            }).show();
                                                                                } else {
                                                                                    //success,add the ticket
                                                                                    v.post(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            // Any other result clicks the center button again,
                                                                                            // rerunning the whole listener so the join is
                                                                                            // retried with the bought tickets. Posting it waits
                                                                                            // until the current callback has returned.
                                                                                            v.performClick();
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                        }));
                                                            }
                                                        })
                                                        .show();
                                            }

                                        }
                                    }
                                }));
                    }
                }
            }
        });
        // Each position the wheel reports removes that player from the game; see removePlayerAt.
        rotateLayout.setOnCallBackPosition(new RotateLayoutView.PositionCallback() {
            @Override
            public void onPosition(int position) {
                removePlayerAt(position);
            }
        });
    }

    /**
     * Binds all views by id, shows the help button only to the room owner, and sizes the wheel
     * rings once.
     */
    private void initView() {
        goneButton = (ImageView) findViewById(R.id.btn_roulette_gone);
        closeButton = (ImageView) findViewById(R.id.btn_roulette_close);
        recordButton = (ImageView) findViewById(R.id.btn_roulette_record);
        questionButton = (ImageView) findViewById(R.id.btn_roulette_question);
        rotateLayout = (RotateLayoutView) findViewById(R.id.rlv_roulette);
        peopleText = (TextView) findViewById(R.id.tv_roulette_people);
        rewardText = (TextView) findViewById(R.id.tv_roulette_reward);
        ticketNumText = (TextView) findViewById(R.id.tv_roulette_needticketnum);
        loserLayout = findViewById(R.id.rl_roulette_loserlayout);
        loserAvatar = (ImageView) findViewById(R.id.iv_roulette_loser_avatar);
        loserTipText = (TextView) findViewById(R.id.tv_roulette_loser_tip);
        winnerLayout = findViewById(R.id.rl_roulette_winnerlayout);
        winnerAvatar = (ImageView) findViewById(R.id.iv_roulette_winner_avatar);
        winnerTipText = (TextView) findViewById(R.id.tv_roulette_winner_tip);
        questionButton.setVisibility(RoomManagerUtils.isCurrentRoomOwner() ? View.VISIBLE : View.GONE);
        resizeTurnViews();
    }

    /**
     * Makes the status bar transparent over this fragment's view, then returns false.
     */
    @Override
    public boolean shouldUseStatusBar() {
        StatusBarUtils.setStatusBarColor(activity, ResourceUtils.getColor(R.color.transparent), getView());
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_roulette;
    }

    /**
     * Order matters: views are bound first, then listeners are attached to them, then the game is
     * shown, because showRoulette writes to those views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
        loadRoulette(rouletteInfo);
    }

    /**
     * The cast requires the host to be a FragmentActivity; the reference is kept for dialogs and
     * loaders.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    /**
     * Without the argument rouletteInfo stays null, and loadRoulette then fetches the game from
     * the server.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_ROULETTE_INFO)) {
            rouletteInfo = (RouletteInfo) getArguments().getSerializable(ARG_ROULETTE_INFO);
        }
    }

    /**
     * Unregisters from the room top layout and drops every pending message and delayed runnable,
     * so queued rounds and overlay timers cannot touch the views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getView() != null && getView().getParent() instanceof RoomTopLayout) {
            ((RoomTopLayout) getView().getParent()).removeListener(this);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Rounds for another game, or that arrive before any game is known, are dropped. An accepted
     * round is queued and marks the game running. Only when no chain is playing does this redraw
     * and send the first message; otherwise the running chain picks the round up after its current
     * pause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouletteRoundNotify(RouletteRoundNotify notify) {
        Logger.tag("onRouletteRoundNotify").d(JsonUtils.toJson(notify));
        if (notify == null || rouletteInfo == null || notify.gameId != rouletteInfo.getGameId()) {
            return;
        }
        enqueueRoundNotify(notify);
        rouletteInfo.setEnabled(true);
        rouletteInfo.setState(2);
        if (!animating) {
            showRoulette(rouletteInfo);
            animating = true;
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * State 0 for the current game closes it, and state 1 resets the wheel from the notice's data;
     * any other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouletteStateNotify(RouletteStateNotify notify) {
        if (notify == null) {
            return;
        }
        if (notify.state == 0 && rouletteInfo != null && notify.gameId == rouletteInfo.getGameId()) {//提示房主关闭游戏，消失转盘，然后再取消游戏
            // A repeated close notice equal to the last one is ignored.
            if (lastStateNotify != null && lastStateNotify.equals(notify)) {
                return;
            }
            lastStateNotify = notify;
            // Non-owners get a dialog they cannot cancel and must press to leave; the owner's
            // screen closes at once.
            if (!RoomManagerUtils.isCurrentRoomOwner()) {
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismissAllowingStateLoss();
                }
                dialog = DialogBuilder
                        .create(activity)
                        .setCancelable(false)
                        .setMessage((CharSequence) ResourceUtils.getString(R.string.room_game_is_closed))
                        .setPositiveButton(ResourceUtils.getString(R.string.close), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Navigator.getInstance().close();
                            }
                        })
                        .show();
            } else {
                Navigator.getInstance().close();
            }
        } else if (notify.state == 1) {//重置转盘
            // A reset is applied whatever its game id. Pending rounds and timers are dropped and
            // the chain flag is cleared before the model is rebuilt, so an old round cannot spin
            // the new wheel.
            handler.removeCallbacksAndMessages(null);
            pendingRounds.clear();
            animating = false;
            if (rouletteInfo == null) {
                // A model is created when none exists, so a reset can open a game this fragment
                // never loaded.
                rouletteInfo = new RouletteInfo();
            }
            rouletteInfo.setRoomId(notify.roomId);
            rouletteInfo.setGameId(notify.gameId);
            rouletteInfo.setPlayers(notify.players);
            rouletteInfo.setEnabled(true);
            rouletteInfo.setPriceAmount(notify.priceAmount);
            rouletteInfo.setTicket(notify.ticket);
            rouletteInfo.setTicketNum(notify.ticketNum);
            rouletteInfo.setMaxPlayer(notify.maxPlayer);
            rouletteInfo.setState(1);
            showRoulette(rouletteInfo);
        }
    }

    /**
     * Updates the waiting player list. It ignores other games, and it ignores state 2 so the list
     * that wheel positions index is not replaced while rounds run. A finished game in state 3 is
     * moved back to 1 by this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRouletteStateNotify(UserRouletteStateNotify notify) {
        if (notify == null || notify.players == null || rouletteInfo == null || notify.gameId != rouletteInfo.getGameId()) {
            return;
        }
        if (rouletteInfo.getState() == 2) {
            return;
        }
        rouletteInfo.setPriceAmount(notify.priceAmount);
        rouletteInfo.setMaxPlayer(notify.maxPlayer);
        rouletteInfo.setPlayers(notify.players);
        rouletteInfo.setState(1);
        showRoulette(rouletteInfo);
    }

    /**
     * Registers this fragment as a RoomTopLayout listener when its view sits directly inside one;
     * onDestroyView removes it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null && getView().getParent() instanceof RoomTopLayout) {
            ((RoomTopLayout) getView().getParent()).addListener(this);
        }
    }

    /**
     * Arguments are set only for a non-null info; passing null makes the fragment fetch the game
     * itself.
     */
    public static RouletteFragment newInstance(RouletteInfo info) {
        RouletteFragment fragment = new RouletteFragment();
        if (info != null) {
            Bundle args = new Bundle();
            args.putSerializable(ARG_ROULETTE_INFO, info);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Removes the eliminated player and shows the result; an out-of-range position, including -1,
     * does nothing. showRoulette runs first because it hides both overlays, and the loser overlay
     * is shown after it. With more than one player left the next round follows after roundDelay,
     * with exactly one left the game ends, and with none left neither branch runs.
     */
    private void removePlayerAt(int position) {
        if (rouletteInfo.getPlayers() == null || position < 0 || position >= rouletteInfo.getPlayers().size()) {
            return;
        }
        RouletteUserInfo userInfo = rouletteInfo.getPlayers().remove(position);
        showRoulette(rouletteInfo);
        loserLayout.setVisibility(View.VISIBLE);
        winnerLayout.setVisibility(View.GONE);
        ImageLoader2.loadWithPlaceholder(activity, loserAvatar, userInfo.avatar, R.mipmap.ic_roulette_default_avatar);
        if (rouletteInfo.getPlayers().size() > 1) {
            loserTipText.setText(ResourceUtils.getFormattedString(R.string.room_was_eliminated_continues, userInfo.nickname));
            // After the pause the loser overlay is hidden, and the handler plays the next queued
            // round or ends the chain if none is queued.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loserLayout.setVisibility(View.GONE);
                    handler.sendEmptyMessage(0);
                }
            }, roundDelay);
        } else if (rouletteInfo.getPlayers().size() == 1) {//Game over
            // Game over: the state becomes 3, the game is disabled, the chain flag is cleared, and
            // the remaining player is shown as winner.
            rouletteInfo.setState(3);
            rouletteInfo.setEnabled(false);
            animating = false;
            winnerLayout.setVisibility(View.VISIBLE);
            loserLayout.setVisibility(View.GONE);
            userInfo = rouletteInfo.getPlayers().get(0);
            ImageLoader2.loadWithPlaceholder(activity, winnerAvatar, userInfo.avatar, R.mipmap.ic_roulette_default_avatar);
            winnerTipText.setText(ResourceUtils.getFormattedString(R.string.room_roulette_game_who_win, userInfo.nickname));
            // After the pause the owner is asked to play again. Accepting calls showRoulette with
            // the now-disabled model, which for the owner goes through RouletteLoader.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isVisible()) {
                        dialog.dismissAllowingStateLoss();
                    }
                    if (RoomManagerUtils.isCurrentRoomOwner()) {
                        dialog = DialogBuilder.create(activity)
                                .setMessage((CharSequence) ResourceUtils.getString(R.string.room_roulette_game_want_more))
                                .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                                .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showRoulette(rouletteInfo);
                                    }
                                })
                                .show();
                    }
                }
            }, roundDelay);
        }
    }

    /**
     * Builds one wheel slot per player, in list order, so an index into the players list is also
     * the slot index passed to rotateTo and reported back. A null list leaves the wheel unchanged.
     */
    private void updatePlayers(List<RouletteUserInfo> players) {
        if (players == null) {
            return;
        }
        rouletteInfo.setPlayers(players);
        List<RotateLayoutView.RotateInfo> rotateInfos = new ArrayList<>();
        RotateLayoutView.RotateInfo rotateInfo;
        for (RouletteUserInfo userInfo : players) {
            rotateInfo = new RotateLayoutView.RotateInfo();
            rotateInfo.nickname = userInfo.nickname;
            rotateInfo.avatar = userInfo.avatar;
            rotateInfos.add(rotateInfo);
        }
        rotateLayout.setRotateInfos(rotateInfos);
    }

    /**
     * With a model the game is shown at once; without one, a loading dialog covers a server fetch.
     * A failed fetch closes the screen; a successful one warns non-owners when no game is active
     * but still shows it.
     */
    public void loadRoulette(RouletteInfo roulette) {
        if (roulette == null) {
            showLoadingDialog(ResourceUtils.getString(R.string.room_roulette_loading), 0f);
            addObserver(RouletteApi.getRouletteInfo(RoomManagerUtils.getRoomId())
                    .subscribeWith(new RouletteCallback<HttpResponse<RouletteInfo>>() {
                        @Override
                        protected void onFailure(BaseException ex) {
                            dismissLoadingDialog();
                            ToastUtils.showToast(ex.getMessage());
                            Navigator.getInstance().close();
                        }

                        @Override
                        protected void onSuccess(HttpResponse<RouletteInfo> data) {
                            dismissLoadingDialog();
                            if (data != null && data.data != null) {
                                if (!RoomManagerUtils.isCurrentRoomOwner() && (!data.data.isEnabled() || data.data.getState() == 3)) {
                                    ToastUtils.showToast(R.string.room_roulette_no_created);
                                }
                                showRoulette(data.data);
                            }
                        }
                    }));
        } else {
            showRoulette(roulette);
        }
    }

    /**
     * Compares the touch's raw screen coordinates with the view's visible rectangle on screen. A
     * touch outside it closes the screen and returns true to mark the event consumed; a null
     * event, a missing view or a touch inside returns false.
     */
    @Override
    public boolean onOutsideTouch(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        if (getView() != null) {
            Rect rect = new Rect();
            getView().getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                Navigator.getInstance().close();
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores null and any round already queued that equals this one, so a repeated delivery spins
     * the wheel only once.
     */
    private void enqueueRoundNotify(RouletteRoundNotify notify) {
        if (notify == null) {
            return;
        }
        if (pendingRounds.contains(notify)) {
            return;
        }
        pendingRounds.add(notify);
    }

    /**
     * Stores the given model as the shared one and redraws from it. For the owner, a disabled game
     * goes to RouletteLoader instead; its result comes back here, or the screen closes if the
     * result is null.
     */
    private void showRoulette(RouletteInfo roulette) {
        if (roulette == null) {
            return;
        }
        rouletteInfo = roulette;
        if (!rouletteInfo.isEnabled() && RoomManagerUtils.isCurrentRoomOwner()) {
            RouletteLoader.load(activity, new RouletteLoader.Callback() {
                @Override
                public void onLoaded(RouletteInfo data) {
                    if (data == null) {
                        Navigator.getInstance().close();
                    } else {
                        showRoulette(data);
                    }
                }
            });
        } else {
            // Each redraw dismisses the tracked dialog and hides both overlays, so a caller that
            // wants an overlay must show it afterwards.
            if (dialog != null && dialog.isVisible()) {
                dialog.dismissAllowingStateLoss();
                dialog = null;
            }
            loserLayout.setVisibility(View.GONE);
            winnerLayout.setVisibility(View.GONE);
            // A null list counts as 0, so 3 players with a maximum of 6 read "3/6" and no list
            // reads "0/6".
            int playerNum = rouletteInfo.getPlayers() == null ? 0 : rouletteInfo.getPlayers().size();
            peopleText.setText(playerNum + "/" + rouletteInfo.getMaxPlayer());
            rewardText.setText("x" + rouletteInfo.getPriceAmount());
            ticketNumText.setText("x"+rouletteInfo.getTicketNum());
            // Only state 1 has a center label: "go" for the owner, "cancel" for a joined player
            // and "join" for others. The close button shows only for the owner in that state, and
            // every other state clears the label with 0.
            switch (rouletteInfo.getState()) {
                case 1:
                    if (RoomManagerUtils.isCurrentRoomOwner()) {
                        closeButton.setVisibility(View.VISIBLE);
                        rotateLayout.setCenterText(R.string.go);
                    } else {
                        closeButton.setVisibility(View.GONE);
                        if (isCurrentUserJoined()) {
                            rotateLayout.setCenterText(R.string.cancel);
                        } else {
                            rotateLayout.setCenterText(R.string.join);
                        }
                    }
                    break;
                case 2:
                    closeButton.setVisibility(View.GONE);
                    rotateLayout.setCenterText(0);
                    break;
                case 3:
                    closeButton.setVisibility(View.GONE);
                    rotateLayout.setCenterText(0);
                    break;
                default:
                    closeButton.setVisibility(View.GONE);
                    rotateLayout.setCenterText(0);
                    break;
            }
            // Rebuilt last, so the wheel matches the player list in the model just stored.
            updatePlayers(rouletteInfo.getPlayers());
        }
    }
}
