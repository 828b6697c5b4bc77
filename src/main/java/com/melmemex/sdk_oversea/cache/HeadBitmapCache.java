/*
 * Singleton avatar cache. It registers one byte-sized LruCache under the name TAG in the shared
 * caches map and stores its files in a "head/" folder under the root image path. Its size and path
 * come from BitmapCaches, so BitmapCaches.initialize must run before getInstance first builds it.
 */
package com.melmemex.sdk_oversea.cache;

import android.support.v4.util.LruCache;

import com.melmemex.sdk_oversea.bean.BitmapWrapper;

/**
 * 图片头像缓存
 */
public class HeadBitmapCache extends BaseBitmapCache
{
	public static final String TAG = HeadBitmapCache.class.getSimpleName();
	/**
	 * This field has no initializer on purpose. The base constructor assigns it through initCache,
	 * and a subclass initializer would run afterwards and overwrite it.
	 */
	protected LruCache<String, BitmapWrapper> lruCache;

	private static HeadBitmapCache instance;

	/**
	 * The method is synchronized, so concurrent first calls build only one instance and run
	 * initCache and the directory creation once.
	 */
	public static synchronized HeadBitmapCache getInstance()
	{
		if (instance == null)
		{
			instance = new HeadBitmapCache();
		}
		return instance;
	}

	@Override
	protected final void initCache()
	{
		synchronized (lock)
		{
			// 使用LruCache按字节数缓存Bitmap
			lruCache = new LruCache<String, BitmapWrapper>(BitmapCaches.cacheSize)
			{
				// 每张图片占用的缓存大小
				@Override
				protected final int sizeOf(String key, BitmapWrapper bitmapWrapper)
				{
					// Charges the bitmap's byte count plus 4. For example, a 100x100 ARGB_8888
					// bitmap has 400 row bytes, giving 400 * 100 + 4 = 40,004. A null wrapper
					// counts as 4.
					return bitmapWrapper == null ? 4 : bitmapWrapper.getBitmap().getRowBytes() * bitmapWrapper.getBitmap().getHeight() + 4;
				}

				// 回收
				@Override
				protected final void entryRemoved(boolean evicted, String key, BitmapWrapper oldValue, BitmapWrapper newValue)
				{
				}

			};
		}
		// Registered under TAG, so callers of get and put must pass TAG as cacheName. Evicted
		// bitmaps are not recycled.
		caches.put(TAG, lruCache);
	}

	@Override
	public final String getDirectory()
	{
		// This relies on BitmapCaches.initialize having set the root cache path before this is
		// called.
		return BitmapCaches.getCachePath() + "head/";
	}
}
