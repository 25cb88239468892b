/*
 * A pager title that grows as it becomes selected and shrinks as it is left. It scales from 1 up
 * to selectedTextSize divided by normalTextSize in step with the navigator's leavePercent, while
 * the text size itself stays unchanged.
 */
package com.melnotia.maimai.module.main.tab.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HomeScaleTitleView extends SimplePagerTitleView {
    //选中的大小
    private int selectedTextSize = 26;
    //未选中的大小
    private int normalTextSize = 17;

    public HomeScaleTitleView(Context context) {
        super(context);

    }

    public HomeScaleTitleView(Context context, int selectedTextSize, int normalTextSize) {
        super(context);
        this.selectedTextSize = selectedTextSize;
        this.normalTextSize = normalTextSize;
    }

    @Override
    public void onEnter(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onEnter(index, totalCount, leavePercent, leftToRight);
        // With the defaults 26 and 17, the extra scale is 9/17, about 0.53. At leavePercent 0.5
        // this gives about 1.26, and at 1 about 1.53. onLeave uses 1 minus leavePercent, so at
        // 0.25 it gives about 1.40.
        setScaleX((selectedTextSize - normalTextSize) * 1.0f / normalTextSize * leavePercent + 1);
        setScaleY((selectedTextSize - normalTextSize) * 1.0f / normalTextSize * leavePercent + 1);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        setScaleX((selectedTextSize - normalTextSize) * 1.0f / normalTextSize * (1 - leavePercent) + 1);
        setScaleY((selectedTextSize - normalTextSize) * 1.0f / normalTextSize * (1 - leavePercent) + 1);
    }
}
