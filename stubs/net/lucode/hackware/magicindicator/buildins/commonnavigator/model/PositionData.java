// Stand-in for MagicIndicator (hackware1993/MagicIndicator, net.lucode.hackware.magicindicator): PositionData.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Where one title lies in the navigator, whole and content only. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
