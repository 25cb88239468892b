// Stand-in for MagicIndicator (hackware1993/MagicIndicator, net.lucode.hackware.magicindicator): IMeasurablePagerTitleView.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A title that tells where its content (e.g. its text) lies, for indicators that wrap the content. */
public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
