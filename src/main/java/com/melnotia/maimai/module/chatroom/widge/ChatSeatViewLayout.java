/*
 * Row of eight guest seats inflated from one layout; each seat view is looked up by id into a
 * fixed array at construction. Its methods pass calls on to the seats. Some go to one seat by
 * index (mic state, clearing, emoji, speaking). Others go to every seat (room info, state
 * clearing, reset, mute by uid, position reporting).
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.chat.emoji.EmojiItem;
import com.melnotia.maimai.net.model.jce.RoomInfo;

public class ChatSeatViewLayout extends LinearLayout {
    /**
     * Index 0 to 7 maps to view_chat_seat_1 to view_chat_seat_8; an id missing from the layout
     * leaves that slot null.
     */
    private ChatSeatView[] seatViews = new ChatSeatView[8];

    public ChatSeatViewLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ChatSeatViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ChatSeatViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.activity_chatroom_seat_layout, this, true);
        findViews();
    }

    private void findViews() {
        seatViews[0] = findViewById(R.id.view_chat_seat_1);
        seatViews[1] = findViewById(R.id.view_chat_seat_2);
        seatViews[2] = findViewById(R.id.view_chat_seat_3);
        seatViews[3] = findViewById(R.id.view_chat_seat_4);
        seatViews[4] = findViewById(R.id.view_chat_seat_5);
        seatViews[5] = findViewById(R.id.view_chat_seat_6);
        seatViews[6] = findViewById(R.id.view_chat_seat_7);
        seatViews[7] = findViewById(R.id.view_chat_seat_8);
    }

    /**
     * There is no range or null check here or in setSeatEmoji, so a pos outside 0–7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setMicState(int pos) {
        seatViews[pos].updateMicState();
    }

    public void updateRoomInfo(RoomInfo roomInfo, int roomType) {
        // A null room info leaves every seat unchanged.
        if (roomInfo == null) {
            return;
        }
        for (int i = 0; i < seatViews.length; i++) {
            if (i >= 8) {
                break;
            }
            seatViews[i].setRoomInfo(roomInfo);
        }
    }

    public void clearSeat(int pos) {
        // Out-of-range positions are ignored here, unlike in setMicState and setSeatEmoji.
        if (pos >= 0 && pos < 8) {
            seatViews[pos].clearSeat();
        }
    }

    public void clearSeatStates() {
        for (ChatSeatView csv : seatViews) {
            if (csv != null) {
                csv.clearState();
            }
        }
    }

    public void setSeatEmoji(int seat, EmojiItem emoji) {
        seatViews[seat].showEmoji(emoji);
    }

    public void setSeatEmoji(int seat, EmojiItem emoji, int maxLoopTimes) {
        seatViews[seat].showEmoji(emoji, maxLoopTimes);
    }

    public void updateSeatByUid(long uid, boolean onMute) {
        for (ChatSeatView csv : seatViews) {
            // Seats reporting uid 0 are skipped, so uid 0 updates nothing. If the same uid sits in
            // several seats, each of them is updated.
            if (csv != null && csv.getCurrentSeatUserId() != 0 && csv.getCurrentSeatUserId() == uid) {
                csv.updateMute(onMute);
            }
        }
    }

    public void resetSeats() {
        for (ChatSeatView csv : seatViews) {
            if (csv != null) {
                csv.reset();
            }
        }
    }

    /**
     * The speaking ring of seat pos (0 to 7); other positions are ignored.
     */
    public void showSpeaking(int pos) {
        if (pos >= 0 && pos < 8 && seatViews[pos] != null) {
            seatViews[pos].showSpeaking();
        }
    }

    public void refreshFocusViews() {
        if (seatViews == null) {
            return;
        }
        int seatSize = seatViews.length;
        // Asks each bound seat to report its on-screen position through notifyPosition.
        for (int i = 0; i < seatSize; i++) {
            if (seatViews[i] != null) {
                seatViews[i].notifyPosition();
            }
        }
    }
}
