/*
 * Singleton entry point through which a game starts login, payment, account screens, web pages,
 * sharing and push registration; most of the work is passed on to CorePlatform and
 * UserAuthManager. Login runs in an AsyncTask. Success goes to the stored OnLoginListener, and
 * some other results open a start-account screen, while an AtomicBoolean keeps loginForGame from
 * starting a second login. payment checks the network, the user, app info and guest rules before
 * handing the order to CorePlatform. initPayForGoogle must run before setScreenOrientation,
 * setFullScreen, setDebugMode and payment, because only it assigns payManager.
 */
package com.melmemex.sdk_oversea;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evdavan.pay.BasePayManager;
import com.evdavan.pay.PayOrder;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.bean.CompleteAccountRemind;
import com.melmemex.sdk_oversea.bean.ShareParams;
import com.melmemex.sdk_oversea.gcm.GcmRegistrar;
import com.melmemex.sdk_oversea.pay.google.GooglePayManager;
import com.melmemex.sdk_oversea.pay.google.PayContextHolder;
import com.melmemex.sdk_oversea.pay.google.PayListener;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.customerService.CustomerServiceActivity;
import com.melmemex.sdk_oversea.ui.home.AccountActivity;
import com.melmemex.sdk_oversea.ui.login.LoginActivity;
import com.melmemex.sdk_oversea.ui.login.StartAccountActivity;
import com.melmemex.sdk_oversea.ui.login.TemporaryAccountTipsActivity;
import com.melmemex.sdk_oversea.ui.setting.GameWebViewActivity;
import com.melmemex.sdk_oversea.ui.setting.SettingActivity;
import com.melmemex.sdk_oversea.ui.view.DialogCreater;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.util.StringUtils;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description 平台接口
 */
public class EvdavanPlatform implements CoreInterface, Proguard {

	private static final String TAG = "EvdavanPlatform";

	private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();

	/**
	 * Read by gotoLoginInterface. Only NORMAL_LOGIN routes non-success results to a start-account
	 * screen; the email and Facebook entry points set the other values.
	 */
	private short mPlatformLoginType = NORMAL_LOGIN;//记录平台登陆界面时的选项

	/**
	 * Replaced by every login entry point. finishLogin reports to whichever listener was set last,
	 * and logs an error when none is set.
	 */
	private OnLoginListener mOnLoginListener;//登陆回调接口

	private OnPayProcessListener mOnPayProcessListener;//支付回调接口

	public static final short NORMAL_LOGIN = 0x0000; //正常登陆

	public static final short EMAIL_LOGIN_UNIQUE = 0x0001;//邮箱登陆Unique

	public static final short FACEBOOK_LOGIN_UNIQUE = 0x0002;//Facebook登陆Unique

	/**
	 * Set when a LoginTask is built and cleared when it finishes or is cancelled. loginForGame
	 * checks it, but switchAccount does not.
	 */
	private AtomicBoolean mIsLogining = new AtomicBoolean(false);

	private BasePayManager payManager;

	private EvdavanPlatform() {

	}

	public interface OnLoginListener {

		/**
		 * 登陆流程结束回调
		 */
		public void finishLoginProgress(int code);
	}

	public interface OnShareListener {

		/**
		 * 分享结果回调
		 */
		public void onShareCallBack(int code);
	}

	public interface OnPayProcessListener {

		/**
		 * 购买结束
		 */
		public void finishPayProcess(int code);
	}

	public interface OnAccountListener {

		/**
		 * 账号操作回调
		 */
		public void onCallBack(int code);
	}

	public static EvdavanPlatform getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化app信息
	 */
	public void initAppInfo(Context context, int appId, String appKey, int channelId) {
		if (context == null) {
			throw new IllegalArgumentException("context is null!");
		}
		// Stores the app identity, then prepares storage, then requests the app URLs.
		// openGameWebView repeats that request whenever a URL is still empty.
		CorePlatform.getInstance().init(context, appId, appKey, channelId);
		CorePlatform.initStorage(context);
		CorePlatform.getInstance().fetchAppUrls();
	}

