/*
 * Passes page URLs to a subclass's shouldHandleUrl, choosing the callback by Android version. On
 * API 14 and above, shouldOverrideUrlLoading returns its answer, so returning true stops the
 * WebView from loading that URL. On API 13 and below, it is only notified from onPageStarted; its
 * return value is ignored and the page still loads.
 */
package com.melmemex.sdk_oversea.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.util.NetworkChecker;

/**
 * API 13 及以下在 onPageStarted 中处理 URL，以上版本在 shouldOverrideUrlLoading 中处理
 */
public abstract class BaseWebViewClient extends WebViewClient {

    private Context context;

    protected BaseWebViewClient(Context context) {
        this.context = context;
    }

    public abstract boolean shouldHandleUrl(String url);

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 仅在有网络连接时处理
        if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
            Logger.debug("BaseWebViewClient Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
            // API 13 以上在 shouldOverrideUrlLoading 中处理
            if (!isModernWebView()) {
                shouldHandleUrl(url);
            }
        }
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (isModernWebView()) {
            return shouldHandleUrl(url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private static boolean isModernWebView() {
        // HONEYCOMB_MR2 is API 13, so this is true from API 14 upward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
