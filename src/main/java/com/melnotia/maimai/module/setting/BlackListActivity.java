/*
 * Shows the user's blacklist as a paged list and lets the user remove entries. onCreate builds the
 * views and the manager in initViews, then loadBlackList fetches the first page of 20 through
 * FriendshipManager. The scroll listener fetches further pages while hasMore is set, and the retry
 * listener restarts a first load that failed. Tapping an entry opens a delete sheet; confirming
 * sends a relation update to the server and, on success, removes the entry from blackList and
 * pulls pageOffset back by one. pageOffset, hasMore and blackList are the state these paths share.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.module.friendship.FriendshipManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetRelaListRsp;
import com.melnotia.maimai.net.model.jce.UsrRelaInfo;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.sheet.ActionSheet;
import com.melnotia.maimai.ui.recyclerview.BlackListAdapter;
import com.melnotia.maimai.ui.recyclerview.EndlessRecyclerOnScrollListener;
import com.melnotia.maimai.ui.recyclerview.LoadMoreWrapperAdapter;
import com.melnotia.maimai.ui.recyclerview.LoadingFooter;
import com.melnotia.maimai.ui.recyclerview.LoadingFooterHelper;
import com.melnotia.maimai.utils.RequestCallback;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;

import java.util.ArrayList;
import java.util.List;

public class BlackListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BlacklistAdapter adapter;
    private LoadMoreWrapperAdapter wrapperAdapter;
    
    private List<UsrRelaInfo> blackList = new ArrayList<>();
    
    /**
     * Offset of the next page. It grows by 20 after each non-empty page and shrinks by one for
     * each removed entry.
     */
    int pageOffset = 0;
    /**
     * Set after each successful load: true when the page had at least 20 entries, false when it
     * had fewer or none. It starts false, and onError leaves it unchanged.
     */
    private boolean hasMore;

    private Activity hostActivity;
    private FriendshipManager friendshipManager;
    /**
     * Rebuilt for each delete sheet, so it carries only the one selected lTid.
     */
    private ArrayList<Long> pendingIds;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        initViews();
        loadBlackList();
    }

    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = LoadingFooterHelper.getFooterState(recyclerView);
            // A footer already in Loading means a request is in flight, so a repeated scroll event
            // returns without starting a second one.
            if (state == LoadingFooter.State.Loading) {
                return;
            }

            if (hasMore) {
                LoadingFooterHelper.showFooterState(hostActivity, recyclerView, 20, LoadingFooter.State.Loading, null);
                loadBlackList();
            } else {
                // With hasMore false no request is sent; the footer only shows TheEnd.
                LoadingFooterHelper.showFooterState(hostActivity, recyclerView, 20, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Requests relation type 1 starting at pageOffset, with a page size of 20. It relies on
     * initViews having created friendshipManager and adapter first.
     */
    private void loadBlackList() {
        friendshipManager.getRelationList(1, pageOffset, 20, new RequestCallback<GetRelaListRsp>() {
            @Override
            public void onError(Throwable e) {
                // A failed later page keeps the rows already shown; a failed first load shows
                // status 2 together with retryClickListener.
                if (adapter.getItemCount() != 0) {
                    setLoadStatus(0);
                } else {
                    setLoadStatus(2, retryClickListener);
                }

                LoadingFooterHelper.setFooterState(recyclerView, LoadingFooter.State.Normal);
            }

            @Override
            public void onSuccess(int version, GetRelaListRsp model) {
                setLoadStatus(0);
                List<UsrRelaInfo> vInfos = model.vInfos;
                if (vInfos != null && vInfos.size() > 0) {
                    LoadingFooterHelper.setFooterState(recyclerView, LoadingFooter.State.Normal);
                    adapter.addItems(vInfos);
                    pageOffset += 20;
                } else {

                    // An empty page keeps any rows already shown. If no rows were ever added,
                    // status 3 is shown with the "nothing is here" text.
                    if (adapter.getItemCount() != 0) {
                        setLoadStatus(0);
                    } else {
                        setLoadStatus(3, "", ResourceUtils.getString(R.string.nothing_is_here), null);
                    }

                    LoadingFooterHelper.setFooterState(recyclerView, LoadingFooter.State.TheEnd);
                }

                // Example: a first page of 20 leaves pageOffset at 20 and hasMore true. A second
                // page of 7 adds 7 rows, moves pageOffset to 40 and sets hasMore false, so the
                // next scroll only shows TheEnd.
                if (vInfos == null || vInfos.size() < 20) {
                    hasMore = false;
                }

                if (vInfos != null && vInfos.size() >= 20) {
                    hasMore = true;
                }
            }
        });
    }

    /**
     * The adapter must exist before it is wrapped and attached. friendshipManager is created last,
     * but still before onCreate calls loadBlackList.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.black_list);
        adapter = new BlacklistAdapter(this, blackList);
        adapter.setItemClickListener(new BlackListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showDeleteDialog(position);
            }
        });
        wrapperAdapter = new LoadMoreWrapperAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        getTargetView(recyclerView);
        // Status 1 is set before the first request; retryClickListener sets it again before
        // retrying.
        setLoadStatus(1);

        friendshipManager = new FriendshipManager();
    }

    private void showDeleteDialog(final int position) {
        pendingIds = new ArrayList<>();
        // Reads the entry at the tapped position from blackList. The request and the local removal
        // both refer to this object.
        final UsrRelaInfo relaInfo = blackList.get(position);
        ActionSheet.show(this, ResourceUtils.getString(R.string.delete), new ActionSheet.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Sends update type 1 for the current user, with pendingIds holding the selected
                // lTid.
                if (relaInfo != null) {
                    pendingIds.add(relaInfo.lTid);
                    addDisposable(MaiMaiAgent.userRelationUpdate(UserInfoHolder.getUserId().lUid,
                            1, null, pendingIds).subscribeWith(new HttpObserver<HttpResponse<EditRelaListRsp>>() {
                        @Override
                        protected void onFailure(BaseException exception) {
                            Logger.tag("MaiMaiAgent").error(exception, "/user/relation/update");
                            // The generic failure toast appears only when showServerMsg() returns
                            // false.
                            if (!exception.showServerMsg()) {
                                ToastUtils.showToast(R.string.failed);
                            }
                        }

                        @Override
                        protected void onSuccess(HttpResponse<EditRelaListRsp> model) {
                            Logger.tag("MaiMaiAgent").info("/user/relation/update %s", model);
                            // A response whose success flag is false changes nothing locally.
                            if (model.success) {
                                ToastUtils.showToast(R.string.succeed);
                                // pageOffset drops only if the entry was actually in blackList.
                                // Example: with 20 loaded and pageOffset 20, one removal makes it
                                // 19, so the next page request starts one position earlier.
                                if (blackList.remove(relaInfo)) {
                                    pageOffset--;
                                }
                                adapter.notifyDataSetChanged();

                                // A list emptied by removals shows the same empty status as an
                                // empty first load.
                                if (adapter.getItemCount() == 0) {
                                    setLoadStatus(3, "", ResourceUtils.getString(R.string.nothing_is_here), null);
                                }
                            }
                        }
                    }));
                }
            }
        });
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets to status 1 and repeats the load from the current pageOffset.
            setLoadStatus(1);
            loadBlackList();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_blacklist;
    }

}
