/*
 * Binds each task row for TaskFragment: the title, the reward count, name and small image, the
 * task icon, and an action button styled by userStatus. Button taps are registered as child
 * clicks, which TaskFragment's item-child listener handles.
 */
package com.melnotia.maimai.module.task.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

public class TaskAdapter extends BaseQuickAdapter<TaskItem, BaseViewHolder> {

    public TaskAdapter() {
        super(R.layout.task_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskItem item) {
        helper.setText(R.id.task_title,item.content);

        ImageView rewardImage = (ImageView)helper.getView(R.id.task_reward);
        // A missing award blanks the reward fields so that a recycled row does not keep the
        // previous task's reward. With awardNum 5 the count reads "x5".
        if (item.award != null) {
            helper.setText(R.id.task_reward_count, "x"+item.award.awardNum);
            helper.setText(R.id.task_reward_name, item.award.name);
            ImageLoader2.load(AppContext.get(), rewardImage,item.award.smallUrl);
        } else {
            helper.setText(R.id.task_reward_count, "");
            helper.setText(R.id.task_reward_name, "");
            rewardImage.setImageDrawable(null);
        }

        ImageView taskImage = helper.getView(R.id.task_image);
        ImageLoader2.load(AppContext.get(), taskImage, item.icon);

        PowerTextView textView = helper.getView(R.id.task_go);
        // The button is registered on every bind, so a recycled row gets back the handler that a
        // claimed row removed.
        helper.addOnClickListener(R.id.task_go);

        // Each branch sets every style property again because the view may be reused from a row in
        // another state.
        if (item.userStatus == 1) {
            textView.setBgColor(Color.parseColor("#FFD7D7D7"));
            textView.setBorderWidth(ResourceUtils.dp2px(mContext,0));
            textView.setBorderColor(Color.parseColor("#0004dec8"));
            textView.setRoundRadius(ResourceUtils.dp2px(mContext, 14));
            textView.setTextColor(Color.WHITE);
            textView.setText(BaseApplication.getAppString(R.string.tasks_got));
            // Runs after addOnClickListener and replaces that listener, so tapping a claimed
            // task's button does nothing.
            textView.setOnClickListener(null);
        } else if (item.userStatus == 2) {
            textView.setBgColor(Color.parseColor("#ff04dec8"));
            textView.setBorderWidth(ResourceUtils.dp2px(mContext,0));
            textView.setBorderColor(Color.parseColor("#0004dec8"));
            textView.setRoundRadius(ResourceUtils.dp2px(mContext, 14));
            textView.setTextColor(Color.WHITE);
            textView.setText(BaseApplication.getAppString(R.string.tasks_get));
        } else {// 去完成
            textView.setBgColor(Color.parseColor("#0036BCFF"));
            textView.setRoundRadius(ResourceUtils.dp2px(mContext, 14));
            textView.setTextColor(Color.parseColor("#FF04dec8"));
            textView.setBorderColor(Color.parseColor("#ff04dec8"));
            textView.setBorderWidth(ResourceUtils.dp2px(mContext,2));
            textView.setText(BaseApplication.getAppString(R.string.tasks_go));
        }

    }
}
