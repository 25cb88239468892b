/*
 * Builds a full-screen black view in code with one centred image loaded from the "imgUrl" extra. A
 * tap anywhere finishes the activity.
 */
package com.melnotia.maimai.oversea.ui.media;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/**
 * Shows one picture full screen (extra "imgUrl"; "fromUid" is the user who sent or owns it). A tap
 * closes it.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        // No layout resource is used; onCreate builds the view tree itself and hands it to
        // setContentView.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(this);
        imageView.setId(R.id.image_view_picture);
        // FIT_CENTER scales the whole picture to fit, keeping its aspect ratio, so it is never
        // cropped.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        String url = getIntent().getStringExtra("imgUrl");
        // The transparent placeholder lets the black background show while the picture loads.
        ImageLoader2.loadWithPlaceholder(this, imageView, url, R.color.transparent);
        // The ImageView has no click listener of its own, so taps on it reach this root listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
