/*
 * Holds the home banner list behind a getter and setter; the setter lets code replace the list
 * after it is read.
 */
package com.melnotia.maimai.net.model.banner;

import java.io.Serializable;
import java.util.List;

/**
 * The home banners (/home/list/banner/getNewHeader).
 */
public class PageBannerEntry implements Serializable {
    private List<PageBannerItem> bannerList;

    public List<PageBannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<PageBannerItem> bannerList) {
        this.bannerList = bannerList;
    }
}
