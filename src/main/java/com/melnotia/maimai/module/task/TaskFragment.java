/*
 * Shows one kind of task list, picked by the type given to newInstance, in a pull-to-refresh
 * RecyclerView, and lets the user claim or start each task. onCreate reads the type, onViewCreated
 * looks up the views, and onActivityCreated wires the refresh listener, adapter and row-button
 * handler and then makes the first request. This order matters because initData uses views that
 * initView assigns. tryLazyLoad serves both the first load and each pull-to-refresh, and the
 * requesting flag keeps a second claim call from starting while one is running.
 */
package com.melnotia.maimai.module.task;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.R;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.task.adapter.TaskAdapter;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.task.TaskItem;
import com.melnotia.maimai.ui.widget.MultiStateView;
import com.melnotia.maimai.utils.DeepLinkUtil;
import com.melnotia.maimai.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 任务列表
 */
public class TaskFragment extends SwipeBackFragment {

    /**
     * Any other value, including the default 0 when no arguments are set, makes tryLazyLoad send
     * no request.
     */
    public static final int TYPE_IMPROVEMENT = 1;
    public static final int TYPE_DAILY = 2;

    private static final String ARG_TASK_TYPE = "TaskType";

    private MultiStateView multiStateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TaskAdapter taskAdapter;

    private int taskType;
    /**
     * True from the claim request's onStart until its onFinish; while it is set, taps on claimable
     * rows are ignored, so only one claim call runs at a time.
     */
    private boolean requesting = false;

    /**
     * Builds one observer and subscribes it to the list call for the current type. Success and
     * failure both end the refresh animation, so the header stops after either reply.
     */
    private void tryLazyLoad() {
        HttpObserver<HttpResponse<List<TaskItem>>> httpObserver = new HttpObserver<HttpResponse<List<TaskItem>>>() {
            @Override
            protected void onSuccess(HttpResponse<List<TaskItem>> response) {
                // Only the improvement list switches the state view to state 2 on an empty or
                // missing list. The adapter still receives the data afterwards in both cases.
                if ((response.data == null || response.data.size() <= 0)
                        && taskType == TYPE_IMPROVEMENT
                        && multiStateView != null) {
                    multiStateView.setViewState(2);
                }

                if (taskAdapter != null) {
                    taskAdapter.setNewData(response.data);
                }
                finishRefresh();
            }

            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
                // A non-empty message is toasted; otherwise the failure is only printed.
                if (!TextUtils.isEmpty(e.getMessage())){
                    ToastUtils.showToast(e.getMessage());
                }
                finishRefresh();
            }

            private void finishRefresh() {
                if (refreshLayout != null) refreshLayout.finishRefresh();
            }
        };

        // 按任务类型加载列表：1-完善资料任务；2-每日任务
        if (taskType == TYPE_DAILY) {
            addObserver(MaiMaiAgent
                    .getDailyTaskList()
                    .subscribeWith(httpObserver));
        } else if (taskType == TYPE_IMPROVEMENT) {
            addObserver(MaiMaiAgent
                    .getImprovementTaskList()
                    .subscribeWith(httpObserver));
        }
    }

    /**
     * Needs initView to have run, since it uses refreshLayout and recyclerView. Load-more is off
     * because tryLazyLoad fetches the whole list with no page argument.
     */
    private void initData() {
        // 禁用上拉加载
        refreshLayout.setEnableLoadMore(false);
        // 开启下拉刷新
        refreshLayout.setEnableRefresh(true);
        // 监听下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                tryLazyLoad();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        taskAdapter = new TaskAdapter();
        taskAdapter.bindToRecyclerView(recyclerView);

        taskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // The row is looked up at click time; a null result ends the handler.
                final TaskItem item = taskAdapter.getItem(position);
                if (item == null) return;

                if (item.userStatus == 2) { // 可领取
                    if (requesting) return;

                    // The position and item captured at tap time are used when the reply arrives.
                    addObserver(MaiMaiAgent.taskFinish(item.id).subscribeWith(new HttpObserver<HttpResponse<String>>() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            requesting = false;
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            requesting = true;
                        }

                        @Override
                        protected void onSuccess(HttpResponse<String> response) {
                            if (response.success) {
                                if (taskType == TYPE_IMPROVEMENT) { // 完善资料任务，领取后移除
                                    taskAdapter.remove(position);
                                } else { // 每日任务页的任务，领取后变为已领取
                                    // Marks only the local item as status 1 and redraws that row,
                                    // so TaskAdapter shows its claimed style without reloading the
                                    // list.
                                    item.userStatus = 1;
                                    taskAdapter.notifyItemChanged(position);
                                }
                            } else {
                                ToastUtils.showToast(R.string.failed);
                            }
                        }

                        @Override
                        protected void onFailure(BaseException e) {
                            // A failure always gives feedback: the server message when present,
                            // else the generic failed string.
                            if (!TextUtils.isEmpty(e.getMessage())){
                                ToastUtils.showToast(e.getMessage());
                            } else {
                                ToastUtils.showToast(R.string.failed);
                            }
                        }
                    }));

                } else if (item.userStatus == 3) { // 去完成

                    // 跳转地址
                    if (TextUtils.isEmpty(item.uri)) return;

                    // A link that DeepLinkUtil recognises opens in the app. Any other value is
                    // appended to the H5 base URL, so "/a" becomes h5Url + "/a", and the result
                    // opens in a web view with an empty title.
                    final Uri uri = Uri.parse(item.uri);
                    if (DeepLinkUtil.isDeepLink(uri)) {
                        DeepLinkUtil.openDeepLink(getActivity(), uri);
                    } else {
                        String url = ServerConfig.UrlConstants.h5Url + item.uri;
                        ActivityLauncher.openWebView(getActivity(), "", url, null);
                    }

                }
            }
        });

        tryLazyLoad();
    }


    private void initView() {
        multiStateView = (MultiStateView) findViewById(R.id.msv_task);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_task);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_task);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }

    /**
     * This runs after onViewCreated in the fragment lifecycle, so the views from initView are set
     * when initData uses them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            taskType = getArguments().getInt(ARG_TASK_TYPE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Stores the type in the arguments bundle so that onCreate can read it back, including after
     * the fragment is recreated.
     */
    public static TaskFragment newInstance(int type) {
        TaskFragment taskFragment = new TaskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TASK_TYPE, type);
        taskFragment.setArguments(bundle);
        return taskFragment;
    }
}
