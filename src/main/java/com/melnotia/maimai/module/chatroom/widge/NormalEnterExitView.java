/*
 * Banner announcing that a user entered or left the room, inflated from a layout and played with
 * one shared animation. showEnterExit attaches the caller's listener to the lazily loaded
 * animation, fills the views through bindEnterExit, then starts the animation on this view.
 * bindEnterExit picks the message template and name colour from the item's action and user type.
 * It also formats the level badge and reuses one rounded background drawable, recoloured for each
 * item.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SizeUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.module.chatroom.pojo.EnterExitItem;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.CountFormatter;
import com.melnotia.maimai.utils.roomManager.pojo.RoomUserLevel;

public class NormalEnterExitView extends LinearLayout {
    /**
     * 用户图标显示
     */
    private ImageView logoView;

    /**
     * 进入 退出 提示语
     */
    private TextView barrageText;

    /**
     * 用户等级
     */
    private TextView levelText;

    /**
     * 昵称背景布局
     */
    private View nameBackground;
    /**
     * 用户等级的背景图片
     */
    private GradientDrawable backgroundDrawable = null;
    /**
     * 进入退出动画
     */
    private Animation enterExitAnimation;

    private Animation.AnimationListener animationListener;

    /**
     * Set only in findViews, to false, so showEnterExit reattaches the listener on every call.
     */
    private boolean animating;

    /**
     * Set this before calling showEnterExit, which hands the listener to the animation.
     */
    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public NormalEnterExitView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public NormalEnterExitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public NormalEnterExitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        inflate(getContext(), R.layout.view_normal_enter_exit_layout, this);

        findViews();
        setupLayout();
    }

    private void findViews() {
        nameBackground = findViewById(R.id.view_name_background);
        levelText = findViewById(R.id.enter_room_level);
        barrageText = findViewById(R.id.tv_barrage_enter_room);
        logoView = findViewById(R.id.img_logo);
        animating = false;
    }

    private void setupLayout() {

    }

    /**
     * Loads the animation once and reuses it for every banner.
     */
    public Animation getAnimationSpecialUserEnterExit() {
        if (enterExitAnimation == null) {
            /*
             * 普通用户进入退出房间动画
             */
            enterExitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_user_enter_exit);
        }
        return enterExitAnimation;
    }

    public void showEnterExit(EnterExitItem emsg) {
        if (!animating) {
            getAnimationSpecialUserEnterExit().setAnimationListener(animationListener);
        }
        bindEnterExit(emsg);
        // enterExitAnimation is non-null here because the branch above has just loaded it.
        startAnimation(enterExitAnimation);
    }

    public void stopAnimation() {
        clearAnimation();
    }

    /**
     * 显示用户进入或离开房间的消息，进入时昵称按用户类型着色
     */
    private void bindEnterExit(EnterExitItem info) {
        // Every bound view is required; if any is missing, the banner keeps its previous content.
        if (levelText == null) {
            return;
        }
        if (barrageText == null) {
            return;
        }

        if (logoView == null) {
            return;
        }
        if (nameBackground == null) {
            return;
        }
        String content;
        int color = Color.parseColor("#d9bd29");
        // Action 0 gives an enter message, coloured by user type 1 or 2 and otherwise in the
        // default colour. Any other action gives the leave message in the default colour. In both
        // cases the nickname is cut to 7 through CountFormatter.ellipsize.
        if (info.getAction() == 0) {
            if (info.getUserType() == 1) {
                color = Color.parseColor("#FC00FF");
            } else if (info.getUserType() == 2) {
                color = Color.parseColor("#00C4FF");
            }
            content = ResourceUtils.getFormattedString(R.string.room_who_is_comein, new Object[]{CountFormatter.ellipsize(info.getNickName(), 7)});
        } else {
            content = ResourceUtils.getFormattedString(R.string.room_who_is_left, new Object[]{CountFormatter.ellipsize(info.getNickName(), 7)});
        }
        // A level of 0 or below hides the badge, but its text is still set, for example "LV0".
        String level = "LV" + info.getLevel();
        if (info.getLevel() <= 0) {
            levelText.setVisibility(GONE);
        } else {
            levelText.setVisibility(VISIBLE);
        }
        SpannableString style = new SpannableString(content);
        try {
            // Colours the first getNickName().length() characters, which assumes the name starts
            // the message. If that length runs past the content, the exception is logged and the
            // text is shown without colour.
            style.setSpan(new ForegroundColorSpan(color), 0, info.getNickName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("setPan", e);
        }
        barrageText.setText(style);
        barrageText.setVisibility(VISIBLE);
        levelText.setText(level);
        // The badge colour is the rich-level colour RoomUserLevel gives for this level value.
        RoomUserLevel noble = RoomUserLevel.LevelFactory.fromRichValue(info.getLevel());
        levelText.setBackground(createBackground(noble.richLevelColor));
        // The logo appears only for level 40 or above on action 1: level 45 leaving shows it,
        // level 45 entering does not.
        if (info.getLevel() >= 40 && info.getAction() == 1)
            logoView.setVisibility(VISIBLE);
        else {
            logoView.setVisibility(GONE);
        }
    }

    private GradientDrawable createBackground(int color) {
        // One drawable is kept and recoloured on each call, so every banner shares the same
        // background instance. color is a colour resource id resolved through the application
        // context.
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
            backgroundDrawable.setColor(ContextCompat.getColor(Utils.getApp(), color));
            backgroundDrawable.setCornerRadius(SizeUtils.dp2px(2f));
        } else {
            backgroundDrawable.setColor(ContextCompat.getColor(Utils.getApp(), color));
        }
        return backgroundDrawable;
    }
}
