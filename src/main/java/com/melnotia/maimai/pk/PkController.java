/*
 * Coordinates a live PK game shown in a room, keeping the shared state in AppState (currentGame,
 * winNotify, gameFlag, currentRoomId) and updating the UI as it changes. attach registers this
 * singleton on the event bus and sets up the floating view, then asks the server for the current
 * status; detach undoes all of that and must be called before the next attach. Game events from
 * the bus, and the status reply in PkStatusCallback, replace currentGame, restart a one-per-second
 * countdown and redraw the floating view. When the countdown ends, a PkResultQuery is posted ten
 * seconds later. That query, or a win notify that arrives first, leads to handleWinNotify, which
 * shows the win or draw dialog.
 */
package com.melnotia.maimai.pk;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.floatingview.FloatingMagnetView;
import com.melnotia.maimai.floatingview.FloatingViewListener;
import com.melnotia.maimai.floatingview.pk.PKFloatingViewManager;
import com.melnotia.maimai.holder.GameFlagPair;
import com.melnotia.maimai.holder.GameInfoCarrier;
import com.melnotia.maimai.holder.GameInfoHolder;
import com.melnotia.maimai.holder.GameInfoWrapper;
import com.melnotia.maimai.holder.VisibilityEvent;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.GameIPKWinNotify;
import com.melnotia.maimai.net.model.jce.GameInfoNotify;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.DateUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PkController {

    /**
     * Set by attach and cleared by detach. Callbacks and posted runnables treat null as "detached"
     * and skip their UI work.
     */
    BaseActivity activity;
    private static final Object LOCK = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PkController instance;
    /**
     * The PKBoxDialog currently placed in fl_room_toplayout. It is rebuilt on every
     * showRoomFragment and is null after hideRoomFragment; countdown ticks are dropped while it is
     * null.
     */
    PKBoxDialog roomFragment;
    private BaseDialogFragment resultDialog;
    /**
     * True while the room fragment is on screen; refreshView hides the floating view while it
     * holds.
     */
    private boolean roomShown = false;
    private Disposable timerDisposable = null;
    /**
     * Bound to the looper of the thread that first calls getInstance. It carries delayed result
     * queries and status restores, and cancelTimer clears every pending post on it.
     */
    Handler handler = new Handler();
    private AnimationDrawable sparkAnimation;

    private PkController() {
    }

    /**
     * Calls cancelTimer first so that only one countdown subscription ever drives the room
     * fragment.
     */
    void startPkTimer() {
        cancelTimer();
        GameInfo game = AppState.currentGame;
        if (game == null) {
            return;
        }
        // Example: gameTotalSeconds 300 and playingSeconds 120 give remainSec 180, so take allows
        // 181 ticks, emitting 180000, 179000, down to 0 ms, and then completes.
        long remainSec = game.gameTotalSeconds - game.playingSeconds;
        // Ticks once per second and emits the remaining time in milliseconds
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take((long) (int) (1L + remainSec))
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return (remainSec - aLong) * 1000L;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that cancelTimer can stop this countdown before it completes.
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateCountdown(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The countdown reached zero. gameFlag is set to true here and reset to
                        // false by every cancelTimer.
                        if (AppState.currentGame == null) {
                            return;
                        }
                        AppState.gameFlag = true;
                        // An abandoned game is cleared and its UI torn down instead of waiting for
                        // a result.
                        if (AppState.currentGame.isAbandon() || AppState.currentGame.isAbandon()) {
                            AppState.currentGame = null;
                            hideRoomFragment();
                            refreshView(AppState.currentGame);
                            cancelTimer();
                            return;
                        }
                        EventMessages.post(new GameFlagPair(AppState.currentGame, true));
                        // Gives the server time to settle the result; a win notify arriving in the
                        // meantime makes the query return early.
                        scheduleResultQuery(AppState.currentGame);
                    }
                });
    }

    /**
     * currentGame is cleared before the request, so until PkStatusCallback answers, refreshView
     * treats the room as having no game.
     */
    private void queryPkStatus(BaseActivity activity) {
        AppState.currentGame = null;
        MaiMaiAgent.pkStatus(AppState.currentRoomId).subscribe(new PkStatusCallback(this, activity));


    }

    /**
     * Only acts while attached. It makes the accepted game current, opens the room, starts the
     * countdown and redraws the floating view, in that order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptPk(GameInfoHolder holder) {
        if (holder.gameInfo != null && activity != null) {
            AppState.currentGame = holder.gameInfo;
            showRoomFragment(activity);
            startPkTimer();
            refreshView(AppState.currentGame);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameIPKWinNotify(GameIPKWinNotify gameIPKWinNotify) {
        if (AppState.currentGame == null) {
            return;
        }
        // Win notifies for any other game are ignored; only the current game's result reaches
        // handleWinNotify.
        if (AppState.currentGame.gameId != gameIPKWinNotify.gameId) {
            return;
        }
        GameInfo game = AppState.currentGame;
        handleWinNotify(gameIPKWinNotify, game);
    }

    /**
     * Only notifies whose starter or accepter is in this room are handled. Abandon clears the
     * game; start and launch replace the game and restart the countdown; pking only copies both
     * players into the existing game, so the running countdown keeps its time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameInfoNotify(GameInfoNotify gameInfoNotify) {
        Logger.debug("==pk状态变化.onGameInfoNotify==, onGameInfoNotify=%s", gameInfoNotify);
        if (!isMyRoomGame(gameInfoNotify)) {
            return;
        }
        if (gameInfoNotify.isAbandon()) {
            hideRoomFragment();
            cancelTimer();
            AppState.currentGame = null;
            refreshView(AppState.currentGame);
        } else if (gameInfoNotify.isStart()) {
            AppState.currentGame = gameInfoNotify;
            cancelTimer();
            startPkTimer();
            refreshView(AppState.currentGame);
        } else if (gameInfoNotify.isLaunchPk()) {
            AppState.currentGame = gameInfoNotify;
            cancelTimer();
            startPkTimer();
            refreshView(AppState.currentGame);
        } else if (gameInfoNotify.isPking()) {
            //应该不会是别的房间的，别的房间被过滤掉了
            if (AppState.currentGame != null) {
                AppState.currentGame.starter = gameInfoNotify.starter;
                AppState.currentGame.accepter = gameInfoNotify.accepter;
                refreshView(AppState.currentGame);
            }
        }
        // Posted for every notify of this room, carrying null after an abandon.
        GameInfoCarrier gameInfoCarrier = new GameInfoCarrier(AppState.currentGame);
        EventMessages.post(gameInfoCarrier);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchPk(GameInfoWrapper game) {
        if (game.gameInfo != null && activity != null) {
            AppState.currentGame = game.gameInfo;
            showRoomFragment(activity);
            startPkTimer();
            refreshView(AppState.currentGame);
        }
    }

    /**
     * The floating view is shown only when the game belongs to this room, the room fragment is
     * hidden and no win notify is pending. The starter is drawn on the left and the accepter on
     * the right, each showing their amount.
     */
    void refreshView(GameInfo gameInfo) {
        View floatingView = PKFloatingViewManager.getInstance().getView();
        if (floatingView == null || activity == null) {
            return;
        }
        boolean matched = isMyRoomGame(gameInfo);
        if (matched) {
            if (!roomShown && AppState.winNotify == null) {
                floatingView.setVisibility(View.VISIBLE);
            } else {
                floatingView.setVisibility(View.GONE);
            }
            ImageView leftAvatar = (ImageView) floatingView.findViewById(R.id.left_avatar);
            ImageView rightAvatar = (ImageView) floatingView.findViewById(R.id.right_avatar);
            TextView leftGift = (TextView) floatingView.findViewById(R.id.left_gift);
            TextView rightGift = (TextView) floatingView.findViewById(R.id.right_gift);
            // While the PK is only launched, a missing accepter hides the right avatar and amount.
            if (gameInfo.isLaunchPk()) {
                if (gameInfo.starter != null) {
                    ImageLoader2.loadWithBorder(activity, leftAvatar, gameInfo.starter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp2px(2.0F), R.color.white);
                    leftGift.setText("" + gameInfo.starter.amount);
                }
                if (gameInfo.accepter != null) {
                    rightAvatar.setVisibility(View.VISIBLE);
                    rightGift.setVisibility(View.VISIBLE);
                    ImageLoader2.loadWithBorder(activity, rightAvatar, gameInfo.accepter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp2px(2.0F), R.color.white);
                    rightGift.setText("" + gameInfo.accepter.amount);
                } else {
                    rightAvatar.setVisibility(View.GONE);
                    rightGift.setVisibility(View.GONE);
                }
            } else if (gameInfo.isPking() || gameInfo.isStart()) {
                if (gameInfo.starter != null) {
                    ImageLoader2.loadWithBorder(activity, leftAvatar, gameInfo.starter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp2px(2.0F), R.color.white);
                    leftGift.setText("" + gameInfo.starter.amount);
                }
                if (gameInfo.accepter != null) {
                    rightAvatar.setVisibility(View.VISIBLE);
                    rightGift.setVisibility(View.VISIBLE);
                    ImageLoader2.loadWithBorder(activity, rightAvatar, gameInfo.accepter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp2px(2.0F), R.color.white);
                    rightGift.setText("" + gameInfo.accepter.amount);
                }
            } else {
                floatingView.setVisibility(View.GONE);
            }
        } else {
            floatingView.setVisibility(View.GONE);
        }
    }

    /**
     * Double-checked locking: LOCK is taken only on the first calls, while instance is still null.
     */
    public static PkController getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PkController();
                }
            }
        }
        return instance;
    }

    /**
     * Stops the countdown and drops every pending handler post, which includes scheduled result
     * queries and status restores, so a cancelled game cannot show a result later.
     */
    void cancelTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        AppState.gameFlag = false;
    }

    /**
     * Unregisters from the bus first, so no event can touch the UI while the views, timer, room
     * fragment and result dialog are being released.
     */
    public void detach(BaseActivity activity) {
        EventMessages.unregister(this);
        this.activity = null;
        if (sparkAnimation != null) {
            sparkAnimation.stop();
        }
        PKFloatingViewManager.getInstance().remove();
        cancelTimer();
        hideRoomFragment();
        dismissResultDialog();
    }

    /**
     * Registers on the bus before queryPkStatus, so game events that arrive while the status
     * request is in flight are still handled.
     */
    public void attach(final BaseActivity activity) {
        EventMessages.register(this);
        this.activity = activity;
        PKFloatingViewManager.getInstance().reset();
        View floatingView = PKFloatingViewManager.getInstance().getView();
        if (floatingView != null) {
            floatingView.setVisibility(View.GONE);
            // The spark animation runs for as long as the controller stays attached, and detach
            // stops it.
            final ImageView sparks = (ImageView) floatingView.findViewById(R.id.small_sparks);
            sparks.setBackgroundResource(R.drawable.pk_fire);
            sparkAnimation = (AnimationDrawable) sparks.getBackground();
            sparkAnimation.start();

        }
        queryPkStatus(activity);
        PKFloatingViewManager.getInstance().addListener(new FloatingViewListener() {
            @Override
            public void onClick(FloatingMagnetView view) {
                // Tapping the floating view reopens the room; refreshView then hides the floating
                // view because roomShown is now true.
                PkController.this.showRoomFragment(activity);
                refreshView(AppState.currentGame);
            }

            @Override
            public void onMove(FloatingMagnetView view) {

            }
        });

    }

    /**
     * A new PKBoxDialog replaces any previous one each time. commitAllowingStateLoss lets this run
     * after the activity has saved its state. Callers redraw the floating view themselves.
     */
    public void showRoomFragment(BaseActivity activity) {
        if (activity == null) {
            return;
        }
        roomShown = true;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (roomFragment != null) {
            ft.remove(roomFragment);
        }
        roomFragment = PKBoxDialog.newInstance();
        ft.replace(R.id.fl_room_toplayout, roomFragment);
        ft.commitAllowingStateLoss();
        VisibilityEvent.post(true);
    }

    /**
     * Needs a stored winNotify. A non-null winner shows the win dialog and a null winner shows the
     * draw dialog; the dismiss listener clears resultDialog so that dismissResultDialog does not
     * act on a closed dialog.
     */
    public void showResultDialog(BaseActivity activity) {
        if (AppState.winNotify == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (AppState.winNotify.winner != null) {
            resultDialog = PKWinDialog.newInstance();
            resultDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "PKingWinDialog");
        } else {
            resultDialog = PkDrawDialog.newInstance();
            resultDialog.showAllowingStateLoss(activity.getSupportFragmentManager(), "PKingDrawDialog");
        }
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                resultDialog = null;
            }
        });
    }

    // Asks the server for the result later unless a win notify for this game arrives first
    private void scheduleResultQuery(GameInfo gameInfo) {
        handler.postDelayed(new PkResultQuery(this, gameInfo), 10 * 1000L);
    }

    /**
     * roomShown is cleared before refreshView, so the floating view can come back for a game that
     * is still running.
     */
    public void hideRoomFragment() {
        roomShown = false;
        refreshView(AppState.currentGame);
        if (roomFragment != null && activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(roomFragment);
            ft.commitAllowingStateLoss();
        }
        roomFragment = null;
        VisibilityEvent.post(false);
    }

    /**
     * A game belongs to this room if either its starter or its accepter has currentRoomId; a null
     * game or null players count as no match.
     */
    private boolean isMyRoomGame(GameInfo gameInfo) {
        if (gameInfo != null && gameInfo.starter != null && gameInfo.starter.roomId == AppState.currentRoomId) {
            return true;
        }
        if (gameInfo != null && gameInfo.accepter != null && gameInfo.accepter.roomId == AppState.currentRoomId) {
            return true;
        }
        return false;
    }

    /**
     * Called once per countdown tick, with milliseconds formatted as mm:ss for the room fragment.
     */
    private void updateCountdown(long remainMills) {
        if (roomFragment != null) {
            String remainTime = DateUtils.format(remainMills, "mm:ss");
            roomFragment.setLeaveTimeText(remainTime);
            Logger.debug("==startCalPkingTime== time=%s", remainTime);
        }
    }

    /**
     * Reached from a matching win notify, or from PkResultCallback with server data, or with null
     * on failure. The room, floating view and countdown are always torn down first. The dialog is
     * shown only if the game is still current and the notify is non-null; if another active game
     * has become current, its room and countdown are restored.
     */
    final void handleWinNotify(GameIPKWinNotify gameIPKWinNotify, GameInfo game) {
        hideRoomFragment();
        refreshView(null);
        cancelTimer();
        if (AppState.currentGame != null && AppState.currentGame.gameId == game.gameId) {
            AppState.winNotify = gameIPKWinNotify;
            if (AppState.winNotify != null) {
                showResultDialog(activity);
            }
        } else if (AppState.currentGame != null && (AppState.currentGame.isStart() || AppState.currentGame.isLaunchPk() || AppState.currentGame.isPking())) {
            hideRoomFragment();
            refreshView(AppState.currentGame);
            startPkTimer();
        }
    }

    public void postSquareCloseEvent() {
        EventMessages.post(new PKSquareActivity.CloseEvent());
    }

    public void openSquare(BaseActivity activity) {
        PKSquareActivity.start(activity);
    }


    /**
     * Safe to call when no dialog is open; detach uses it to close any result still showing.
     */
    public void dismissResultDialog() {
        if (resultDialog != null) {
            resultDialog.dismissAllowingStateLoss();
            resultDialog = null;
        }
    }
}
