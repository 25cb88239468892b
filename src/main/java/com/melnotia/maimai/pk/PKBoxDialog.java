/*
 * Shows a two-sided PK match dialog with the starter on the left and the accepter on the right,
 * drawn entirely from the shared AppState.currentGame and AppState.gameFlag rather than from
 * fragment arguments. bindViews looks up every view, renders once through refreshGameInfo and
 * showCalculatingText, and starts the spark animation. The two EventBus subscribers then re-render
 * on each game update and switch the timer text to the calculating message when the match result
 * arrives. refreshGameInfo picks between a waiting layout, where tapping sends an accept request,
 * and a running layout showing both players. updateProgressBar then splits the bar by gift amounts
 * once layout has measured it.
 */
package com.melnotia.maimai.pk;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.PlayerInfo;
import com.melnotia.maimai.pk.net.PKRequests;
import com.melnotia.maimai.holder.GameFlagPair;
import com.melnotia.maimai.holder.GameInfoCarrier;
import com.melnotia.maimai.holder.GameInfoHolder;
import com.melnotia.maimai.holder.PlayerState;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PKBoxDialog extends BaseDialogFragment {

    private static final String TAG = "BugHammerDialogFragment";

    TextView leftNameText;
    TextView rightNameText;
    TextView leftIdText;
    TextView rightIdText;
    TextView leaveTimeText;
    TextView leftGiftCountText;
    TextView rightGiftCountText;

    ImageView leftAvatarView;
    ImageView leftGiftView;
    ImageView rightGiftView;
    ImageView rightAvatarView;

    /**
     * The spark image sits inside the progress bar's FrameLayout, and its start or end margin
     * marks where the starter's share ends.
     */
    ImageView giftSparkView;
    View progressView;

    /**
     * Visible only while the game is in the launch state; rightContainer replaces it once both
     * players are known.
     */
    View waitingView;
    View rightContainer;

    /**
     * Up to three ranking avatars per side, filled from each player's rankingList.
     */
    ImageView leftRankAvatar1;
    ImageView leftRankAvatar2;
    ImageView leftRankAvatar3;
    ImageView rightRankAvatar1;
    ImageView rightRankAvatar2;
    ImageView rightRankAvatar3;

    /**
     * Started at the end of bindViews and stopped in onDestroyView so the frame loop does not
     * outlive the views.
     */
    AnimationDrawable sparkAnimation;

    public static PKBoxDialog newInstance() {
        PKBoxDialog dialogFragment = new PKBoxDialog();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;

    }

    /**
     * Runs only while AppState.gameFlag is set. setLeaveTimeText writes only while it is clear, so
     * once the flag is set, countdown ticks can no longer overwrite this message. The null check
     * covers calls that arrive before bindViews or after the view is gone.
     */
    private void showCalculatingText() {
        if (AppState.gameFlag) {
            if (leaveTimeText != null) {
                leaveTimeText.setText(getString(R.string.pk_cal));
            }
        }
    }

    /**
     * Callers must already have checked that AppState.currentGame is non-null. A ranking list
     * shorter than three throws on the first missing index after the earlier slots have loaded:
     * with two entries, slots 1 and 2 load and slot 3 keeps its previous image. Each side has its
     * own try, so a short left list does not stop the right side from loading.
     */
    private void loadRankAvatars() {
        try {
            PlayerInfo info = AppState.currentGame.starter;
            if (info != null && info.rankingList != null) {
                ImageLoader2.loadWithPlaceholder(getActivity(), leftRankAvatar1, info.rankingList.get(0).avatar, R.drawable.kongtouxiang);
                ImageLoader2.loadWithPlaceholder(getActivity(), leftRankAvatar2, info.rankingList.get(1).avatar, R.drawable.kongtouxiang);
                ImageLoader2.loadWithPlaceholder(getActivity(), leftRankAvatar3, info.rankingList.get(2).avatar, R.drawable.kongtouxiang);
            }
        } catch (IndexOutOfBoundsException ignore) {
        }
        try {
            PlayerInfo info = AppState.currentGame.accepter;
            if (info != null && info.rankingList != null) {
                ImageLoader2.loadWithPlaceholder(getActivity(), rightRankAvatar1, info.rankingList.get(0).avatar, R.drawable.kongtouxiang);
                ImageLoader2.loadWithPlaceholder(getActivity(), rightRankAvatar2, info.rankingList.get(1).avatar, R.drawable.kongtouxiang);
                ImageLoader2.loadWithPlaceholder(getActivity(), rightRankAvatar3, info.rankingList.get(2).avatar, R.drawable.kongtouxiang);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Re-renders the whole dialog from AppState.currentGame. It must run only after bindViews has
     * assigned the views, because it dereferences them without null checks.
     */
    private void refreshGameInfo() {
        if (AppState.currentGame == null) {
            return;
        }
        loadRankAvatars();

        if (AppState.currentGame.starter != null) {
            // The gift image is shown on both sides as soon as the starter exists, so the right
            // side shows it even before anyone accepts.
            Gift gift = GiftUtil.findGiftById((int) AppState.currentGame.giftId);
            if (gift != null) {
                ImageLoader2.load(getActivity(), leftGiftView, gift.getgUrl());
                ImageLoader2.load(getActivity(), rightGiftView, gift.getgUrl());
            }
            ImageLoader2.loadWithBorder(getActivity(), leftAvatarView
                    , AppState.currentGame.starter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp2px(3.0F), R.color.white);
            leftNameText.setText(AppState.currentGame.starter.nickname);
            leftIdText.setText("ID: " + AppState.currentGame.starter.kitoId);
        }

        // Launch state: the right half becomes a tappable waiting view that sends the accept
        // request for the current game.
        if (AppState.currentGame.isLaunchPk()) {
            waitingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap may come after the game state has been cleared, so the id is read
                    // only if a game still exists.
                    if (AppState.currentGame == null) {
                        return;
                    }
                    PKRequests.acceptPk(AppState.currentGame.gameId).subscribe(new HttpObserver<HttpResponse<GameInfo>>() {
                        @Override
                        public boolean isOk(int code) {
                            // Code 12008 is counted as a success, so it never reaches onFailure
                            // and shows no error toast; onSuccess then drops it without sending
                            // anything.
                            return super.isOk(code) || code == 12008;
                        }

                        @Override
                        protected void onFailure(BaseException e) {
                            if (!e.showServerMsg()) {
                                ToastUtils.showToast(R.string.something_is_wrong);
                            }
                        }

                        @Override
                        protected void onSuccess(HttpResponse<GameInfo> response) {
                            if (response.code == 12008) {
                                return;
                            }
                            // The accepted game's data is passed on through sendMessage rather
                            // than being applied to this dialog directly.
                            sendMessage(new GameInfoHolder(response.data));
                        }
                    });

                }
            });
            waitingView.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.GONE);
            updateProgressBar();
        } else if (AppState.currentGame.isPking() || AppState.currentGame.isStart()) {
            // Both players are required here; if either is missing, the view stays as it was.
            if (AppState.currentGame.starter != null
                    && AppState.currentGame.accepter != null) {

                Gift gift = GiftUtil.findGiftById((int) AppState.currentGame.giftId);
                if (gift != null) {
                    ImageLoader2.load(getActivity(), rightGiftView, gift.getgUrl());
                }
                ImageLoader2.loadWithBorder(getActivity(), rightAvatarView
                        , AppState.currentGame.accepter.avatar, R.drawable.ic_mine_avatar, ResourceUtils.dp2px(3.0F), R.color.white);
                rightNameText.setText(AppState.currentGame.accepter.nickname);
                rightIdText.setText("ID: " + AppState.currentGame.accepter.kitoId);

                waitingView.setVisibility(View.GONE);
                rightContainer.setVisibility(View.VISIBLE);
                // The amounts become strings through concatenation with an empty string.
                leftGiftCountText.setText(AppState.currentGame.starter.amount + "");
                rightGiftCountText.setText(AppState.currentGame.accepter.amount + "");
                updateProgressBar();
            }
        }
    }

    /**
     * Posted to progressView so the width is read after layout; before the first layout getWidth()
     * returns 0.
     */
    private void updateProgressBar() {
        progressView.post(new Runnable() {
            @Override
            public void run() {
                if (AppState.currentGame == null) {
                    return;
                }

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) giftSparkView.getLayoutParams();
                int width = progressView.getWidth();
                // An even split: width / 2 is integer division, so a 601-pixel bar gives 300.
                float leftWidth = width / 2;
                if (AppState.currentGame.isLaunchPk()) {
                    leftGiftCountText.setWidth((int) leftWidth);
                    if (RtlUtils.isRtl()) {
                        layoutParams.setMargins(0, 0, (int) calcLeftWidth(width, leftWidth), 0);
                    } else {
                        layoutParams.setMargins((int) calcLeftWidth(width, leftWidth), 0, 0, 0);
                    }
                } else if (AppState.currentGame.isPking() || AppState.currentGame.isStart()) {
                    // The bar keeps the even split when either player is missing or both amounts
                    // are 0, which also avoids dividing by zero.
                    if (AppState.currentGame.starter == null
                            || AppState.currentGame.accepter == null
                            || (AppState.currentGame.starter.amount == AppState.currentGame.accepter.amount && AppState.currentGame.accepter.amount == 0 && AppState.currentGame.starter.amount == 0)) {
                    } else {
                        // The starter's share is proportional to gifts: width 600 with amounts 30
                        // and 10 gives 600 * 30 / 40 = 450.
                        leftWidth = (width * AppState.currentGame.starter.amount / (AppState.currentGame.starter.amount + AppState.currentGame.accepter.amount));
                    }
                    // The starter's count text is sized to the starter's share, so it ends where
                    // the spark sits.
                    leftGiftCountText.setWidth((int) leftWidth);
                    // In right-to-left layouts the starter's side is on the right, so the offset
                    // becomes a right margin.
                    if (RtlUtils.isRtl()) {
                        layoutParams.setMargins(0, 0, (int) calcLeftWidth(width, leftWidth), 0);
                    } else {
                        layoutParams.setMargins((int) calcLeftWidth(width, leftWidth), 0, 0, 0);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Outside touches do not close the dialog. The transparent window background lets the
        // layout's own shape show, centred on screen.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER; //窗口居中
        window.setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class's view is ignored; this dialog's own layout is inflated and bound
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_pkbox, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sparkAnimation != null) {
            sparkAnimation.stop();
        }
    }


    /**
     * Runs on the main thread because it touches views. It logs the carrier but renders from
     * AppState.currentGame, not from carrier.gameInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameInfoNotify(GameInfoCarrier carrier) {
        Logger.log("==onGameInfoNotify==, onGameInfoNotify=%s", carrier.gameInfo);
        refreshGameInfo();
    }

    /**
     * The result event only switches the timer text; showCalculatingText still requires
     * AppState.gameFlag to be set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPkRsult(GameFlagPair gameFlagPair) {
        Logger.log("==eventPkOverStatus==, eventPkOverStatus=%s", gameFlagPair);
        showCalculatingText();
    }

    /**
     * Resizes the window on every start so it wraps its content in both dimensions.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow()
                    .setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height);
        }
    }

    /**
     * Public entry point for countdown text, ignored once AppState.gameFlag is set and before the
     * view is bound.
     */
    public void setLeaveTimeText(String time) {
        if (!AppState.gameFlag && leaveTimeText != null) {
            leaveTimeText.setText("" + time);
        }
    }

    private void bindViews(View root) {
        // Close goes through PkController.hideRoomFragment instead of dismissing this fragment
        // directly.
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PkController.getInstance().hideRoomFragment();

            }
        });
        waitingView = root.findViewById(R.id.pk_waiting);
        rightContainer = root.findViewById(R.id.right_container);

        leftAvatarView = (ImageView) root.findViewById(R.id.pking_left_avatar);
        leftGiftView = (ImageView) root.findViewById(R.id.left_gift);
        rightGiftView = (ImageView) root.findViewById(R.id.right_gift);
        rightAvatarView = (ImageView) root.findViewById(R.id.pking_right_avatar);
        leftNameText = (TextView) root.findViewById(R.id.pking_left_name);
        rightNameText = (TextView) root.findViewById(R.id.pking_right_name);
        leftIdText = (TextView) root.findViewById(R.id.pking_left_id);
        rightIdText = (TextView) root.findViewById(R.id.pking_right_id);
        leaveTimeText = (TextView) root.findViewById(R.id.leave_time);
        leftGiftCountText = (TextView) root.findViewById(R.id.gift_left_count);
        rightGiftCountText = (TextView) root.findViewById(R.id.gift_right_count);
        giftSparkView = (ImageView) root.findViewById(R.id.gift_spark);
        progressView = root.findViewById(R.id.pking_progress);

        leftRankAvatar1 = (ImageView) root.findViewById(R.id.k1);
        leftRankAvatar2 = (ImageView) root.findViewById(R.id.k2);
        leftRankAvatar3 = (ImageView) root.findViewById(R.id.k3);

        rightRankAvatar1 = (ImageView) root.findViewById(R.id.kk1);
        rightRankAvatar2 = (ImageView) root.findViewById(R.id.kk2);
        rightRankAvatar3 = (ImageView) root.findViewById(R.id.kk3);

        // The first render happens only after every view field is assigned, because
        // refreshGameInfo and showCalculatingText use them.
        refreshGameInfo();
        showCalculatingText();

        leftAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.currentGame != null) {
                    // The avatar tap sends the starter's PlayerState; the player is read at tap
                    // time, so it reflects the latest game state.
                    sendMessage(new PlayerState(AppState.currentGame.starter));
                }
            }
        });

        rightAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.currentGame != null) {
                    sendMessage(new PlayerState(AppState.currentGame.accepter));
                }
            }
        });

        // The cast requires pk_fire to be an animation-list drawable; any other drawable type
        // would throw a ClassCastException here.
        giftSparkView.setBackgroundResource(R.drawable.pk_fire);
        sparkAnimation = (AnimationDrawable) giftSparkView.getBackground();
        sparkAnimation.start();
    }

    /**
     * Returns the offset that centres an 18dp span on existWidth, clamped to the range 0 to
     * totalWidth - 18dp. At 54 px for 18dp with total 600: an existWidth of 450 gives 423; 590
     * gives 563, clamped to 546; and 10 gives -17, clamped to 0.
     */
    private float calcLeftWidth(int totalWidth, float existWidth) {
        float left = existWidth - ResourceUtils.dp2px(18.0F) / 2;
        float right = totalWidth - ResourceUtils.dp2px(18.0F);

        if (left > right) {
            left = right;
        }
        if (left < 0) {
            left = 0;
        }

        return left;
    }

}
