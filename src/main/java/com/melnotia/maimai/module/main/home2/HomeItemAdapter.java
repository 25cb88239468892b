/*
 * Binds each home room to a grid cell and sizes its cover by position. Rooms whose data index, not
 * counting header views, is below bigCoverNum get a 220 dp cover, and the rest get 160 dp.
 */
package com.melnotia.maimai.module.main.home2;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.CountFormatter;

/**
 * The home room grid: cover, name and online count of each room. The first bigCoverNum rooms get
 * the tall cover.
 */
public class HomeItemAdapter extends BaseQuickAdapter<HomeRoomListItemInfo, BaseViewHolder> {
    private static final float COVER_HEIGHT_DP = 160f;
    private static final float BIG_COVER_HEIGHT_DP = 220f;

    /**
     * Zero by default, so every cover is the short one until setBigCoverNum is called; only cells
     * bound after a change read the new value.
     */
    private int bigCoverNum;

    public HomeItemAdapter() {
        super(R.layout.item_home_room);
    }

    public void setBigCoverNum(int bigCoverNum) {
        this.bigCoverNum = bigCoverNum;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeRoomListItemInfo item) {
        // Example: with one header, adapter position 3 is data index 2. With bigCoverNum 2 that
        // cell gets the 160 dp cover, while data index 1 gets 220 dp.
        int index = helper.getAdapterPosition() - getHeaderLayoutCount();
        ImageView coverView = helper.getView(R.id.iv_home_room_cover);
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        // The height is set on every bind because holders are recycled between tall and short
        // positions.
        params.height = ResourceUtils.dp2px(mContext, index >= 0 && index < bigCoverNum ? BIG_COVER_HEIGHT_DP : COVER_HEIGHT_DP);
        coverView.setLayoutParams(params);
        ImageLoader2.loadWithPlaceholder(mContext, coverView, item.getRoomCover(), R.drawable.ic_mine_avatar);
        helper.setText(R.id.tv_home_room_name, item.getRoomName() != null ? item.getRoomName() : "");
        helper.setText(R.id.tv_home_room_online, CountFormatter.format(item.getOnlineNum()));
    }
}
