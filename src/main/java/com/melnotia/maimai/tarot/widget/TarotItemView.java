/*
 * Shows one seat as a 44 dp avatar above a one-line white name, filled from a TarotUserInfo or
 * left empty. setUserInfo rebuilds the whole look on each call, so one view can be reused for
 * another player or cleared with null. setFocus only changes the scale and leaves that look alone.
 */
package com.melnotia.maimai.tarot.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.tarot.notify.TarotUserInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/**
 * One seat of the tarot table: the seated player's avatar and name, or an empty seat. An
 * eliminated player is dimmed; the focused seat is enlarged.
 */
public class TarotItemView extends LinearLayout {

    private final ImageView avatarView;
    private final TextView nameView;
    private TarotUserInfo userInfo;

    public TarotItemView(Context context) {
        this(context, null);
    }

    public TarotItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int size = ResourceUtils.dp2px(context, 44);
        avatarView = new ImageView(context);
        addView(avatarView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(10);
        nameView.setSingleLine(true);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts as an empty seat, so a new view shows the add icon rather than a blank image.
        setUserInfo(null);
    }

    public TarotUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(TarotUserInfo info) {
        this.userInfo = info;
        if (info == null) {
            avatarView.setImageResource(android.R.drawable.ic_input_add);
            nameView.setText("");
            // Alpha is reset here because a seat that last held an eliminated player would
            // otherwise stay at 0.35.
            setAlpha(1f);
        } else {
            ImageLoader2.load(getContext(), avatarView, info.getAvatar());
            nameView.setText(info.getNickname());
            setAlpha(info.isAlive() ? 1f : 0.35f);
        }
    }

    /**
     * Scales around the view's pivot, its centre by default; the layout size does not change, so
     * neighbouring seats do not move.
     */
    public void setFocus(boolean focus) {
        setScaleX(focus ? 1.25f : 1f);
        setScaleY(focus ? 1.25f : 1f);
    }
}
