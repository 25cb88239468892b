/*
 * A single-line, centered pager title for a MagicIndicator navigator that switches between two
 * text colors when it is selected or deselected. It also reports the horizontal bounds of its
 * visible text so an indicator can be drawn under the text rather than under the whole padded
 * view. Both colors start at 0, which is fully transparent, until setNormalColor and
 * setSelectedColor are called.
 */
package com.melnotia.maimai.module.main.tab.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;

import com.melnotia.maimai.ui.widget.powerful.PowerTextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class BorderPagerTitleView extends PowerTextView implements IMeasurablePagerTitleView {

    protected int selectedColor;
    protected int normalColor;


    public BorderPagerTitleView(Context context) {
        super(context, null);

        initView(context);
    }

    /**
     * The 10dp horizontal padding comes from MagicIndicator's dip2px, and the text stays on one
     * line with an ellipsis at the end.
     */
    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        int padding = net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 10.0);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }



    /**
     * This method and onLeave are empty, so the color jumps between the two values on onSelected
     * and onDeselected instead of blending during a swipe.
     */
    @Override
    public void onEnter(int index, int totalCount, float leavePercent, boolean leftToRight) {

    }

    @Override
    public void onDeselected(int index, int totalCount) {

        setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    /**
     * Top and bottom are the view's vertical center minus or plus half the font's full height. For
     * example, a height of 40 and a font height of 20 give a top of 10 and a bottom of 30. These
     * values are in the view's own coordinates, unlike the left and right values, which add
     * getLeft().
     */
    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float height = metrics.bottom - metrics.top;

        return (int) (getHeight() / 2 + height / 2);
    }

    @Override
    public int getContentLeft() {
        Rect bound = new Rect();
        String text = "";
        // For multi-line text, the line with the most characters is taken as the widest; the pixel
        // widths of the other lines are not compared.
        if (getText().toString().contains("\n")) {
            String[] strings = getText().toString().split("\\n");
            for (String string : strings) {
                if (string.length() > text.length()) {
                    text = string;
                }
            }
        } else {
            text = getText().toString();
        }
        getPaint().getTextBounds(text, 0, text.length(), bound);
        int contentWidth = bound.width();
        // Centers the text width on the view's center in parent coordinates: with left 100, width
        // 80 and text width 40, this gives 120, and getContentRight gives 160.
        return getLeft() + getWidth() / 2 - contentWidth / 2;
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        String text = "";
        if (getText().toString().contains("\n")) {
            String[] strings = getText().toString().split("\\n");
            for (String string : strings) {
                if (string.length() > text.length()) {
                    text = string;
                }
            }
        } else {
            text = getText().toString();
        }
        getPaint().getTextBounds(text, 0, text.length(), bound);
        int contentWidth = bound.width();
        return getLeft() + getWidth() / 2 + contentWidth / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float height = metrics.bottom - metrics.top;

        return (int) (getHeight() / 2 - height / 2);
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
