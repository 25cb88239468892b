// Stand-in for youth Banner 1.4.x (com.youth.banner): BannerConfig.
package com.youth.banner;

public class BannerConfig {
    /** No page indicator of the banner's own. */
    public static final int NOT_INDICATOR = 0;
}
