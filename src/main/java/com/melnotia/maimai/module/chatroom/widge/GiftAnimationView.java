package com.melnotia.maimai.module.chatroom.widge;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.module.chatroom.pojo.GiftAllRoomItem;
import com.melnotia.maimai.module.chatroom.pojo.RoomIdListener;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify;

/**
 * The banner of a whole-server gift (WS 5002): sender, gift and receivers cross the top of the room
 * once; the room screen plays its queue one banner after another through the animation listener. A
 * tap tells the listener the room the gift was sent in.
 */
public class GiftAnimationView extends TextView {
    private final RoomIdListener roomIdListener;
    private Animation.AnimationListener animationListener;
    private long roomId;

    public GiftAnimationView(Activity activity, RoomIdListener roomIdListener) {
        super(activity);
        this.roomIdListener = roomIdListener;
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setSingleLine(true);
        setBackgroundColor(0xCCF7A232);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GiftAnimationView.this.roomIdListener != null) {
                    GiftAnimationView.this.roomIdListener.onRoomId(roomId);
                }
            }
        });
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Adds the banner to the top of parent and plays it; the listener hears its end.
     */
    public void show(RelativeLayout parent, GiftAllRoomItem item) {
        if (parent == null || item == null) {
            return;
        }
        WholeServerGiftNotify notify = item.getNotify();
        StringBuilder accepters = new StringBuilder();
        for (RoomUserInfo accepter : notify.tAccepter) {
            accepters.append(accepters.length() == 0 ? "" : ", ").append(accepter.sNickName);
        }
        setText(getResources().getString(R.string.room_whole_server_gift, notify.tSender.sNickName,
                GiftUtil.findGiftById(notify.iGiftId).getGiftName(), accepters));
        roomId = notify.lRoomId;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = (int) (80 * getResources().getDisplayMetrics().density);
        parent.addView(this, params);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_user_enter_exit);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                if (animationListener != null) animationListener.onAnimationStart(a);
            }

            @Override
            public void onAnimationEnd(final Animation a) {
                // The banner leaves its parent after the current draw pass; only then may the
                // listener start the next one, which adds it again.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(GiftAnimationView.this);
                        }
                        if (animationListener != null) animationListener.onAnimationEnd(a);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation a) {
                if (animationListener != null) animationListener.onAnimationRepeat(a);
            }
        });
        startAnimation(animation);
    }
}
