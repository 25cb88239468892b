// Stand-in for AndroidVideoCache (danikula, com.danikula.videocache): HttpProxyCacheServer, as
// GSYRecordWave's Manager hands it out. A plain file cache instead of a local proxy: a URL once
// downloaded plays from its cached file.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private final File cacheRoot;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> loading = new HashSet<>();

    public HttpProxyCacheServer(Context context) {
        cacheRoot = new File(context.getCacheDir(), "video-cache");
    }

    /** The cached file's path when the URL is cached, else the URL itself. */
    public String getProxyUrl(String url) {
        File file = cacheFile(url);
        // Unlike the library, which gives a local proxy address for an uncached URL so that
        // playing it fills the cache, an uncached URL comes back unchanged and is cached only
        // through preload; a cached one gives a bare file path.
        return file.exists() ? file.getAbsolutePath() : url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    /** Downloads the URL into the cache in the background, once. */
    public void preload(final String url) {
        if (url == null || isCached(url)) {
            return;
        }
        synchronized (loading) {
            if (!loading.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url);
                } catch (Exception ignored) {
                    // left uncached; playing streams the URL
                } finally {
                    synchronized (loading) {
                        loading.remove(url);
                    }
                }
            }
        });
    }

    private void download(String url) throws Exception {
        File target = cacheFile(url);
        File temp = new File(target.getPath() + ".download");
        cacheRoot.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
            }
        } finally {
            connection.disconnect();
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, md5(url));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
