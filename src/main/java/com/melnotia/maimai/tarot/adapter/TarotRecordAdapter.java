/*
 * Fills each row of the tarot_item_fragment_record layout with a record's time and message,
 * coloring the message by the record's result.
 */
package com.melnotia.maimai.tarot.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.tarot.R;
import com.melnotia.maimai.tarot.bean.TarotRecord;
import com.melnotia.maimai.utils.DateUtils;

public class TarotRecordAdapter extends PTBaseAdapter<TarotRecord, BaseViewHolder> {

    /**
     * Starts without data; records are supplied later through the base adapter.
     */
    public TarotRecordAdapter() {
        super(R.layout.tarot_item_fragment_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, TarotRecord item) {


        TextView tvTime = helper.getView(R.id.tv_item_rouletterecord_time);
        TextView tv_record_message = helper.getView(R.id.tv_item_rouletterecord_message);

        // Multiplying by the long 1000L does the math in long, so a value such as 2,000,000,000
        // becomes 2,000,000,000,000 without int overflow.
        tvTime.setText(DateUtils.format(item.getCreateTime() * 1000L, "MM/dd HH:mm"));

        // Both branches set a color on every bind, so a recycled row never keeps the color of the
        // record it showed before; result 1 gets one color and any other value gets the other.
        if (item.getResult() == 1) {
            tv_record_message.setTextColor(ResourceUtils.getColor(R.color.color_fdff55));
        } else {
            tv_record_message.setTextColor(ResourceUtils.getColor(R.color.color_bb30d4));
        }
        tv_record_message.setText(item.getMessage());
    }
}
