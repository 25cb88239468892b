/*
 * A small bar built in code that shows and controls the song MixManager is mixing into the room.
 * Each action goes through MixManager and then calls resume(), which reads MixManager back to set
 * the song text, the play button's selected state and the bar's visibility. While attached, it is
 * registered with OpenCallManager as a ChatRoomCallback. When the engine reports that a song has
 * finished, it starts the next one if mixing is still on.
 */
package com.melnotia.maimai.module.mix;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.ChatRoomCallback;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.module.chatroom.pojo.MixAudioDelegate;

import java.io.File;
import java.util.List;

import io.agora.openacall.OpenCallManager;

/**
 * The room's music bar: the song playing into the room and a play/pause button. It shows while
 * the user plays music (AppState.showMixPlay); a tap on the song opens the music page through the
 * delegate, and a finished song is followed by the next one.
 */
public class MixAudioControlView extends LinearLayout implements ChatRoomCallback {
    private TextView songText;
    private ImageView playButton;
    private MixAudioDelegate mixAudioDelegate;

    public MixAudioControlView(Context context) {
        super(context);
        init(context);
    }

    public MixAudioControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x66000000);
        // 6 dp in pixels, also the unit for the other sizes: the play button is pad * 4, i.e. 24
        // dp square. At a density of 3, pad is 18 px and the button 72 px.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        playButton = new ImageView(context);
        playButton.setImageResource(R.drawable.ic_chat_room_sound);
        addView(playButton, new LayoutParams(pad * 4, pad * 4));
        songText = new TextView(context);
        songText.setTextColor(Color.WHITE);
        songText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        songText.setSingleLine(true);
        songText.setPadding(pad, 0, pad, 0);
        addView(songText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MixManager manager = MixManager.getInstance();
                // Three cases: with mixing off, it plays the chosen song, or the first when none
                // is chosen (getCurrentIndex -1 becomes 0); when paused, it resumes; when playing,
                // it pauses.
                if (!manager.isMixEnabled()) {
                    play(Math.max(manager.getCurrentIndex(), 0));
                } else if (manager.isPaused()) {
                    resumePlayback();
                } else {
                    pause();
                }
            }
        });
        songText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mixAudioDelegate != null) {
                    mixAudioDelegate.onMixAudioClick();
                }
            }
        });
        // Hidden until resume finds a song to show.
        setVisibility(GONE);
    }

    public void setMixAudioDelegate(MixAudioDelegate mixAudioDelegate) {
        this.mixAudioDelegate = mixAudioDelegate;
    }

    /**
     * Shows the bar while the user plays music in the room, with the current song.
     */
    public void resume() {
        MixManager manager = MixManager.getInstance();
        String song = manager.getCurrentSong();
        // The bar shows only while AppState.showMixPlay is set (play sets it, setEnabled(false)
        // clears it) and a song is chosen. stop alone keeps the bar shown, with the button
        // unselected.
        if (AppState.showMixPlay && song != null) {
            songText.setText(new File(song).getName());
            // Selected means playing; with mixing off or paused, the button shows unselected.
            playButton.setSelected(manager.isMixEnabled() && !manager.isPaused());
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Plays song index of the user's list.
     */
    public void play(int index) {
        List<String> songs = MixManager.getInstance().getSongs();
        // With no songs nothing plays, but resume still updates the bar.
        if (songs.isEmpty()) {
            resume();
            return;
        }
        // An index past the end wraps to 0. A negative index is passed on, and MixManager.play
        // returns false for it, leaving the state unchanged.
        MixManager.getInstance().play(index < songs.size() ? index : 0);
        resume();
    }

    public void resumePlayback() {
        MixManager.getInstance().resume();
        resume();
    }

    public void pause() {
        MixManager.getInstance().pause();
        resume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached bar gets no engine callbacks; resume syncs
        // the bar with any changes made while it was detached.
        OpenCallManager.getInstance().registerChatRoom(this);
        resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        OpenCallManager.getInstance().unRegisterChatRoom(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onUsersSpeaking(List<Long> uids) {
    }

    @Override
    public void onMixAudioStateChanged(MixAudioState state) {
        // Only the finished state moves on to another song; any other state just redraws the bar.
        if (state == MixAudioState.finish) {
            // The engine calls back on the main looper; the next song follows.
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the Runnable runs: if mixing is off by then, the finished
                    // song is not followed by another.
                    if (MixManager.getInstance().isMixEnabled()) {
                        MixManager.getInstance().playNext();
                    }
                    resume();
                }
            });
        } else {
            resume();
        }
    }
}
