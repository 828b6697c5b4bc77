package com.melmemex.sdk_oversea;

/**
 * @description 返回码列表
 * 
 */
public class ResponseCode implements Proguard {

	// general failure
	public static final int PLATFORM_ERROR = -1;

	/**
	 * 登陆成功
	 */
	public static final int PLATFORM_LOGIN_SUCCESS = 0x0001;

	/**
	 * 登陆失败
	 */
	public static final int PLATFORM_LOGIN_FAIL = 0x0002;

	/**
	 * 登陆取消，返回
	 */
	public static final int PLATFORM_LOGIN_CANCEL = 0x0003;

	/**
	 * 平台隐藏
	 */
	public static final int PLATFORM_HIDDEN = 0x0004;

	/**
	 * 登出
	 */
	public static final int PLATFORM_LOGOUT = 0x0005;

	/**
	 * 账号更新成功
	 */
	public static final int PLATFORM_ACCOUNT_UPDATE_SUCCESS = 0x0000;

	/**
	 * 账号更新失败
	 */
	public static final int PLATFORM_ACCOUNT_UPDATE_FAIL = 0x0001;

	/**
	 * 订单支付成功
	 */
	public static final int PLATFORM_ORDER_SUCCESS = 0x0000;

	/**
	 * 订单支付失败
	 */
	public static final int PLATFORM_ORDER_FAIL = 0x0001;

	/**
	 * 订单支付包含非法订单号
	 */
	public static final int PLATFORM_ORDER_INVALID_ORDERNUM = 0x0002;

	/**
	 * 分享到Facebook成功
	 */
	public static final int PLATFORM_SHARE_SUCCESS = 0x0000;

	/**
	 * 分享到Facebook失败
	 */
	public static final int PLATFORM_SHARE_FAIL = 0x0001;

}
