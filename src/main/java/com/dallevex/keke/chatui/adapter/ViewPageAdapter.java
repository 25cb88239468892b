/*
 * Serves a fixed set of views as ViewPager pages; the list is copied at construction, so later
 * changes to the caller's list don't reach the pager, and null gives no pages.
 */
package com.dallevex.keke.chatui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager over ready-made page views: page i is views[i].
 */
public class ViewPageAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();

    public ViewPageAdapter(List<? extends View> views) {
        if (views != null) {
            this.views.addAll(views);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view can still sit in a parent when it comes back, and addView throws for a child that
        // already has one.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
