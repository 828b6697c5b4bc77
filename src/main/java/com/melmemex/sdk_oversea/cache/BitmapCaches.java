/*
 * Static holder for the settings shared by all bitmap caches, plus the lookup of a cache by type.
 * initialize sets the memory budget and the root path, and must run before the first
 * getCache(TYPE_HEAD). HeadBitmapCache reads cacheSize for its LruCache and getCachePath for its
 * directory when it is first built. lock is the outer lock that BaseBitmapCache.get and put share.
 */
package com.melmemex.sdk_oversea.cache;

import android.app.ActivityManager;
import android.content.Context;

import com.melmemex.sdk_oversea.StorageUtils;

/**
 * 图片缓存管理
 */
public final class BitmapCaches
{
	/**
	 * 枚举 :记录应用需要缓存的类型
	 */
	public enum CacheType
	{
		// 头像
		TYPE_HEAD,
		// 原始图片
		TYPE_ORIGINAL
	}

	/**
	 * 图片缓存的大小
	 */
	public static int cacheSize = 0;
	/**
	 * 缓存路径,是由SDK配置路径+ "images/"组成
	 */
	private static String cachePath;
	/**
	 * Shared with BaseBitmapCache.get and put as the outer lock around file access.
	 */
	public static byte[] lock = new byte[1];
	/**
	 * Holds the application context rather than the one passed to initialize.
	 */
	private static Context appContext;

	/**
	 * 获取对应类型的缓存
	 */
	public static BaseBitmapCache getCache(CacheType type)
	{
		BaseBitmapCache cache = null;
		// Only TYPE_HEAD has a cache; TYPE_ORIGINAL falls through and returns null, so callers
		// must check.
		switch (type)
		{
		case TYPE_HEAD:
			cache = HeadBitmapCache.getInstance();
			break;
		case TYPE_ORIGINAL:
			break;
		}
		return cache;
	}

	/**
	 * 图片缓存的根路径
	 */
	public static String getCachePath()
	{
		return cachePath;
	}

	/**
	 * 初始化图片缓存，缓存大小为应用可用内存的1/8。
	 */
	public static void initialize(Context context)
	{
		appContext = context.getApplicationContext();
		// 获取程序可拥有的最大内存
		int memClass = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The memory class is in megabytes, so 64 gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes for
		// the LruCache budget.
		cacheSize = 1024 * 1024 * memClass / 8;
		// Subclasses add their own folder to this path, for example HeadBitmapCache adds "head/".
		cachePath = StorageUtils.getSdkDirectory(appContext) + "images/";
		StorageUtils.createDirectory(cachePath);
	}
}
