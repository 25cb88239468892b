/*
 * Tab title that keeps the colour change of ColorTransitionPagerTitleView and adds an icon swap.
 * On selection or deselection it asks the adapter's getTabIcon for the matching form of that index
 * and sets it as the start drawable.
 */
package com.melnotia.maimai.module.gifs;

import android.content.Context;

import com.melnotia.maimai.utils.RtlUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

class GiftTabTitleView extends ColorTransitionPagerTitleView {

    final GiftTabAdapter adapter;

    GiftTabTitleView(GiftTabAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // Calling super first keeps the inherited colour update before the icon is replaced.
        super.onDeselected(index, totalCount);
        RtlUtils.setCompoundDrawables(this, adapter.getTabIcon(index, false), null, null, null);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        RtlUtils.setCompoundDrawables(this, adapter.getTabIcon(index, true), null, null, null);
    }
}
