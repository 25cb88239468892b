/*
 * Places the seat views on a circle and fills them from the player list. updatePlayers grows the
 * seat count to fit the highest seat index and clears every highlight. placeSeats recomputes
 * positions whenever seats are added or the view's size changes. focusPlayer reads which seats are
 * occupied from the seat views, so it reflects the last updatePlayers. Its steps are posted to a
 * main-thread handler, which is cleared by a new call or by detaching from the window.
 */
package com.melnotia.maimai.tarot.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.melnotia.maimai.tarot.notify.TarotUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tarot table: the seats around a circle, clockwise from the top, each showing the player on
 * it. focusPlayer runs a highlight around the occupied seats and stops on the given player, then
 * reports that player.
 */
public class TarotLayoutView extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(TarotItemView view, int index);
    }

    public interface OnCallBackPositionListener {
        void onPositionCallBack(TarotUserInfo tarotUserInfo);
    }

    private static final int MIN_SEATS = 8;
    /**
     * Milliseconds the highlight stays on one seat, and the laps it runs before it stops.
     */
    private static final long STEP_MILLIS = 120;
    private static final int LAPS = 2;

    /**
     * A seat's index in this list is its seat number; seats are only ever added, so a table that
     * has grown keeps its size.
     */
    private final List<TarotItemView> seats = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemClickListener itemClickListener;
    private OnCallBackPositionListener positionListener;

    public TarotLayoutView(Context context) {
        this(context, null);
    }

    public TarotLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TarotLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureSeats(MIN_SEATS);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnCallBackPosition(OnCallBackPositionListener listener) {
        this.positionListener = listener;
    }

    private void ensureSeats(int count) {
        while (seats.size() < count) {
            // Captured per seat, so a click reports that seat's fixed index.
            final int index = seats.size();
            final TarotItemView seat = new TarotItemView(getContext());
            seat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(seat, index);
                    }
                }
            });
            seats.add(seat);
            addView(seat, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Re-spaces every seat, since adding one changes the angle between neighbours.
        placeSeats();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the width and height are 0, so every seat sits at the centre
        // until this runs with the real size.
        placeSeats();
    }

    private void placeSeats() {
        int count = seats.size();
        // A third of the shorter side, so a 900×1200 view gives a 300 px radius.
        float radius = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < count; i++) {
            // Seat 0 is at the top: sin 0 is 0 and −cos 0 is −1, which moves it up. With 8 seats,
            // seat 2 is at 90° and shifts right by the radius. Screen y grows downward, so rising
            // indices run clockwise.
            double angle = Math.toRadians(360.0 * i / count);
            seats.get(i).setTranslationX((float) (radius * Math.sin(angle)));
            seats.get(i).setTranslationY((float) (-radius * Math.cos(angle)));
        }
    }

    /**
     * Puts each player on the seat of its index; seats without a player show empty. A later entry
     * for the same seat replaces an earlier one.
     */
    public void updatePlayers(List<TarotUserInfo> players, int state) {
        int needed = MIN_SEATS;
        if (players != null) {
            for (TarotUserInfo info : players) {
                // A player on seat 9 makes 10 seats; the table never has fewer than MIN_SEATS.
                needed = Math.max(needed, info.getSeat() + 1);
            }
        }
        ensureSeats(needed);
        TarotUserInfo[] bySeat = new TarotUserInfo[seats.size()];
        if (players != null) {
            for (TarotUserInfo info : players) {
                // Players with a negative seat are not placed.
                if (info.getSeat() >= 0) {
                    bySeat[info.getSeat()] = info;
                }
            }
        }
        for (int i = 0; i < seats.size(); i++) {
            seats.get(i).setUserInfo(bySeat[i]);
            // Clears any highlight left by focusPlayer.
            seats.get(i).setFocus(false);
        }
    }

    /**
     * Runs the highlight over the occupied seats for a few laps, stops on the player's seat and
     * reports the player.
     */
    public void focusPlayer(final TarotUserInfo player) {
        // Cancels the pending steps of an earlier run, including its final report.
        handler.removeCallbacksAndMessages(null);
        final List<Integer> path = new ArrayList<>();
        List<Integer> occupied = new ArrayList<>();
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).getUserInfo() != null) {
                occupied.add(i);
            }
        }
        if (player == null || occupied.isEmpty()) {
            return;
        }
        for (int lap = 0; lap < LAPS; lap++) {
            path.addAll(occupied);
        }
        // The final partial lap stops at the player's seat. Example: with occupied seats 0, 2 and
        // 5 and the player on seat 2, the path is 0 2 5 0 2 5 0 2, eight steps. If the player's
        // seat is not occupied, this lap runs through every occupied seat.
        for (Integer index : occupied) {
            path.add(index);
            if (index == player.getSeat()) {
                break;
            }
        }
        // Step n fires at n × STEP_MILLIS, so the eight-step path above ends at 840 ms; only that
        // last step reports the player.
        for (int step = 0; step < path.size(); step++) {
            final int current = path.get(step);
            final boolean last = step == path.size() - 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < seats.size(); i++) {
                        seats.get(i).setFocus(i == current);
                    }
                    if (last && positionListener != null) {
                        positionListener.onPositionCallBack(player);
                    }
                }
            }, STEP_MILLIS * step);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending steps, so no highlight or report runs after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
