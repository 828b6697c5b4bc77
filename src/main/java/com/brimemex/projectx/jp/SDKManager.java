/*
 * Singleton that connects Unity game code to the EvdavanPlatform SDK for setup, login, account
 * switching, payment, sharing, push registration and customer support. Each public method first
 * stores its context in mContext. The init, login, switch and pay methods cast that context to
 * Activity and post the SDK call with runOnUiThread, so those need an Activity context. Login and
 * payment results arrive in the listener fields, which turn result codes into strings sent to the
 * Unity object Main Camera through its OnMessage method. The listeners read mContext when they
 * query login status, so they use the context from the latest call.
 */
package com.brimemex.projectx.jp;

import android.app.Activity;
import android.content.Context;

import com.evdavan.pay.PayOrder;
import com.melmemex.sdk_oversea.EvdavanPlatform;
import com.melmemex.sdk_oversea.ResponseCode;
import com.melmemex.sdk_oversea.bean.Account;
import com.melmemex.sdk_oversea.bean.ShareParams;
import com.unity3d.player.UnityPlayer;

public class SDKManager {
	
	private static SDKManager instance = new SDKManager();
	private PayOrder order = null;
	/**
	 * Handed to setDebugMode inside InitSDK; nothing in this class assigns it another value.
	 */
	private boolean debugMode = false;
	private Context mContext = null;
	
    static SDKManager getInstance(){
		return instance;
	}
	
	/**
	* @Description : 初始化SDK
	*/
	
	public void InitSDK(Activity ctx) {
		mContext = ctx;
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			// The SDK settings below run in this order on the UI thread, after InitSDK itself has
			// returned.
			public void run() {
				//初始化渠道SDK
				EvdavanPlatform.getInstance().initAppInfo(mContext, 0, Constant.appKEY, Constant.channelID);
				
				//初始化Google 支付SDK
				EvdavanPlatform.getInstance().initPayForGoogle(mContext);
				
				EvdavanPlatform.getInstance().setShowRegisterService(false);
				
				//切换测试模式
				EvdavanPlatform.getInstance().setDebugMode(debugMode);
				
				//设置屏幕方向
				EvdavanPlatform.getInstance().setScreenOrientation(EvdavanPlatform.SCREEN_ORIENTATION_SENSOR_LAND);
			}
		});
	}
	
	public void startLogin(Context ctx){
		mContext = ctx;
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			public void run() {
				EvdavanPlatform.getInstance().loginForGame(mContext, onLoginListener);
			}
		});
	}

	public void changeAccount(Context ctx){
		mContext = ctx;
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			public void run() {
				EvdavanPlatform.getInstance().switchAccount(mContext);
			}
		});
	}
		
	public void pay(Context ctx, String orderNo, String price, String desc){
		mContext = ctx;
		order = new PayOrder();
		order.setOrderNo(orderNo);
		order.setSku(desc);
		order.setGameDescription(desc);
		// The price string must parse as a whole number and is multiplied by 100: "6" becomes 600,
		// while "6.5" throws NumberFormatException before anything is posted, and inputs above
		// 21474836 overflow int.
		order.setPrice(Integer.parseInt(price)*100);
		order.setExt("");
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			// Reads the order field when it runs, so it sends whichever order the most recent pay
			// call stored.
			public void run() {
				EvdavanPlatform.getInstance().payment(mContext, order, payListener);
			}
		});		
	}
	
	private EvdavanPlatform.OnLoginListener onLoginListener = new EvdavanPlatform.OnLoginListener() {
		
		// A successful login by a guest account calls checkGuestAccount before Unity hears
		// loginSuccess. PLATFORM_HIDDEN does nothing, since its inner switch has only a default,
		// and codes outside the cases send no message.
		public void finishLoginProgress(int resultCode) {
			switch (resultCode) {
			case ResponseCode.PLATFORM_LOGIN_SUCCESS:
				//获取登录状态
				if (EvdavanPlatform.getInstance().getLoginStatus(mContext) == Account.GUEST_LOGIN) {
					EvdavanPlatform.getInstance().checkGuestAccount(mContext);
				}
				
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "loginSuccess");
				
				break;
			case ResponseCode.PLATFORM_LOGIN_FAIL:
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "loginFail");
				break;
			case ResponseCode.PLATFORM_LOGIN_CANCEL:
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "loginCancel");
				break;
			case ResponseCode.PLATFORM_HIDDEN:
				//如果需要处理游客切换之后的游戏逻辑，请进行以下判断
				switch (EvdavanPlatform.getInstance().getLoginStatus(mContext)) {
				default:
					break;
				}

				break;
			case ResponseCode.PLATFORM_LOGOUT:
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "logout");
				break;
			}
			

		}
	};
	
	private EvdavanPlatform.OnPayProcessListener payListener = new EvdavanPlatform.OnPayProcessListener() {
		
		public void finishPayProcess(int code) {
			// Only these three codes reach Unity; any other code sends no message.
			switch (code) {
			//支付成功
			case ResponseCode.PLATFORM_ORDER_SUCCESS:
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "orderSuccess");
				break;
			case ResponseCode.PLATFORM_ORDER_FAIL:
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "orderFail");
				break;
			case ResponseCode.PLATFORM_ORDER_INVALID_ORDERNUM:
				// An invalid order number is reported as payFail, a string separate from
				// orderFail.
				UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "payFail");
				break;
			}
		}
	};
	
	public void facebookShare(Context ctx){
		mContext = ctx;
		// Every share field is a fixed string, and unlike the methods above, this call runs on the
		// calling thread rather than through runOnUiThread.
		ShareParams shareParams = new ShareParams();
	    shareParams.setComment("评论");
	    shareParams.setLink("link");
	    shareParams.setLinkPicture("linkPicture");
	    shareParams.setLinkName("linkName");
	    shareParams.setLinkCaption("linkCaption");
	    shareParams.setLinkDescription("linkDescription");
	    EvdavanPlatform.getInstance().toShareByFacebook(mContext, shareParams, shareListener);
	}
	
	private EvdavanPlatform.OnShareListener shareListener = new EvdavanPlatform.OnShareListener() {
		
		// The result code is ignored, so Unity receives nothing about a share.
		public void onShareCallBack(int code) {
			switch (code) {
			default:
				break;
			}
			
		}
	};
	
	// 激活推送
	public void notification(Context ctx){
		mContext = ctx;
		EvdavanPlatform.getInstance().registerGooglePush(mContext, Constant.googleSenderID);
	}
	
	// 客户支持
	public void customerSuppor(Context ctx){
		mContext = ctx;
		EvdavanPlatform.getInstance().openCustomerSupportWebView(mContext);
	}
	
	// 客户问题
	public void customerQuestion(Context ctx, String serverIdOfGame, String roleIdInGame){
		mContext = ctx;
		EvdavanPlatform.getInstance().openCustomerService(ctx, serverIdOfGame, roleIdInGame);
	}	

}
