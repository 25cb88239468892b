// Stand-in for youth Banner 1.4.x (com.youth.banner): listener.OnBannerListener.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** A tap on the page showing image number position. */
    void OnBannerClick(int position);
}
