/*
 * Plays a gift's SVGA animation for a MultiGiftNotify. createView builds an SVGAImageView, looks
 * the gift up by the notification's gift id and fetches the file at its tUrl. A parsed file is set
 * on the view and played once, and a failure dismisses the widget. onAttach restarts playback, and
 * onDetach stops it and releases the video item and callback, while the svgaView field stays set.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.melnotia.maimai.common.util.MainThreadPoster;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.module.gifs.animation.HeartAnimation;
import com.melnotia.maimai.module.gifs.animation.SvgaHeartAnimation;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;

public class SvgaGiftWidget extends BaseGiftWidget {
    private SVGAImageView svgaView;
    private Context context;

    public SvgaGiftWidget(Context context, MultiGiftNotify notify) {
        super(notify);
        this.animation = new SvgaHeartAnimation(new HeartAnimation.HeartConfig());
        this.context = context;
    }

    private void loadGift() {
        setLoading(true);
        // An unknown gift id yields null; in that case no file is requested and the widget stays
        // marked as loading.
        Gift gift = GiftUtil.findGiftById(getNotify().getGiftId());
        if (gift != null) {
            //先下载动画文件
            GiftUtil.preloadFile(gift.gettUrl(), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@org.jetbrains.annotations.NotNull SVGAVideoEntity videoItem) {
                    // The view is assigned before loadGift() runs, so this check only covers a
                    // null field at callback time.
                    if(svgaView!=null) {
                        svgaView.setVideoItem(videoItem);
                        svgaView.startAnimation();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // An out-of-memory failure prompts a System.gc() request. Every failure then
                    // ends in dismiss(), posted through MainThreadPoster.
                    if (throwable instanceof OutOfMemoryError) {
                        System.gc();
                    }
                    MainThreadPoster.post(() -> dismiss());
                }
            });
        }
    }

    @Override
    public View createView() {
        svgaView = new SVGAImageView(context);
        // CENTER_CROP fills the full-size view and trims whatever overflows, keeping the
        // animation's aspect ratio.
        svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadGift();
        svgaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        svgaView.setClickable(false);
        //图片播放完成之后是否清空画布，默认不清空
        svgaView.setClearsAfterStop(true);
        //设置绘制模式，Backward 绘制到头会停止掉，Forward 绘制到头会停在最后一帧。
        svgaView.setFillMode(SVGAImageView.FillMode.Forward);
        //设置循环播放次数，0为无限循环
        svgaView.setLoops(1);
        // Tagging the view with the widget lets anything holding the view find the widget.
        svgaView.setTag(this);
        svgaView.setClickable(false);
        svgaView.setFocusableInTouchMode(false);
        svgaView.setFocusable(false);
        return svgaView;
    }

    @Override
    public void onAttach(ViewGroup parent) {
        super.onAttach(parent);
        if(this.svgaView != null) {
            this.svgaView.startAnimation();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(this.svgaView != null) {
            // Stops playback with clearing, then releases the parsed video item and any callback
            // held by the view.
            this.svgaView.stopAnimation(true);
            this.svgaView.setVideoItem((SVGAVideoEntity)null);
            this.svgaView.setCallback(null);
            this.svgaView.clearAnimation();
        }
    }
}
