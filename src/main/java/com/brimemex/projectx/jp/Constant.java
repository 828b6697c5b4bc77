package com.brimemex.projectx.jp;

/**
 * Compile-time constants read by MainActivity; platformID is also given to UpdateManager and
 * returned by getSDKPlatform.
 */
public class Constant {
	public final static int platformID = 505;		// 运营平台Id
	
	
	public final static int appID= 2010;				// 应用Id
	public final static String appKEY = "YOUR_APP_KEY";			// 应用Key
	public final static String appName = "オルセリアファンタジー";

	public final static String googleSenderID = "111";	// Google推送SenderID
	
	public final static String noahID = "111";	// Noah ID
	public final static String noahKey = "111";
	
	public final static String trackKey = "111";
	
	public final static String actionID = "111";
	
	public final static String artUrl = "";	// ART appURL scheme
	public final static int artLtvID = 1;			// ART LTV actionID
	
	public final static int trackID = 12;			// Party Track ID
	
	public static final int channelID = 1;// 设置渠道ID
	/**
	 * Currency code sent with every Party Track payment and Metaps purchase.
	 */
	public final static String jpIso = "JPY";
}
