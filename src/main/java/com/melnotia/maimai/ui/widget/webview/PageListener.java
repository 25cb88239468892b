package com.melnotia.maimai.ui.widget.webview;

import android.webkit.WebView;

/**
 * Told of a PTWebViewFragment page's load progress, its end, and load errors.
 */
public interface PageListener {

    void onProgressChanged(WebView view, int newProgress);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, Exception error);
}
