/*
 * Hosts the Unity player and answers the game's PluginInterface calls by forwarding them to the
 * account and payment platform (through SDKManager and EvdavanPlatform), to the Party Track,
 * Metaps, ART and Noah tracking and ad libraries, and to an UpdateManager. onCreate must run
 * first: it sets mContext and mUpdateManager, which almost every other method uses, and starts the
 * tracking libraries. The instance keeps three pieces of shared state: the once-only SDK flag, the
 * banner view now on screen, and the update manager that the version, state and progress methods
 * all read. Events flow back to Unity as string messages sent to the "Main Camera" object's
 * OnMessage method.
 */
package com.brimemex.projectx.jp;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.metaps.analytics.Analytics;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.bean.Account;
import com.brimemex.updatemanager.PluginInterface;
import com.brimemex.updatemanager.UpdateManager;
import com.brimemex.updatemanager.ZipUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import it.partytrack.sdk.Track;

import java.util.List;

import jp.ART.android.ArtAdManager;
import jp.ART.android.ArtLtvManager;

/**
 * Unity calls this through PluginInterface. EvdavanPlatform screens are posted with runOnUiThread;
 * other SDK calls run on the caller's thread.
 */
public class MainActivity extends UnityPlayerActivity implements PluginInterface {

	/**
	 * Application id passed to Analytics.start when a login starts.
	 */
	private static final String APPLICATION_ID = "YOUR_METAPS_APPLICATION_ID";
	private ArtAdManager artAd;
	
	  private Context mContext = null;
	  /**
	   * Set only by initSDK, and only after SDKManager.InitSDK returns; isSDKFinished reports this
	   * flag, so it shows that init was called, not that the platform finished any later work.
	   */
	  private boolean sdkInitialized = false;
	private UpdateManager mUpdateManager;
	/**
	 * Banner most recently added by noahViewCreate, kept so the next call can detach it from its
	 * parent before a new one is added.
	 */
	private View bannerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	    // The update manager takes the platform id and isHdVersion(), which is always false here.
	    mUpdateManager = new UpdateManager(this, Constant.platformID, isHdVersion());
	    
