/*
 * Builds the home tab's two pages and the title strip that switches between them. onViewCreated
 * moves the MagicIndicator below the status bar and fills a TabPagerAdapter with the two fragments
 * and their titles. It then gives a CommonNavigator one title view per adapter page.
 * ViewPagerHelper.bind keeps the strip and the pager in step: a swipe updates the selected title,
 * and a tap on a title moves the pager.
 */
package com.melnotia.maimai.module.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.SwipeBackFragment;
import com.melnotia.maimai.base.TabPagerAdapter;
import com.melnotia.maimai.module.main.home2.HomeFragment;
import com.melnotia.maimai.module.main.home2.voice.list.VoiceListFragment;
import com.melnotia.maimai.module.main.tab.widget.HomeScaleTitleView;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.StatusBarUtils;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the room page (HomeFragment) and the voice feed (VoiceListFragment) under a 44 dp
 * title strip below the status bar. Both pages keep that height free at their top.
 */
public class HomeTabsFragment extends SwipeBackFragment {

    /**
     * Kept as a field because each title's click listener, created later inside the navigator
     * adapter, selects its page on it.
     */
    private ViewPager viewPager;
    /**
     * The only source of the page count and titles; the navigator adapter reads both from it, so
     * the strip has one title per page.
     */
    private TabPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_tabs;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MagicIndicator indicator = findViewById(R.id.mi_home_tabs);
        // On KitKat and later the strip gets a top margin equal to the status bar height, so it
        // starts below the bar. The cast needs the indicator's parent to be a FrameLayout, or it
        // throws ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            params.topMargin = StatusBarUtils.getStatusBarHeight(mActivity);
            indicator.setLayoutParams(params);
        }

        // This order fixes each page's index (0 the room page, 1 the voice feed) and must match
        // the order of the titles below.
        List<Fragment> pages = new ArrayList<>();
        pages.add(new HomeFragment());
        pages.add(new VoiceListFragment());
        String[] titles = new String[]{
                ResourceUtils.getString(R.string.home_tab_party),
                ResourceUtils.getString(R.string.home_tab_voice)
        };
        viewPager = findViewById(R.id.vp_home_tabs);
        // The child fragment manager ties the two pages to this fragment rather than to the
        // activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages, titles);
        viewPager.setAdapter(pagerAdapter);

        CommonNavigator navigator = new CommonNavigator(mActivity);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                HomeScaleTitleView titleView = new HomeScaleTitleView(context, 22, 17);
                int padding = ResourceUtils.dp2px(context, 10.0F);
                titleView.setPadding(padding, 0, padding, 0);
                // Unselected titles get the light grey and the selected title the dark one.
                titleView.setNormalColor(Color.parseColor("#C1C4D6"));
                titleView.setSelectedColor(Color.parseColor("#333333"));
                titleView.setTextSize(17);
                titleView.setText(pagerAdapter.getPageTitle(index));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is the captured position of this title, and false jumps straight
                        // to the page without a smooth scroll.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null leaves the strip with titles only and no indicator line under
                // them.
                return null;
            }
        });
        indicator.setNavigator(navigator);
        // Without this binding, swiping the pager would not update the selected title in the
        // strip.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    public boolean shouldUseStatusBar() {
        // The strip keeps itself clear of the status bar through the top margin set above.
        return false;
    }
}
