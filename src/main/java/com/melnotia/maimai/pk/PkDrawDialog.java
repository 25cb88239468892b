/*
 * Shows a full-screen, transparent dialog that animates a drawn PK result. bindViews reads the
 * players' avatars from AppState, swapping their sides for right-to-left layouts, then clears
 * currentGame and winNotify so the result is used only once. Animations wait for the first layout:
 * the background fades in over 1 s, the avatars slide inward and the draw badge scales at 750 ms,
 * a light sweep crosses the screen at 2000 ms, and the dialog dismisses itself at 5000 ms. A tap
 * dismisses it earlier, and onDestroyView cancels every pending post and animation.
 */
package com.melnotia.maimai.pk;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.AnimInterpolators;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.ui.KeyboardUtils2;

public class PkDrawDialog extends BaseDialogFragment {

    public static final String TAG = "PKingDrawDialog";
    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private View drawView;
    private View drawBg;
    private View sparkView;
    /**
     * On the main looper so the timed steps touch views on the UI thread; onDestroyView clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A transparent background, zero dim and full screen size let the animation cover the whole
     * screen without darkening it.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        params.gravity = Gravity.CENTER;
        params.width = KeyboardUtils2.getScreenWidth(mActivity);
        params.height = KeyboardUtils2.getScreenHeight(mActivity);
        window.setAttributes(params);
    }

    /**
     * The sweep starts one measured width off the left edge, which is why this waits for layout;
     * before layout the width would be zero.
     */
    private void playAnimations() {
        if (getView() == null) {
            return;
        }
        sparkView.setTranslationX(-sparkView.getMeasuredWidth());
        drawBg.animate()
                .alpha(1.0f)
                .setDuration(1000)
                .start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may already be destroyed when this fires 750 ms later, so each target
                // is checked first.
                if (mActivity == null || leftAvatar == null || rightAvatar == null || drawView == null) {
                    return;
                }
                // Both avatars move 132 dp toward the centre: the left one to the right and the
                // right one to the left.
                float translationX = ResourceUtils.dp2px(mActivity, 132.0F);
                leftAvatar.animate()
                        .translationX(translationX)
                        .setDuration(1000)
                        .setInterpolator(AnimInterpolators.INTERPOLATOR)
                        .start();
                rightAvatar.animate()
                        .translationX(-translationX)
                        .setDuration(1000)
                        .setInterpolator(AnimInterpolators.INTERPOLATOR)
                        .start();
                drawView.setVisibility(View.VISIBLE);
                drawView.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(1000)
                        .start();
            }
        }, 750);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sparkView == null) {
                    return;
                }
                if (mActivity != null) {
                    sparkView.animate()
                            .translationX(KeyboardUtils2.getScreenWidth(mActivity))
                            .setDuration(2500)
                            .start();
                }
            }
        }, 2000);
        // Closes the dialog after the 2500 ms sweep, which starts at 2000 ms, has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 5000);

    }

    public static PkDrawDialog newInstance() {
        PkDrawDialog dialog = new PkDrawDialog();
        Bundle b = new Bundle();
        dialog.setArguments(b);
        return dialog;
    }

    /**
     * Tapping anywhere on the dialog dismisses it early.
     */
    private void bindViews() {
        if (getView() == null) {
            return;
        }
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        leftAvatar = (ImageView) findViewById(R.id.draw_left_avatar);
        rightAvatar = (ImageView) findViewById(R.id.draw_right_avatar);
        drawBg = findViewById(R.id.iv_draw_bg);
        drawView = findViewById(R.id.iv_draw);
        sparkView = findViewById(R.id.iv_draw_saoguang);

        // The starter is drawn on the left and the accepter on the right, mirrored when the layout
        // is right-to-left. Avatars load only while both the notify and the game are present.
        if (AppState.winNotify != null && AppState.currentGame != null) {
            if (AppState.currentGame.starter != null) {
                ImageLoader2.loadWithPlaceholder(getActivity(), RtlUtils.isRtl() ? rightAvatar : leftAvatar, AppState.currentGame.starter.avatar, R.drawable.ic_mine_avatar);
            }
            if (AppState.currentGame.accepter != null) {
                ImageLoader2.loadWithPlaceholder(getActivity(), RtlUtils.isRtl() ? leftAvatar : rightAvatar, AppState.currentGame.accepter.avatar, R.drawable.ic_mine_avatar);
            }
        }

        // Clears the result only after the avatars have read it, so the controller sees no pending
        // game or result.
        AppState.currentGame = null;
        AppState.winNotify = null;
        // A one-shot listener: removing itself makes the animations start only once, after the
        // views have measured sizes.
        drawBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                playAnimations();
            }
        });
    }

    /**
     * The dialog window exists by this point, so the window can be set up and the views bound.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWindow();
        bindViews();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pkbox_draw, container, false);
    }

    /**
     * Cancels pending steps and running animations so nothing acts on views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (leftAvatar != null) {
            leftAvatar.animate().cancel();
        }
        if (rightAvatar != null) {
            rightAvatar.animate().cancel();
        }
        if (drawView != null) {
            drawView.animate().cancel();
        }
        if (drawBg != null) {
            drawBg.animate().cancel();
        }
        if (sparkView != null) {
            sparkView.animate().cancel();
        }
    }
}
