/*
 * Builds the tab strip above the gift pages, with one tab for each page of the dialog's
 * pagerAdapter and titles taken from it. Each tab is a GiftTabTitleView with a 17dp icon on its
 * start side. getTabIcon is shared with that view, so the icon switches between its selected and
 * unselected forms as the tab's state changes. Clicks go through GiftTabClickListener to the
 * dialog's viewPager. The dialog must create pagerAdapter before the navigator asks for the count
 * or for any tab.
 */
package com.melnotia.maimai.module.gifs;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dallevex.keke.R;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.utils.RtlUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

class GiftTabAdapter extends CommonNavigatorAdapter {
    /**
     * Owning dialog: it supplies the pager adapter for counts and titles, the viewPager for
     * clicks, and mActivity for dp conversion.
     */
    final SendGiftDialog dialog;

    GiftTabAdapter(SendGiftDialog sendGiftDialog) {
        this.dialog = sendGiftDialog;
    }

    @Override
    public int getCount() {
        // Mirrors the page count so that tabs and pages stay one-to-one.
        return this.dialog.pagerAdapter.getCount();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // With no indicator, a tab shows selection only through its text colour and icon.
        return null;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        GiftTabTitleView titleView = new GiftTabTitleView(this, context);
        titleView.setText(this.dialog.pagerAdapter.getPageTitle(index));
        titleView.setTextSize(12.0f);
        titleView.setNormalColor(ResourceUtils.getColor(R.color.color_666666));
        titleView.setSelectedColor(ResourceUtils.getColor(R.color.white));
        titleView.setCompoundDrawablePadding((int) ResourceUtils.dp2px( dialog.mActivity,(float) 4));
        // Every tab starts with its unselected icon; GiftTabTitleView swaps it when the navigator
        // reports a selection change.
        RtlUtils.setCompoundDrawables(titleView, getTabIcon(index, false), null, null, null);
        titleView.setOnClickListener(new GiftTabClickListener(this,index));
        return titleView;
    }

    /**
     * Indexes 0, 1 and 2 each map to a pair of drawables chosen by isSelected; any other index
     * gives null, so that tab shows text only. A non-null icon gets 17dp square bounds, converted
     * with the dialog's activity, because it is passed on without any other sizing.
     */
    Drawable getTabIcon(int index, boolean isSelected) {
        Drawable img = null;
        switch (index) {
            case 0:
                img = ResourceUtils.getDrawable(isSelected ? R.drawable.ic_room_gift_p : R.drawable.ic_room_gift_n);
                break;
            case 1:
                img = ResourceUtils.getDrawable(isSelected ? R.drawable.ic_room_backpack_p : R.drawable.ic_room_backpack_n);
                break;
            case 2:
                img = ResourceUtils.getDrawable(isSelected ? R.drawable.ic_room_aristocracy_p : R.drawable.ic_room_aristocracy_n);
                break;
        }
        if (img != null) {
            img.setBounds( 0, 0,(int) ResourceUtils.dp2px( dialog.mActivity,(float) 17) , (int) ResourceUtils.dp2px(dialog.mActivity,(float) 17));
        }
        return img;
    }
}
