/*
 * Loads a Facebook login, bind or completion page in a WebView and turns the page's final redirect
 * into an account change. The action_type argument, read in onInitData, picks both the start URL
 * in loadPage and the parsing branch in handleCallbackUrl. For bind and complete, the URL carries
 * the current account's user ID, app ID and token. FacebookUrlClient lets URLs load unless their
 * decoded form contains /m/home, whose query it parses. A login result starts LoginTask, while
 * bind and complete results update the stored account directly.
 */
package com.melmemex.sdk_oversea.ui.setting;

import android.app.Activity;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.melmemex.sdk_oversea.AccountManager;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.UserAuthManager;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseResultAsyncTask;
import com.melmemex.sdk_oversea.ui.BaseWebViewFragment;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * facebook网页登录界面
 * 
 */
public class FacebookWebViewFragment extends BaseWebViewFragment {
	/** Loginning Task */
	private LoginTask loginTask;

	/**
	 * Holds one of action_type_login, action_type_bind or action_type_complete. Any other value,
	 * or missing arguments, leaves url null in loadPage and matches no branch in the callback
	 * parser.
	 */
	private String actionType;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a pending sign-in when the view goes away. cancel(true) also interrupts the task's
		// background thread.
		if (loginTask != null) { loginTask.cancel(true); }
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		setIsSameLayoutBetweenLandAndPort(true);
		setupWebView();
		if (getArguments() != null) {
			actionType = getArguments().getString("action_type");
		}
	}

	@Override
	protected final void loadPage() {
		String url = null;
		if ("action_type_login".equals(actionType)) {
			// Locale.US keeps %d printing ASCII digits whatever the device locale is.
			url = String.format(Locale.US, "https://accounts.example/toFBLogin?appId=%d", mCorePlatform.getAppId());
		} else if ("action_type_bind".equals(actionType)) {
			long userId = mCorePlatform.getCurrentAccount().getUserId();
			int appId = mCorePlatform.getAppId();
			String token = mCorePlatform.getCurrentAccount().getToken();
			// The user ID goes through Long.toString and %s, and the app ID through %d; both yield
			// plain decimal digits.
			url = String.format(Locale.US, "https://accounts.example/toFBBind?userId=%s&appId=%d&token=%s", Long.toString(userId), appId, token);
		} else if ("action_type_complete".equals(actionType)) {
			long userId = mCorePlatform.getCurrentAccount().getUserId();
			int appId = mCorePlatform.getAppId();
			String token = mCorePlatform.getCurrentAccount().getToken();
			url = String.format(Locale.US, "https://accounts.example/toFBComplete?userId=%s&appId=%d&token=%s", Long.toString(userId), appId, token);
		}
		Logger.info("FacebookWebViewFragment", maskToken(url));
		mWebView.setWebViewClient(new FacebookUrlClient());
		mWebView.loadUrl(url);

		// The close button leaves the page. For login it also reports the platform as hidden.
		mTitleBar.setDeleteListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
				if ("action_type_login".equals(actionType)) {
					EvdavanPlatform.getInstance().platformHidden(mContext);
				}
			}
		});
	}

	/** hide token values before logging */
	private static String maskToken(String url) {
		// Example: ?token=abc&appId=5 becomes ?token=***&appId=5. The match stops at the next '&',
		// and a null URL yields null.
		return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
	}

	/** stop loading and close the page */
	private void closeWebView() {
		mWebView.stopLoading();
		// Finishes the hosting activity, not only this fragment.
		getActivity().finish();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history. Only when no earlier page remains does it leave
		// the fragment and, for login, report the platform as hidden.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
			if ("action_type_login".equals(actionType)) {
				EvdavanPlatform.getInstance().platformHidden(mContext);
			}
		}
	}

	/** FacebookUrlClient */
	private final class FacebookUrlClient extends BaseWebViewFragment.BaseWebViewClient {
		private FacebookUrlClient() {
			super();
		}

		@Override
		public final boolean shouldOverrideUrlLoading(String url) {
			Logger.debug("FacebookWebViewFragment", "url:" + maskToken(url));
			// Decoded for matching, so an encoded path is recognised. The query is split before
			// its values are decoded, so an encoded '&' or '=' stays inside its value.
			// Only URLs containing /m/home are treated as the result callback. All others load
			// normally.
			if (!URLDecoder.decode(url).contains("/m/home")) {
				return false;
			}
			return handleCallbackUrl(url);
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

		private boolean handleCallbackUrl(String url) {
			try {
				// When the URL has no '?', indexOf returns -1 and the whole URL is treated as the
				// query.
				String params = url.substring(url.indexOf("?") + 1);
				String[] paramsArray = params.split("&");
				if (paramsArray != null && paramsArray.length > 0) {
					if ("action_type_login".equals(actionType)) {
						// Example: a query of userId=42&token=abc gives userId 42 and token abc,
						// which starts LoginTask. Without a positive userId, the returned message
						// or a default failure text is shown and the page closes.
						long userId = 0;
						String token = null;
						String message = null;
						for (String p : paramsArray) {
							if (p.contains("userId=")) {
								// A non-numeric userId throws NumberFormatException, which is
								// caught below. The method then returns false and the WebView
								// loads the URL itself.
								userId = Long.parseLong(p.substring(p.indexOf("=") + 1));
							} else if (p.contains("token=")) {
								token = ApiClient.urlDecode(p.substring(p.indexOf("=") + 1));
							} else if (p.contains("message=")) {
								message = ApiClient.urlDecode(p.substring(p.indexOf("=") + 1));
							}
						}
						if (userId > 0) {
							loginTask = new LoginTask(userId, token);
							loginTask.execute();
						} else {
							ToastUtils.getInstance(mContext).showToast(TextUtils.isEmpty(message)?ResourceUtil.getResourceString(mContext, "lib_login_fail"):message);
							closeWebView();
						}
					} else if ("action_type_bind".equals(actionType)) {
						// error starts at -1, so a callback with no error parameter counts as a
						// failure.
						int error = -1;
						String facebook = null;
						String message = null;
						for (String p : paramsArray) {
							if (p.contains("error=")) {
								error = Integer.parseInt(p.substring(p.indexOf("=") + 1));
							} else if (p.contains("facebook=")) {
								facebook = ApiClient.urlDecode(p.substring(p.indexOf("=") + 1));
							} else if (p.contains("message=")) {
								message = ApiClient.urlDecode(p.substring(p.indexOf("=") + 1));
							}
						}
						// Only error == 0 stores the new Facebook name. Any other value shows a
						// message and goes back to the bind screen.
						if (error == 0) {
							// The account is updated, made current and persisted, and listeners
							// are notified, all before switching to the unbind screen, which reads
							// the current account.
							Account account = mCorePlatform.getAccount(mContext);
							account.setFacebook(facebook);
							mCorePlatform.setCurrentAccount(account);
							DatabaseManager.getInstance(mContext).updateFacebook(account);
							AccountManager.getInstance().notifyListeners();
							switchFragment("FacebookUnbindFragment", null);
						} else {
							ToastUtils.getInstance(mContext).showToast(TextUtils.isEmpty(message)?ResourceUtil.getResourceString(mContext, "lib_bind_fail"):message);
							switchFragment("FacebookBindFragment", null);
						}
					} else if ("action_type_complete".equals(actionType)) {
						String facebook = null;
						int error = -1;
						String message = null;
						for (String p : paramsArray) {
							if (p.contains("error=")) {
								error = Integer.parseInt(p.substring(p.indexOf("=") + 1));
							} else if (p.contains("facebook=")) {
								facebook = ApiClient.urlDecode(p.substring(p.indexOf("=") + 1));
							} else if (p.contains("message=")) {
								message = ApiClient.urlDecode(p.substring(p.indexOf("=") + 1));
							}
						}
						if (error == 0) {
							// Completion turns the current account into a Facebook account, using
							// the Facebook name as the nick as well, and saves it through
							// AccountManager. Result code 1 is set only on this path.
							Account account = mCorePlatform.getCurrentAccount();
							account.setPlatform(Account.PLATFORM_FACEBOOK);
							account.setFacebook(facebook);
							account.setNick(facebook);
							AccountManager.getInstance().saveAccount(mContext, account);
							getActivity().setResult(1);
						} else {
							ToastUtils.getInstance(mContext).showToast(TextUtils.isEmpty(message)?ResourceUtil.getResourceString(mContext, "lib_complete_fail"):message);
						}
						// Completion closes the page whether it succeeded or failed.
						closeWebView();
					}
				}
				// Returning true stops the WebView from loading the callback URL, even when
				// actionType matched no branch.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after a parse error. Returning false lets the WebView load the callback
			// URL.
			return false;
		}

	}

	/**
	 * Login
	 * 
	 * 
	 */
	private final class LoginTask extends BaseResultAsyncTask {
		private long userId;
		private String token;

		public LoginTask(long userId, String token) {
			super(FacebookWebViewFragment.this.mContext, ResourceUtil.getResourceString(FacebookWebViewFragment.this.mContext, "lib_logining"), false);
			this.userId = userId;
			this.token = token;
		}

		@Override
		protected final void onError() {
			super.onError();
			FacebookWebViewFragment.this.closeWebView();
		}

		@Override
		protected final void onSuccess(BaseResult result) {
			// In FACEBOOK_LOGIN_UNIQUE mode the platform login is finished here with a success
			// code. In every mode the activity result is RESULT_OK.
			if (EvdavanPlatform.getInstance().getPlatformLoginType() == EvdavanPlatform.FACEBOOK_LOGIN_UNIQUE) {
				EvdavanPlatform.getInstance().finishLogin(FacebookWebViewFragment.this.mContext, ResponseCode.PLATFORM_LOGIN_SUCCESS);
			}
			FacebookWebViewFragment.this.getActivity().setResult(Activity.RESULT_OK);
			FacebookWebViewFragment.this.closeWebView();
		}

		@Override
		protected final void onFinished(BaseResult result) {
			// Shows the default login-failure text and closes the page, as onError does.
			ToastUtils.getInstance(FacebookWebViewFragment.this.mContext).showToast(ResourceUtil.getResourceString(FacebookWebViewFragment.this.mContext, "lib_login_fail"));
			FacebookWebViewFragment.this.closeWebView();
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Signs in with the user ID and token taken from the callback URL.
			return UserAuthManager.getInstance().loginWithToken(FacebookWebViewFragment.this.mContext, userId, token);
		}

	}

}
