package com.melnotia.maimai.module.main.home2;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.home.HomeTopRecBean;
import com.melnotia.maimai.ui.glide.ImageLoader2;

/**
 * The home top row: an avatar per recommended host (the user's own room first), with a follow
 * button while not followed, a wave while the host is speaking and the official mark.
 */
public class HomeFocusAdapter extends BaseQuickAdapter<HomeTopRecBean, BaseViewHolder> {

    public HomeFocusAdapter() {
        super(R.layout.item_home_focus);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeTopRecBean item) {
        ImageView avatarView = helper.getView(R.id.iv_home_focus_avatar);
        String avatar = item.user != null ? item.user.avatar : null;
        ImageLoader2.loadWithPlaceholder(mContext, avatarView, avatar, R.drawable.ic_mine_avatar);
        helper.setText(R.id.tv_home_focus_name, item.user != null && item.user.nick != null ? item.user.nick : "");
        helper.setGone(R.id.iv_home_focus_add, !item.followed);
        helper.setGone(R.id.iv_home_focus_wave, item.showWave);
        helper.setGone(R.id.iv_home_focus_official, item.officialHost);
        helper.addOnClickListener(R.id.iv_home_focus_add);
    }
}
