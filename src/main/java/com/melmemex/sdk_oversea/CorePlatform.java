/*
 * Process-wide singleton holding SDK state: the application context, app id, key and channel, the
 * current account, pay manager and callbacks, and display flags. App info is loaded lazily from
 * PreferencesManager on first read, and the current account lazily from the database's
 * current-login row, so getters still work after a process restart once init has saved app info.
 * relogin clears the account and routes to a login screen chosen by the platform login type. pay
 * hands the account's user id and token to the pay manager and routes its logout back to relogin.
 * openUrl and fetchAppUrls use appContext, so setContext or init must run first.
 */
package com.melmemex.sdk_oversea;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evdavan.pay.BasePayManager;
import com.evdavan.pay.PayCallback;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.AppInfo;
import com.melmemex.sdk_oversea.bean.AppUrl;
import com.melmemex.sdk_oversea.bean.BaseResult;
import com.melmemex.sdk_oversea.cache.BitmapCaches;
import com.melmemex.sdk_oversea.net.ApiClient;
import com.melmemex.sdk_oversea.db.DatabaseConfig;
import com.melmemex.sdk_oversea.db.DatabaseManager;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.login.LoginActivity;
import com.melmemex.sdk_oversea.ui.login.StartAccountActivity;
import com.melmemex.sdk_oversea.ui.payVerify.AgeVerifier;
import com.melmemex.sdk_oversea.util.Logger;
import com.melmemex.sdk_oversea.util.NetworkChecker;
import com.melmemex.sdk_oversea.pay.util.ToastUtils;

import java.io.File;

