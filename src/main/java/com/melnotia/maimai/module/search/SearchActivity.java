/*
 * Search screen with two tabs, rooms first and users second, each backed by its own fragment in a
 * ViewPager. onCreate runs bindViews. bindViews finds the pager and indicator, installs the
 * fragment adapter, and builds a MagicIndicator navigator whose titles and underline follow the
 * pager through ViewPagerHelper. The titles array and the fragments list are parallel: position i
 * in one matches position i in the other. The navigator's tab count comes from titles.
 */
package com.melnotia.maimai.module.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.base.TabPagerAdapter;
import com.melnotia.maimai.res.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class SearchActivity extends BaseActivity {

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;

    /**
     * Filled in setupPager; its order must match titles, with rooms first and users second.
     */
    List<Fragment> fragments;

    /**
     * Resolved when the activity instance is constructed, before onCreate; its length sets the
     * number of tabs.
     */
    String[] titles = {BaseApplication.getAppString(R.string.search_rooms), BaseApplication.getAppString(R.string.search_users)};

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles evenly across the indicator's full width instead of
        // letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(ResourceUtils.getColor(R.color.tab_unselect_color));
                titleView.setSelectedColor(ResourceUtils.getColor(R.color.tab_select_color));
                titleView.setText(titles[index]);
                titleView.setTextSize(15);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to the page with the same index; index
                        // is final so the listener can capture it.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed width set next, not at the width
                // of the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(getResources().getDimensionPixelOffset(R.dimen.dp15));
                indicator.setLineHeight(getResources().getDimensionPixelOffset(R.dimen.dp2));
                indicator.setColors(ResourceUtils.getColor(R.color.tab_select_color));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the tabs and underline follow page swipes; title taps drive the pager
        // through the listeners above.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    private void init() {
        bindViews();
    }

    private void bindViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.mic_search);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 covers both pages, so neither fragment is torn down while the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        setupPager(viewPager);
        initMagicIndicator();

        this.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the pager still handles swipes
                // as usual.
                return false;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void setupPager(ViewPager viewPager) {
        fragments = new ArrayList<>();
        SearchRoomFragment fragment = new SearchRoomFragment();
        SearchUserFragment fragment1 = new SearchUserFragment();
        fragments.add(fragment);
        fragments.add(fragment1);
        // The adapter gets the same titles array as the navigator, so page titles and tab labels
        // agree.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
    }
}
