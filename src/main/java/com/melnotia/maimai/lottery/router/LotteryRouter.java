/*
 * Keeps one process-wide router that holds the room activity through a weak reference, so the
 * lottery never keeps a dead activity alive. Every action first resolves that reference and does
 * nothing if the activity is gone or finishing. The board fragment is looked up by its tag in the
 * activity's fragment manager; that lookup is how toggle tells open from closed and how
 * dismissDialog removes it. Purchases are tracked in a CompositeDisposable that clear empties.
 * clear also forgets the activity, so later calls do nothing until init or toggle supplies a new
 * one.
 */
package com.melnotia.maimai.lottery.router;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.billy.cc.core.component.CC;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.lottery.R;
import com.melnotia.maimai.lottery.api.LotteryApi;
import com.melnotia.maimai.lottery.bean.Hummer;
import com.melnotia.maimai.lottery.bean.HummerCoin;
import com.melnotia.maimai.lottery.fragment.FrenzyEggDialogFragment;
import com.melnotia.maimai.lottery.fragment.LotteryGiftsDialog;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.DialogBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Opens and closes the frenzy-egg board inside the room's top layer and the screens it leads to:
 * buying hammers, help, ranking and the prize pool. The room activity is the one the lottery
 * component was last initialised or toggled with.
 */
public class LotteryRouter {
    /**
     * toggle adds the board under this tag and findBoard looks it up by the same tag, so both must
     * use this constant.
     */
    private static final String TAG_BOARD = "FrenzyEggDialogFragment";
    /**
     * Server code for a purchase the user's gold does not cover.
     */
    private static final int CODE_INSUFFICIENT = 11000;

    /**
     * Created lazily under the class lock and kept for the life of the process.
     */
    private static LotteryRouter instance;

    /**
     * Weak, so a finished room can be garbage-collected. Null before init and after clear.
     */
    private WeakReference<FragmentActivity> activityRef;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private LotteryRouter() {
    }

    public static synchronized LotteryRouter getInstance() {
        if (instance == null) {
            instance = new LotteryRouter();
        }
        return instance;
    }

    public void init(FragmentActivity activity) {
        // Passing null forgets the remembered activity.
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    private FragmentActivity getActivity() {
        FragmentActivity activity = activityRef == null ? null : activityRef.get();
        // A finishing activity counts as gone, so no fragment transaction or dialog is started on
        // it.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    private Fragment findBoard(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(TAG_BOARD);
    }

    /**
     * Shows the board when it is closed and closes it when it is open.
     */
    public void toggle(FragmentActivity activity) {
        // A null argument keeps the activity remembered before; a non-null one replaces it, so
        // toggle also works when init was never called.
        if (activity != null) {
            init(activity);
        }
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        // If the board is already present, the same call closes it, so two toggles in a row open
        // and then close it.
        if (findBoard(host) != null) {
            dismissDialog();
            return;
        }
        // Only an activity that has the room's top-layer container can hold the board. Any other
        // activity is left without a board, though it stays remembered.
        if (host.findViewById(R.id.fl_room_toplayout) == null) {
            return;
        }
        // commitAllowingStateLoss adds the board even after the activity has saved its state; such
        // a change can be lost when the activity is restored.
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_room_toplayout, FrenzyEggDialogFragment.newInstance(), TAG_BOARD)
                .commitAllowingStateLoss();
    }

    public void dismissDialog() {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        FragmentManager manager = host.getSupportFragmentManager();
        Fragment board = findBoard(host);
        if (board != null) {
            manager.beginTransaction().remove(board).commitAllowingStateLoss();
        }
    }

    /**
     * Closes the board and forgets the room activity.
     */
    public void clear() {
        dismissDialog();
        // Disposing the purchases stops a late answer from posting HummerCoin or opening the
        // recharge dialog after the lottery is cleared.
        disposables.clear();
        activityRef = null;
    }