	/**
	 * 为游戏登陆
	 * 
	 * @param: loginListener(登陆接口)
	 */
	public void loginForGame(Context context, OnLoginListener loginListener) {
		loginForGame(context, loginListener, true);
	}

	public void loginForGame(Context context, OnLoginListener loginListener, boolean autoLogin) {
		// If CorePlatform cannot load app info, the listener is stored and told
		// PLATFORM_LOGIN_FAIL at once, even while another login is running.
		if (!CorePlatform.getInstance().initAppInfo(context)) {
			// 获取应用信息失败
			// initAppInfo
			ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "lib_init_app_error"));
			mOnLoginListener = loginListener;
			finishLogin(context, ResponseCode.PLATFORM_LOGIN_FAIL);
			return;
		}
		// A call made while a LoginTask runs is dropped without any callback, and its listener is
		// not stored.
		if (!mIsLogining.get()) {
			mPlatformLoginType = NORMAL_LOGIN;
			mOnLoginListener = loginListener;
			login(context, autoLogin);
		}
	}

	/**
	 * Updates NetworkChecker for the success and logout codes only. It then passes every code,
	 * including PLATFORM_HIDDEN and failures, to the current login listener.
	 */
	public void finishLogin(Context context, int code) {

		switch (code) {
		case ResponseCode.PLATFORM_LOGIN_SUCCESS:
			Logger.debug(TAG, "ResponseCode.PLATFORM_LOGIN_SUCCES");
			NetworkChecker.getInstance(context).onLoginSuccess();
			break;
		case ResponseCode.PLATFORM_LOGOUT:
			Logger.debug(TAG, "ResponseCode.PLATFORM_LOGOUT");
			NetworkChecker.getInstance(context).onLogout();
			break;
		default:
			Logger.debug(TAG, "Default");
			break;
		}

		if (mOnLoginListener != null) {
			mOnLoginListener.finishLoginProgress(code);
		} else {
			Logger.error(TAG, "OnLoginListener is null");
		}
	}

	/**
	 * 登陆流程
	 * 
	 * @param context
	 */
	private void login(Context context, boolean autoLogin) {
		// When checkNetwork returns false, no task starts and no listener is called.
		if (NetworkChecker.getInstance(context).checkNetwork()) {
			new LoginTask(context, autoLogin).execute();
		}
	}

	/**
	 * Runs the login check off the main thread, then hands the short result to gotoLoginInterface
	 * on the main thread.
	 */
	private final class LoginTask extends AsyncTask<Void, Void, Short> {

		private Dialog loadingDialog;
		private Context context;
		private boolean autoLogin;

		public LoginTask(Context context, boolean autoLogin) {
			this.context = context;
			this.autoLogin = autoLogin;
			// Set in the constructor on the caller's thread, so a quick second loginForGame
			// already sees it.
			mIsLogining.set(true);
		}

		@Override
		protected Short doInBackground(Void... params) {
			// Chooses UserAuthManager.autoLogin or checkLoginState. Either returns the code that
			// gotoLoginInterface routes on.
			if (autoLogin) {
				return UserAuthManager.getInstance().autoLogin(context);
			}
			return UserAuthManager.getInstance().checkLoginState(context);
		}

		@Override
		protected void onPostExecute(Short result) {
			super.onPostExecute(result);
			if (autoLogin && loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			gotoLoginInterface(context, result);
			// Cleared only after routing, so a loginForGame made from inside the listener callback
			// is still ignored.
			mIsLogining.set(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (autoLogin) {
				if (loadingDialog == null) {
					loadingDialog = DialogCreater.createLoginingDialog(context, ResourceUtil.getResourceString(context, "EvdavanPlatform_auto_login"));
				}
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears the flag so a cancelled task does not block later logins; no listener is
			// called on cancel.
			mIsLogining.set(false);
		}
	}

	/**
	 * 根据登陆结果跳转到相应界面
	 * 
	 * @param context
	 * @param resultType(返回码)
	 */
	private void gotoLoginInterface(Context context, int resultType) {
		if (resultType == ResponseCode.PLATFORM_LOGIN_SUCCESS) {
			// 正常登陆成功
			Logger.debug(TAG, "Constant.LOGIN_SUCCESS");
			finishLogin(context, ResponseCode.PLATFORM_LOGIN_SUCCESS);
		} else {
			// Only reached for non-success results. The login type is read from the singleton,
			// which is this same instance.
			short platformLoginType = EvdavanPlatform.getInstance().getPlatformLoginType();
			switch (platformLoginType) {
			case NORMAL_LOGIN:
				// Example: with NORMAL_LOGIN, a result of 2 opens tag SELECT_ACCOUNT_FRAGMENT and
				// 3 opens START_ACCOUNT_FRAGMENT. Any other value or login type only logs, and no
				// listener is called.
				switch (resultType) {
				case 2:
					// 正常走登陆
					Logger.debug(TAG, "Constant.LOGIN_SUCCESS");
					StartAccountActivity.startWithTag(context, "SELECT_ACCOUNT_FRAGMENT");
					break;
				case 3:
					// 引导用户先登陆
					Logger.debug(TAG, "Constant.LOGIN_SUCCESS");
					StartAccountActivity.startWithTag(context, "START_ACCOUNT_FRAGMENT");
					break;
				default:
					Logger.error(TAG, "EvdavanPlatform.NORMAL_LOGIN.default");
					break;
				}
				break;
			default:
				Logger.error(TAG, "platformLoginType.default platformLoginType = " + platformLoginType);
				break;
			}
		}
	}

	/**
	 * 获取当前登陆状态
	 */
	public int getLoginStatus(Context context) {
		return CorePlatform.getInstance().getPlatformType(context);
	}

	/**
	 * 获取渠道id
	 * */

	public int getChannelId() {
		return CorePlatform.getInstance().getChannelId();
	}

	/**
	 * 获取game id
	 * */
	public int getAppId() {
		return CorePlatform.getInstance().getAppId();
	}

	/**
	 * Runs the non-auto path without checking mIsLogining and without resetting the listener or
	 * login type. Results therefore go to whatever the last entry point set.
	 */
	public void switchAccount(Context context) {
		login(context, false);
	}

	/**
	 * 获取当前Account对象
	 * 
	 * @param context
	 */
	public Account getCurrentAccount(Context context) {
		return CorePlatform.getInstance().getAccount(context);
	}

	/**
	 * 通知支付流程结束
	 * 
	 * @param code
	 */
	private void finishPay(int code) {
		// Passes the code to the listener that payment stored, and logs instead when none was
		// stored.
		if (mOnPayProcessListener != null) {
			mOnPayProcessListener.finishPayProcess(code);
		} else {
			Logger.error(TAG, "OnPayProcessListener is null");
		}
	}

	/**
	 * 平台隐藏通知
	 * 
	 * @param context
	 */
	public void platformHidden(Context context) {
		Logger.info(TAG, "platformHidden");
		finishLogin(context, ResponseCode.PLATFORM_HIDDEN);
	}

	/**
	 * 退出登陆账号
	 * 
	 * @param context
	 */
	public void logoutAccount(Context context) {
		Account account = getCurrentAccount(context);
		// With no current account, nothing is cleared and the listener is not told
		// PLATFORM_LOGOUT.
		if (account != null) {
			CorePlatform.getInstance().clearAccount(context, account);
			finishLogin(context, ResponseCode.PLATFORM_LOGOUT);
		}
	}

	/**
	 * 设置登陆界面屏幕方向
	 * 
	 * @param screenOrientation
	 * @see #SCREEN_ORIENTATION_NO_SETTING
	 */
	public void setScreenOrientation(int screenOrientation) {
		CorePlatform.getInstance().setScreenOrientation(screenOrientation);
		// Stored on both sides: in CorePlatform for the login screens and in the pay config, which
		// BasePayManager saves to preferences.
		payManager.setScreenOrientation(screenOrientation);
	}

	/**
	 * 设置是否自动展示注册信息
	 * 
	 * @param isShowRegisterService
	 */
	public void setShowRegisterService(boolean isShowRegisterService) {
		CorePlatform.getInstance().setShowRegisterService(isShowRegisterService);
	}

	/**
	 * 获取是否全屏的设置
	 * 
	 * @return True:全屏 False:非全屏
	 */
	public boolean isFullScreen() {
		return CorePlatform.getInstance().isFullScreen();
	}

	/**
	 * @param isFullScreen
	 *            true为全屏，false非全屏
	 */
	public void setFullScreen(boolean isFullScreen) {
		CorePlatform.getInstance().setFullScreen(isFullScreen);
		payManager.setFullScreen(isFullScreen);
	}

	/**
	 * 获取Login的方向
	 * 
	 * @return: int flag
	 * @see #SCREEN_ORIENTATION_NO_SETTING
	 */
	public int getScreenOrientation() {
		return CorePlatform.getInstance().getScreenOrientation();
	}

	public void setDebugMode(boolean enabled) {
		Logger.setDebug(enabled);
		payManager.setDebugLog(enabled);
	}

	/**
	 * @description:pay Order
	 * @param:payOrder
	 */
	public void payment(Context context, PayOrder info, final OnPayProcessListener payProcessListener) {
		// When the network check fails, the call returns and the listener is never called.
		if (NetworkChecker.getInstance(context).checkNetwork()) {
			Account user = getCurrentAccount(context);
			// 1.用户未登录；2.initAppInfo失败；3.info is null；
			if (user == null || CorePlatform.getInstance().getAppInfo() == null || info == null) {
				// Each of the three failing cases returns without calling the listener; only a
				// missing user gets a toast.
				if (user == null) {
					ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "lib_no_user_login"));
				}
				Logger.error(TAG, "not login or no AppInfo or no Order");
				return;
			}
			// 游客账号
			if (user.getPlatform() == -1) {
				PreferencesManager preferencesManager = PreferencesManager.getInstance();
				// The order stops only when guest payment is disabled. The first button calls
				// AccountActivity.openPayment with true, the second just closes the dialog, and
				// the order is dropped either way.
				if (!preferencesManager.isTempUserPayEnabled(context)) {
					DialogCreater.showCommonDialog(context, ResourceUtil.getResourceString(context, "EvdavanPlatform_tips"), ResourceUtil.getResourceString(context, "EvdavanPlatform_complete_account_for_payment"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AccountActivity.openPayment(context, true);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					return;
				}
			}
			// Stored only after every check passes, so an early return leaves the previous
			// listener in place.
			mOnPayProcessListener = payProcessListener;

			// The order, listener and payManager go to CorePlatform, and this method returns
			// without waiting for a result.
			CorePlatform.getInstance().setPayManager(payManager, context, info, payProcessListener);
		}
	}

	/**
	 * 游客是否被允许支付
	 * 
	 * @param context
	 * @return True为允许，False为禁止
	 */
	public boolean canTempUserPay(Context context) {
		return PreferencesManager.getInstance().isTempUserPayEnabled(context);
	}

	/**
	 * 设置游客是否被允许支付
	 * 
	 * @param context
	 * @param allowTempUserPay
	 *            True为允许，False为禁止
	 */
	public void setCanTempUserPay(Context context, Boolean allowTempUserPay) {
		PreferencesManager.getInstance().saveTempUserPayEnabled(context, allowTempUserPay);
	}

	/**
	 * 打开账号主页
	 * 
	 * @param: context
	 */
	public void startAccountHome(Context context) {
		// 判断用户是否登陆
		if (getCurrentAccount(context) == null) {
			ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "lib_no_user_login"));
			return;
		} else {
			// CorePlatform.initAppInfo must succeed before AccountActivity opens; on failure the
			// same toast as in loginForGame is shown.
			if (CorePlatform.getInstance().initAppInfo(context)) {
				AccountActivity.openPayment(context, false);
			} else {
				// 获取应用信息失败
				// initAppInfo
				ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "lib_init_app_error"));
			}
		}
	}

	/**
	 * 查看充值记录
	 * 
	 * @param context
	 */
	public void startAccountOrderList(Context context) {
		// 判断用户是否登陆
		if (getCurrentAccount(context) == null) {
			ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "lib_no_user_login"));
			return;
		} else {
			// Requires app info, then blocks the list only when the login status is 2 and guest
			// payment is off. For example, status 2 with guest payment enabled still opens it.
			if (CorePlatform.getInstance().initAppInfo(context)) {
				// 游客登陆且不允许游客支付
				if (EvdavanPlatform.getInstance().getLoginStatus(context) == 2 && !EvdavanPlatform.getInstance().canTempUserPay(context)) {
					ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "TemporaryAccountTipsFragment_tips"));
				} else {
					AccountActivity.openOrderList(context);
				}
			} else {
				// 获取应用信息失败
				// initAppInfo
				ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "lib_init_app_error"));
			}
		}
	}

	/**
	 * 自检查游客账号
	 * 
	 * @param: context
	 */
	public void checkGuestAccount(Context context) {
		if (context == null) {
			Logger.error(TAG, "context is null");
			return;
		}
		Account user = getCurrentAccount(context);
		if (user != null) {
			// The welcome dialog appears for every signed-in account and closes itself after five
			// seconds.
			showDialog(context, user);

			// 游客账号
			if (Account.PLATFORM_TEMP == user.getPlatform()) {
				// Only PLATFORM_TEMP accounts run AccountRemindTask, which calls
				// ApiClient.remindCompleteAccount in the background.
				AccountRemindTask task = new AccountRemindTask(context, user);
				task.execute();
			}
		}
	}

	/**
	 * Opens TemporaryAccountTipsActivity on the main thread only when the result code is 0 and
	 * getRemind returns 1.
	 */
	private final class AccountRemindTask extends AsyncTask<Void, Void, BaseResult> {

		private Context context;
		private Account account;

		public AccountRemindTask(Context context, Account account) {
			this.context = context;
			this.account = account;
		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			ApiClient api = new ApiClient(context);

			BaseResult result = api.remindCompleteAccount(account);
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			// A non-zero code skips the reminder. A code of 0 must come with a
			// CompleteAccountRemind result, because the result is cast to that type.
			if (result.getCode() == 0) {
				CompleteAccountRemind remind = (CompleteAccountRemind) result.getResult();
				if (remind.getRemind() == 1) {
					Intent intent = new Intent(context, TemporaryAccountTipsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * 显示欢迎对话框
	 * 
	 * @param: context
	 * @param: user
	 */
	private void showDialog(Context context, final Account user) {
		final Dialog dialog = DialogCreater.createWelcomeDialog(context, user.getNick());
		dialog.show();

		// The no-argument Handler binds to the calling thread's Looper, so showDialog must run on
		// a thread that has one.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any exception from the delayed dismiss is caught and printed, so the callback
				// cannot crash.
				try {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 5 * 1000);
	}

	/**
	 * 跳转到BBS Fragment
	 * 
	 * @param: context
	 */
	public void openBBSWebView(Context context) {
		openGameWebView(context, PreferencesManager.getInstance().getBbsUrl(context));
	}

	/**
	 * 跳转到Customer Support Fragment
	 * 
	 * @param: context
	 */
	public void openCustomerSupportWebView(Context context) {
		openGameWebView(context, PreferencesManager.getInstance().getCsUrl(context));
	}

	/**
	 * 跳转到评论界面
	 * 
	 * @param context
	 */
	public void openAssessWebView(Context context) {
		openGameAssessView(context, PreferencesManager.getInstance().getAssessUrl(context));
	}

	/**
	 * 进入网页
	 * 
	 * @param context
	 * @param url
	 */
	private void openGameWebView(Context context, String url) {
		// An empty URL starts a fetch of the app URLs, yet GameWebViewActivity is still started
		// with the same empty value.
		if (TextUtils.isEmpty(url)) {
			CorePlatform.getInstance().fetchAppUrls();
		}
		GameWebViewActivity.start(context, url);
	}

	/**
	 * 进入评论界面
	 * 
	 * @param context
	 * @param url
	 */
	private void openGameAssessView(Context context, String url) {
		// Unlike openGameWebView, an empty URL opens nothing here: it requests the URLs again and
		// runs a network check whose result is not used.
		if (TextUtils.isEmpty(url)) {
			CorePlatform.getInstance().fetchAppUrls();
			NetworkChecker.getInstance(context).checkNetwork();
		} else {
			CorePlatform.getInstance().openUrl(url);
		}
	}

	/**
	 * 采用Email登陆
	 * 
	 * @param: context
	 * @param: loginListener
	 */
	public void doEmailLogin(Context context, OnLoginListener loginListener) {
		// Unlike loginForGame, this neither checks app info or mIsLogining nor runs LoginTask. The
		// type and listener stay set until another entry point changes them.
		mPlatformLoginType = EMAIL_LOGIN_UNIQUE;
		mOnLoginListener = loginListener;
		LoginActivity.startFragmentLogin(context, "LOCAL_LOGIN_FRAGMENT");
	}

	/**
	 * 采用Facebook来登陆
	 * 
	 * @param context
	 */
	public void doFacebookLogin(Context context, OnLoginListener loginListener) {
		// Same pattern as doEmailLogin, with the Facebook type and a different LoginActivity
		// method.
		mPlatformLoginType = FACEBOOK_LOGIN_UNIQUE;
		mOnLoginListener = loginListener;
		LoginActivity.startLogin(context, "FacebookWebViewFragment");
	}

	/**
	 * 获取登陆方式
	 * 
	 * @return
	 */
	public short getPlatformLoginType() {
		return mPlatformLoginType;
	}

	/***** Share to Facebook *****/
	public void toShareByFacebook(Context context, ShareParams params, OnShareListener shareListener) {

		Account user = getCurrentAccount(context);
		if (user == null) {
			ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "lib_no_user_login"));
			return;
		}
		// An empty getFacebook value opens the bind screen and reports PLATFORM_SHARE_FAIL at
		// once; the share is not attempted after binding.
		if (StringUtils.isEmpty(user.getFacebook())) {
			SettingActivity.start(context, "FacebookBindFragment");
			if (shareListener != null) {
				shareListener.onShareCallBack(ResponseCode.PLATFORM_SHARE_FAIL);
			}
		} else {
			// Null params, like a missing user, end with a toast and no listener callback.
			if (params == null) {
				ToastUtils.getInstance(context).showToast(ResourceUtil.getResourceString(context, "lib_share_params_null"));
				return;
			}
			ShareManager.getInstance().share(context, params, shareListener);
		}
	}

	/**
	 * 
	 * @param context
	 * @param openFlag
	 *            ture 打开/false 关闭
	 */
	public void setOpenWifiPowerLock(Context context, boolean openFlag) {
		NetworkChecker.getInstance(context).setWifiPowerLockEnabled(openFlag);
	}

	/**
	 * @description 注册Google的GCM 推送服务
	 * 
	 * @param context
	 * @param senderID
	 */
	public void registerGooglePush(Context context, String senderID) {
		if (context == null || TextUtils.isEmpty(senderID)) {
			throw new IllegalArgumentException("context or senderId is null!");
		}

		GcmRegistrar.getInstance().register(context, senderID);
	}

	/**
	 * @description:打开客服界面
	 * @param:context
	 */
	public void openCustomerService(Context context, String server, String roleName) {
		if (TextUtils.isEmpty(server) || TextUtils.isEmpty(roleName)) {
			return;
		}
		CustomerServiceActivity.start(context, server, roleName);
	}

	/**
	 * @description 初始化Google支付
	 * @param context
	 */
	public void initPayForGoogle(Context context) {
		new PayListener();
		// This instance becomes the payManager used by the display setters, setDebugMode and
		// payment.
		this.payManager = GooglePayManager.getInstance();
		// Passed to setConfig, so it is a PayConfig. It carries the app id, key and channel from
		// CorePlatform plus a weak context reference.
		PayContextHolder config = new PayContextHolder();
		config.setAppId(CorePlatform.getInstance().getAppId());
		config.setAppKey(CorePlatform.getInstance().getAppKey());
		config.setChannelId(CorePlatform.getInstance().getChannelId());
		config.contextRef = new WeakReference<Context>(context);
		// setConfig keeps any stored full-screen and orientation values over this config's values,
		// then saves it.
		payManager.setConfig(config);
	}
}
