package com.melnotia.maimai.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.holder.UnreadUpdateSignal;
import com.melnotia.maimai.module.main.tab.helper.BottomTab;
import com.melnotia.maimai.module.main.tab.widget.BottomNavBarView;
import com.melnotia.maimai.net.model.jce.GetRelaInfoRsp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home shell's content: the page of the selected bottom tab above the BottomNavBarView. Tab
 * positions equal the BottomTab types (home 0, live 1, recorder 2, message 3, me 4); the recorder
 * tab is in the bar but hidden unless the account may publish voice. Each page is created on its
 * first selection and then hidden and shown under its BottomTab tag.
 */
public class MainContainerFragment extends SwipeBackFragment implements BottomNavBarView.OnTabChangeListener {
    private static final String TAG = "MainContainerFragment";
    private static final String KEY_TAB = "tab";

    private BottomNavBarView navBarView;
    private List<BottomTab> tabs;
    /**
     * The tab to show once the bar exists; a selection made before that is kept here.
     */
    private int pendingTab;

    public static MainContainerFragment newInstance(int tab) {
        MainContainerFragment fragment = new MainContainerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pendingTab = savedInstanceState.getInt(KEY_TAB, 0);
        } else if (getArguments() != null) {
            pendingTab = getArguments().getInt(KEY_TAB, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = new ArrayList<>();
        tabs.add(BottomTab.HomeTab);
        tabs.add(BottomTab.LiveTab);
        tabs.add(BottomTab.RecorderTab);
        tabs.add(BottomTab.MessageTab);
        tabs.add(BottomTab.PersonalTab);
        navBarView = findViewById(R.id.bnv_main_bottom);
        navBarView.setTabs(tabs, 0);
        navBarView.setOnTabChangeListener(this);
        addPersonalPage();
        selectPosition(pendingTab);
        showMeTabBadge();
    }

    /**
     * The personal page is there from the start, hidden: its logout handler is what leads back to
     * login, whichever tab is shown when a session ends (logout, kick-out, expired token).
     */
    private void addPersonalPage() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(BottomTab.PersonalTab.tag) == null) {
            Fragment personal = createFragment(BottomTab.PersonalTab);
            personal.setUserVisibleHint(false);
            manager.beginTransaction().add(R.id.fl_main_tab_content, personal, BottomTab.PersonalTab.tag)
                    .hide(personal).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int current = navBarView != null ? navBarView.getCurrentItem() : -1;
        outState.putInt(KEY_TAB, current >= 0 ? current : pendingTab);
    }

    /**
     * Selects the tab at this position. A position out of range, or the hidden recorder tab,
     * selects nothing.
     */
    public void updateSelectedTab(int tab) {
        if (navBarView == null) {
            pendingTab = tab;
            return;
        }
        selectPosition(tab);
    }

    private void selectPosition(int position) {
        if (position < 0 || position >= navBarView.getChildCount()) {
            position = 0;
            if (navBarView.getCurrentItem() >= 0) {
                return;
            }
        }
        if (navBarView.getChildAt(position).getVisibility() != View.VISIBLE) {
            Logger.tag(TAG).d("tab " + position + " is hidden");
            if (navBarView.getCurrentItem() >= 0) {
                return;
            }
            position = 0;
        }
        navBarView.selectTab(position);
    }

    @Override
    public void onTabChanged(int type, int lastSelectedType) {
        if (tabs == null || type < 0 || type >= tabs.size()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment shown = null;
        for (int i = 0; i < tabs.size(); i++) {
            BottomTab tab = tabs.get(i);
            Fragment fragment = manager.findFragmentByTag(tab.tag);
            if (i == type) {
                if (fragment == null) {
                    fragment = createFragment(tab);
                    if (fragment == null) {
                        return;
                    }
                    // A new page is told it is visible, so its lazy load runs once its view exists.
                    fragment.setUserVisibleHint(true);
                    transaction.add(R.id.fl_main_tab_content, fragment, tab.tag);
                } else {
                    transaction.show(fragment);
                }
                shown = fragment;
            } else if (fragment != null && fragment != shown && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        // Every selection tells the page to refresh. A new page gets it before its view exists,
        // so the pages post or guard their view work (MineFragment posts, the recorder checks).
        if (shown instanceof BottomNavBarView.OnTabRefreshListener) {
            ((BottomNavBarView.OnTabRefreshListener) shown).onTabRefresh();
        }
    }

    @Override
    public void onTabReselected(int type) {
        if (tabs == null || type < 0 || type >= tabs.size()) {
            return;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tabs.get(type).tag);
        if (fragment instanceof BottomNavBarView.OnTabRefreshListener && fragment.getView() != null) {
            ((BottomNavBarView.OnTabRefreshListener) fragment).onTabRefresh();
        }
    }

    private Fragment createFragment(BottomTab tab) {
        try {
            return (Fragment) tab.fragmentClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            Logger.tag(TAG).error(e);
            return null;
        }
    }

    /**
     * The me tab shows the number of new fans that MainUnreadChecker last fetched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadUpdate(UnreadUpdateSignal signal) {
        showMeTabBadge();
    }

    private void showMeTabBadge() {
        if (navBarView == null) {
            return;
        }
        GetRelaInfoRsp relaInfo = AppState.friendInfo.get();
        navBarView.updateBadge(BottomTab.TYPE_PERSONAL, relaInfo != null ? Math.max(0, relaInfo.iNewFanNum) : 0);
    }
}
