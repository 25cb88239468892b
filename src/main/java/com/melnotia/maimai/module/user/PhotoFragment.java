/*
 * Shows one remote photo full screen, with a spinning loading drawable while it downloads.
 * newInstance stores the URL in the arguments. onViewCreated then runs initView, which finds the
 * views and adds a size query to the URL, and initData, which starts the load. The Glide listener
 * posts back to the image view to hide the spinner and then shows either the bitmap or a
 * no-network toast. A tap anywhere on the root layout finishes the hosting activity.
 */
package com.melnotia.maimai.module.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.LoadingDrawable;
import com.melnotia.maimai.utils.AvatarUploader;
import com.melnotia.maimai.utils.ToastUtils;

public class PhotoFragment extends SwipeBackFragment {

    private LoadingDrawable loadingDrawable;
    private ImageView loadingView;
    private RelativeLayout rootLayout;
    private ImageView imageView;


    /**
     * Stays null when no arguments were set. initView fills it and appends a size query, and
     * initData skips loading while it is empty.
     */
    String imageUrl;

    /**
     * Stops the animation and hides the loading view. Both load callbacks call it, so the spinner
     * never stays up after a load ends.
     */
    private void tryLazyLoad() {
        loadingDrawable.stop();
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading2() {
        loadingDrawable.start();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The URL goes into the arguments bundle under the key that initView reads back, so it
     * survives the system recreating the fragment.
     */
    public static PhotoFragment newInstance(@NonNull String image){
        PhotoFragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("maimai_image_url",image);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initData() {
        if (TextUtils.isEmpty(imageUrl)) return;
        showLoading2();
        ImageLoader2.load(getContext(), imageView, imageUrl, new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                // Posting to the image view runs the UI changes through that view's message queue
                // rather than directly inside the listener callback.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        tryLazyLoad();
                        ToastUtils.showToast(R.string.no_network);
                    }
                });
                // Returning false leaves Glide to carry on with its usual target handling after
                // this listener.
                return false;
            }

            @Override
            public boolean onResourceReady(final Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        tryLazyLoad();
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                });
                return false;
            }
        });

    }

    private void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        loadingDrawable = new LoadingDrawable();
        loadingView = (ImageView) findViewById(R.id.loading);
        loadingView.setImageDrawable(loadingDrawable);
        imageView = (ImageView) findViewById(R.id.image_origin);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        if (getArguments() != null){
            imageUrl = getArguments().getString("maimai_image_url");
        }

        // Only a non-empty URL gets the query. For example, "a.jpg" becomes
        // "a.jpg?x-oss-process=image/" followed by whatever getSizeParam(720) returns.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageUrl + "?x-oss-process=image/"+ AvatarUploader.getSizeParam(720);
        }

    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // initView must run first, because it sets imageUrl and the views that initData uses.
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_view;
    }
}
