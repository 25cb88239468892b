/*
 * Manages the gift configuration and the SVGA animation files that gifts use, keeping both in
 * static state shared by every method here. loadGiftConfig fills config on a worker thread from
 * SharedPreferences or the bundled asset, then asks the server for a fresh copy. On success that
 * copy is saved and the show-list animations are prefetched. Animation files are downloaded with
 * OkHttp into a DiskLruCache keyed by the MD5 of the URL. preloadFile then decodes the file for a
 * ParseCompletion, while prefetchFile only fills the cache. initDiskCache must run first, or both
 * return without doing anything.
 */
package com.melnotia.maimai.gift;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.opensource.svgaplayer.SVGAParser;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.OkHttps;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.GiftConfig;
import com.melnotia.maimai.net.model.GiftCount;
import com.melnotia.maimai.net.model.GiftCountList;
import com.melnotia.maimai.net.model.GiftNumComparator;
import com.melnotia.maimai.net.model.Grade;
import com.melnotia.maimai.net.model.HorseInfo;
import com.melnotia.maimai.net.model.NumList;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.ResultCallback;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GiftUtil {

    public static final String TAG = "GiftUtil";

    /**
     * Read by every lookup below. It stays null until loadGiftConfig's background task sets it,
     * and fetchGiftConfig's success callback replaces it as a whole.
     */
    public static GiftConfig config;

    /**
     * Set only by initDiskCache. While it is null, preloadFile and prefetchFile return at once and
     * never call their callback.
     */
    private static com.jakewharton.disklrucache.DiskLruCache diskCache;

    /**
     * Decodes entry index 0 of the snapshot stored under the URL's MD5 and passes that key to
     * SVGAParser. DiskLruCache.get returns null for a missing key, so the exception that follows
     * also lands in the catch, and a miss is reported as onError.
     */
    private static void loadFromDiskCache(final String file, final SVGAParser.ParseCompletion callback) {
        String fileNameKey = JsonUtils.md5(file);
        try {
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapShot = diskCache.get(fileNameKey);
            SVGAParser parser = new SVGAParser(Utils.getApp());
            parser.decodeFromInputStream(snapShot.getInputStream(0), fileNameKey, callback, true);
        } catch (Throwable e) {
            Logger.tag(TAG).d(e, "没有命中diskLruCache file=%s MD5=%s", file, fileNameKey);
            notifyLoadError(file, callback, e);
        }
    }

    /**
     * On failure the current config is kept. On success the response replaces config, is
     * persisted, and the show-list animations are prefetched; horses is passed as null, so only
     * gifts are fetched.
     */
    private static void fetchGiftConfig(final String version) {
        MaiMaiAgent.getGiftConfig().subscribe(new HttpObserver<HttpResponse<GiftConfig>>() {
            @Override
            protected void onFailure(BaseException e) {
                e.printStackTrace();
            }

            @Override
            protected void onSuccess(HttpResponse<GiftConfig> responseData) {
                Logger.tag(TAG).info("fetchGiftConfig-->onSuccess data= %s", responseData);
                GiftUtil.config = responseData.data;
                // saveGiftConfig sorts numList in place on this same object, so the in-memory
                // config also gets the order that getNumPicUrl walks.
                saveGiftConfig(GiftUtil.config);
                preloadGiftResources(GiftUtil.getShowGifts(), null);
            }
        });
    }

    /**
     * 读取缓存的礼物配置，没有缓存时读取assets中的gift.config，然后从服务器拉取最新配置
     */
    public static void loadGiftConfig() {
        // The SharedPreferences read, asset read and JSON parsing run on a ThreadUtils2 worker
        // rather than the caller's thread, and the network fetch is started from there.
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                config = readCachedConfig();
                // Stays "0" whenever nothing was cached, including when the asset fallback
                // succeeds.
                String version = "0";
                if (config != null) {
                    version = config.version;
                } else {
                    try {
                        // available() is taken as the whole asset size, and a single read fills
                        // the buffer.
                        InputStream inputStream = Utils.getApp().getAssets().open("gift.config");
                        int size = inputStream.available();
                        byte[] buffer = new byte[size];
                        inputStream.read(buffer);
                        inputStream.close();
                        String json = new String(buffer);
                        config = JsonUtils.fromJson(json, GiftConfig.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs even if both local sources failed, so the server copy can still fill
                // config.
                fetchGiftConfig(version);

            }
        });
    }

    /**
     * Reads the JSON that saveGiftConfig stored under maimai_gift_config, passing "" as the
     * default when nothing was saved.
     */
    private static GiftConfig readCachedConfig() {
        String json = SpUtils.getString(Utils.getApp(), "maimai_gift_config", "");
        return JsonUtils.fromJson(json, GiftConfig.class);
    }

    /**
     * Synchronized on GiftUtil.class, so concurrent saves run one after another. A null config
     * stores nothing.
     */
    private static synchronized void saveGiftConfig(GiftConfig config) {
        if (config != null) {
            if (config.numList != null) {
                Collections.sort(config.numList, new GiftNumComparator());
            }
            SpUtils.putString(Utils.getApp(), "maimai_gift_config", JsonUtils.toJson(config));
        }
    }


    /**
     * On a cache hit the file is decoded at once. On a miss an editor is opened, and the download
     * goes into entry index 0. Code 1000 commits and then decodes; any other code aborts and
     * reports onError. If edit returns null because another edit of the same key is open, nothing
     * is downloaded and callback is never invoked.
     */
    public static void preloadFile(final String file, final SVGAParser.ParseCompletion callback) {
        if (diskCache == null) {
            return;
        }
        final String fileNameKey = JsonUtils.md5(file);
        try {
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapShot = diskCache.get(fileNameKey);
            Logger.tag(TAG).d("命中diskLruCache file=%s MD5=%s", file, fileNameKey);
            if (snapShot == null) {
                final com.jakewharton.disklrucache.DiskLruCache.Editor editor = diskCache.edit(fileNameKey);
                if (editor != null) {
                    OutputStream os = editor.newOutputStream(0);
                    downloadToStream(file, os, new ResultCallback<Integer, Call>() {
                        @Override
                        public void onResult(Integer result, Call call) {
                            try {
                                if (result == 1000) {
                                    editor.commit();
                                    // Flushing after commit or abort writes the change to the
                                    // cache journal.
                                    diskCache.flush();//刷入文件
                                    // The decode reads back from the cache rather than the
                                    // download stream, so the hit and miss paths share
                                    // loadFromDiskCache.
                                    loadFromDiskCache(file, callback);
                                } else {
                                    editor.abort();
                                    diskCache.flush();
                                    notifyLoadError(file, callback, new Exception("error when parse"));
                                }
                            } catch (Throwable e) {
                                Logger.tag(TAG).d(e, "downloadUrlToStream fail file=%s MD5=", file, fileNameKey);
                                notifyLoadError(file, callback, e);
                            }
                        }
                    });
                }

            } else {
                loadFromDiskCache(file, callback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.tag(TAG).d(e, "preloadFile fail file=%s MD5=", file, fileNameKey);
            notifyLoadError(file, callback, e);
        }
    }

    /**
     * Opens the shared cache in an svga subdirectory with one value per entry, capped at
     * 1024*1024*256 = 268,435,456 bytes. The app version code is the cache version, so a build
     * with a different version code makes DiskLruCache discard old entries. A failure leaves
     * diskCache null.
     */
    public static void initDiskCache() {
        try {
            File cacheDir = GiftUtil.getCacheFile(AppContext.get(), "svga");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            GiftUtil.diskCache = com.jakewharton.disklrucache.DiskLruCache.open(cacheDir, AppUtils.getAppVersionCode(), 1, 1024 * 1024 * 256);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same cache-fill path as preloadFile, with no decode and no callback. It commits
     * on 1000, aborts otherwise and flushes either way. An entry that already exists means no
     * work.
     */
    public static void prefetchFile(final String file) {
        if (diskCache == null) {
            return;
        }
        final String fileNameKey = JsonUtils.md5(file);
        try {
            com.jakewharton.disklrucache.DiskLruCache.Snapshot snapShot = diskCache.get(fileNameKey);
            Logger.tag(TAG).d("命中diskLruCache file=%s MD5=%s", file, fileNameKey);
            if (snapShot == null) {
                final com.jakewharton.disklrucache.DiskLruCache.Editor editor = diskCache.edit(fileNameKey);
                if (editor != null) {
                    OutputStream os = editor.newOutputStream(0);
                    downloadToStream(file, os, new ResultCallback<Integer, Call>() {
                        @Override
                        public void onResult(Integer result, Call call) {
                            try {
                                if (result == 1000) {
                                    editor.commit();
                                } else {
                                    editor.abort();
                                }
                                diskCache.flush();
                            } catch (Throwable e) {
                                Logger.tag(TAG).d(e, "downloadUrlToStream fail file=%s MD5=", file, fileNameKey);
                            }
                        }
                    });
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.tag(TAG).d(e, "preloadFile fail file=%s MD5=", file, fileNameKey);
        }
    }

    // 回调结果：1000 表示下载成功，-1000 表示失败
    private static void downloadToStream(final String url, final OutputStream os,
                                         final ResultCallback<Integer, Call> callback) {
        // The GET is enqueued through Firebase Performance's OkHttp wrapper, so the callback runs
        // on an OkHttp dispatcher thread, not the caller's.
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call cc = OkHttps.getBaseOkClient().newCall(request);
        Logger.tag(TAG).d("start to download file=%s", url);
        FirebasePerfOkHttpClient.enqueue(cc, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onResult(-1000, call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buffer = new byte[8192];
                InputStream inputStream = null;
                try {
                    // Only the response stream is closed in finally. os stays open here and is
                    // left to the caller's editor, which commits or aborts next.
                    BufferedOutputStream bos = new BufferedOutputStream(os, 8192);
                    inputStream = response.body().byteStream();
                    // A non-2xx status becomes an exception, so the catch reports -1000 and the
                    // caller aborts its editor rather than committing an error body.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    int readBytes = 0;
                    while ((readBytes = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, readBytes);
                    }
                    // The flush comes before 1000 is signalled, so every byte has reached the
                    // editor stream before the caller commits.
                    bos.flush();
                    if (callback != null) {
                        callback.onResult(1000, call);
                    }
                    Logger.tag(TAG).d("finish downloaded file=%s", url);
                } catch (Throwable e) {
                    Logger.tag(TAG).error(e, "download fail");
                    if (callback != null) {
                        callback.onResult(-1000, call);
                    }
                } finally {
                    // Closes the response body stream whatever the outcome, swallowing any close
                    // error.
                    CloseUtils.closeIOQuietly(inputStream);
                }
            }
        });
    }

    /**
     * Logs the failure with the URL and its cache key, then forwards it to onError when a callback
     * was given.
     */
    private static void notifyLoadError(String file, SVGAParser.ParseCompletion callback, Throwable e) {
        String fileNameKey = JsonUtils.md5(file);
        Logger.tag(TAG).d(e, "没有命中diskLruCache file=%s MD5=%s", file, fileNameKey);
        if (callback != null) {
            callback.onError(e);
        }
    }

    /**
     * Returns the config's own grade list rather than a copy; the result is null before any config
     * exists.
     */
    public static List<Grade> getGrades() {
        if (config == null) {
            return null;
        }
        return config.grade;
    }

    /**
     * Each id in aristocracyGiftList is matched through indexOf on a Gift built from that id, so
     * matching relies on Gift's equals. Ids with no match are skipped, results keep
     * aristocracyGiftList order with a count of 0, and missing config or lists give an empty list.
     */
    public static List<UserGift> getAristocracyGifts() {
        if (config == null || config.giftList == null || config.aristocracyGiftList == null || config.aristocracyGiftList.size() <= 0) {
            return new ArrayList<>(0);
        }
        List<UserGift> giftList = new ArrayList<>();
        int size = config.aristocracyGiftList.size();
        for (int i = 0; i < size; i++) {
            int index = config.giftList.indexOf(new Gift(config.aristocracyGiftList.get(i)));
            if (index != -1) {
                UserGift gift = new UserGift();
                gift.setGift(config.giftList.get(index));
                gift.setNum(0);
                giftList.add(gift);
            }
        }
        return giftList;
    }

    /**
     * Built the same way from showList. fetchGiftConfig feeds this list to preloadGiftResources.
     */
    public static List<UserGift> getShowGifts() {
        if (config == null || config.giftList == null || config.showList == null || config.showList.size() <= 0) {
            return new ArrayList<>(0);
        }
        List<UserGift> giftList = new ArrayList<>();
        int size = config.showList.size();
        for (int i = 0; i < size; i++) {
            int index = config.giftList.indexOf(new Gift(config.showList.get(i)));
            if (index != -1) {
                UserGift gift = new UserGift();
                gift.setGift(config.giftList.get(index));
                gift.setNum(0);
                giftList.add(gift);
            }
        }
        return giftList;
    }

    /**
     * Returns the first non-null grade, in list order, whose money threshold is at or below money,
     * without sorting. For grades ordered [1000, 500, 0], money 700 skips 1000 and returns the 500
     * grade.
     */
    public static Grade getGradeByMoney(int money) {
        List<Grade> grades = getGrades();
        if (grades == null) {
            return null;
        }
        for (Grade grade :
                grades) {
            if (grade == null) {
                continue;
            }
            if (money >= grade.getMoney()) {
                return grade;
            }
        }
        return null;
    }

    /**
     * Takes the first numList entry whose number equals num and has a numPicVer map, and picks the
     * URL stored under grade's urlName. Returns "" for a null grade or when no entry matches.
     */
    public static String getNumPicUrl(Grade grade, int num) {
        if (grade == null) {
            return "";
        }
        String numPicUrl = "";
        for (NumList list : config.numList) {
            if (list == null) {
                continue;
            }
            if (list.getNumber() == num && list.getNumPicVer() != null) {
                numPicUrl = list.getNumPicVer().get(grade.getUrlName());
                break;
            }
        }
        return numPicUrl;
    }

    /**
     * Turns server count rows into UserGifts. Each row's gift id is looked up first in the list's
     * own giftList, then in the local config, and rows found in neither are dropped. The count
     * comes from the row's cnt, and null or empty input yields an empty list.
     */
    public static List<UserGift> buildUserGifts(GiftCountList list) {
        List<UserGift> userGifts = new ArrayList<>();
        if (list == null || list.getRows() == null || list.getRows().size() <= 0) {
            return userGifts;
        }
        int size = list.getRows().size();
        for (int i = 0; i < size; i++) {
            GiftCount netGift = list.getRows().get(i);
            Gift gift = null;
            if (list.getGiftList() != null) {
                int index = list.getGiftList().indexOf(new Gift(netGift.getGiftId()));
                if (index != -1) {
                    gift = list.getGiftList().get(index);
                }
            }
            if (gift == null) {
                if (GiftUtil.config != null && GiftUtil.config.giftList != null) {
                    //从本地查出
                    int index = GiftUtil.config.giftList.indexOf(new Gift(netGift.getGiftId()));
                    if (index != -1) {
                        gift = GiftUtil.config.giftList.get(index);
                    }
                }
            }
            if (gift == null) {
                continue;
            }
            UserGift userGift = new UserGift();
            userGift.setGift(gift);
            userGift.setNum(netGift.getCnt());
            userGifts.add(userGift);
        }
        return userGifts;
    }

    /**
     * Scans config.giftList comparing gid directly, unlike the indexOf lookups, and returns the
     * first match. It returns null when config or giftList is missing or nothing matches.
     */
    public static Gift findGiftById(int gid) {

        if (config != null && config.giftList != null) {
            for (Gift gift :
                    config.giftList) {
                if (gid == gift.getGid()) {
                    return gift;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns "" for an unknown gid, otherwise the gift's gUrl as stored; getBUrl and getDUrl
     * below follow the same pattern.
     */
    public static String getGUrl(int gid) {
        Gift gift = findGiftById(gid);
        if (gift == null) {
            return "";
        } else {
            return gift.getgUrl();
        }
    }

    public static String getBUrl(int gid) {
        Gift gift = findGiftById(gid);
        if (gift == null) {
            return "";
        } else {
            return gift.getbUrl();
        }
    }

    public static String getDUrl(int gid) {
        Gift gift = findGiftById(gid);
        if (gift == null) {
            return "";
        } else {
            return gift.getdUrl();
        }
    }

    /**
     * True only when the gift exists and its tUrl is non-empty; tUrl is the field that
     * preloadGiftResources prefetches.
     */
    public static boolean hasTUrl(int gid) {
        Gift gift = findGiftById(gid);
        if (gift == null) {
            return false;
        } else {
            return !TextUtils.isEmpty(gift.gettUrl());
        }
    }

    /**
     * Prefers the app's external cache dir when external storage is mounted or not removable,
     * falling back to the internal cache dir when getExternalCacheDir returns null. It only builds
     * the File; initDiskCache creates the directory.
     */
    public static File getCacheFile(Context context, String dirName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() == null) {
                cachePath = context.getCacheDir().getPath();
            } else {
                cachePath = context.getExternalCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + dirName);
    }

    /**
     * Starts a background prefetch for each gift with a non-empty tUrl and for each horse's
     * effectUrl, and either list may be null. It returns at once: downloads finish on OkHttp
     * threads, and prefetchFile skips URLs that are already cached.
     */
    public static void preloadGiftResources(List<UserGift> gifts, List<HorseInfo> horses) {
        if (gifts != null) {
            for (UserGift gift : gifts) {
                if (!TextUtils.isEmpty(gift.getGift().gettUrl())) {
                    prefetchFile(gift.getGift().gettUrl());
                }
            }
        }
        if (horses != null) {
            for (HorseInfo horse : horses) {
                prefetchFile(horse.effectUrl);
            }
        }
    }
}
