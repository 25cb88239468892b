package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The top layer of the room screen that hosts game panels. Before a touch reaches its children,
 * each registered listener may claim it (for example a panel that closes on a touch outside its
 * own area); a claimed touch goes no further.
 */
public class RoomTopLayout extends FrameLayout {

    public interface Listener {
        /**
         * @return true to consume the touch
         */
        boolean onOutsideTouch(MotionEvent event);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public RoomTopLayout(Context context) {
        super(context);
    }

    public RoomTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (Listener listener : new ArrayList<>(listeners)) {
                if (listener.onOutsideTouch(ev)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
