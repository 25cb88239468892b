package com.melnotia.maimai.module.chatroom.rank.home;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.net.model.rank.RankingConfig;

/**
 * The ranking pages of the home rank screen, one cell each with the page's name.
 */
public class HomeRankAdapter extends PTBaseAdapter<RankingConfig, BaseViewHolder> {

    public HomeRankAdapter() {
        super(R.layout.item_home_rank);
    }

    @Override
    protected void convert(BaseViewHolder helper, RankingConfig item) {
        helper.setText(R.id.tv_home_rank_name, item.name);
    }
}
