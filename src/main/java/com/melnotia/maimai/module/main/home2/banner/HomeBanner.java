/*
 * An auto-playing home banner that loadBanners fills in two steps. On a first load it reads a JSON
 * copy from SharedPreferences, then it fetches the list from the server, saves a non-null result
 * and shows it. bannerEntry holds the list on screen. showBanner uses it to reject cache data once
 * a non-empty list is displayed, and clicks use it to find the tapped item. A null or empty list
 * is replaced by one built-in asset banner. Network subscriptions go into a CompositeDisposable
 * that is disposed when the view is detached.
 */
package com.melnotia.maimai.module.main.home2.banner;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.banner.PageBannerEntry;
import com.melnotia.maimai.net.model.banner.PageBannerItem;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.SafeImageView;
import com.melnotia.maimai.utils.JsonUtils;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class HomeBanner extends Banner {

    private static final String TAG = "HomeBanner";
    /**
     * SPUtils file name and key under which the last network banner list is stored as JSON.
     */
    private static final String CACHE_NAME = "name_cache_home";
    private static final String CACHE_KEY = "key_home_banner";
    /**
     * Created lazily by addDisposable and re-created after it has been disposed.
     */
    private CompositeDisposable disposables;

    /**
     * The entry last passed to the carousel, including the built-in fallback. Its list order
     * matches the image order, so a click position indexes it directly.
     */
    private PageBannerEntry bannerEntry;

    public HomeBanner(Context context) {
        super(context);
    }

    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HomeBanner(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void getBannerByCache() {
        /**
         * if no cache, ignore
         */
        Observable.create(new ObservableOnSubscribe<PageBannerEntry>() {
            @Override public void subscribe(ObservableEmitter<PageBannerEntry> e) throws Exception {
                // A missing key yields "", which skips parsing; a parse result of null emits
                // nothing.
                String json = SPUtils.getInstance(CACHE_NAME).getString(CACHE_KEY, "");
                PageBannerEntry entry = null;
                if (!TextUtils.isEmpty(json)) {
                    entry = JsonUtils.fromJson(json, PageBannerEntry.class);
                }
                if (entry != null) e.onNext(entry);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<PageBannerEntry>() {
            @Override public void accept(PageBannerEntry entry) throws Exception {
                if (entry != null) {
                    showBanner(entry, true);
                }
            }
        });
    }

    private void setBannerEntry(PageBannerEntry entry) {
        // A null entry or an empty list becomes a single item that shows a bundled asset image and
        // opens a fixed https page as jump type 1.
        if (entry == null || entry.getBannerList() == null || entry.getBannerList().size() <= 0) {
            PageBannerItem pageBannerItem = new PageBannerItem();
            pageBannerItem.setSurl("file:///android_asset/cache_banner.jpg");
            pageBannerItem.setStourl("https://static.example/common/pages_other/guidance.html");
            pageBannerItem.setJumpType(1);
            List<PageBannerItem> list = new ArrayList<>();
            list.add(pageBannerItem);

            entry = new PageBannerEntry();
            entry.setBannerList(list);
        }

        bannerEntry = entry;
        List<String> surls = new ArrayList<>();
        // URLs are collected in list order, so carousel position i shows item i.
        for (PageBannerItem item : entry.getBannerList()) {
            surls.add(item.getSurl());
        }

        setVisibility(View.VISIBLE);
        // Auto-play switches banners every 3000 ms.
        setImages(surls).isAutoPlay(true).setDelayTime(3 * 1000).setImageLoader(new ImageLoader() {
            @Override public ImageView createImageView(Context context) {
                AppCompatImageView im = new SafeImageView(context);
                // The empty-banner drawable shows until loading replaces it. An empty URL in
                // displayImage leaves it in place.
                im.setImageResource(R.drawable.bg_banner_empty);
                return im;
            }

            @Override public void displayImage(Context context, Object path, ImageView imageView) {
                String urlPath = (String) path;
                if (StringUtils.isEmpty(urlPath)) {
                    return;
                }
                ImageLoader2.loadWithPlaceholder(context, imageView, urlPath, R.drawable.bg_banner_empty);
            }
        }).setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
            @Override public void OnBannerClick(int position) {
                // The field is read at click time, so clicks always resolve against the entry
                // currently shown.
                PageBannerEntry bannerEntry = HomeBanner.this.bannerEntry;
                if (bannerEntry == null) {
                    return;
                }

                PageBannerItem item = bannerEntry.getBannerList().get(position);
                if (item == null) {
                    return;
                }

                int jumpType = item.getJumpType();
                switch (jumpType) {
                    // Type 1 opens only http or https URLs, and only when the view sits in an
                    // Activity.
                    case 1:
                        String url = item.getStourl();
                        if (!TextUtils.isEmpty(url)) {
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                if (getContext() instanceof Activity) {
                                    ActivityLauncher.openWebView((Activity) getContext(), "",
                                            url, null);
                                }
                            }
                        }
                        break;
                    // Type 2 needs a positive room id and a FragmentActivity context. Any other
                    // jump type does nothing.
                    case 2:
                        long roomId = item.getToRoomId();
                        if (roomId > 0) {
                            if (getContext() instanceof FragmentActivity) {
                                EnterRoomHelper.confirmEnterRoom((FragmentActivity) getContext(),
                                        roomId);
                            }
                        }
                        break;
                }
            }
        }).start();
    }

    public void loadBanners(boolean isFirstLoad) {
        // The cache read starts before the network check, so cached banners can still appear when
        // offline.
        if (isFirstLoad) {
            getBannerByCache();
        }

        if (!NetUtils.isNetworkAvailable()) {
            Logger.tag(TAG).d("getBannerList isConnected false.");
            return;
        }

        addDisposable(
                MaiMaiAgent.getHomePageBanner().subscribeWith(new HttpObserver<HttpResponse<PageBannerEntry>>() {
                    @Override protected void onFailure(BaseException e) {
                        // A null entry shows the fallback banner. saveBannerToCache returns at
                        // once for null, so the stored copy is kept.
                        showBanner(null, false);
                    }

                    @Override protected void onSuccess(HttpResponse<PageBannerEntry> response) {
                        if (response == null) {
                            showBanner(null, false);
                        } else {
                            showBanner(response.data, false);
                        }
                    }
                }));
    }

    public void clearDisposables() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearDisposables();
    }

    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        // An already-disposed CompositeDisposable would dispose anything added to it at once, so a
        // fresh one is created first.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    private void showBanner(final PageBannerEntry entry, boolean useCache) {
        /**
         * it will not use the cache data if non-null entry is in UI
         */
        if (useCache && bannerEntry != null && bannerEntry.getBannerList() != null
                && !bannerEntry.getBannerList().isEmpty()) {
            return;
        }

        // Network results are saved before they are displayed. A non-null entry with an empty list
        // is still written.
        if (!useCache) {
            saveBannerToCache(entry);
        }
        setBannerEntry(entry);
    }

    private void saveBannerToCache(PageBannerEntry entry) {
        if (entry == null) {
            return;
        }

        // observeOn moves the JSON write onto a new thread. If serialization fails, the error is
        // printed and the earlier cached value stays.
        Observable.just(entry).observeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Consumer<PageBannerEntry>() {
            @Override public void accept(PageBannerEntry entry) throws Exception {
                if (entry == null) {
                    SPUtils.getInstance(CACHE_NAME).remove(CACHE_KEY);
                } else {
                    try {
                        String json = JsonUtils.toJson(entry);
                        SPUtils.getInstance(CACHE_NAME).put(CACHE_KEY, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
