/*
 * Badge showing a host's task progress as one of four star icons with a count laid over it.
 * setHostTask computes star / maxStar and sorts the ratio into four buckets: 0 or less, up to one
 * half, under one, and one or more. The view hides itself unless the task is official and maxStar
 * is positive.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.res.util.ResourceUtils;

public class HostTaskView extends FrameLayout {

    private ImageView icon;
    private TextView starText;

    public HostTaskView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HostTaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HostTaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        icon = new ImageView(context);
        // The icon is 22dp square at the top-left, and the star text is centred over it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ResourceUtils.dp2px(context, 22f), ResourceUtils.dp2px(context, 22f));
        addView(icon, lp);

        starText = new TextView(context);
        starText.setTextColor(Color.parseColor("#CC812D"));
        starText.setTextSize(9);
        starText.getPaint().setFakeBoldText(true);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(starText, lp);
    }

    public void setHostTask(RoomUserInfo task) {
        // maxStar > 0 is required before dividing, so the ratio below never divides by zero.
        if (task != null && task.hostTask != null &&
                task.hostTask.official && task.hostTask.maxStar > 0) {
            setVisibility(View.VISIBLE);
            // The 1f factor makes the division floating point. 2 stars of 3 gives about 0.67,
            // which lands in the third branch and shows "2".
            float value = task.hostTask.star * 1f / task.hostTask.maxStar;
            if (value <= 0) {
                icon.setImageResource(R.drawable.ic_hosttask_0);
                starText.setText("");
            } else if (value > 0 && value <= 0.5f) {
                icon.setImageResource(R.drawable.ic_hosttask_1);
                starText.setText("1");
            } else if (value > 0.5f && value < 1f) {
                icon.setImageResource(R.drawable.ic_hosttask_2);
                starText.setText("2");
            } else {
                icon.setImageResource(R.drawable.ic_hosttask_3);
                starText.setText("3");
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}
