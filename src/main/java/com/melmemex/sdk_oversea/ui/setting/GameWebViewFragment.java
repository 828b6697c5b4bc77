/*
 * Shows the URL from the EXTRA_APP_URL argument in a WebView, lets every link load inside it, and
 * cancels any load that hits a certificate error. Back steps through page history before leaving,
 * while the title bar's close button leaves at once.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.melmemex.sdk_oversea.ui.BaseWebViewFragment;
import com.melmemex.sdk_oversea.util.Logger;

/**
 * 游戏网页界面
 * 
 */
public class GameWebViewFragment extends BaseWebViewFragment {

	private String appUrl;

	@Override
	protected final void loadPage() {
		mWebView.setWebViewClient(new GameWebClient());
		mWebView.loadUrl(appUrl);
		mTitleBar.setDeleteListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		setIsSameLayoutBetweenLandAndPort(true);
		if (getArguments() != null) {
			// appUrl is set here and read in loadPage. Without arguments it stays null.
			appUrl = getArguments().getString("EXTRA_APP_URL");
		}
	}

	/** GameWebClient */
	private final class GameWebClient extends BaseWebViewFragment.BaseWebViewClient {
		private GameWebClient() {
			super();
		}

		@Override
		public final boolean shouldOverrideUrlLoading(String url) {
			Logger.debug("GameWebViewFragment", "url:" + url);
			// Every URL is only logged and then loaded by the WebView itself.
			return false;
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

	}

}
