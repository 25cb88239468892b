/*
 * Shows a one-shot victory dialog built from AppState.winNotify. onActivityCreated sets the window
 * to full screen width, 330dp tall, centred with no dim, then plays the win sequence. That
 * sequence fills in the winner's avatar and award, clears the shared game and win state, and
 * decodes a bundled SVGA animation. Once decoding finishes, it plays the animation once, grows the
 * avatar, reveals the tips with a sweeping sparkle after 500 ms, and dismisses after 5000 ms. A
 * tap anywhere on the view, or a decode error, dismisses it early.
 */
package com.melnotia.maimai.pk;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;

import org.jetbrains.annotations.NotNull;
import com.melnotia.maimai.ui.KeyboardUtils2;

public class PKWinDialog extends BaseDialogFragment {
    public static final String TAG = "PKingWinDialog";

    private ImageView avatarView;
    private TextView goldText;
    private View tipsView;
    private View sparkleView;
    private SVGAImageView svgaView;

    /**
     * Needs the dialog and mActivity to exist, so it is called from onActivityCreated rather than
     * earlier.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0;//背景不变暗
        params.gravity = Gravity.CENTER; //窗口居中
        params.width = KeyboardUtils2.getScreenWidth(mActivity);
        params.height = ResourceUtils.dp2px(mActivity, 330.0F);
        window.setAttributes(params);
    }

    public static PKWinDialog newInstance() {
        PKWinDialog dialogFragment = new PKWinDialog();
        Bundle args = new Bundle();
        dialogFragment.setArguments(args);
        return dialogFragment;

    }

    /**
     * Returns early when onCreateView produced no view, since every later step looks views up from
     * it.
     */
    private void playWinAnimation() {
        if (getView() == null) {
            return;
        }
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        svgaView = (SVGAImageView) findViewById(R.id.iv_win_svga);
        avatarView = (ImageView) findViewById(R.id.win_avatar);
        goldText = (TextView) findViewById(R.id.win_gold);
        tipsView = findViewById(R.id.win_tips);
        sparkleView = findViewById(R.id.iv_saoguang);

        if (AppState.winNotify != null && AppState.winNotify.winner != null) {
            ImageLoader2.loadWithPlaceholder(getActivity(), avatarView,
                    AppState.winNotify.winner.avatar, R.drawable.ic_mine_avatar);
            // A zero or negative award leaves goldText with its layout default.
            if (AppState.winNotify.award > 0)
                goldText.setText(AppState.winNotify.award + "");
        }
        // The shared game and win state are cleared once their data has been read. After this,
        // PKBoxDialog.refreshGameInfo returns early and avatar taps there send nothing.
        AppState.currentGame = null;
        AppState.winNotify = null;

        // Decoding runs asynchronously; all view work waits for the completion callback.
        SVGAParser parser = new SVGAParser(mActivity);
        parser.decodeFromAssets("pk/shengli.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                // The callback can arrive after the view is destroyed, so it stops if getView() is
                // null.
                if (getView() == null) {
                    return;
                }
                if (svgaView != null) {
                    svgaView.setVideoItem(videoItem);
                    svgaView.setLoops(1);
                    svgaView.setClearsAfterStop(false);
                    svgaView.startAnimation();
                }

                // Grows the avatar to full size over 500 ms, starting from whatever scale the
                // layout gives it.
                avatarView.animate()
                        .scaleX(1.f)
                        .scaleY(1.f)
                        .setDuration(500)
                        .start();

                //500ms后显示提示并播放扫光
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tipsView != null) {
                            tipsView.animate().alpha(1).setDuration(1500).start();
                            if (sparkleView != null && mActivity != null) {
                                sparkleView.setTranslationY(-sparkleView.getMeasuredWidth());
                                sparkleView.setVisibility(View.VISIBLE);
                                sparkleView.animate().translationX(tipsView.getMeasuredWidth() + sparkleView.getMeasuredWidth())
                                        .setDuration(2700).start();
                            }
                        }
                    }
                }, 500);

                // Auto-dismiss is timed from decode completion. dismissAllowingStateLoss lets it
                // run even after the activity has saved its state.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                }, 5000);
            }

            @Override
            public void onError(Throwable e) {
                // On an OutOfMemoryError the code requests garbage collection, then dismisses as
                // for any other decode failure.
                if (e instanceof OutOfMemoryError) {
                    System.gc();
                }

                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * The window is configured before the animation starts, so the sequence plays in the
     * final-sized window.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWindow();
        playWinAnimation();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pkbox_win, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
