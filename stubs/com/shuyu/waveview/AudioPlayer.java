// Stand-in for GSYRecordWave (CarGuo, com.shuyu.waveview): AudioPlayer.
package com.shuyu.waveview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

/**
 * Plays a local file or a URL with MediaPlayer and reports to the handler: HANDLER_PREPARED with
 * the duration (ms) when playing starts, HANDLER_CUR_TIME with the position every 100 ms,
 * HANDLER_COMPLETE at the end, HANDLER_ERROR on failure.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int HANDLER_CUR_TIME = 1;
    public static final int HANDLER_COMPLETE = 0;
    public static final int HANDLER_PREPARED = 2;
    public static final int HANDLER_ERROR = -28;

    private final Handler mHandler;
    private MediaPlayer mMediaPlayer;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = mMediaPlayer;
            if (player != null && player.isPlaying()) {
                send(HANDLER_CUR_TIME, player.getCurrentPosition());
                mTickHandler.postDelayed(this, 100);
            }
        }
    };
    private final Handler mTickHandler = new Handler();

    public AudioPlayer(Context context, Handler handler) {
        mHandler = handler;
    }

    private void send(int what, Object obj) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what, obj);
            mHandler.sendMessage(msg);
        }
    }

    public void playUrl(String url) {
        stop();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            stop();
            send(HANDLER_ERROR, e);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            mTickHandler.removeCallbacks(mTick);
        }
    }

    public void stop() {
        mTickHandler.removeCallbacks(mTick);
        if (mMediaPlayer != null) {
            MediaPlayer player = mMediaPlayer;
            mMediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        mp.start();
        send(HANDLER_PREPARED, mp.getDuration());
        mTickHandler.post(mTick);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        mTickHandler.removeCallbacks(mTick);
        send(HANDLER_COMPLETE, "");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mMediaPlayer) {
            stop();
            send(HANDLER_ERROR, what);
        }
        return true;
    }
}
