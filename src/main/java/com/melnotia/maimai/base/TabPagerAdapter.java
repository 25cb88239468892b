/*
 * Backs a tabbed ViewPager with a caller-supplied list of fragments and titles. It also remembers
 * which fragment the pager last made the current page. The list may be null or grown later with
 * addFragment, and titles are looked up by position, so each page needs one.
 */
package com.melnotia.maimai.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    Fragment mPrimaryFragment;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        // A null list becomes an empty one, so getCount returns 0.
        mFragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        mTitles = titles;
    }

    public void addFragment(Fragment fg) {
        // Pages added after the adapter is set on a pager appear only after notifyDataSetChanged,
        // per the PagerAdapter contract.
        if (isFragmentsNull()) {
            mFragments = new ArrayList<>();
        }
        mFragments.add(fg);
    }

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> listTitles) {
        super(fm);
        String[] titles = new String[listTitles.size()];
        listTitles.toArray(titles);
        // Unlike the other constructor, this keeps a null fragment list as is, which getCount and
        // getItem treat as empty.
        mFragments = fragments;
        mTitles = titles;
    }

    protected List<Fragment> mFragments;
    protected String[] mTitles;

    public boolean isFragmentsNull(){
        return mFragments == null;
    }

    @Override
    public int getCount() {
        return isFragmentsNull() ? 0 : mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return isFragmentsNull() ? null : mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs a non-null mTitles with an entry at every page position.
        return mTitles[position];
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, int position, final Object object) {
        // Recorded before super, so getPrimaryFragment reflects the page the pager just made
        // current; null until the first call.
        mPrimaryFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getPrimaryFragment() {
        return mPrimaryFragment;
    }
}
