/*
 * Inflates the title bar layout into itself and fills the title, right text, right image and back
 * visibility from the hv_* attributes. The back button is wired to the hosting activity's
 * onBackPressed. After construction, callers change the title, attach right-side actions or
 * replace the back behaviour through the public setters, which act directly on the four views
 * looked up at construction.
 */
package com.melnotia.maimai.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallevex.keke.R;

/**
 * The screen title bar (ui_head_view): a back button, a centred title, and an optional text
 * action or image action at the end. Back finishes the activity unless a back listener is set.
 * The title, right text, right image and back visibility can be set with the hv_* attributes.
 */
public class HeadView extends RelativeLayout {

    private ImageView backView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightImageView;

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this RelativeLayout makes the layout's children its own, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.ui_head_view, this, true);
        backView = (ImageView) findViewById(R.id.ui_head_back);
        titleView = (TextView) findViewById(R.id.ui_head_title);
        rightTextView = (TextView) findViewById(R.id.ui_head_right_tv);
        rightImageView = (ImageView) findViewById(R.id.ui_head_right_img);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadView);
        try {
            titleView.setText(a.getString(R.styleable.HeadView_hv_titleText));
            String rightText = a.getString(R.styleable.HeadView_hv_rightText);
            // Empty or absent right text leaves the text view with whatever visibility the layout
            // gives it; a missing right image does the same below.
            if (!TextUtils.isEmpty(rightText)) {
                rightTextView.setText(rightText);
                rightTextView.setVisibility(VISIBLE);
            }
            Drawable rightImage = a.getDrawable(R.styleable.HeadView_hv_rightImage);
            if (rightImage != null) {
                rightImageView.setImageDrawable(rightImage);
                rightImageView.setVisibility(VISIBLE);
            }
            // Back shows unless hv_showBack is set to false.
            backView.setVisibility(a.getBoolean(R.styleable.HeadView_hv_showBack, true) ? VISIBLE : GONE);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context may be a wrapper, such as a theme wrapper around the
                // activity, hence the search. When no activity is found the click does nothing.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces the default onBackPressed behaviour rather than adding to it.
     */
    public void setBackListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setRightTvAction(OnClickListener listener) {
        rightTextView.setVisibility(VISIBLE);
        rightTextView.setOnClickListener(listener);
    }

    public void setRightTvEnable(boolean enable) {
        rightTextView.setEnabled(enable);
        // Dims the disabled action to 40% opacity so its state shows.
        rightTextView.setAlpha(enable ? 1f : 0.4f);
    }

    public void setRightImgAction(OnClickListener listener) {
        rightImageView.setVisibility(VISIBLE);
        rightImageView.setOnClickListener(listener);
    }

    /**
     * Unwraps ContextWrapper layers one at a time until an Activity appears. An application
     * context unwraps to a base that is not a wrapper, so it yields null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
