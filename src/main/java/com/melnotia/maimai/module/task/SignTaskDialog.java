/*
 * Shows the daily sign-in list from a TaskDaily passed in the arguments and lets the user sign.
 * onActivityCreated sizes the window, finds the views and wires the buttons, then sets up the
 * RecyclerView with SignTaskLayoutManager, SignTaskItemDecoration and SignTaskAdapter and binds
 * the task. The confirm button turns grey and disabled when the current day's entry already has
 * userStatus 1. Signing calls taskSign; a successful response opens SignRewardDialog with the
 * returned reward and closes this dialog, otherwise a toast is shown.
 */
package com.melnotia.maimai.module.task;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.BaseDialogFragment;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.module.task.adapter.SignTaskAdapter;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.task.TaskDaily;
import com.melnotia.maimai.net.model.task.TaskDailyItem;
import com.melnotia.maimai.net.model.task.TaskSignReward;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.AppInitHelper;
import com.melnotia.maimai.utils.ToastUtils;

public class SignTaskDialog extends BaseDialogFragment {

    private RecyclerView recyclerView;

    /**
     * Null when no arguments were given; the list then stays empty and the button keeps its layout
     * look.
     */
    private TaskDaily task;
    private SignTaskAdapter adapter;
    private PowerTextView confirmButton;

    /**
     * Stops repeat taps while a sign request is in flight; both callbacks reset it, so a failed
     * request can be retried.
     */
    boolean submitting = false;

    /**
     * initView must already have run so recyclerView is found, and the adapter must exist before
     * bindData uses it.
     */
    private void initData() {
        SignTaskLayoutManager layoutManager = new SignTaskLayoutManager(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SignTaskItemDecoration(mActivity));
        adapter = new SignTaskAdapter();
        adapter.bindToRecyclerView(recyclerView);
        bindData();
    }

    /**
     * Runs from onActivityCreated, after onCreateView has inflated the layout these views come
     * from.
     */
    private void initView() {
        confirmButton = (PowerTextView) findViewById(R.id.task_daily_confirm);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_signtask);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSign();
            }
        });

    }

    /**
     * The width is 312dp converted to pixels, for example 936 px at density 3; the height wraps
     * the content.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ResourceUtils.dp2px(getContext(), 312);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * currentOrder reaches the adapter before the list, so items bound from setNewData already see
     * it.
     */
    private void bindData() {
        if (task != null) {
            adapter.setCurrentOrder(task.currentOrder);
            adapter.setNewData(task.signList);
        }
        updateConfirmButton();
    }

    private void submitSign() {
        // A tap while a request is pending is dropped.
        if (submitting) {
            return;
        }
        submitting = true;
        addObserver(MaiMaiAgent.taskSign().subscribeWith(new HttpObserver<HttpResponse<TaskSignReward>>() {
            @Override
            protected void onFailure(BaseException e) {
                submitting = false;
                // An error without a message shows no toast.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    ToastUtils.showToast(e.getMessage());
                }
            }

            @Override
            protected void onSuccess(HttpResponse<TaskSignReward> response) {
                submitting = false;
                if (response.success) {
                    TaskSignReward reward = response.data;
                    SignRewardDialog dialog = SignRewardDialog.newInstance(reward);
                    // The reward dialog goes on the same fragment manager before this one is
                    // dismissed. Both use the state-loss variants because the response may arrive
                    // after state was saved.
                    dialog.showAllowingStateLoss(getFragmentManager(), "SignTaskRewardDialog");
                    dismissAllowingStateLoss();
                } else {
                    // A response with success false gets a generic failure toast.
                    ToastUtils.showToast(R.string.failed);
                }
            }
        }));
    }

    /**
     * Signed means the entry whose order equals currentOrder has userStatus 1. For example, with
     * currentOrder 3 and the order-3 entry at status 1, the button goes grey and disabled. With no
     * task or no list the button is left as inflated.
     */
    private void updateConfirmButton() {
        if (task != null && task.signList != null) {
            boolean signed = false;
            for (TaskDailyItem item : task.signList) {
                if (item.order == task.currentOrder && item.userStatus == 1) {
                    signed = true;
                }
            }
            if (signed) {
                // Both gradient stops are the same grey, giving a flat fill.
                confirmButton.setBgGradientColor(new int[]{0xFFD7D7D7, 0xFFD7D7D7});
                confirmButton.setTextColor(0xFFFFFFFF);
                confirmButton.setText(BaseApplication.getAppString(R.string.tasks_signed));
                confirmButton.setEnabled(false);
                confirmButton.setClickable(false);
            } else {
                confirmButton.setBgGradientColor(new int[]{0xFF04DEC8, 0xFF56C1FD});
                confirmButton.setTextColor(0xFFFFFFFF);
                confirmButton.setText(BaseApplication.getAppString(R.string.tasks_sign_in));
                confirmButton.setEnabled(true);
                confirmButton.setClickable(true);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWindow();
        initView();
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitHelper.init();
        if (getArguments() != null) {
            task = (TaskDaily) getArguments().getSerializable("task");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tasks_daily, container, false);
    }

    /**
     * Package-private; UserTaskActivity calls it with the TaskDaily it fetched.
     */
    static SignTaskDialog newInstance(TaskDaily task) {
        SignTaskDialog dialog = new SignTaskDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        dialog.setArguments(bundle);
        return dialog;
    }
}
