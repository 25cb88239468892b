/*
 * Shows one home category's rooms in a paged two-column grid, first from a disk cache and then
 * from the network. onActivityCreated runs initView, initData and initListener in that order, and
 * initData already starts the first request. pageOffset is the shared page cursor: 0 means the
 * next load is the first page. renderRooms advances it only for network data, and the cache
 * callback checks it so a network page already shown is not overwritten. Each finished request
 * posts a RefreshEvent tagged with homeType.
 */
package com.melnotia.maimai.module.main.home2;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.home.HomeRoomListEntry;
import com.melnotia.maimai.net.model.home.HomeRoomListItemInfo;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.FrameAnimationView;
import com.melnotia.maimai.ui.widget.MultiStateView;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.RtlUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class HomeItemFragment extends SwipeBackFragment {

    private static final String TAG = "HomeItemFragment";

    /**
     * Offset sent with the next request. Each non-empty network page adds PAGE_SIZE, so it goes 0,
     * 20, 40; it is reset to 0 for a reload.
     */
    private int pageOffset = 0;
    private final int PAGE_SIZE = 20;

    private MultiStateView stateView;
    private RecyclerView recyclerView;
    private HomeItemAdapter adapter;

    /**
     * Used only when the fragment has no arguments Bundle at all; a Bundle without the "homeType"
     * key yields 0 from getInt.
     */
    private int homeType = -2;

    /**
     * Attached only in initListener, so it takes effect only if set before onActivityCreated.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Reads the cache on a new thread and renders it on the main thread. An empty cache completes
     * without emitting, so nothing is drawn. Rendering with isCacheRoom true keeps pageOffset at 0
     * and skips re-saving.
     */
    private void loadCachedRooms() {
        Observable.create(new ObservableOnSubscribe<HomeRoomListEntry>() {
            @Override
            public void subscribe(ObservableEmitter<HomeRoomListEntry> e) throws Exception {
                // 读取缓存
                HomeRoomListEntry roomListEntry = JsonUtils.loadRoomCache(homeType);
                if (roomListEntry == null) {
                    e.onComplete();
                    return;
                }

                e.onNext(roomListEntry);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<HomeRoomListEntry>() {
            @Override
            public void accept(HomeRoomListEntry cacheEntry) throws Exception {
                // A network page already shown wins over the cache, which is then dropped.
                if (pageOffset != 0) {
                    return;
                }
                renderRooms(cacheEntry, true);
            }
        });
    }

    private void postRefreshEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new HomeFragment.RefreshEvent(homeType));
    }

    private void initData() {
        adapter = new HomeItemAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                                 @NonNull RecyclerView parent,
                                                 @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);

                // Header rows get no spacing; only room cells are offset.
                int headerCount = adapter.getHeaderLayoutCount();
                if (pos < headerCount) {
                    return;
                }

                int bigSpace = ResourceUtils.dp2px(mActivity, 14f);
                int smallSpace = ResourceUtils.dp2px(mActivity, 5f);
                // 以半个控件为单位，因为有两列
                // 最左边 bigSpace
                // 中间 smallSpace
                // 最右边 bigSpace
                if ((pos + headerCount) % 2 == 0) {
                    // left
                    outRect.left = bigSpace;
                } else {
                    // Right-column cells get 5dp on the left and the remaining 9dp (14 - 5) on the
                    // right. Left-column cells get only a 14dp left inset. Parity uses pos +
                    // headerCount: with no header, pos 0 is left and pos 1 is right.
                    outRect.left = smallSpace;
                    outRect.right = bigSpace - smallSpace;
                }
                RtlUtils.applyRtl(outRect);
            }
        });

        adapter.bindToRecyclerView(recyclerView);

        // The first load passes isFirstLoad true, which also starts the cache read.
        pageOffset = 0;
        loadRoomList(true);
    }

    private void initListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override public void onLoadMoreRequested() {
                // Loads the page at the current pageOffset, which renderRooms has already advanced
                // past the rows shown.
                loadRoomList(false);
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 防止快速重复点击
                if (System.currentTimeMillis() - AppState.lastItemClickTime < 500) {
                    return;
                }

                // The timestamp lives in AppState, so the 500 ms window is shared with any other
                // code using that field, not kept per fragment.
                AppState.lastItemClickTime = System.currentTimeMillis();
                HomeRoomListItemInfo info = (HomeRoomListItemInfo) HomeItemFragment.this.adapter.getItem(
                        position);
                EnterRoomHelper.confirmEnterRoom((FragmentActivity) mActivity, info.getRoomId());
                AppState.roomSource = "room";
            }
        });

        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void initView() {
        stateView = (MultiStateView) findViewById(R.id.msv_multistate);
        stateView.setStateListener(new MultiStateView.StateChangeListener() {
            @Override public void onStateChanged(int state) {
                // State 3 is the loading view that loadRoomList shows while an empty list waits
                // for its first page. Entering it starts the frame animation, and any other state
                // stops it.
                if (state == 3) {
                    FrameAnimationView loadingAnimView =
                            (FrameAnimationView) stateView.getView(3)
                                    .findViewById(R.id.home_loading_fav);

                    loadingAnimView.setAnimationVisible(true);
                } else {
                    View view = stateView.getView(3);
                    if (view != null) {
                        FrameAnimationView loadingAnimView = (FrameAnimationView) view.findViewById(R.id.home_loading_fav);
                        loadingAnimView.setAnimationVisible(false);
                    }
                }
            }
        });

        // Must be found before initData, which configures this view and binds the adapter to it.
        recyclerView = (RecyclerView) findViewById(R.id.rcv_fragment_home_item);
    }

    /**
     * Reloads from the first page without reading the cache, because isFirstLoad is false.
     */
    public void tryLazyLoad() {
        pageOffset = 0;
        loadRoomList(false);
    }

    @Override public boolean shouldUseStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_item;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    /**
     * homeType is read here, before onActivityCreated, so the first cache read and request already
     * use it.
     */
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            homeType = getArguments().getInt("homeType");
        }
    }

    // 1. 首页首次进来，可以读取cache，接口刷新数据
    // 2. 首页pull，不读cache，接口刷新数据
    // 3. loadmore，不读cache，接口刷新数据
    private void loadRoomList(boolean isFirstLoad) {
        // The loading view is shown only when a first page is requested and nothing is on screen
        // yet. A refresh over existing rows keeps them visible.
        if (pageOffset == 0 && adapter != null && adapter.getData().size() <= 0) {
            stateView.setViewState(3);
        }

        // Only the first load reads the cache; pulls and load-more go straight to the network.
        if (pageOffset == 0 && isFirstLoad) {
            loadCachedRooms();
        }

        disposeComposite();
        addObserver(
                MaiMaiAgent.getHomeRoomList(homeType, PAGE_SIZE, pageOffset, UserInfoHelper.getUid2())
                        .subscribeWith(new HttpObserver<HttpResponse<HomeRoomListEntry>>() {
                            // On the first page with no rows, this switches to error state 1. On
                            // later pages the adapter's load-more is marked failed. If cached rows
                            // are showing on the first page, neither branch runs and they stay.
                            @Override protected void onFailure(BaseException e) {
                                if (pageOffset == 0 && adapter != null && adapter.getData()
                                        .size() <= 0 && stateView != null) {
                                    stateView.setViewState(1);
                                }

                                if (pageOffset > 0 && adapter != null) {
                                    adapter.loadMoreFail();
                                }
                            }

                            // Posted after the parent's onFinish, tagged with this fragment's
                            // homeType.
                            @Override public void onFinish() {
                                super.onFinish();
                                postRefreshEvent();
                            }

                            // response.data may be null; renderRooms turns that into the empty
                            // state or the end of load-more.
                            @Override protected void onSuccess(HttpResponse<HomeRoomListEntry> response) {
                                renderRooms(response.data, false);
                            }
                        }));
    }

    public void setScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    // isCacheRoom - 渲染的房间是否来自cache
    private void renderRooms(final HomeRoomListEntry entry, boolean isCacheRoom) {
        // Cache or network results can arrive before initView and initData have set these fields,
        // so such results are dropped.
        if (adapter == null || stateView == null) {
            return;
        }

        // A first page replaces the adapter's rows; any later page is appended.
        if (pageOffset == 0) {
            if (entry != null && entry.getRoomList() != null && entry.getRoomList().size() > 0) {
                // State 0 shows the list. It is used for cached and network data alike.
                stateView.setViewState(0);

                //只有非缓存数据才递增页码的值
                if (!isCacheRoom) {
                    // Cache results leave the offset at 0, so the network reply still counts as
                    // the first page and replaces them.
                    pageOffset += PAGE_SIZE;
                }

                adapter.setBigCoverNum(entry.getBigCoverNum());
                adapter.setNewData(entry.getRoomList());
                // With too few rows, load-more is turned off for this first page.
                adapter.disableLoadMoreIfNotFullPage();

                //只有非缓存数据才去执行保存
                if (!isCacheRoom) {
                    // entry is final so this Runnable can capture it; the cache write runs on
                    // ThreadUtils2, not in this call.
                    ThreadUtils2.execute(new Runnable() {
                        @Override public void run() {
                            JsonUtils.saveRoomCache(homeType, entry);
                        }
                    });
                }
            } else {
                // Empty-state view 2 is shown for a first page with no rooms. This also happens
                // for a cached entry whose list is empty.
                stateView.setViewState(2);
            }
        } else {
            if (entry == null || entry.getRoomList() == null || entry.getRoomList().size() <= 0) {
                adapter.loadMoreEnd();
            } else {
                // This advances the offset before addData, for example from 20 to 40 after the
                // second page.
                pageOffset += PAGE_SIZE;
                // 返回的房间数不小于请求数时，说明还有更多
                if (entry.getRoomNum() >= PAGE_SIZE) {
                    // The check uses getRoomNum, not the list size. A value of 20 keeps load-more
                    // open, while 13 ends it.
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
                adapter.addData(entry.getRoomList());
            }
        }
    }

}
