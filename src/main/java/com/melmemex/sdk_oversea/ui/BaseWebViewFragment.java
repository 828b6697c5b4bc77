package com.melmemex.sdk_oversea.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melmemex.sdk_oversea.resource.ResourceUtil;

/**
 * A page showing a WebView with a close control. onInitView builds the view and then calls
 * loadPage, where subclasses set their client and load the URL.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    protected WebView mWebView;
    protected TitleBar mTitleBar;
    /** set by setupWebView, which may run before the WebView exists */
    private boolean mSetupRequested;

    /** Sets the WebView's client and listeners and loads the page */
    protected abstract void loadPage();

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(
            ResourceUtil.getResourceId(mContext, "lib_fragment_base_webview", "layout"), null);
        mWebView = (WebView) view.findViewById(ResourceUtil.getResourceId(mContext, "lib_webview", "id"));
        mTitleBar = new TitleBar(view.findViewById(ResourceUtil.getResourceId(mContext, "lib_webview_close", "id")));
        if (mSetupRequested) {
            setupWebView();
        }
        loadPage();
        return view;
    }

    /** Turns on JavaScript and DOM storage; called early, it takes effect once the WebView exists. */
    protected void setupWebView() {
        mSetupRequested = true;
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
        }
    }

    /** The page's title bar: only its close control */
    public static final class TitleBar {
        private final View closeView;

        TitleBar(View closeView) {
            this.closeView = closeView;
        }

        public void setDeleteListener(View.OnClickListener listener) {
            closeView.setOnClickListener(listener);
        }
    }

    /** Hands every URL the page opens to shouldOverrideUrlLoading(String) */
    public class BaseWebViewClient extends com.melmemex.sdk_oversea.ui.BaseWebViewClient {
        public BaseWebViewClient() {
            super(mContext);
        }

        @Override
        public boolean shouldHandleUrl(String url) {
            return shouldOverrideUrlLoading(url);
        }

        /** @return true if the URL was handled here, false to load it in the WebView */
        public boolean shouldOverrideUrlLoading(String url) {
            return false;
        }
    }
}
