/*
 * Shows system messages as a chat-style list. On create it fetches the newest batch, stores that
 * batch as JSON in shared preferences, inserts its items at the top of the list and scrolls to the
 * last row. Pull-to-refresh sends the first row's push time and receive id as a cursor to fetch
 * earlier messages, which are again inserted at position 0. The adapter draws each item as either
 * an image-and-text card that opens a web view or a plain text bubble with the system avatar, and
 * shows a time header above the first row and after gaps of more than ten minutes.
 * initRecyclerView must run before setupRefresh and loadSystemMsg, because both of their callbacks
 * use the adapter.
 */
package com.melnotia.maimai.module.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.systemmsg.SystemMsg;
import com.melnotia.maimai.net.model.systemmsg.SystemMsgItem;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.HeadView;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import me.jessyan.autosize.internal.CancelAdapt;

/**
 * Implementing the AutoSize CancelAdapt marker opts this screen out of AutoSize's density
 * adaptation, so layouts use plain dp values.
 */
public class SystemMsgActivity extends BaseActivity implements CancelAdapt {

    private HeadView        titleView;
    private RecyclerView    recyclerView;
    private LinearLayoutManager layoutManager;
    private SystemMsgAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return com.dallevex.keke.R.layout.activity_system_msg;
    }

    /**
     * The oldest item shown, the first, supplies the paging cursor. With no items this returns
     * null and pull-to-refresh sends no request.
     */
    private SystemMsgItem getFirstItem() {
        if (adapter.getItemCount() > 0) {
            return adapter.getItem(0);
        }
        return null;
    }

    /**
     * The initial load passes zero for both cursor arguments, where refresh passes the first row's
     * push time and receive id. A failed request is only logged, so the list stays empty and later
     * refreshes send nothing.
     */
    private void loadSystemMsg() {
        addDisposable(MaiMaiAgent.systemMsg(0L, 0L)
                .subscribe(new Consumer<HttpResponse<List<SystemMsg>>>() {
                    @Override
                    public void accept(HttpResponse<List<SystemMsg>> response)
                            throws Exception {
                        if (response.isOk()) {
                            List<SystemMsg> list = response.data;
                            // Only the initial batch is saved, under the key "systemIds",
                            // replacing what was stored before. Refreshed batches are never
                            // written here.
                            saveSystemIds(list);
                            addMessages(list);
                            // Jumps to the newest row so the screen opens at the bottom, like a
                            // chat.
                            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.tag("SystemMsg").error(throwable);
                    }
                }));
    }

    private void setupRefresh() {

        // Every branch calls finishRefresh (success, non-ok response, error, and no rows), so the
        // refresh indicator always stops.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout layout) {
                // Despite its name, this holds the row at position 0, which serves as the paging
                // cursor.
                SystemMsgItem second = getFirstItem();
                if (second != null) {
                    Logger.tag("SystemMsg").d("onRefresh %s", second.getPushTime());
                    addDisposable(MaiMaiAgent.systemMsg(second.getPushTime(), second.getReceiveId())
                            .subscribe(new Consumer<HttpResponse<List<SystemMsg>>>() {
                                @Override
                                public void accept(HttpResponse<List<SystemMsg>> response)
                                        throws Exception {
                                    Logger.tag("SystemMsg").d("onNext %s %s %s",
                                            response.code, response.data, response.message);
                                    if (response.isOk()) {
                                        // A non-ok response adds nothing but still ends the
                                        // refresh below.
                                        addMessages(response.data);
                                    }
                                    layout.finishRefresh();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    layout.finishRefresh();
                                    Logger.tag("SystemMsg").error(throwable);
                                }
                            }));
                } else {
                    // With no rows there is no cursor, so the gesture simply ends.
                    layout.finishRefresh();
                }
            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SystemMsgAdapter();
        recyclerView.setAdapter(adapter);
        // With no item animator, whole batches inserted at the top appear at once instead of
        // animating in.
        recyclerView.setItemAnimator(null);
    }

    private void saveSystemIds(List<SystemMsg> list) {
        SpUtils.putString(this, "systemIds",
                JsonUtils.toJson(list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (HeadView) findViewById(com.dallevex.keke.R.id.comm_title_ll);
        recyclerView = (RecyclerView) findViewById(com.mosa.mask.R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout)findViewById(com.dallevex.keke.R.id.refreshLayout);
        titleView.setTitleText(ResourceUtils.getString(com.dallevex.keke.R.string.home_system_msg));

        initRecyclerView();
        setupRefresh();
        loadSystemMsg();
    }

    /**
     * Flattens each SystemMsg's items in order, then inserts the whole batch at position 0. For
     * example, two groups of 2 and 3 items become rows 0 to 4, and the earlier row 0 moves to 5.
     */
    private void addMessages(List<SystemMsg> list) {
        List<SystemMsgItem> messages = new ArrayList<>();
        for (SystemMsg systemMsg : list) {
            messages.addAll(systemMsg.getList());
        }
        adapter.addData(0, messages);
    }

    class SystemMsgAdapter extends BaseQuickAdapter<SystemMsgItem, BaseViewHolder> {

        private SystemMsgAdapter() {
            super(com.dallevex.keke.R.layout.activity_system_msg_list_item);
        }

        /**
         * Push times are in seconds and are multiplied by 1000 for millisecond maths. Row 0 always
         * shows its header with a 22dp top margin, and later rows use 30dp. For example, a
         * previous row at 1000s and this row at 1700s differ by 700000ms, which is above 600000,
         * so the header shows; at 1500s the gap is 500000 and it is hidden. Every branch sets
         * visibility explicitly because recycled holders keep their previous state.
         */
        private void updateTimeHeader(BaseViewHolder holder, final SystemMsgItem item, int position) {
            if (position == 0) {
                ((FrameLayout.LayoutParams)holder.getView(com.dallevex.keke.R.id.sys_msg_time).getLayoutParams()).topMargin = SizeUtils.dp2px(22.0F);
                holder.getView(com.dallevex.keke.R.id.time_container).setVisibility(View.VISIBLE);
                holder.setText(com.dallevex.keke.R.id.sys_msg_time, DateUtils.formatChatTime(item.getPushTime() * 1000L));
            } else {
                ((FrameLayout.LayoutParams)holder.getView(com.dallevex.keke.R.id.sys_msg_time).getLayoutParams()).topMargin = SizeUtils.dp2px(30.0F);
                SystemMsgItem last = getItem(position - 1);
                if (last != null) {
                    // Show the time header only when more than ten minutes passed since the previous message
                    if ((item.getPushTime() * 1000L - last.getPushTime() * 1000L) > 10 * 60 * 1000) {
                        holder.getView(com.dallevex.keke.R.id.time_container).setVisibility(View.VISIBLE);
                        holder.setText(com.dallevex.keke.R.id.sys_msg_time, DateUtils.formatChatTime(item.getPushTime() * 1000L));
                    } else {
                        holder.getView(com.dallevex.keke.R.id.time_container).setVisibility(View.GONE);
                    }
                } else {
                    // If there is no previous row to compare with, the header is hidden instead of
                    // shown.
                    holder.getView(com.dallevex.keke.R.id.time_container).setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void convert(BaseViewHolder holder, final SystemMsgItem d) {
            // The position comes from the holder so the header check can look up the row above.
            final int position = holder.getLayoutPosition();
            updateTimeHeader(holder, d, position);
            // Both containers get their visibility set on every bind, so a recycled holder never
            // shows both layouts.
            if (d.isImageText()) {
                holder.getView(com.dallevex.keke.R.id.image_text_container).setVisibility(View.VISIBLE);
                holder.getView(com.dallevex.keke.R.id.text_container).setVisibility(View.GONE);
                holder.setText(com.dallevex.keke.R.id.sys_msg_title, d.getTitle())
                        .setText(com.dallevex.keke.R.id.sys_msg_content, d.getContent());

                // Loads the cover into the card with rounded corners.
                ImageLoader2.loadRoundImage(mContext,((ImageView) holder.getView(com.dallevex.keke.R.id.sys_msg_image)),
                        d.getCover(), 10);

                // The listener captures this bind's item, so a tap opens that item's URL with its
                // title as the page title.
                holder.getView(com.dallevex.keke.R.id.image_text_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openWebView(SystemMsgActivity.this, d.getTitle(), d.getUrl(), null);
                    }
                });
            } else {
                holder.getView(com.dallevex.keke.R.id.image_text_container).setVisibility(View.GONE);
                holder.getView(com.dallevex.keke.R.id.text_container).setVisibility(View.VISIBLE);
                // The same system avatar drawable is passed twice, in both image argument
                // positions.
                ImageLoader2.loadWithPlaceholder(SystemMsgActivity.this,
                        (ImageView) holder.getView(com.dallevex.keke.R.id.leftAvatar),
                        com.dallevex.keke.R.drawable.bd_avatar_system, com.dallevex.keke.R.drawable.bd_avatar_system);
                holder.setText(com.dallevex.keke.R.id.message_left_text, d.getContent());
            }
        }
    }

    /**
     * Launches this screen from any Context and then applies the shared start transition for that
     * context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemMsgActivity.class));
        ActivityUtils.overrideStartTransition(context);
    }

}
