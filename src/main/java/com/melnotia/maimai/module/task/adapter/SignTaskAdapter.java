/*
 * Binds each day of the sign-in list into a cell: a day-number picture taken from the row
 * position, an award-type badge, the award name and image, and an overlay that depends on
 * userStatus. currentOrder, set by the owner, marks earlier days that were not claimed with the
 * invalid gift drawable.
 */
package com.melnotia.maimai.module.task.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.net.model.task.TaskAward;
import com.melnotia.maimai.net.model.task.TaskDailyItem;
import com.melnotia.maimai.ui.glide.ImageLoader2;

public class SignTaskAdapter extends PTBaseAdapter<TaskDailyItem, BaseViewHolder> {

    /**
     * Stays 0 until setCurrentOrder is called, so until then no entry with a non-negative order is
     * drawn as invalid.
     */
    private int currentOrder = 0;

    public SignTaskAdapter() {
        super(R.layout.item_signtask);
    }

    public void setCurrentOrder(int currentOrder) {
        this.currentOrder = currentOrder;
    }

    @Override
    protected void convert(BaseViewHolder helper,TaskDailyItem item) {

        ImageView giftImage = helper.getView(R.id.task_daily_gift);
        ImageView orderImage = helper.getView(R.id.task_daily_order);
        ImageView getImage = helper.getView(R.id.task_daily_get);
        View cover = helper.getView(R.id.task_daily_cover);
        ImageView ivType = helper.getView(R.id.ic_task_sign_type);

        // 按位置加载天数图片
        Bitmap bitmap = ResourceUtils.getBitmap("task_daily" + (helper.getAdapterPosition() + 1));
        orderImage.setImageBitmap(bitmap);


        // The badge is hidden first because views are recycled. Only award types 1, 2 and 4 show
        // it; any other type leaves it hidden.
        ivType.setVisibility(View.GONE);
        if (item.award != null) {
            switch (item.award.awardType) {
                case 1:
                    ivType.setVisibility(View.VISIBLE);
                    ivType.setImageResource(R.drawable.ic_task_type_gift);
                    break;
                case 2:
                    ivType.setVisibility(View.VISIBLE);
                    ivType.setImageResource(R.drawable.ic_task_type_headware);
                    break;
                case 4:
                    ivType.setVisibility(View.VISIBLE);
                    ivType.setImageResource(R.drawable.ic_task_type_horse);
                    break;
            }

            helper.setText(R.id.task_daily_name, item.award.name);
        }

        // 1 表示已经领取
        if (item.userStatus == 1) {
            cover.setVisibility(View.VISIBLE);
            cover.setBackgroundColor(ResourceUtils.getColor(R.color.black_transparent_40));
            getImage.setVisibility(View.VISIBLE);
        } else if (item.userStatus == 4) {
            cover.setVisibility(View.VISIBLE);
            cover.setBackgroundColor(ResourceUtils.getColor(R.color.white_transparent_50));
            getImage.setVisibility(View.INVISIBLE);
        } else {
            cover.setVisibility(View.INVISIBLE);
            getImage.setVisibility(View.INVISIBLE);
        }

        // With currentOrder 3, an entry of order 2 and status 0 gets the invalid drawable, while
        // order 2 with status 1, or order 3, keeps the normal one. When an award is present, its
        // image is then loaded into this same view.
        if (item.order < currentOrder && item.userStatus != 1) {
            giftImage.setImageResource(R.drawable.task_daily_gift_invalid);
        } else {
            giftImage.setImageResource(R.drawable.task_daily_gift);
        }
        loadAwardImage(mContext, giftImage, item.award);
    }

    private void loadAwardImage(Context context, final ImageView imageView, TaskAward option) {
        if (option == null) return;
        ImageLoader2.load(context, imageView,option.url);
    }
}
