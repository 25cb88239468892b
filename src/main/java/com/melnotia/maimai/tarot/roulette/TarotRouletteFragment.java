/*
 * Shows a room's roulette game and keeps it in step with server notices and the user's own taps.
 * Starting data comes from the fragment arguments or, when there are none, from a roulette-info
 * request. Either way it reaches updateRoulette, which stores the game in tarotInfo and redraws
 * the player count, the owner buttons and the seats. Event-bus handlers for game state, rounds and
 * seat changes change that shared tarotInfo and redraw again. Round notices are queued and played
 * one at a time by RouletteHandler, and eliminatePlayer then either posts the next round after a
 * pause or announces the winner.
 */
package com.melnotia.maimai.tarot.roulette;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.api.TarotRequests;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.tarot.bean.TarotInfo;
import com.melnotia.maimai.tarot.dialog.TarotInfoSelector;
import com.melnotia.maimai.tarot.dialog.TarotLoserDialog;
import com.melnotia.maimai.tarot.dialog.TarotRecordLauncher;
import com.melnotia.maimai.tarot.dialog.TarotRuleLauncher;
import com.melnotia.maimai.tarot.dialog.TarotWinnerDialog;
import com.melnotia.maimai.tarot.notify.TarotRoundNotify;
import com.melnotia.maimai.tarot.notify.TarotStateNotify;
import com.melnotia.maimai.tarot.notify.TarotUserInfo;
import com.melnotia.maimai.tarot.notify.TarotUserStateNotify;
import com.melnotia.maimai.tarot.widget.TarotItemView;
import com.melnotia.maimai.tarot.widget.TarotLayoutView;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TarotRouletteFragment extends SwipeBackFragment {

    private static final String LOG_TAG = "TarotFragment";
    /**
     * Key under which newInstance stores the serializable TarotInfo and onCreate reads it back;
     * both sides must use the same key.
     */
    private static final String ROULETTE_INFO_KEY = "ROULETTE_INFO";
    ImageView backButton;
    ImageView recordButton;
    ImageView questionButton;
    TarotLayoutView layoutView;
    TextView peopleText;

    private View rootView;

    private View beginButton;
    private View endButton;

    /**
     * Generic builder dialog for notices and confirmations. Most paths that open one first dismiss
     * the visible dialog held here, and updateRoulette dismisses and clears it too.
     */
    private DialogFragment dialog;
    /**
     * Current game snapshot shared by every handler below. It stays null until the arguments, the
     * load request or a state-1 notice supply one, so the event handlers check for null before
     * reading it.
     */
    private TarotInfo tarotInfo;
    private FragmentActivity activity;
    /**
     * Last state-0 notice acted on. An equal notice (compared with equals) is ignored, so the
     * close prompt is not built twice.
     */
    private TarotStateNotify lastStateNotify;

    private TarotLoserDialog loserDialog;
    private TarotWinnerDialog winnerDialog;

    /**
     * Message 0 sent here plays the next queued round. The delayed runnables from eliminatePlayer
     * also run through it, and onDestroyView clears both kinds.
     */
    private RouletteHandler handler = new RouletteHandler(this);
    /**
     * Pause, 3000 ms, between showing a loser and starting the next round.
     */
    private final int delayMillis = 3 * 1000;
    /**
     * Round notices not yet played, in arrival order. addRoundNotify skips duplicates,
     * handleMessage takes from the front, and a state-1 notice clears the list.
     */
    private List<TarotRoundNotify> roundNotifies = new ArrayList<>();

    /**
     * True while rounds are being played. Round notices start the handler only when this is false,
     * so a notice arriving mid-playback is queued rather than starting a second sequence.
     */
    private boolean rouletteRunning = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tarot;
    }

    @Override
    public boolean shouldUseStatusBar() {
        // Paints the status bar with the transparent color behind this fragment's view, then
        // returns false.
        StatusBarUtils.setStatusBarColor(activity, ResourceUtils.getColor(R.color.transparent), getView());
        return false;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        AutoSize.autoConvertDensityOfGlobal(context);
        // The hosting activity must be a FragmentActivity, or this cast throws. It serves as the
        // dialog context and supplies the fragment manager for the loser and winner dialogs.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ROULETTE_INFO_KEY)) {
            tarotInfo = (TarotInfo) getArguments().getSerializable(ROULETTE_INFO_KEY);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending round messages and delayed elimination runnables so none of them touches
        // the views after they are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: initListener and loadRoulette (through updateRoulette) use the
        // view fields it binds.
        initView();
        initListener();
        loadRoulette(tarotInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouletteStateNotify(TarotStateNotify stateNotify) {
        Logger.tag(LOG_TAG).d("onRouletteStateNotify：\n" + JsonUtils.toJson(stateNotify));
        if (stateNotify == null) {
            return;
        }

        // State 0 for the current game closes it. The room owner leaves at once, while other users
        // get a non-cancelable notice whose button closes the screen.
        if (stateNotify.state == 0
                && tarotInfo != null
                && stateNotify.gameId == tarotInfo.getGameId()) {

            if (lastStateNotify != null && lastStateNotify.equals(stateNotify)) {
                return;
            }
            this.lastStateNotify = stateNotify;

            if (!RoomManagerUtils.isCurrentRoomOwner()) {
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismissAllowingStateLoss();
                }
                dialog = DialogBuilder.create(activity)
                        .setCancelable(false)
                        .setMessage(ResourceUtils.getString(R.string.room_game_is_closed))
                        .setPositiveButton(ResourceUtils.getString(R.string.close), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TarotNavigator.getInstance().close();
                            }
                        }).show();
            } else {
                TarotNavigator.getInstance().close();
            }
        } else if (stateNotify.state == 1) {
            // State 1 resets the screen: pending rounds and open loser/winner dialogs are dropped
            // and playback stops. tarotInfo is then rebuilt from the notice with the roulette
            // enabled, so the owner sees the begin and end buttons again.
            handler.removeCallbacksAndMessages(null);
            roundNotifies.clear();
            dismissDialog(loserDialog);
            dismissDialog(winnerDialog);
            rouletteRunning = false;

            // Unlike the state-0 branch, no game id match is needed here. A fresh TarotInfo is
            // created if none is loaded yet, and the notice's room and game ids replace the
            // current ones.
            if (tarotInfo == null) {
                tarotInfo = new TarotInfo();
            }
            tarotInfo.setRoomId(stateNotify.roomId);
            tarotInfo.setGameId(stateNotify.gameId);
            tarotInfo.setPlayers(stateNotify.players);
            tarotInfo.setRouletteEnable(true);
            tarotInfo.setMaxPlayer(stateNotify.maxPlayer);
            tarotInfo.setState(1);
            updateRoulette(tarotInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouletteRoundNotify(TarotRoundNotify roundNotify) {
        Logger.tag(LOG_TAG).d("onRouletteRoundNotify：\n" + JsonUtils.toJson(roundNotify));
        if (roundNotify == null) {
            return;
        }

        // Notices for another game, or ones that arrive before any game is loaded, are dropped.
        if (tarotInfo == null || roundNotify.gameId != tarotInfo.getGameId()) {
            return;
        }

        // Both branches set state 2 and redraw, but only the idle branch sends message 0. Example:
        // two notices back to back; the first starts playback, and the second waits in the queue
        // until eliminatePlayer's delayed runnable sends the next message 0.
        addRoundNotify(roundNotify);
        tarotInfo.setRouletteEnable(true);
        if (!rouletteRunning) {
            rouletteRunning = true;
            tarotInfo.setState(2);
            updateRoulette(tarotInfo);
            handler.sendEmptyMessage(0);
        } else {
            tarotInfo.setState(2);
            updateRoulette(tarotInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRouletteStateNotify(TarotUserStateNotify userStateNotify) {
        Logger.tag(LOG_TAG).d("onUserRouletteStateNotify：\n" + JsonUtils.toJson(userStateNotify));
        // Seat changes are ignored while a round is playing (state 2), because playback then owns
        // the player list. They are also ignored when the notice carries no players.
        if (userStateNotify == null
                || tarotInfo == null
                || userStateNotify.gameId != tarotInfo.getGameId()
                || tarotInfo.getState() == 2
                || userStateNotify.players == null) {
            return;
        }

        tarotInfo.setMaxPlayer(userStateNotify.maxPlayer);
        tarotInfo.setState(1);
        synchronized (tarotInfo) {
            tarotInfo.setPlayers(userStateNotify.players);
            updateRoulette(tarotInfo);
        }
    }

    private void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TarotNavigator.getInstance().close();
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TarotRecordLauncher.launch(activity);
            }
        });

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TarotRuleLauncher.launch(activity);
            }
        });

        // Asks for confirmation, then calls tryLazyLoad, which sends the end-game request.
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder.create(activity)
                        .setMessage(ResourceUtils.getString(R.string.room_roulette_game_if_close))
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), null)
                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tryLazyLoad();
                            }
                        }).show();
            }
        });

        // Asks for confirmation, then sends startGame with the current user, room and game ids. On
        // success only the local state is set to 2, with no redraw.
        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isVisible()) {
                    dialog.dismissAllowingStateLoss();
                }
                dialog = DialogBuilder.create(activity)
                        .setMessage(ResourceUtils.getString(R.string.tarot_if_start_now))
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), null)
                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final long uid = UserInfoHelper.getUid2();
                                final long roomId = RoomManagerUtils.getRoomId();
                                // The game id is read at the moment the user confirms, not when
                                // the dialog was built.
                                final long gameId = tarotInfo.getGameId();
                                addObserver(TarotRequests.startGame(uid, roomId, gameId)
                                        .subscribeWith(new HttpObserver<HttpResponse<String>>() {
                                            @Override
                                            protected void onSuccess(HttpResponse<String> stringHttpResponse) {
                                                ToastUtils.showToast(R.string.room_roulette_game_is_running);
                                                tarotInfo.setState(2);
                                            }

                                            @Override
                                            protected void onFailure(BaseException e) {
                                                ToastUtils.showToast(e.getMessage());
                                            }
                                        }));
                            }
                        }).show();
            }
        });

        // Seat taps: a disabled or finished (state 3) roulette shows a toast, a playing one (state
        // 2) ignores the tap, an empty seat sends a join, and the user's own seat asks to leave.
        // Another user's seat does nothing.
        layoutView.setOnItemClickListener(new TarotLayoutView.OnItemClickListener() {
            @Override
            public void onItemClick(TarotItemView view, int index) {
                if (tarotInfo == null) {
                    return;
                }

                if (!tarotInfo.isRouletteEnable() || tarotInfo.getState() == 3) {
                    ToastUtils.showToast(R.string.room_roulette_no_created);
                    return;
                }

                if (tarotInfo.getState() == 2) {
                    return;
                }

                if (view.getUserInfo() == null) {
                    takeSeat(index);
                } else if (view.getUserInfo().getUid() == UserInfoHelper.getUid2()) {
                    leaveSeat(index);
                }
            }
        });

        // The layout view hands back a player through this callback; a null player is ignored, and
        // any other one goes to elimination.
        layoutView.setOnCallBackPosition(new TarotLayoutView.OnCallBackPositionListener() {
            @Override
            public void onPositionCallBack(TarotUserInfo tarotUserInfo) {
                if (tarotUserInfo == null) {
                    return;
                }

                eliminatePlayer(tarotUserInfo);
            }
        });
    }

    /**
     * Acts only while a round is playing. It marks the reported player out, recounts alive players
     * and picks the next step. Example: 5 seated with this one out leaves 4 alive, so a loser
     * dialog shows and the next round starts 3000 ms later. With 1 alive, no loser dialog shows
     * and the winner step runs with no delay.
     */
    private void eliminatePlayer(TarotUserInfo tarotUserInfo) {
        if (tarotInfo.getPlayers() == null || tarotInfo.getState() != 2) {
            return;
        }

        // The count below reads isAlive from tarotInfo's players, so it reflects this change when
        // the reported object is one of those entries.
        tarotUserInfo.setAlive(false);
        updateRoulette(tarotInfo);
        int alive = 0;
        TarotUserInfo lastAlive = null;
        for (TarotUserInfo userInfo : tarotInfo.getPlayers()) {
            if (userInfo.isAlive()) {
                alive++;
                lastAlive = userInfo;
            }
        }

        // Any earlier loser or winner dialog is closed before a new one is shown.
        dismissDialog(loserDialog);
        dismissDialog(winnerDialog);

        if (alive > 1) {
            loserDialog = TarotLoserDialog.create(tarotUserInfo);
            loserDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "TarotLoserDialog");
        }

        final int finalAlive = alive;
        final TarotUserInfo finalWinner = lastAlive;
        // More than one player left: show the loser for a while, then play the next round; otherwise announce the winner
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog(loserDialog);
                dismissDialog(winnerDialog);
                if (finalAlive > 1) {
                    handler.sendEmptyMessage(0);
                } else {
                    // Finishing sets state 3 and disables the roulette, so seat taps now show the
                    // not-created toast. The next updateRoulette by the owner opens the selector
                    // for a new game.
                    tarotInfo.setState(3);
                    tarotInfo.setRouletteEnable(false);
                    rouletteRunning = false;

                    winnerDialog = TarotWinnerDialog.create(finalWinner);
                    // When the winner dialog closes, the owner is asked whether to play again. OK
                    // calls updateRoulette, which opens the selector because the roulette is now
                    // disabled.
                    winnerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (RoomManagerUtils.isCurrentRoomOwner()) {
                                TarotRouletteFragment.this.dialog = DialogBuilder.create(activity)
                                        .setMessage(ResourceUtils.getString(R.string.room_roulette_game_want_more))
                                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), null)
                                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                updateRoulette(tarotInfo);
                                            }
                                        }).show();
                            }
                        }
                    });
                    winnerDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "TarotWinnerDialog");
                }
            }
        }, alive > 1 ? delayMillis : 0);
    }

    /**
     * Null-safe helper that dismisses only visible dialogs. It allows state loss so it can run
     * from handler callbacks after the fragment's state is saved.
     */
    private void dismissDialog(BaseDialogFragment dialogFragment) {
        if (dialogFragment == null) {
            return;
        }
        if (dialogFragment.isVisible()) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * With a null info no arguments are set, so onCreate finds nothing and onViewCreated loads the
     * game over the network.
     */
    public static TarotRouletteFragment newInstance(@Nullable TarotInfo tarotInfo) {
        TarotRouletteFragment fragment = new TarotRouletteFragment();
        if (tarotInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROULETTE_INFO_KEY, tarotInfo);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.btn_tarot_gone);
        recordButton = (ImageView) findViewById(R.id.btn_tarot_record);
        questionButton = (ImageView) findViewById(R.id.btn_roulette_question);
        layoutView = (TarotLayoutView) findViewById(R.id.hlv_hamster);
        peopleText = (TextView) findViewById(R.id.tv_roulette_people);
        beginButton = findViewById(R.id.btn_tarot_begin_game);
        endButton = findViewById(R.id.btn_tarot_end_game);

        // In right-to-left layouts the people-count background is turned 180 degrees.
        if (RtlUtils.isRtl()) {
            findViewById(R.id.iv_tarot_peopele_bg).setRotation(180);
        }
    }

    /**
     * Sends a join for the tapped seat index. The response does not redraw the screen; only
     * failures are reported, as a toast.
     */
    private void takeSeat(int index) {
        addObserver(TarotRequests.joinSeat(UserInfoHelper.getUid2(),
                RoomManagerUtils.getRoomId(), index, tarotInfo.getGameId())
                .subscribeWith(new HttpObserver<HttpResponse<TarotInfo>>() {

                    @Override
                    protected void onSuccess(HttpResponse<TarotInfo> tarotInfoHttpResponse) {
                        if (tarotInfoHttpResponse == null) {
                            return;
                        }

                        if (tarotInfoHttpResponse.code == 200) {
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        ToastUtils.showToast(e.getMessage());
                    }
                }));
    }

    /**
     * Asks for confirmation, then sends quitSeat for this seat index and shows a success toast
     * when the response carries data.
     */
    private void leaveSeat(final int index) {
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }
        dialog = DialogBuilder.create(activity)
                .setMessage(ResourceUtils.getString(R.string.room_roulette_game_if_exit))
                .setNegativeButton(ResourceUtils.getString(R.string.cancel), null)
                .setPositiveButton(ResourceUtils.getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final long uid = UserInfoHelper.getUid2();
                        final long roomId = RoomManagerUtils.getRoomId();
                        final long gameId = tarotInfo.getGameId();
                        addObserver(TarotRequests.quitSeat(uid, roomId, index, gameId)
                                .subscribeWith(new HttpObserver<HttpResponse<TarotInfo>>() {

                                    @Override
                                    protected void onSuccess(HttpResponse<TarotInfo> tarotInfoHttpResponse) {
                                        if (tarotInfoHttpResponse != null && tarotInfoHttpResponse.data != null) {
                                            ToastUtils.showToast(R.string.succeed);
                                        }
                                    }

                                    @Override
                                    protected void onFailure(BaseException e) {
                                        ToastUtils.showToast(e.getMessage());
                                    }
                                }));
                    }
                }).show();
    }

    /**
     * Sends the end-game request for the current game. Success closes the screen, and failure
     * leaves it open with a toast.
     */
    private void tryLazyLoad() {
        final long uid = UserInfoHelper.getUid2();
        final long roomId = RoomManagerUtils.getRoomId();
        final long gameId = tarotInfo.getGameId();
        addObserver(TarotRequests.endGame(uid, roomId, gameId)
                .subscribeWith(new HttpObserver<HttpResponse<String>>() {
                    @Override
                    protected void onSuccess(HttpResponse<String> stringHttpResponse) {
                        TarotNavigator.getInstance().close();
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        ToastUtils.showToast(e.getMessage());
                    }
                }));
    }

    /**
     * Central redraw: it stores the given info as the current game before anything else. If the
     * roulette is disabled and the user owns the room, it opens the selector instead of drawing. A
     * null choice closes the screen, and any other choice comes back here.
     */
    private void updateRoulette(TarotInfo tarotInfo) {
        if (tarotInfo == null) {
            return;
        }

        // Assigned before the enable check, so the selector path also replaces tarotInfo.
        this.tarotInfo = tarotInfo;

        if (!this.tarotInfo.isRouletteEnable() && RoomManagerUtils.isCurrentRoomOwner()) {
            TarotInfoSelector.select(activity, 0, new TarotInfoSelector.TarotInfoSelectListener() {
                @Override
                public void onSelected(TarotInfo info) {
                    if (info == null) {
                        TarotNavigator.getInstance().close();
                    } else {
                        updateRoulette(info);
                    }
                }
            });
            return;
        }
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }

        // The count covers alive players only. Example: 3 alive with maxPlayer 6 shows "3/6".
        int alive = 0;
        if (this.tarotInfo.getPlayers() != null) {
            for (TarotUserInfo userInfo : this.tarotInfo.getPlayers()) {
                if (userInfo.isAlive()) {
                    alive++;
                }
            }
        }
        peopleText.setText(alive + "/" + this.tarotInfo.getMaxPlayer());

        // Begin and end are shown only to the room owner in state 1; every other case hides both.
        beginButton.setVisibility(View.GONE);
        endButton.setVisibility(View.GONE);
        if (this.tarotInfo.getState() == 1
                && RoomManagerUtils.isCurrentRoomOwner()) {
            endButton.setVisibility(View.VISIBLE);
            beginButton.setVisibility(View.VISIBLE);
        }
        layoutView.updatePlayers(this.tarotInfo.getPlayers(), this.tarotInfo.getState());
    }

    /**
     * Given info is drawn directly. Otherwise a loading dialog shows while the game is fetched by
     * room id. Non-owners get a toast instead of a redraw when the roulette is disabled or
     * finished, and a failed request closes the screen.
     */
    public void loadRoulette(@Nullable TarotInfo tarotInfo) {
        if (tarotInfo == null) {
            showLoadingDialog(ResourceUtils.getString(R.string.loading), 0);
            addObserver(TarotRequests.getRouletteInfo(RoomManagerUtils.getRoomId())
                    .subscribeWith(new HttpObserver<HttpResponse<TarotInfo>>() {

                        @Override
                        protected void onSuccess(HttpResponse<TarotInfo> tarotInfoHttpResponse) {
                            dismissLoadingDialog();
                            // An empty response only hides the loading dialog and leaves the
                            // screen undrawn.
                            if (tarotInfoHttpResponse == null || tarotInfoHttpResponse.data == null) {
                                return;
                            }
                            if (!RoomManagerUtils.isCurrentRoomOwner()
                                    && (!tarotInfoHttpResponse.data.isRouletteEnable()
                                    || tarotInfoHttpResponse.data.getState() == 3)) {
                                ToastUtils.showToast(R.string.room_roulette_no_created);
                            } else {
                                updateRoulette(tarotInfoHttpResponse.data);
                            }
                        }

                        @Override
                        protected void onFailure(BaseException e) {
                            dismissLoadingDialog();
                            ToastUtils.showToast(e.getMessage());
                            TarotNavigator.getInstance().close();
                        }
                    }));
        } else {
            updateRoulette(tarotInfo);
        }
    }

    /**
     * Duplicates are detected with the notice's equals, so a re-sent round is played once.
     */
    private void addRoundNotify(TarotRoundNotify roundNotify) {
        if (roundNotify == null) {
            return;
        }

        if (roundNotifies.contains(roundNotify)) {
            return;
        }

        roundNotifies.add(roundNotify);
    }

    /**
     * Each message plays one queued round: it rebuilds the player list from the notice and points
     * the layout view at the round's last loser.
     */
    private class RouletteHandler extends Handler {
        WeakReference<TarotRouletteFragment> activityRef;

        private RouletteHandler(TarotRouletteFragment activity) {
            super();
            this.activityRef = new WeakReference<TarotRouletteFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Play the next queued round, if any
            if (roundNotifies.size() > 0) {
                // Rounds are taken oldest first.
                TarotRoundNotify roundNotify = roundNotifies.remove(0);
                final List<TarotUserInfo> losers = roundNotify.losers;
                // A round without losers ends playback.
                if (losers == null || losers.size() <= 0) {
                    rouletteRunning = false;
                    return;
                }
                final List<TarotUserInfo> olds = new ArrayList<TarotUserInfo>(roundNotify.players);
                // Losers are compared by uid with the last one. Any entry with that uid stays
                // alive to be focused, and the rest are marked out. Example: losers [A, B, C]
                // leaves A and B out and C alive and focused.
                final TarotUserInfo last = losers.get(losers.size() - 1);
                for (TarotUserInfo loser : roundNotify.losers) {
                    if (loser.getUid() == last.getUid()) {
                        loser.setAlive(true);
                        continue;
                    }
                    // 将其标记为死亡
                    loser.setAlive(false);
                }
                // The shown list is the round's players followed by its losers. It becomes
                // tarotInfo's players and is drawn with the current state.
                olds.addAll(roundNotify.losers);
                tarotInfo.setPlayers(olds);
                layoutView.updatePlayers(olds, tarotInfo.getState());
                if (last == null) {
                    rouletteRunning = false;
                    return;
                }
                layoutView.focusPlayer(last);
            } else {
                // An empty queue ends playback, so the next round notice starts the handler again.
                rouletteRunning = false;
            }
        }
    }
}
