/*
 * Declares the operations a platform plugin exposes to the update manager and game: exit and
 * version checks, update state and progress, account tokens and user details, login and role
 * events, sharing and invitations, payment, the Noah offer wall and banner, customer support,
 * analytics events, and device details. It has no state or default methods, so every behavior,
 * including call order and the meaning of returned ints, is left to the implementing class.
 */
package com.brimemex.updatemanager;

public abstract interface PluginInterface
{
	public abstract void onExitApp();
	public abstract boolean checkVersion();
	public abstract boolean isSDKFinished();
	public abstract boolean isBox();
	public abstract int getChannelId();
	public abstract int getSDKPlatform();
	public abstract boolean isUpdateState();
	/**
	 * Takes the token together with a uid, while getToken returns only the token string.
	 */
	public abstract void setToken(String token,String uid);
	public abstract String getToken();
	public abstract String getUserStrId();
	/**
	 * User ids come in two forms: getUserStrId returns a String and getUserId_2 a long.
	 */
	public abstract long getUserId_2();
	public abstract String getUserName();
	public abstract void setUserInfo(String userId,String userName);
	public abstract boolean isHdVersion();
	public abstract void loginSuccess(String uid, String nickName,String token);
	public abstract void submitLoginCharacterInfo(String serverId,String serverName,String roleId,String roleName,String roleLevel);
	public abstract void enterGameServer(String serverId);
	public abstract void OnCreateNewRole(String serverId);
	public abstract void OnRoleLevelChanged(String serverId,String roleLevel);
	public abstract void initUpdateState();
	public abstract String getMemInfo();
	public abstract void hideToolBar();
	public abstract void showToolBar();
	public abstract String getExternalStorageDirectory();
	public abstract void bbsWeb();
	public abstract void assessWeb();
	public abstract void sendWeChat(String picPath);
	public abstract void sendWeibo(String picPath);
	public abstract void startWebView(String url);
	public abstract void openUrl(String url);
	public abstract void facebookShare();
	public abstract void inviteFacebookFriend();
	public abstract void inviteEmailFriend();
	public abstract void inviteSMSFriend();
	public abstract void startForum();
	public abstract void startAccountHome();
	public abstract void login();
	public abstract void logout();
	public abstract void changeAccount();
	public abstract int getLoginStatus();
	public abstract void checkGuestAccount();
	public abstract void SendAchievement(double score,String rankId);
	public abstract void googleNotification();
	/**
	 * coinNum and channelId are taken as strings, while getChannelId returns an int.
	 */
	public abstract void pay(String payName,String coinNum,String channelId);
	/**
	 * Takes an int orientation, the same kind of value NoahManager.openOfferActivity forwards to
	 * Noah.startOfferActivity.
	 */
	public abstract void noahWall(int orientation);
	/**
	 * The boolean result lets the caller tell whether a banner view was created for the given
	 * layout and animation.
	 */
	public abstract boolean noahViewCreate(int xmlLayoutID, int animationType);
	public abstract void noahViewClose();
	public abstract void initSDK();
	public abstract int getProgress();
	public abstract int getCurrentState();
	/**
	 * customerQuestion and customerSuppor match SDKManager's methods of the same names but drop
	 * the Context argument, so an implementation supplies its own.
	 */
	public abstract void customerQuestion(String serverIdOfGame, String roleIdInGame);
	public abstract void customerSuppor();
	public abstract void KontagentCustomEvent(String serverId,String myPort);
	public abstract void partyTrackEvent(int event);
	public abstract void partyTrackPayment(String itemName,float unitPrice,int quantity);
	public abstract void startCustomerService(String serverId);
	public abstract void sendSMS(String number, String content);
	public abstract long getTimeStamp();
	public abstract String getAdvertisingId();
	public abstract void showIcon(boolean visibility);
}
