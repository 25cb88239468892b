/*
 * A VideoView that sizes itself to the video's aspect ratio. setVideoURI reads the video's width
 * and height from its metadata into videoWidth and videoHeight. onMeasure fills one side of the
 * available space and derives the other from that ratio. While both values are still 1 it defers
 * to VideoView's own measuring.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    /**
     * Overwritten on every onMeasure before they are used.
     */
    private int measuredWidth = 480;
    private int measuredHeight = 480;
    /**
     * Together with videoHeight, a value of 1 marks that no size has been read yet.
     */
    private int videoWidth = 1;
    private int videoHeight = 1;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) gives the spec size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        if (height > width) {
            if (videoHeight > videoWidth) {
                measuredHeight = height;
                measuredWidth = width;
            } else {
                // Portrait space with a landscape or square video: full width and height by ratio,
                // so a 1080x1920 space and a 1280x720 video give 1080x607.
                measuredWidth = width;
                measuredHeight = (int) (measuredWidth * ((float) videoHeight / videoWidth));
            }
        } else {
            if (videoHeight > videoWidth) {
                // Landscape space with a portrait video: full height and width by ratio, so
                // 1920x1080 with a 720x1280 video gives 607x1080.
                measuredHeight = height;
                measuredWidth = (int) (measuredHeight * ((float) videoWidth / videoHeight));
            } else {
                measuredWidth = width;
                measuredHeight = height;
            }
        }

        // Falls back only while both dimensions still hold their initial 1.
        if (videoHeight == videoWidth && videoHeight == 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // Reads metadata from the same URI that was handed to the player.
        media.setDataSource(getContext(), uri);
        String heightValue = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthValue = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        // extractMetadata returns null when a key is missing, and parseInt(null) throws
        // NumberFormatException; if only the width fails, the new height stays paired with the old
        // width.
        try {
            videoHeight = Integer.parseInt(heightValue);
            videoWidth = Integer.parseInt(widthValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
