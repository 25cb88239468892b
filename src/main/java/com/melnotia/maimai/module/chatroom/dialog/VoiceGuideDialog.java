/*
 * Shows a two-step full-screen gesture guide. First a hand moves up and down; a tap switches to a
 * left-right hand animation, and a second tap dismisses the dialog and sets
 * AppState.showVoiceGuide to false. onCreateDialog makes the window transparent, centred and
 * closable by an outside tap, and onStart stretches it to fill the screen. onCreateView inflates
 * the layout and calls initGuide, which wires the animations and clicks. Both animators are
 * cancelled when the guide view detaches from its window.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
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
import android.view.animation.LinearInterpolator;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.RtlUtils;

public class VoiceGuideDialog extends BaseDialogFragment {

    private static final String TAG = "GuideDialogFragment";

    /**
     * The current step is read from guideUd's visibility: while it is visible, the up-down step is
     * showing.
     */
    private void initGuide(View guideView) {
        final View guideLr = guideView.findViewById(R.id.guide_lr);
        final View guideLrHand = guideView.findViewById(R.id.guide_lr_h);
        final View guideUd = guideView.findViewById(R.id.guide_ud);
        final View guideUdHand = guideView.findViewById(R.id.guide_updown_h);

        guideLr.setVisibility(View.GONE);
        guideUd.setVisibility(View.VISIBLE);
        final AnimatorSet animatorUD = new AnimatorSet();
        // Moves the hand up 95dp and back; at density 3 that is 0 to -285px to 0 over 1500 ms,
        // repeating at constant speed. The repeat is set on the ObjectAnimator, because an
        // AnimatorSet cannot repeat by itself.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(guideUdHand, "translationY", 0, -ResourceUtils.dp2px(getContext(),95), 0);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        animatorUD.setInterpolator(new LinearInterpolator());
        animatorUD.setDuration(1500);
        animatorUD.play(objectAnimator);
        // Starts after 600 ms, and only while the view still has a window token, so a guide closed
        // within that time never starts the loop.
        guideLr.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideLr.getWindowToken() != null) {
                    animatorUD.start();
                }
            }
        }, 600);

        // Created empty up front, so the detach listener and the second tap can cancel it even if
        // step two never started.
        final AnimatorSet animatorSet = new AnimatorSet();
        guideView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching cancels both infinite loops, so they do not keep running after the
                // dialog closes.
                animatorUD.cancel();
                animatorSet.cancel();
            }
        });
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideUd.getVisibility() == View.VISIBLE) {
                    guideLr.setVisibility(View.VISIBLE);
                    guideUd.setVisibility(View.GONE);
                    animatorUD.cancel();

                    //start animation
                    float moveWidth = ResourceUtils.dp2px(getContext(),91);

                    if(RtlUtils.isRtl()) {
                        moveWidth = -moveWidth;
                    }

                    ObjectAnimator animatorLR = ObjectAnimator.ofFloat(guideLrHand, "translationX", 0, moveWidth, 0);
                    animatorLR.setRepeatCount(ObjectAnimator.INFINITE);
                    animatorSet.setDuration(1500);
                    animatorSet.setInterpolator(new LinearInterpolator());
                    animatorSet.play(animatorLR);
                    animatorSet.start();
                } else {
                    // The second tap ends the loop and closes the dialog, then records that the
                    // guide was shown.
                    animatorSet.cancel();
                    dismissAllowingStateLoss();
                    //隐藏引导
                    AppState.showVoiceGuide.set(false);
                }
            }
        });
    }

    public static VoiceGuideDialog newInstance() {
        final Bundle args = new Bundle();
        VoiceGuideDialog fragment = new VoiceGuideDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Closing by an outside tap skips the second-tap path, so showVoiceGuide is left unchanged
        // in that case.
        dialog.setCanceledOnTouchOutside(true);
        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View guide = inflater.inflate(R.layout.dialog_voice_guide, container, false);
        initGuide(guide);
        return guide;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Done in onStart, once the dialog window exists, to fill the screen in both directions;
        // the null check covers a fragment shown without a dialog.
        if (dialog != null) {
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