public class CorePlatform
  implements CoreInterface
{
  private static final String TAG = CorePlatform.class.getSimpleName();
  private static final CorePlatform INSTANCE = new CorePlatform();
  private Context appContext;
  private BasePayManager payManager;
  private PayCallback payCallback;
  private EvdavanPlatform.OnPayProcessListener payProcessListener;
  private AppInfo appInfo;
  private boolean fullScreen = false;
  private boolean showRegisterService = true;
  private Account currentAccount;
  private int screenOrientation;

  private CorePlatform()
  {
  }

  public static CorePlatform getInstance()
  {
    return INSTANCE;
  }

  /**
   * The database row is marked logged out and the in-memory account dropped, so the next
   * getAccount reloads from the database's current-login row.
   */
  public static void clearAccount(Context context, Account account)
  {
    DatabaseManager.getInstance(context).setAccountLogout(account);

    INSTANCE.currentAccount = null;
  }

  public static void initStorage(Context context)
  {
    BitmapCaches.initialize(context);

    // The database location is set to the app's data directory, the parent of the files directory,
    // with a trailing separator.
    DatabaseConfig.setDatabaseName(context.getFilesDir().getParent() + File.separator);
  }

  public final void setScreenOrientation(int screenOrientation)
  {
    this.screenOrientation = screenOrientation;
  }

  public final void setContext(Context context)
  {
    // Only fills an empty context, whereas init always replaces it.
    if (this.appContext == null)
      this.appContext = context.getApplicationContext();
  }

  /**
   * Overwrites id, key and channel on the cached AppInfo and saves them, so initAppInfo can
   * restore them after a restart because KEY_APP_ID is then present.
   */
  public final void init(Context context, int appId, String appKey, int channelId)
  {
    this.appContext = context.getApplicationContext();
    if (this.appInfo == null) {
      this.appInfo = new AppInfo();
    }

    this.appInfo.setAppId(appId);
    this.appInfo.setAppKey(appKey);
    this.appInfo.setChannelId(channelId);

    PreferencesManager.saveAppInfo(context, this.appInfo);
  }

  public final void uploadAvatar(Context context, String file)
  {
    Account account = getAccount(context);
    // Without an account or network the call returns quietly and no task or toast appears.
    if ((account != null) && 
      (NetworkChecker.getInstance(context).isNetworkAvailable()))
      new AccountManager.AvatarUploadTask(context, file, account).execute();
  }

  protected final void setPayManager(BasePayManager payManager, Context context, PayCallback payCallback, EvdavanPlatform.OnPayProcessListener payProcessListener)
  {
    this.payProcessListener = payProcessListener;
    this.payManager = payManager;
    this.payCallback = payCallback;

    AgeVerifier.checkAgeAndProceed(context);
  }

  public final void setCurrentAccount(Account currentAccount) {
    this.currentAccount = currentAccount;
  }

  public final void openUrl(String url) {
    Uri uri = Uri.parse(url);
    Intent it = new Intent(Intent.ACTION_VIEW).setData(uri);
    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from an application context.
    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // When no installed app can handle the URI, resolveActivity returns null and a toast is shown
    // instead of starting an activity.
    if (it.resolveActivity(this.appContext.getPackageManager()) != null) {
      this.appContext.startActivity(it);
    } else {
      ToastUtils.getInstance(this.appContext).showToast(ResourceUtil.getResourceString(this.appContext, "CorePlatform_no_market_app"));
    }
  }

  public final void setFullScreen(boolean fullScreen) {
    this.fullScreen = fullScreen;
  }

  public final AppInfo getAppInfo() {
    // Returns null when nothing was saved by init and nothing is cached.
    initAppInfo(this.appContext);
    return this.appInfo;
  }

  protected final void setShowRegisterService(boolean showRegisterService) {
    this.showRegisterService = showRegisterService;
  }

  /**
   * Returns false when the context is null, even if appInfo is already cached; otherwise it loads
   * preferences only when appInfo is null, keeping an existing instance without re-reading.
   */
  public final boolean initAppInfo(Context context) {
    boolean init = true;

    if (context == null) {
      Logger.debug(TAG, "context is null");
      init = false;
    }
    else if (this.appInfo == null) {
      this.appInfo = PreferencesManager.getAppInfo(context);

      init = this.appInfo != null;
    }

    return init;
  }

  public final int getAppId() {
    // These getters fall back to 0, an empty key or channel 0 when app info cannot be loaded.
    if (initAppInfo(this.appContext)) {
      return this.appInfo.getAppId();
    }
    return 0;
  }

  /**
   * Maps the account platform to a login status: a temporary account is a guest login, an
   * EVDAVAN or Facebook account an account login, and any other value or no account not logged in.
   */
  public final int getPlatformType(Context context)
  {
    int platformType = Account.NOT_LOGIN;
    Account account = getAccount(context);
    if (account != null) {
      switch (account.getPlatform()) {
      case Account.PLATFORM_TEMP:
        platformType = Account.GUEST_LOGIN;
        break;
      case Account.PLATFORM_EVDAVAN:
      case Account.PLATFORM_FACEBOOK:
        platformType = Account.ACCOUNT_LOGIN;
      }
    }

    return platformType;
  }
  public final String getAppKey() {
    if (initAppInfo(this.appContext)) {
      return this.appInfo.getAppKey();
    }
    return "";
  }
  public final int getChannelId() {
    if (initAppInfo(this.appContext)) {
      return this.appInfo.getChannelId();
    }
    return 0;
  }

  /**
   * Synchronized so concurrent callers trigger at most one database load; callers such as
   * uploadAvatar and relogin check the result for null.
   */
  public final synchronized Account getAccount(Context context) {
    if (this.currentAccount == null)
      this.currentAccount = DatabaseManager.getInstance(context).getCurrentLoginAccount();

    return Account.newAccount(this.currentAccount);
  }

  public final int getScreenOrientation()
  {
    return this.screenOrientation;
  }

  public final void relogin(Context context) {
    Account account = getAccount(context);

    // Nothing happens without an account or with a user id of 0 or below.
    if ((account == null) || (account.getUserId() <= 0L)) {
      return;
    }

    // The account is cleared before any login screen opens, so getAccount afterwards reloads from
    // the database.
    clearAccount(context, account);
    // Any other login type opens no screen but still reaches finishLogin.
    switch (EvdavanPlatform.getInstance().getPlatformLoginType()) {
    case EvdavanPlatform.FACEBOOK_LOGIN_UNIQUE:
      LoginActivity.startLogin(context, "FacebookWebViewFragment");
      break;
    case EvdavanPlatform.NORMAL_LOGIN:
      StartAccountActivity.startAccountEntry(context);
      break;
    case EvdavanPlatform.EMAIL_LOGIN_UNIQUE:
      LoginActivity.startFragmentLogin(context, "LOCAL_LOGIN_FRAGMENT");
    }

    // Reports PLATFORM_LOGOUT whether or not a login screen was started.
    EvdavanPlatform.getInstance().finishLogin(context, ResponseCode.PLATFORM_LOGOUT);
  }

  public final void pay(Context context) {
    Account account = Account.newAccount(this.currentAccount);

    // The logout listener sends the player back through relogin; the result listener forwards the
    // pay result code to payProcessListener when one is set, otherwise only logs.
    if (this.payManager != null)
      this.payManager.onInit(context, this.payCallback, account.getUserId(), account.getToken(), new BasePayManager.OnLogoutListener()
      {
        @Override
        public final void onLogout()
        {
          CorePlatform.this.relogin(context);
        }
      }
      , new BasePayManager.PayResultListener()
      {
        @Override
        public final void onResult(int resultCode)
        {
          if (CorePlatform.this.payProcessListener != null)
            CorePlatform.this.payProcessListener.finishPayProcess(resultCode);
          else
            Logger.debug(CorePlatform.TAG, "OnPayProcessListener is null");
        }
      });
    else
      Logger.debug(TAG, "mPaymanager is null!");
  }

  public final boolean isFullScreen()
  {
    return this.fullScreen;
  }

  public final Account getCurrentAccount() {
    return Account.newAccount(this.currentAccount);
  }

  public final void fetchAppUrls() {
    // The network call runs on a new thread; only a result with code 0 is saved, and failures are
    // neither logged nor reported.
    new Thread(new Runnable()
    {
      @Override
      public final void run() {
        BaseResult result = new ApiClient(CorePlatform.this.appContext).getAppUrl();
        if (result.getCode() == 0)
        {
          PreferencesManager.saveAppUrls(CorePlatform.this.appContext, (AppUrl)result.getResult());
        }
      }
    }).start();
  }

  public final boolean isShowRegisterService() {
    return this.showRegisterService;
  }
}