    /**
     * Asks to buy count hammers. A purchase posts the new counts (HummerCoin); gold that does not
     * cover it leads to the recharge offer.
     */
    public void showBuyHammer(Hummer hummer, final int count) {
        final FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        // A missing Hummer counts as owning 0 hammers. Buying 10 while owning 3 fills
        // lottery_buy_hammer_tip with 10 and 3.
        int owned = hummer == null ? 0 : hummer.getHammer();
        DialogBuilder.create(host)
                .setMessage(ResourceUtils.getFormattedString(R.string.lottery_buy_hammer_tip, count, owned))
                .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                .setPositiveButton(ResourceUtils.getString(R.string.lbl_egg_buy), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the activity captured when the prompt opened, not the one current
                        // at tap time.
                        buyHammer(host, count);
                    }
                })
                .show();
    }

    private void buyHammer(final FragmentActivity host, int count) {
        // Added to disposables so that clear can cancel it.
        disposables.add(LotteryApi.buyHammer(count).subscribeWith(new HttpObserver<HttpResponse<HummerCoin>>() {
            @Override
            protected void onSuccess(HttpResponse<HummerCoin> response) {
                // Nothing is posted when the answer has no data.
                if (response.data != null) {
                    EventMessages.post(response.data);
                }
            }

            @Override
            protected void onFailure(BaseException exception) {
                // The insufficient-gold code leads to the recharge offer. Any other failure shows
                // a generic toast, unless showServerMsg() returns true.
                if (exception.getmErrCode() == CODE_INSUFFICIENT) {
                    showRecharge(host);
                } else if (!exception.showServerMsg()) {
                    com.melnotia.maimai.utils.ToastUtils.showToast(R.string.something_is_wrong);
                }
            }
        }));
    }

    private void showRecharge(final FragmentActivity host) {
        // The activity may have finished while the request was in flight; then no dialog is shown.
        if (host.isFinishing()) {
            return;
        }
        DialogBuilder.create(host)
                .setMessage(ResourceUtils.getString(R.string.insufficient_golds_recharge_now))
                .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)
                .setPositiveButton(ResourceUtils.getString(R.string.recharge), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recharge is reached through the app component on the bus, by the action
                        // name AppGoRecharge.
                        CC.obtainBuilder("AppComponent").setContext(host).setActionName("AppGoRecharge").build().call();
                    }
                })
                .show();
    }

    /**
     * The rules of the game.
     */
    public void showHelp(Hummer hummer) {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        DialogBuilder.create(host)
                .setMessage(ResourceUtils.getString(R.string.lottery_help))
                .setPositiveButton(ResourceUtils.getString(R.string.ok), (View.OnClickListener) null)
                .show();
    }

    /**
     * The ranking is a web page of the h5 host.
     */
    public void showRanking() {
        FragmentActivity host = getActivity();
        if (host == null) {
            return;
        }
        // The page address is h5Url with /lottery/ranking appended.
        openWeb(host, ResourceUtils.getString(R.string.lottery_ranking),
                ServerConfig.UrlConstants.h5Url + "/lottery/ranking");
    }

    private void openWeb(Context context, String title, String url) {
        // AppOpenWeb receives the page address under the key url and the page title under the key
        // title.
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("title", title);
        CC.obtainBuilder("AppComponent").setContext(context).setActionName("AppOpenWeb").addParams(params).build()
                .call();
    }

    /**
     * The prize pool of the board.
     */
    public void showGifts(Hummer hummer) {
        FragmentActivity host = getActivity();
        // Without a Hummer there is no prize list to show.
        if (host == null || hummer == null) {
            return;
        }
        // Passes the Hummer's full gift list, fixed rewards included, to the dialog, which keeps
        // its own copy.
        LotteryGiftsDialog.create(hummer.getGifts())
                .showAllowingStateLoss(host.getSupportFragmentManager(), "LotteryGiftsDialog");
    }
}
