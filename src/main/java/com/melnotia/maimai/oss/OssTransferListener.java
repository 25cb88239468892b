package com.melnotia.maimai.oss;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * Follows one OssUploader upload. onStart is called at once, on the caller's thread, with the task
 * that cancels it; the other calls come on the main thread.
 */
public interface OssTransferListener {

    void onStart(OSSAsyncTask task);

    void onProgress(long currentSize, long totalSize);

    /**
     * @param url the public URL of the uploaded object
     */
    void onSuccess(String url);

    /**
     * @param request the failed request, null when none could be made (no OSS config)
     * @param e the ClientException or ServiceException of the SDK, or the config error
     */
    void onFailure(PutObjectRequest request, Throwable e);
}
