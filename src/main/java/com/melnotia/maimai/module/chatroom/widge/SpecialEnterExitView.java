/*
 * Fills one reused TextView with an enter or exit banner for an EnterExitItem and plays the
 * enter/exit slide animation on it. The animation is loaded on the first show and kept, and every
 * show re-attaches whatever listener is set at that moment. reset() is the counterpart: it hides
 * the view until the next show makes it visible again.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.pojo.EnterExitItem;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.CountFormatter;

/**
 * The banner of a user with an enter effect: "X rides in with <effect>" (or "X left the room"),
 * sliding through like the normal banner.
 */
public class SpecialEnterExitView extends TextView {
    /**
     * Loaded lazily on the first show and reused by every later one; it is null until then.
     */
    private Animation animation;
    private Animation.AnimationListener animationListener;

    public SpecialEnterExitView(Context context) {
        super(context);
        init();
    }

    public SpecialEnterExitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setSingleLine(true);
        setBackgroundColor(0x99FC00FF);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void show(EnterExitItem item) {
        if (item == null) {
            return;
        }
        // The nickname goes through CountFormatter.ellipsize with a limit of 7 before either text
        // is built.
        String nick = CountFormatter.ellipsize(item.getNickName(), 7);
        // Action 0 picks the enter text with the effect name; any other value picks the exit text,
        // which takes only the nickname.
        if (item.getAction() == 0) {
            // A missing effect name is passed to the format as an empty string.
            String effect = item.getEffectName() == null ? "" : item.getEffectName();
            setText(ResourceUtils.getFormattedString(R.string.room_special_enter, new Object[]{nick, effect}));
        } else {
            setText(ResourceUtils.getFormattedString(R.string.room_special_exit, new Object[]{nick}));
        }
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_user_enter_exit);
        }
        // Attached on each show, so a listener set after an earlier show still hears this one.
        animation.setAnimationListener(animationListener);
        // Needed because reset leaves the view GONE.
        setVisibility(VISIBLE);
        startAnimation(animation);
    }

    /**
     * Stops a running banner and hides the view.
     */
    public void reset() {
        clearAnimation();
        setText("");
        setVisibility(GONE);
    }
}
