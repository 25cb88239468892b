/*
 * Shows the reward earned by a daily sign-in. newInstance puts the TaskSignReward into the
 * arguments and onCreate reads it back. onCreateView inflates the layout, finds the icon, name and
 * count views, and fills them through bindReward. The close button only dismisses; confirm
 * dismisses and then opens the user task screen. Touching outside does not close it.
 */
package com.melnotia.maimai.module.task;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.model.task.TaskSignReward;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

public class SignRewardDialog extends BaseDialogFragment {

    /**
     * Reward read from the arguments; when it is null bindReward skips, and the views keep what
     * the layout gives them.
     */
    TaskSignReward reward;
    ImageView rewardIcon;
    TextView rewardName;
    TextView rewardCount;
    PowerTextView confirmButton;

    /**
     * Package-private; SignTaskDialog calls it with the reward from a successful sign request.
     */
    static SignRewardDialog newInstance(TaskSignReward task) {
        SignRewardDialog dialog = new SignRewardDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Needs the views found in onCreateView, so it is called only after they are assigned. The
     * count gets an x prefix, for example awardNum 3 shows "x3".
     */
    private void bindReward() {
        if (reward != null) {
            ImageLoader2.load(getContext(), rewardIcon, reward.url);
            rewardName.setText("" + reward.name);
            rewardCount.setText("x" + reward.awardNum);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reward = (TaskSignReward) getArguments().getSerializable("task");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches are ignored here, so the reward is closed through the close or confirm
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.dialog_tasks_daily_sign, container, false);
        rewardIcon = (ImageView) view.findViewById(R.id.task_sign_reward);
        rewardName = (TextView) view.findViewById(R.id.task_daily_reward_name);
        rewardCount = (TextView) view.findViewById(R.id.task_daily_reward_count);
        confirmButton = (PowerTextView) view.findViewById(R.id.task_daily_confirm);
        bindReward();
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the task screen is opened with the host
                // activity.
                dismiss();
                ActivityLauncher.openUserTask(getActivity());
                dismissProgress();
            }
        });
        return view;
    }
}
