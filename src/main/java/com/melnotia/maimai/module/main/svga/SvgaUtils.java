/*
 * Plays a one-shot SVGA animation over an activity's content view. playSvga hands the URL to
 * GiftUtil.preloadFile and does the rest in the parse callback. There it adds a full-size,
 * non-clickable SVGAImageView to android.R.id.content, plays one loop and removes the view in
 * onFinished. Null or empty input returns at once, and a failed load only writes a log line.
 */
package com.melnotia.maimai.module.main.svga;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnotia.log.Logger;
import com.melnotia.maimai.gift.GiftUtil;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Plays an SVGA animation from a URL once, over the whole screen of an activity, and removes it
 * when it ends. Files go through GiftUtil's download cache.
 */
public class SvgaUtils {
    private static final String TAG = "SvgaUtils";

    public static void playSvga(final FragmentActivity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        GiftUtil.preloadFile(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                // The parse result can arrive after the activity has begun finishing, so no view
                // is added then.
                if (activity.isFinishing()) {
                    return;
                }
                // android.R.id.content is the frame that holds the activity's layout, so the
                // animation covers the whole content area.
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                final SVGAImageView svgaView = new SVGAImageView(activity);
                svgaView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Not clickable, so touches pass through to the views underneath while it plays.
                svgaView.setClickable(false);
                svgaView.setLoops(1);
                // One loop with clear-after-stop means the last frame is not left drawn once the
                // animation ends.
                svgaView.setClearsAfterStop(true);
                svgaView.setCallback(new SVGACallback() {
                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onFinished() {
                        // Without this removal, each call would leave another full-screen view in
                        // the content frame.
                        content.removeView(svgaView);
                    }

                    @Override
                    public void onRepeat() {
                    }

                    @Override
                    public void onStep(int frame, double percentage) {
                    }
                });
                content.addView(svgaView);
                svgaView.setVideoItem(videoItem);
                svgaView.startAnimation();
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.tag(TAG).d("svga load failed " + throwable);
            }
        });
    }
}
