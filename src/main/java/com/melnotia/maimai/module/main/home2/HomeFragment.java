/*
 * Home screen with a collapsing header, a horizontal strip of recommended rooms, a danmu layer, a
 * banner and a row of tab pages built from HomeTabCache. onActivityCreated runs initView, initData
 * and initListener in that order, so views are found before adapters and listeners use them. Every
 * refresh goes through tryLazyLoad, which reloads the strip, the banners and the current tab page.
 * On resume or when the fragment becomes visible, a 30-minute gap since lastRefreshTime decides
 * between a full pull-to-refresh and reloading only the strip. Danmu pauses while a tab list
 * scrolls, on pause and when hidden, and in most paths resumes only while the AppBar is not fully
 * collapsed.
 */
package com.melnotia.maimai.module.main.home2;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.base.TabPagerAdapter;
import com.melnotia.log.Logger;
import com.melnotia.maimai.cache.hometab.HomeTabCache;
import com.melnotia.maimai.common.util.ClickUtils;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.popup.PopupActDialogHelper;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.DailyTaskHolder;
import com.melnotia.maimai.holder.PopupActsHolder;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.chatroom.ChatRoomModels.LongFlagHolder;
import com.melnotia.maimai.module.chatroom.rank.home.HomeRankActivity;
import com.melnotia.maimai.module.main.home2.banner.HomeBanner;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.module.main.broadcast.BroadMsgActivity;
import com.melnotia.maimai.module.task.TaskSignHelper;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.home.HomeTopRecBean;
import com.melnotia.maimai.net.model.home.HomeTopRecUser;
import com.melnotia.maimai.net.model.hometab.HomeTabAreaInfo;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.widget.danmu.DanmuLayout;
import com.melnotia.maimai.widget.danmu.DanmuManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends SwipeBackFragment {

    private static final String TAG = "HomeFragment2";

    private SmartRefreshLayout refreshLayout;
    private AppBarLayout appBar;
    /**
     * Last vertical offset reported by the AppBar listener. AppBarLayout reports 0 when fully
     * expanded and minus getTotalScrollRange() when fully collapsed. It starts at 0, so
     * isAppBarExpanded reads as expanded until the first callback.
     */
    private int appBarOffset;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    private RecyclerView focusRecycler;

    private HomeFocusAdapter focusAdapter;


    private DanmuManager danmuManager;
    private DanmuLayout danmuLayout;


    /**
     * A separate subscriber object, so it can be registered in onLazyLoad and unregistered in
     * setUserInvisible apart from the fragment's own handlers. Its handlers are sticky, so an
     * event posted earlier is delivered as soon as it registers.
     */
    private EventReceiver eventReceiver = new EventReceiver();

    /**
     * Must run after initTabs, because getCount and getPageTitle read pagerAdapter. Each title is
     * bound to its index, so the titles must be in the same order as the fragments.
     */
    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                int padding = ResourceUtils.dp2px(context, 15.0F);
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                simplePagerTitleView.setNormalColor(Color.parseColor("#C1C4D6"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#8286A1"));
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setText(pagerAdapter.getPageTitle(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing false jumps straight to the page with no smooth scroll.
                        // ViewPagerHelper.bind below keeps the indicator in step with both the
                        // jump and swipes.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                LinePagerIndicator indicator = new LinePagerIndicator(context);

                indicator.setLineHeight(ResourceUtils.dp2px(getContext(), 4.0F));
                indicator.setLineWidth(ResourceUtils.dp2px(getContext(), 21.0F));
                indicator.setColors(Color.parseColor("#04F7DF"));
                indicator.setMode(2);
                indicator.setRoundRadius(ResourceUtils.dp2px(getContext(), 2.0F));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }


    private
    void
    loadTopRecList()
    {
        // Rebuilds the whole strip from two parts. If entry 0 belongs to the current user it is
        // kept first, then the server list is appended. Example: the strip holds [own, A, B] and
        // the server returns [C, D], so the strip becomes [own, C, D]. If the server returns null
        // or an empty list, the strip becomes [own].
        MaiMaiAgent.getTopRecList().subscribe(new HttpObserver<HttpResponse<List<HomeTopRecBean>>>()
        {

            @Override
            protected void onSuccess(HttpResponse<List<HomeTopRecBean>> result)
            {
                List<HomeTopRecBean> list = new ArrayList<>();
                if (null != focusAdapter)
                {
                    if (focusAdapter.getData().size() > 0)
                    {
                        //第一个是自己
                        HomeTopRecBean item = focusAdapter.getData().get(0);
                        // The own entry is recognised only by comparing its userid with
                        // UserInfoHelper.getUid2(). If entry 0 does not match, it is dropped and
                        // the strip holds only server data.
                        if (null != item.user && item.user.userid == UserInfoHelper.getUid2())
                        {
                            list.add(item);
                        }
                    }
                }

                if (result != null && result.data != null && result.data.size() > 0)
                {
                    list.addAll(result.data);
                }

                if (focusAdapter != null)
                {
                    // setNewData replaces the list. Old server entries do not linger, so their
                    // follow flags return to what the server sends.
                    focusAdapter.setNewData(list);
                }
            }


            @Override
            protected void onFailure(BaseException e)
            {
                // A failure only logs. The strip keeps its old data, and this method does not end
                // the refresh spinner.
                e.printStackTrace();
            }
        });


    }

    /**
     * Creates the danmu manager and the strip adapter, then seeds index 0 with an entry for the
     * user's own room. loadTopRecList keeps that seed in first place. The entry's room id and user
     * id are both the user's lUid, and it is marked as already followed.
     */
    private void initFocusList() {
        danmuLayout = (DanmuLayout) findViewById(R.id.danmu_home);
        danmuManager = new DanmuManager(mActivity, danmuLayout);
        focusRecycler = (RecyclerView) this.findViewById(R.id.rcv_home_focus);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        focusAdapter = new HomeFocusAdapter();
        focusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeTopRecBean data = (HomeTopRecBean) focusAdapter.getItem(position);
                if (data != null) {
                    // Tapping an entry goes through EnterRoomHelper with the entry's roomId. A
                    // null item is ignored.
                    EnterRoomHelper.confirmEnterRoom(getActivity(), data.roomId);
                }
            }
        });

        focusAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Only the add icon is handled. Taps on other child views fall through the
                    // switch and do nothing.
                    case R.id.iv_home_focus_add:
                        followUser((HomeTopRecBean) focusAdapter.getItem(position));
                        break;
                }
            }
        });
        HomeTopRecBean bean = new HomeTopRecBean();
        bean.followed = true;
        bean.showWave = false;
        bean.officialHost = AppState.userInfo.get().officialHost;
        bean.roomId = AppState.userInfo.get().lUid;
        HomeTopRecUser user = new HomeTopRecUser();
        user.avatar = AppState.userInfo.get().sAvatar;
        user.nick = ResourceUtils.getString(R.string.home_myroom);
        user.userid = AppState.userInfo.get().lUid;
        bean.user = user;
        focusAdapter.addData(0, bean);
        focusRecycler.setLayoutManager(layoutManager);
        focusRecycler.setAdapter(focusAdapter);

    }

    /**
     * 判断 AppBar 是否没有完全收起
     */
    private boolean isAppBarExpanded() {
        // Returns true unless the AppBar has scrolled its full range. Example: with a range of
        // 300, an offset of -120 gives -120 > -300, which is true; an offset of -300 gives false.
        // It returns false when appBar is null.
        return (appBar != null && appBarOffset > -appBar.getTotalScrollRange());
    }


    /**
     * 暂停弹幕
     */
    private void pauseDanmu() {
        if (danmuLayout != null) {
            danmuLayout.pause();
        }
    }


    private void initTabs() {
        // One listener is shared by every tab page. Any state other than idle (dragging or
        // settling) pauses the danmu. Idle resumes it only if the header is still partly shown, so
        // it stays hidden behind a collapsed AppBar.
        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.tag(TAG).d("RecyclerView 停止了");
                    // 如果 AppBar 没有完全收起，那么开启弹幕；否则不开启
                    if (isAppBarExpanded()) {
                        resumeDanmu();
                    }
                } else {
                    Logger.tag(TAG).d("RecyclerView 滑动");
                    pauseDanmu();
                }
            }
        };

        // One HomeItemFragment is built per cached tab, in cache order. The page receives its area
        // as "homeType" and its title as "title". titlesArray[i] and fragmentList[i] always
        // describe the same tab.
        List<HomeTabAreaInfo> tabs = HomeTabCache.getTopTabs();
        List<Fragment> fragmentList = new ArrayList<>(tabs.size());
        String[] titlesArray = new String[tabs.size()];

        for (int i = 0, count = tabs.size(); i < count; i++) {
            HomeTabAreaInfo tabItem = tabs.get(i);
            titlesArray[i] = tabItem.getTitle();
            HomeItemFragment itemFragment = new HomeItemFragment();

            Bundle args = new Bundle();
            args.putInt("homeType", tabItem.getArea());
            args.putString("title", tabItem.getTitle());
            itemFragment.setArguments(args);

            itemFragment.setScrollListener(scrollListener);

            fragmentList.add(itemFragment);
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragmentList, titlesArray);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 恢复弹幕播放
     */
    private void resumeDanmu() {
        if (danmuLayout != null) {
            danmuLayout.resume();
        }
    }


    /**
     * Order matters: the strip must exist before loading, and the indicator needs pagerAdapter
     * from initTabs. tryLazyLoad then performs the first load.
     */
    private void initData() {
        initFocusList();
        initTabs();
        initIndicator();
        tryLazyLoad();
    }

    private void initListener() {
        // Load-more is turned off. A pull calls tryLazyLoad, and the spinner is ended elsewhere by
        // onRefreshEvent, or at once when there is no viewPager.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                tryLazyLoad();
            }
        });

        // Tapping the danmu layer opens the broadcast message screen, guarded against fast repeat
        // taps.
        danmuLayout.setOnClickListener(this::showBroadcastMsg);

        findViewById(R.id.iv_home_header_rank).setOnClickListener(v -> goRank());
        findViewById(R.id.iv_home_header_search).setOnClickListener(v -> ActivityLauncher.openSearch(getActivity(), v));
    }

    private void initView() {
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.srl_home);
        appBar = (AppBarLayout) this.findViewById(R.id.appbar_home);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Logger.tag(TAG).d("AppBar offset：" + verticalOffset);
                // Only the offset is stored. Danmu is not resumed here; the value is read later by
                // the scroll listener and setUserVisible.
                appBarOffset = verticalOffset;
            }
        });

        magicIndicator = (MagicIndicator) this.findViewById(R.id.mic_home);
        viewPager = (ViewPager) this.findViewById(R.id.vp_home);
    }

    /**
     * Time of the last load handed to a tab page, in epoch milliseconds. A value of 0 means it has
     * never happened, which forces the full-refresh branch in setUserVisible and onResume.
     */
    private long lastRefreshTime = 0;
    /**
     * Set in onPause and cleared at the end of onResume, so only a resume that follows a pause can
     * trigger a reload.
     */
    private boolean needRefresh = false;

    /**
     * Reloads the strip, the banners and the fragment on the current page. The banners get true
     * only while lastRefreshTime is still 0, which is the first call. lastRefreshTime is updated
     * only when a tab page actually receives the load.
     */
    public void tryLazyLoad() {
        loadTopRecList();
        ((HomeBanner) findViewById(R.id.banner_home)).loadBanners(lastRefreshTime == 0);
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            // The cast assumes every page in pagerAdapter is a HomeItemFragment, which initTabs
            // guarantees.
            HomeItemFragment itemFragment = (HomeItemFragment) pagerAdapter.getItem(index);
            if (itemFragment != null) {
                lastRefreshTime = System.currentTimeMillis();
                itemFragment.tryLazyLoad();
            }
        } else {
            // Without a viewPager no tab load runs, so the spinner is ended here instead of
            // waiting for onRefreshEvent.
            refreshLayout.finishRefresh();
        }
    }

    @Subscribe
    public void UpdateUserAvatarSuccessed(LoginInterface.AvatarUpdateEvent avatarUpdate) {
        if (null == avatarUpdate) {
            return;
        }

        if (null == focusAdapter || focusAdapter.getData().size() <= 0) {
            return;
        }

        HomeTopRecBean item = (HomeTopRecBean) focusAdapter.getData().get(0);
        if (null != item.user && item.user.userid == UserInfoHelper.getUid2()) {
            item.user.avatar = AppState.userInfo.get().sAvatar;
            focusAdapter.notifyItemChanged(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home2;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super runs first, and then the three init steps in order; the reasons are given in the
        // overview.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public boolean shouldUseStatusBar() {
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (danmuManager != null) {
            danmuManager.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditRelaListResponse(LongFlagHolder holder) {
        if (null == holder) {
            return;
        }

        if (null == focusAdapter) {
            return;
        }

        int count = focusAdapter.getItemCount();
        for (int i = 0; i < count; ++i) {
            HomeTopRecBean item = focusAdapter.getItem(i);
            if (null != item && null != item.user) {
                if (item.user.userid == holder.id) {
                    item.followed = holder.flag;
                    focusAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (danmuManager != null) {
            danmuManager.pause();
        }
        pauseDanmu();
        needRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            long now = System.currentTimeMillis();
            // 1800000 ms is 30 minutes. Past that, refreshLayout.autoRefresh() is called; otherwise only the
            // top list reloads and the current tab is left as is. needRefresh is set only in
            // onPause, so the first onResume after creation skips this block.
            if (now - lastRefreshTime >= 1800000L) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            } else {
                loadTopRecList();
            }
        }
        // Unlike setUserVisible, this resumes danmu without checking isAppBarExpanded.
        if (danmuManager != null) {
            danmuManager.resume();
        }
        resumeDanmu();
        needRefresh = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null == view) {
            return;
        }
        int margin = ResourceUtils.dp2px(mActivity, 44.0F);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            margin += StatusBarUtils.getStatusBarHeight(mActivity);
        }
        View mainHome = view.findViewById(R.id.main_home);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainHome.getLayoutParams();
        params.topMargin = margin;
        mainHome.setLayoutParams(params);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        EventMessages.register(eventReceiver);
    }

    @Override
    protected void setUserInvisible() {
        super.setUserInvisible();
        Logger.tag(TAG).d("onInvisible");
        EventMessages.unregister(eventReceiver);
        if (isActivityCreated()) {
            pauseDanmu();
        }
    }

    /**
     * 可见时按间隔刷新数据，AppBar 没有完全收起时恢复弹幕
     */
    @Override
    protected void setUserVisible() {
        super.setUserVisible();
        Logger.tag(TAG).d("onVisible");
        if (isActivityCreated()) {
            long now = System.currentTimeMillis();
            // Same 30-minute rule as onResume. lastRefreshTime starts at 0, so before any tab load
            // this always takes the refreshLayout.autoRefresh() branch.
            if (now - lastRefreshTime >= 1800000L) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh();
                }
            } else {
                loadTopRecList();
            }

            // Danmu is resumed only while the header is still partly visible, matching the scroll
            // listener's idle rule.
            if (isAppBarExpanded()) {
                resumeDanmu();
            }
        }
    }

    /**
     * Carries a type that this fragment does not read; onRefreshEvent reacts to the event alone.
     */
    public static class RefreshEvent {
        public int type;

        public RefreshEvent(int type) {
            this.type = type;
        }
    }


    /**
     * 去广播消息
     */
    private void showBroadcastMsg(View view) {
        // Taps on the same view less than 1000 ms apart are dropped, so repeat taps do not open
        // the screen twice.
        if (ClickUtils.isFastClick(view, 1000L)) {
            return;
        }
        BroadMsgActivity.start(mActivity);
    }

    /**
     * 进入排行
     */
    private void goRank() {
        HomeRankActivity.Companion.start(mActivity);
    }


    public class EventReceiver {
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onCheckDaily(DailyTaskHolder dailyTaskHolder) {
            Logger.log("==onCheckDaily==");
            if (getActivity() == null) {
                return;
            }
            EventMessages.removeSticky(dailyTaskHolder);
            TaskSignHelper.showSignDialog((BaseActivity) getActivity(), dailyTaskHolder.task);
        }

        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onCheckPopupActEvent(final PopupActsHolder holder) {
            Logger.log("==checkPopupActEvent==, %s", getActivity());
            if (getActivity() == null) {
                return;
            }
            EventMessages.removeSticky(holder);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    PopupActDialogHelper.show((BaseActivity) getActivity(), holder.items);
                }
            });
        }
    }


    /**
     * 关注用户
     */
    private void followUser(@Nullable HomeTopRecBean item) {
        // Sends one follow request with this user in the follow list and an empty unfollow list.
        // Entries with no item or no user are ignored. With no network it shows the generic error
        // text with code "-1" and sends nothing.
        if (item == null || item.user == null) {
            return;
        }
        if (!NetUtils.isNetworkAvailable()) {
            ToastUtils.showToast(ResourceUtils.getFormattedString(R.string.comm_error_code, "-1"));
            return;
        }

        final long userId = item.user.userid;
        ArrayList<Long> follow = new ArrayList<Long>();
        ArrayList<Long> unfollow = new ArrayList<Long>();
        follow.add(userId);
        // The relation type is ERelaAttention, and the requester is the logged-in user's lUid.
        // addObserver receives the subscription returned by subscribeWith.
        addObserver(MaiMaiAgent.userRelationUpdate(UserInfoHolder.getUserId().lUid, ERelaType.ERelaAttention.value(), follow, unfollow)
                .subscribeWith(new HttpObserver<HttpResponse<EditRelaListRsp>>() {

                    @Override
                    protected void onSuccess(HttpResponse<EditRelaListRsp> result) {
                        // On success, every strip entry for the same user id is marked followed
                        // and redrawn, so duplicate entries change together.
                        ToastUtils.showToast(R.string.succeed);
                        int count = focusAdapter.getItemCount();
                        for (int i = 0; i < count; ++i) {
                            HomeTopRecBean item = (HomeTopRecBean) focusAdapter.getItem(i);
                            if (item != null && item.user != null) {
                                if (item.user.userid == userId) {
                                    item.followed = true;
                                    focusAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                        // A generic failure toast is shown only when showServerMsg() returns
                        // false.
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }

                }));
    }
}
