/*
 * Shows a seat light animation that is either an expanding wave circle or an animated bell, and
 * hides it 710 ms after the last update. A caller stores new data with setSeatLightWave and then
 * calls updateState. updateState compares that data with what it last applied, which decides
 * whether the running animation restarts. The wave and bell children are only created in
 * onFinishInflate, so on a view not inflated from XML, updateState returns at once and does
 * nothing.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.res.util.ResourceUtils;

import tv.master.common.R;

public class SeatLightView extends FrameLayout {

    /**
     * Stays null until onFinishInflate runs. hideWaves, setWaveStroke and updateState check for
     * null before touching it or bellImageView.
     */
    private WaveView waveView;
    private ImageView bellImageView;
    /**
     * Stroke width in pixels. initDimensions sets it to 1.8dp, and onFinishInflate hands the value
     * to the new WaveView.
     */
    private float waveStroke;

    /**
     * Passed to the WaveView on every wave update and stays 0 until setInitRadius is called.
     */
    private float initRadius;

    private SeatLightWave seatLightWave;  //座位灯数据

    /**
     * Holds the data applied by the previous updateState, so the next call can tell whether
     * anything changed.
     */
    private SeatLightWave lastSeatLightWave;

    public SeatLightView(@NonNull Context context) {
        super(context);
        initDimensions(context);
    }

    public SeatLightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public SeatLightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SeatLightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDimensions(context);
    }


    /**
     * Every constructor calls this, so the stroke is set before onFinishInflate reads it.
     */
    private void initDimensions(Context context){
        waveStroke = ResourceUtils.dp2px(context,1.8f);
    }


    /**
     * 获取座位灯的颜色
     */
    private int getSeatWaveColor(){
        // White is returned for null data, for any type other than 1, and for a value that
        // Color.parseColor rejects, since that exception is caught. For example, type 1 with
        // "#ff0000" gives red, while "red1" falls back to white.
        int defaultColor = Color.parseColor("#ffffff");
        try {
            if(seatLightWave == null){
                return defaultColor;
            }
            //type=1 时为颜色值
            if(seatLightWave.getType() == 1) {
                return Color.parseColor(seatLightWave.getValue());
            }

        }catch (Exception e){
            e.printStackTrace();
        }catch (Throwable e){}
        return defaultColor;
    }

    /**
     * Stops both animations and hides both children, but leaves this container itself visible.
     */
    public void hideWaves() {
        if(waveView != null) {
            waveView.stop();
            waveView.setVisibility(View.GONE);
        }

        if(bellImageView != null) {
            if (bellImageView.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable bell = (AnimationDrawable) bellImageView.getDrawable();
                bell.stop();
            }
            bellImageView.setVisibility(View.GONE);
        }
    }

    /**
     * A single shared instance, so removeCallbacks in updateState can cancel a hide that is still
     * pending.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideWaves();
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The wave is added first and the bell second, so the bell draws on top when both are
        // visible.
        waveView = new WaveView(getContext());
        waveView.setStroke(waveStroke);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(waveView, layoutParams);

        bellImageView = new SafeImageView(getContext());
        ViewGroup.LayoutParams ivParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(bellImageView, ivParams);
    }

    public void setInitRadius(float initRadius) {
        this.initRadius = initRadius;
    }

    public void setSeatLightWave(SeatLightWave seatLightWave) {
        // Only records the data, shifting the current value into lastSeatLightWave; nothing
        // redraws until updateState runs.
        this.lastSeatLightWave = this.seatLightWave;
        this.seatLightWave = seatLightWave;
    }

    public void setWaveStroke(float waveStroke) {
        this.waveStroke = waveStroke;
        if(waveView != null) {
            waveView.setStroke(this.waveStroke);
        }
    }

    /**
     * Every call does three things: picks the bell or the wave, restarts its animation only when
     * needed, and reschedules the auto-hide.
     */
    public void updateState() {
        if(waveView == null || bellImageView == null){
            return;
        }
        // changed is true when exactly one side is null, or when both are set and
        // SeatLightWave.equals says they differ. For example, null to null gives false, null to X
        // gives true, and X to an equal X gives false.
        boolean changed = (lastSeatLightWave != null || seatLightWave != null) &&
                (lastSeatLightWave == null || seatLightWave == null || !seatLightWave.equals(lastSeatLightWave));
        // Recorded before the branch, so the next call compares against the data applied now.
        lastSeatLightWave = this.seatLightWave;
        // Type 2 with value "104" selects the bell, and all other data, including null, selects
        // the wave.
        if (this.seatLightWave  != null &&
                 this.seatLightWave .getType() == 2 &&
                TextUtils.equals("104", this.seatLightWave.getValue())) {
            //显示铃铛
            waveView.stop();
            waveView.setVisibility(View.GONE);
            bellImageView.setVisibility(View.VISIBLE);
            // A changed bell stops the old drawable, which is replaced just below; an unchanged
            // one is only restarted if it had stopped.
            if (bellImageView.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable bell = (AnimationDrawable) bellImageView.getDrawable();
                if (changed) {
                    bell.stop();
                } else if (!bell.isRunning()) {
                    bell.start();
                }
            }
            // A fresh drawable is loaded and started on the first show or after a change, so the
            // bell animation plays from its first frame.
            if (bellImageView.getDrawable() == null || changed) {
                Drawable bell = ContextCompat.getDrawable(getContext(), R.drawable.anim_seatlight_bell);
                bellImageView.setImageDrawable(bell);
                if (bell instanceof AnimationDrawable) {
                    ((AnimationDrawable) bell).start();
                }
            }
        }else{
            //显示波浪圆
            waveView.setVisibility(View.VISIBLE);
            if (bellImageView.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable bell = (AnimationDrawable) bellImageView.getDrawable();
                bell.stop();
            }
            bellImageView.setVisibility(View.GONE);

            // Radius, interpolator and color are applied again on every call, so a color change in
            // the data takes effect even when the wave keeps running.
            waveView.setInitialRadius(initRadius);
            waveView.setInterpolator(new AccelerateDecelerateInterpolator());
            waveView.setColor(getSeatWaveColor());
            //数据变化或动画未运行时重新开始
            if(changed || !waveView.isRunning()){
                waveView.start();
            }
        }
        // Cancelling before posting pushes the hide back on each update. Updates at 0 ms and 500
        // ms hide the view at 1210 ms, so frequent updates keep it visible.
        removeCallbacks(hideRunnable);

        //710ms 后自动隐藏
        postDelayed(hideRunnable, 710L);

    }
}
