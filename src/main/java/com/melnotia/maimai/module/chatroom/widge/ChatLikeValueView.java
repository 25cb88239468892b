/*
 * Small pill-shaped badge that shows a heart icon next to a formatted like count. init builds the
 * icon and text as children in code and starts the view invisible. onMeasure rounds the corners to
 * half the height, and updateValue sets the count and starts or stops a looping scale pulse on the
 * heart. The animator is created on the first show, reused after that, and dropped when the view
 * leaves the window.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.SafeImageView;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;
import com.melnotia.maimai.utils.CountFormatter;

public class ChatLikeValueView extends PowerLinearLayout {

    private ImageView likeIcon;
    private TextView valueText;
    /**
     * Created lazily in updateValue and shared between calls; it is null before any pulse has run
     * and again after detach.
     */
    private ObjectAnimator heartAnimator;

    public ChatLikeValueView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ChatLikeValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ChatLikeValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Starts invisible, and nothing in this class makes it visible, so whoever holds the view
        // must change its visibility.
        setVisibility(INVISIBLE);
        setBgColor(ResourceUtils.getColor(R.color.white_transparent_20));

        likeIcon = new SafeImageView(context);
        likeIcon.setImageResource(R.drawable.ic_likevalue);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ResourceUtils.dp2px(getContext(), 10f), ResourceUtils.dp2px(getContext(), 10f));
        lp.gravity = Gravity.CENTER_VERTICAL;
        // The icon is fixed at 10dp square at index 0, so it always comes before the count text at
        // index 1.
        addView(likeIcon, 0, lp);

        valueText = new TextView(context);
        valueText.setTextColor(ResourceUtils.getColor(R.color.white));
        valueText.setTextSize(10f);
        valueText.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(ResourceUtils.dp2px(getContext(), 2f));
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(valueText, 1, lp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the infinite repeat from running against a detached view, and nulling
        // it makes the next show build a fresh animator.
        if (heartAnimator != null) {
            heartAnimator.cancel();
            heartAnimator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the height from the parent's measure spec, not the measured height. A 20px spec
        // gives a 10px radius and fully round ends; a height of 0 leaves the radius unchanged.
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if (h > 0) {
            setRoundRadius(h / 2);
        }
    }

    public void updateValue(long value, boolean show) {
        valueText.setText(CountFormatter.format(value));
        if (show) {
            if (heartAnimator == null) {
                // Scale goes 1 → 1.4 → 1 over 1000ms and restarts forever, so each loop is one
                // beat that ends at normal size.
                PropertyValuesHolder holdX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.4f, 1f);
                PropertyValuesHolder holdY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.4f, 1f);
                heartAnimator = ObjectAnimator.ofPropertyValuesHolder(likeIcon, holdX, holdY);
                heartAnimator.setRepeatMode(ValueAnimator.RESTART);
                heartAnimator.setRepeatCount(ValueAnimator.INFINITE);
                heartAnimator.setInterpolator(new AccelerateInterpolator());
                heartAnimator.setDuration(1000);
                heartAnimator.start();
            } else {
                heartAnimator.start();
            }
        } else {
            if (heartAnimator != null) {
                // On KitKat and later the animator is paused and kept, and the next show calls
                // start on the same instance. On older versions it is cancelled and rebuilt later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    heartAnimator.pause();
                } else {
                    heartAnimator.cancel();
                    heartAnimator = null;
                }
            }
            // Resets the scale so a pulse stopped mid-beat does not leave the heart enlarged.
            likeIcon.setScaleX(1);
            likeIcon.setScaleY(1);
        }
    }
}
