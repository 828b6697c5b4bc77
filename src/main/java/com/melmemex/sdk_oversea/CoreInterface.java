package com.melmemex.sdk_oversea;

/**
 * @description 屏幕方向常量
 */
public interface CoreInterface {

	/**
	 * 未设置
	 */
	public static final int SCREEN_ORIENTATION_NO_SETTING = 0x00000000;

	/**
	 * 设置登录为横屏
	 */
	public static final int SCREEN_ORIENTATION_LAND = 0x00000001;

	/**
	 * 设置登录仅为横屏
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LAND = 0x00000002;

	/**
	 * 设置登录为竖屏
	 */
	public static final int SCREEN_ORIENTATION_PORT = 0x00000003;

	/**
	 * 设置登录仅为竖屏
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_PORT = 0x00000004;

}
