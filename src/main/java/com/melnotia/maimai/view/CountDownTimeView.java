/*
 * Shows the time left in a PK game and advances it one second for each CountDownTickEvent received
 * on the main thread. setGameInfo registers the view on the event bus and stores the game. Each
 * tick increments the game's localPassTime, redraws the text, and posts CountDownFinishedEvent
 * once the total is reached. Detaching from the window unregisters the view.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.utils.DateUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支持自动刷新倒计时的时间控件
 */

public class CountDownTimeView extends LinearLayout {
    /**
     * Posted once, when the counted time first reaches the game total, carrying the same GameInfo
     * the view counted down.
     */
    public static class CountDownFinishedEvent{
        public GameInfo gameInfo;

        public CountDownFinishedEvent(GameInfo gameInfo){
            this.gameInfo = gameInfo;
        }
    }

    /**
     * Carries no data; each one received counts as one elapsed second.
     */
    public static class CountDownTickEvent{

    }

    private TextView leaveTimeView;
    private GameInfo gameInfo;

    public CountDownTimeView(@NonNull Context context) {
        super(context);
    }

    public CountDownTimeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Remaining time is the total minus the seconds already played minus the locally counted
     * seconds. For example, 3700 - 50 - 10 = 3640 s is over an hour and uses HH:mm:ss, while 3600
     * or less uses mm:ss.
     */
    private void updateLeaveTime(){
        if (leaveTimeView != null && gameInfo != null) {
            int leaveSeconds = gameInfo.gameTotalSeconds
                    - gameInfo.playingSeconds
                    - gameInfo.localPassTime;
            if (leaveSeconds <= 0) {
                leaveTimeView.setText("00:00");
            } else {
                // Multiplying by a long literal keeps large second counts from overflowing int.
                long leaveMillis = leaveSeconds * 1000L;
                if (leaveSeconds > 3600) {
                    leaveTimeView.setText(DateUtils.format(leaveMillis, "HH:mm:ss"));
                } else {
                    leaveTimeView.setText(DateUtils.format(leaveMillis, "mm:ss"));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountDownEvent(CountDownTickEvent e){
        if (gameInfo != null) {
            // 本地计时器的时间
            if ((gameInfo.localPassTime + gameInfo.playingSeconds) < gameInfo.gameTotalSeconds) {
                // Mutates the passed-in GameInfo, so any other holder of that object also sees the
                // advanced local time.
                gameInfo.localPassTime += 1;
                updateLeaveTime();
                if ((gameInfo.localPassTime + gameInfo.playingSeconds) >= gameInfo.gameTotalSeconds){
                    EventMessages.post(new CountDownFinishedEvent(gameInfo));
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventMessages.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the layout has no leave_time child, this stays null and updateLeaveTime never writes
        // text.
        leaveTimeView = (TextView) findViewById(R.id.leave_time);
    }

    public void setGameInfo(GameInfo gameInfo) {
        // Registration happens here rather than on attach, and repeated calls do not register
        // twice. A null game stops tick handling but leaves the previous text on screen, because
        // updateLeaveTime skips when gameInfo is null.
        EventMessages.register(this);
        if (gameInfo == null) {
            this.gameInfo = null;
            updateLeaveTime();
        } else {
            this.gameInfo = gameInfo;
            updateLeaveTime();
        }
    }
}
