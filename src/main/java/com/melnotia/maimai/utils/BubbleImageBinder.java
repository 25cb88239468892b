package com.melnotia.maimai.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Draws the parts of a chat bubble from their URLs: corner images into ImageViews, the body as
 * the background of its layout. An empty URL leaves the view as it is.
 */
public class BubbleImageBinder {

    public static void bind(Context context, View view, String url) {
        if (context == null || view == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (view instanceof ImageView) {
            Glide.with(context).load(url).into((ImageView) view);
            return;
        }
        Glide.with(context).load(url).into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                getView().setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                getView().setBackground(placeholder);
            }
        });
    }
}