	 // 画面常時ON
	 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// artLtvSend must come after artInit, because it wraps artAd, which stays null until
		// artInit creates it.
		trackInit(); noahInit(); artInit(); artLtvSend();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu
		getMenuInflater().inflate(
				mContext.getResources().getIdentifier("main", "menu", getPackageName()), menu);
		return true;
	}
	
	  @Override
	  public void onLowMemory()
	  {
	    super.onLowMemory();
	    // Unity gets the event as the plain string argument "onLowMemory" to OnMessage, the same
	    // channel used by onTrimMemory and checkVersion.
	    UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "onLowMemory");
	  }

	  @Override
	  public void onTrimMemory(int level)
	  {
	    super.onTrimMemory(level);
	    // Only MODERATE and COMPLETE reach Unity; lighter trim levels are ignored.
	    if (level >= TRIM_MEMORY_MODERATE)
	      UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "onTrimMemory");
	  }

	  public int getSDKPlatform()
	  {
	    return Constant.platformID;
	  }
	  
	  private void trackInit(){
		 Track.start(mContext, Constant.trackID, Constant.trackKey);
	 }
	  
	  private void noahInit(){
		  NoahManager.getInstance().init(new NoahManager.NoahAppInfo(Constant.appName, Constant.noahID, Constant.noahKey, Constant.actionID),
				  getApplicationContext(), false);
	  }
	  
	  private void artInit(){
		  artAd = new ArtAdManager(mContext);
			artAd.sendConversion();	
	  }
	  
	  private void artLtvSend(){
		  ArtLtvManager artLtv = new ArtLtvManager(artAd);
		  artLtv.sendLtvConversion(Constant.artLtvID);
	  }
	
	@Override
	public void initSDK() {
		// A second call does nothing; if InitSDK throws, the flag stays false, so a later call
		// tries again.
		if(!sdkInitialized){
		SDKManager.getInstance().InitSDK(this);		
		sdkInitialized = true;}
	}

	@Override
	public boolean isSDKFinished() {
		return sdkInitialized;
	}

	@Override
	public void login() {
		SDKManager.getInstance().startLogin(mContext);
		
		// Metaps tracking starts when a login is requested; logout stops it again.
		Analytics.start(this, APPLICATION_ID);
	}

	@Override
	public void logout() {
		Analytics.stop(this);
		// Analytics stops at once on the calling thread, while the account logout is posted to the
		// UI thread and runs later.
		this.runOnUiThread(new Runnable() {
			public void run() {
				EvdavanPlatform.getInstance().logoutAccount(mContext);
			}
		});
	}

	@Override
	public void pay(String productId, String amount, String serverId) {
		SDKManager.getInstance().pay(mContext, productId, amount, serverId);
		
		// amount is parsed with Double.valueOf, e.g. "480" becomes 480.0 recorded in JPY; a
		// non-numeric amount throws NumberFormatException after SDKManager.pay has already been
		// called.
		Analytics.trackPurchase(productId, Double.valueOf(amount), Constant.jpIso);
	}

	@Override
	public void setUserInfo(String userID, String userName) {
	}

	@Override
	public void setToken(String accessToken, String userID) {
	}

	@Override
	public int getChannelId() {
		return Constant.channelID;
	}

	@Override
	public boolean isHdVersion() {
		return false;
	}

	
	@Override
	public String getUserStrId() {
		return "";
	}

	@Override
	public long getUserId_2() {
		// Same current-account lookup as getUserName and getToken, each asking EvdavanPlatform
		// afresh.
		Account acc = EvdavanPlatform.getInstance().getCurrentAccount(mContext);
		return acc.getUserId();
	}

	@Override
	public long getTimeStamp() {
		return 0;
	}

	@Override
	public int getLoginStatus() {
		// An account login maps to 1 and a guest login to -1; any other state maps to 0.
		int retNum =0;
		// For example, a state of Account.GUEST_LOGIN leaves the switch with retNum -1.
		int state = EvdavanPlatform.getInstance().getLoginStatus(mContext);
		switch (state) {
		case Account.ACCOUNT_LOGIN:
			retNum = 1;
			break;
		case Account.GUEST_LOGIN:
			retNum = -1;
			break;
		}
		return retNum;
	}

	@Override
	public boolean isBox() {
		return false;
	}

	@Override
	public void checkGuestAccount() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				EvdavanPlatform.getInstance().checkGuestAccount(mContext);
			}
		});

	}
	
	@Override
	public void changeAccount() {
		SDKManager.getInstance().changeAccount(mContext);
	}
	
	@Override
	public void startAccountHome() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				EvdavanPlatform.getInstance().startAccountHome(mContext);
			}
		});
	}
	
	
	@Override
	public String getUserName() {
		Account acc = EvdavanPlatform.getInstance().getCurrentAccount(mContext);
		return acc.getUserName();
	}

	@Override
	public String getToken() {
		Account acc = EvdavanPlatform.getInstance().getCurrentAccount(mContext);
		return acc.getToken();
	}

	@Override
	public void startForum() {
		EvdavanPlatform.getInstance().openBBSWebView(mContext);
	}

	@Override
	public void startCustomerService(String serverId) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				EvdavanPlatform.getInstance().startAccountHome(mContext);
			}
		});
	}

	@Override
	public void showToolBar() {
	}

	@Override
	public void hideToolBar() {
	}

	@Override
	public void showIcon(boolean visibility) {
	}


	@Override
	public void startWebView(String url) {
		SDKManager.getInstance().customerSuppor(mContext);
	}

	@Override
	public void openUrl(String url) {
	}

	@Override
	public void sendSMS(String number, String content) {
	}

	@Override
	public void sendWeibo(String picPath) {
	}

	@Override
	public void sendWeChat(String picPath) {
	}

	@Override
	public void KontagentCustomEvent(String stringEvent, String params) {
	}

	@Override
	public void inviteFacebookFriend() {
	}

	@Override
	public void inviteEmailFriend() {
	}

	@Override
	public void inviteSMSFriend() {
	}

	@Override
	public void initUpdateState() {
		mUpdateManager.initUpdateState();
	}

	@Override
	public boolean isUpdateState() {
		return UpdateManager.bUpdateState;
	}
	
	/**
	 * Returns -1 with no active network, 1 for Wi-Fi, 3 for a mobile link whose extra info is
	 * "cmnet" in any letter case, 2 for any other mobile link, and 4 for any other network type.
	 */
	public int getAPNType(){
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();

		if (networkinfo == null) {

			return netType;
		}
		int nType = networkinfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {

			// Extra info (the APN name) may be absent
			String extraInfo = networkinfo.getExtraInfo();
			// A mobile link with null extra info skips toLowerCase and gets 2; extra info "CMNET"
			// lowers to "cmnet" and gives 3.
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				netType = 3;
			} else {
				netType = 2;
			}

		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		} else {
			netType = 4;
		}

		return netType;
	}

	@Override
	public boolean checkVersion() {
		int apnType = getAPNType();
		// With no network Unity is only told "noApnType"; the update check below still runs.
		if (apnType == -1) {
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage",
					"noApnType");
		}
		mUpdateManager.checkUpdate();
		// Always returns false; Unity follows the update through getCurrentState and getProgress
		// instead.
		return false;
	}

	@Override
	public int getProgress() {
		int progress = 0;

		// In state 1 the value comes from the static ZipUtils.unZipProgress; in every other state
		// it comes from the update manager's own progress field.
		if (mUpdateManager.mCurrentState == 1)
			progress = ZipUtils.unZipProgress;
		else
			progress = mUpdateManager.mUpdateInfoProgress;
		return progress;
	}
	
	  @Override
	  public int getCurrentState()
	  {
	    return this.mUpdateManager.mCurrentState;
	  }

	  @Override
	  public String getExternalStorageDirectory()
	  {
	    String path = null;
	    // Without mounted external storage null is returned.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	      path = Environment.getExternalStorageDirectory().toString();
	    return path;
	  }
	  
	  @Override
	  public String getMemInfo()
	  {
	    // Only this process's entry is used; "" is returned if it is not listed.
	    ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
	    // Every other process is skipped, and the method returns on the first entry whose pid
	    // matches this one.
	    for (ActivityManager.RunningAppProcessInfo processInfo : processInfos)
	    {
	      if (processInfo.pid != android.os.Process.myPid())
	        continue;
	      int[] pids = { processInfo.pid };
	      // The query holds exactly one pid, so index 0 of the result belongs to this process.
	      Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
	      StringBuffer buffer = new StringBuffer();
	      buffer.append(" dalvikPrivateDirty:").append(memoryInfos[0].dalvikPrivateDirty)
	          .append("\n dalvikPss:").append(memoryInfos[0].dalvikPss)
	          .append("\n dalvikSharedDirty:").append(memoryInfos[0].dalvikSharedDirty)
	          .append("\n TotalPrivateDirty:").append(memoryInfos[0].getTotalPrivateDirty())
	          .append("\n TotalPss:").append(memoryInfos[0].getTotalPss())
	          .append("\n TotalSharedDirty:").append(memoryInfos[0].getTotalSharedDirty());
	      return buffer.toString();
	    }
	    return "";
	  }

	  @Override
	  public void onExitApp()
	  {
	    android.os.Process.killProcess(android.os.Process.myPid());
	    // Runs only if killProcess has not already ended the process.
	    System.exit(0);
	  }

	@Override
	public void submitLoginCharacterInfo(String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {

		
	}

	@Override
	public void SendAchievement(double percenteComplete, String identifer) {
		
	}

	@Override
	public void facebookShare() {
		SDKManager.getInstance().facebookShare(mContext);
		
	}

	@Override
	public void googleNotification() {
		SDKManager.getInstance().notification(mContext);

	}

	@Override
	public void loginSuccess(String strRoleID, String strServerID,
			String strServerName) {
	}

	@Override
	public void customerSuppor() {
		SDKManager.getInstance().customerSuppor(mContext);
	}

	@Override
	public void customerQuestion(String serverID, String role_id) {
		SDKManager.getInstance().customerQuestion(mContext, serverID, role_id);
	}

	@Override
	public void assessWeb() {
		EvdavanPlatform.getInstance().openAssessWebView(mContext);
	}

	@Override
	public void bbsWeb() {
		EvdavanPlatform.getInstance().openBBSWebView(mContext);
	}

	@Override
	public void partyTrackPayment(String itemName, float unitPrice,
			int quantity) {
		// Price and quantity go to Party Track with the fixed JPY currency code.
		Track.payment(itemName, unitPrice, Constant.jpIso, quantity);
	}

	@Override
	public void partyTrackEvent(int customEventID) {
		Track.event(customEventID);

	}

	@Override
	public void noahViewClose() {
		NoahManager.getInstance().closeBanner();
	}

	@Override
	public boolean noahViewCreate(int xmlLayoutID, int animationType) {
		boolean isCreate = false;
		// 0 selects the down animation and 1 the up animation; any other value leaves whatever
		// animation NoahManager already has.
		switch(animationType){
		case 0: 
			NoahManager.getInstance().setBannerChangeDownAnimation();
			break;
		case 1:
			NoahManager.getInstance().setBannerChangeUpAnimation();
			break;
		}		
		
		// The old banner is detached first, so a repeated call never leaves two banners on screen.
		if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
			((ViewGroup) bannerView.getParent()).removeView(bannerView);
		}
		// If getBanner returns null, the field is cleared and false is returned, and the old
		// banner stays removed.
		bannerView = NoahManager.getInstance().getBanner(xmlLayoutID);
		if(bannerView != null)
		{
			// The banner covers the whole content area on top of the Unity view. Each call
			// replaces the banner an earlier call added.
			addContentView(bannerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			isCreate=true;
		}
		return isCreate;
	}

	@Override
	public void noahWall(int screenOrientation) {
		NoahManager.getInstance().openOfferActivity(screenOrientation);
	}

	@Override
	public String getAdvertisingId() {
		return null;
	}

	@Override
	public void OnCreateNewRole(String roleId) {
		
	}

	@Override
	public void OnRoleLevelChanged(String roleId, String roleLevel) {
		
	}

	@Override
	public void enterGameServer(String serverId) {
		
	}
}
