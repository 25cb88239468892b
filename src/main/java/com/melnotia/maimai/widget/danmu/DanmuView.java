/*
 * Shows one danmu as an avatar and a line of text inflated from layout_item_danmu. DanmuLayout
 * sets its channel and active flag, fills it through setData, and reads getDanmuWidth to place and
 * retire it.
 */
package com.melnotia.maimai.widget.danmu;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.ui.glide.ImageLoader2;

public class DanmuView extends FrameLayout{

    private ImageView avatarView;
    private TextView contentView;

    /**
     * Set by DanmuLayout; null while the view sits in the pool, which makes advanceFrame skip it.
     */
    public DanmuLayout.Channel channel;
    public boolean active;

    private void init(Context context) {
        setClipChildren(false);
        setClipToPadding(false);
        LayoutInflater.from(context).inflate(R.layout.layout_item_danmu, this);
    }

    public DanmuView(Context context) {
        super(context);
        init(context);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DanmuLayout.Channel getDanmuChannel() {
        return channel;
    }

    /**
     * Before the first layout the width is estimated as the text's desired width plus 32.5dp; for
     * example, 200px of text at density 2 gives 200 + 65 = 265.
     */
    public int getDanmuWidth() {
        int width = getWidth();

        if (width <= 0 && contentView != null) {
            float leftSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.5f, getResources().getDisplayMetrics());
            width = (int)(Layout.getDesiredWidth(contentView.getText(), contentView.getPaint()) + leftSpace);
        }

        return width;
    }

    /**
     * Width is measured as UNSPECIFIED with the parent's size as a hint, so long text is not
     * wrapped to the layout width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED);
        super.onMeasure(w, heightMeasureSpec);
    }

    public void setDanmuChannel(DanmuLayout.Channel channel) {
        this.channel = channel;
    }

    /**
     * Child views are looked up on the first call; the old image and text are cleared first, so a
     * null item, as recycleView passes, leaves the view blank.
     */
    public void setData(BroadcastItem item) {
        if (avatarView == null) {
            avatarView = (ImageView) findViewById(R.id.danmu_avatar);
        }

        if (contentView == null) {
            contentView = (TextView) findViewById(R.id.danmu_content);
        }

        avatarView.setImageDrawable(null);
        contentView.setText("");

        if (item == null) {
            return;
        }

        //系统公告
        if (item.getBroadcastType() == 1) {
            avatarView.setImageResource(R.drawable.bd_avatar_system);
        } else {
            // The default avatar is set before loading, so it shows until the loader replaces it.
            avatarView.setImageResource(R.drawable.ic_mine_avatar);
            ImageLoader2.loadWithPlaceholder(getContext(), avatarView, item.getHeadPortrait(), R.drawable.ic_mine_avatar);
        }

        // fontContent is used when non-empty, otherwise content; the HTML is parsed and reduced to
        // plain text, dropping its styling.
        String html = TextUtils.isEmpty(item.getFontContent()) ? item.getContent() : item.getFontContent();

        contentView.setText(Html.fromHtml(html).toString());
    }
}
