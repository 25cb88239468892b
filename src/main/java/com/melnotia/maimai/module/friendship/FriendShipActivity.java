/*
 * Lists the current user's relations for one of three tabs, adding pages as the list is scrolled
 * to its end. selectTab clears the list and paging state and asks for the first page. The scroll
 * listener asks for the next page only while more rows are expected and no request is pending.
 * Every request takes a new sequence number, and a response that is not from the latest request is
 * ignored, so a slow page of a tab left earlier never lands in the new tab's list. The
 * FriendshipManager is released when the activity is destroyed.
 */
package com.melnotia.maimai.module.friendship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.RequestCallback;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.List;

/**
 * The current user's friends, follows and fans, one tab each, loaded page by page. A row opens
 * the user's zone.
 */
public class FriendShipActivity extends BaseActivity {

    private static final String EXTRA_TAB = "tab";
    /**
     * A page holding fewer rows than this ends the paging of the current tab.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The /user/relation list type of each tab: friends, following, fans.
     */
    private static final int[] TAB_TYPES = {2, 3, 4};

    private final FriendshipManager friendshipManager = new FriendshipManager();
    private TextView[] tabViews;
    private TextView emptyView;
    private RelationAdapter adapter;
    /**
     * Index into both TAB_TYPES and tabViews; onCreate keeps it in 0..2.
     */
    private int currentTab;
    /**
     * Rows received so far for the current tab, sent as the offset of the next request.
     */
    private int pageOffset;
    private boolean hasMore;
    /**
     * Set by every request and cleared only by the response of the latest one, so a stale response
     * cannot reopen paging.
     */
    private boolean loading;
    /**
     * Incremented per request; a callback whose captured value differs from it is dropped.
     */
    private int requestSeq;

    /**
     * tab: 0 friends, 1 follows, 2 fans; any other value opens the friends tab.
     */
    public static void start(Context context, int tab) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FriendShipActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friendship;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabViews = new TextView[]{
                findViewById(R.id.friendship_tab_friend),
                findViewById(R.id.friendship_tab_follow),
                findViewById(R.id.friendship_tab_fans)};
        for (int i = 0; i < tabViews.length; i++) {
            final int tab = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        emptyView = findViewById(R.id.friendship_empty);
        RecyclerView recyclerView = findViewById(R.id.friendship_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RelationAdapter();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                UsrRelaInfo info = adapter.getItem(position);
                if (info != null) {
                    ActivityLauncher.openUserZone(FriendShipActivity.this, info.lTid);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The next page loads once the last row is visible. For example, with 20 rows,
                // last visible position 19 ≥ 19 triggers it.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage();
                }
            }
        });
        int tab = getIntent().getIntExtra(EXTRA_TAB, 0);
        // Out-of-range values fall back to the friends tab: 5 or -1 both give 0.
        selectTab(tab >= 0 && tab < TAB_TYPES.length ? tab : 0);
    }

    private void selectTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
            tabViews[i].setTextColor(i == tab ? 0xFF333333 : 0xFF999999);
        }
        // A request of the previous tab may still be pending. It is not cancelled, but the
        // loadPage below bumps requestSeq, so its result is ignored.
        pageOffset = 0;
        hasMore = false;
        adapter.setNewData(null);
        emptyView.setVisibility(View.GONE);
        loadPage();
    }

    private void loadPage() {
        loading = true;
        final int tab = currentTab;
        // Captured with the tab so the callback can tell whether it still answers the latest
        // request.
        final int seq = ++requestSeq;
        friendshipManager.getRelationList(TAB_TYPES[tab], pageOffset, PAGE_SIZE, new RequestCallback<GetRelaListRsp>() {
            @Override
            public void onSuccess(int version, GetRelaListRsp model) {
                // A page of a request superseded meanwhile is dropped.
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                List<UsrRelaInfo> infos = model.vInfos;
                if (infos != null && !infos.isEmpty()) {
                    adapter.addData(infos);
                    // Advances by the rows actually received. A first page of 20 makes the next
                    // request start at offset 20.
                    pageOffset += infos.size();
                }
                // Exactly 20 rows keeps paging on; 7 rows or a null list stop it. A full last page
                // therefore costs one more request, which returns empty.
                hasMore = infos != null && infos.size() >= PAGE_SIZE;
                emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                if (seq != requestSeq) {
                    return;
                }
                // pageOffset and hasMore stay as they were. A failed later page is retried by
                // scrolling again, but a failed first page is not, because hasMore is still false
                // from selectTab.
                loading = false;
                ToastUtils.showToast(R.string.failed);
                emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity's state is still intact.
        friendshipManager.release();
        super.onDestroy();
    }

    private class RelationAdapter extends BaseQuickAdapter<UsrRelaInfo, BaseViewHolder> {

        RelationAdapter() {
            super(R.layout.item_friendship);
        }

        @Override
        protected void convert(BaseViewHolder helper, UsrRelaInfo item) {
            helper.setText(R.id.friendship_name, item.sName);
            helper.setText(R.id.friendship_sign, item.sSign);
            ImageLoader2.loadWithPlaceholder(FriendShipActivity.this, (android.widget.ImageView) helper.getView(R.id.friendship_avatar),
                    item.sAvatar, R.drawable.ic_mine_avatar);
        }
    }
}
