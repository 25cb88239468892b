package com.melnotia.maimai.oss;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlSettings;

/**
 * Uploads files to Aliyun OSS with the real SDK. Where to is configuration, the URL config of
 * ServerConfig (remote config "base", the environment UrlConstants uses): ossEndpoint, the buckets
 * ossBucket (uploads) and ossStaticBucket (H5 files), and ossStsUrl, the server that hands out the
 * temporary credentials (OSSAuthCredentialsProvider). An endpoint given as an IP address gets the
 * bucket's host name in the Host header, and the public URL of an object is path-style
 * (endpoint/bucket/key), so a local server can stand in for OSS.
 */
public class OssUploader {

    private static final String TAG = "OssUploader";

    private static volatile OssUploader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OSSClient client;
    private String clientEndpoint;

    public static OssUploader getInstance() {
        if (instance == null) {
            synchronized (OssUploader.class) {
                if (instance == null) {
                    instance = new OssUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Uploads a local file to the upload bucket under objectKey.
     */
    public void upload(String localPath, String objectKey, OssTransferListener listener) {
        UrlSettings settings = settings();
        upload(settings == null ? null : settings.ossBucket, localPath, objectKey, listener);
    }

    /**
     * Uploads a local file to the static bucket (files the H5 pages use) under objectKey.
     */
    public void uploadToStaticBucket(String localPath, String objectKey, OssTransferListener listener) {
        UrlSettings settings = settings();
        upload(settings == null ? null : settings.ossStaticBucket, localPath, objectKey, listener);
    }

    public void cancelUpload(OSSAsyncTask task) {
        if (task != null && !task.isCompleted()) {
            task.cancel();
        }
    }

    /**
     * The public URL of an object of the upload bucket, or the key itself when OSS is not
     * configured.
     */
    public String getObjectUrl(String objectKey) {
        UrlSettings settings = settings();
        OSSClient oss = client(settings, settings == null ? null : settings.ossBucket);
        if (oss == null) {
            return objectKey;
        }
        return settings.ossEndpoint + "/" + settings.ossBucket + "/" + objectKey;
    }

    private void upload(final String bucket, String localPath, final String objectKey,
                        final OssTransferListener listener) {
        UrlSettings settings = settings();
        final OSSClient oss = client(settings, bucket);
        if (oss == null || TextUtils.isEmpty(bucket)) {
            Logger.tag(TAG).warn("upload %s: OSS is not configured", objectKey);
            if (listener != null) {
                listener.onStart(null);
                deliverFailure(listener, null, new IllegalStateException("OSS is not configured"));
            }
            return;
        }
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, localPath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                if (listener == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(currentSize, totalSize);
                    }
                });
            }
        });
        OSSAsyncTask task = oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final String url = settings.ossEndpoint + "/" + bucket + "/" + objectKey;
                Logger.tag(TAG).info("uploaded %s", url);
                if (listener == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(url);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                Throwable error = clientException != null ? clientException : serviceException;
                Logger.tag(TAG).warn("upload %s failed: %s", objectKey, error);
                if (listener != null) {
                    deliverFailure(listener, request, error);
                }
            }
        });
        if (listener != null) {
            listener.onStart(task);
        }
    }

    private void deliverFailure(final OssTransferListener listener, final PutObjectRequest request, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(request, error);
            }
        });
    }

    /**
     * The OSS client for the configured endpoint and credential server, made again when the
     * endpoint or the bucket changes; null while they are not configured.
     */
    private synchronized OSSClient client(UrlSettings settings, String bucket) {
        if (settings == null || TextUtils.isEmpty(settings.ossEndpoint) || TextUtils.isEmpty(settings.ossStsUrl)
                || TextUtils.isEmpty(bucket)) {
            return null;
        }
        String key = settings.ossEndpoint + "|" + settings.ossStsUrl + "|" + bucket;
        if (client == null || !key.equals(clientEndpoint)) {
            ClientConfiguration configuration = new ClientConfiguration();
            configuration.setHttpDnsEnable(false);
            // An IP endpoint is sent the bucket's host name in the Host header.
            configuration.setIpWithHeader(bucket + "." + Uri.parse(settings.ossEndpoint).getHost());
            Context context = Utils.getApp();
            client = new OSSClient(context, settings.ossEndpoint, new OSSAuthCredentialsProvider(settings.ossStsUrl),
                    configuration);
            clientEndpoint = key;
        }
        return client;
    }

    /**
     * The URL settings of the environment in force, chosen as UrlConstants chooses them.
     */
    private static UrlSettings settings() {
        boolean debug = ServerConfig.UrlConstants.isDebug;
        UrlConfigItem config = ServerConfig.currentUrlConfig;
        if (config == null) {
            return null;
        }
        UrlItem item = debug ? config.test : config.prod;
        return item == null ? null : item.urlSettings;
    }
}
