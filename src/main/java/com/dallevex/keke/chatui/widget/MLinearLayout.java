package com.dallevex.keke.chatui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melnotia.maimai.event.EventMessages;

/**
 * A LinearLayout that tells the event bus when it is shown or hidden (VisibilityEvent), so the
 * room's barrage can close its input and panels while it covers them.
 */
public class MLinearLayout extends LinearLayout {

    public static class VisibilityEvent {
        public boolean visible;

        public VisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }

    public MLinearLayout(Context context) {
        super(context);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            EventMessages.post(new VisibilityEvent(visibility == VISIBLE));
        }
    }
}
