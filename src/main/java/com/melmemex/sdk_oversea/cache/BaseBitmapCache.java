/*
 * Two-level bitmap cache. Each named in-memory LruCache in caches is backed by JPEG files in the
 * directory the subclass supplies. A subclass provides getDirectory and registers its LruCaches in
 * initCache; the constructor creates the directory and then calls initCache. get checks memory
 * first, then decodes a matching file and puts the result back into memory. put stores to memory
 * first and writes the file only if that succeeds. Every access derives one key from buildKey,
 * which serves both as the LruCache key and as the file name.
 */
package com.melmemex.sdk_oversea.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.melmemex.sdk_oversea.StorageUtils;
import com.melmemex.sdk_oversea.bean.BitmapWrapper;
import com.melmemex.sdk_oversea.util.BitmapDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存基类
 */
public abstract class BaseBitmapCache implements DirectoryProvider<BitmapWrapper>
{
	/**
	 * Guards every read and write of caches. get and put take BitmapCaches.lock first and this
	 * lock inside it; keep that order.
	 */
	protected static byte[] lock = new byte[1];
	// 存放各类缓存，如头像
	protected Map<String, LruCache<String, BitmapWrapper>> caches = new HashMap<String, LruCache<String, BitmapWrapper>>();

	// ============================公共规则============================
	/**
	 * 缓存初始化
	 */
	protected abstract void initCache();

	/**
	 * This runs before any subclass field initializer. getDirectory and initCache must therefore
	 * not depend on subclass instance fields being initialized by field initializers. The caches
	 * map already exists here, because this class's own initializers run first.
	 */
	protected BaseBitmapCache()
	{
		// 创建对应的文件路径
		StorageUtils.createDirectory(getDirectory());
		// 初始化缓存
		initCache();
	}

	/**
	 * 构建对应的key
	 * 
	 * @param cacheName
	 *            缓存名字
	 * @param key
	 *            key值
	 * @return
	 */
	private static String buildKey(String cacheName, String key)
	{
		// 生成文件名需要取hash，因为有特殊字符，如: / . 需要替换
		String newKey = null;
		if (!TextUtils.isEmpty(cacheName) && !TextUtils.isEmpty(key))
		{
			if (!TextUtils.isEmpty(key))
			{
				newKey = key.replace(":", "+").replace("/", "_").replace(".", "-");
			}
			newKey = cacheName + newKey.hashCode();
		}
		return newKey;
	}

	/**
	 * 放入缓存
	 * 
	 * @param key
	 * @param bitmapWrapper
	 * @return
	 */
	private boolean putInMemory(String cacheName, String key, BitmapWrapper bitmapWrapper)
	{
		boolean isPut = false;
		String newKey = buildKey(cacheName, key);
		// The checks against a null or recycled bitmap are repeated inside the lock, where they
		// decide whether the bitmap is stored.
		if (!TextUtils.isEmpty(newKey) && bitmapWrapper != null)
		{
			// 先获取规则进行规则加工 , 再put
			synchronized (lock)
			{
				if (bitmapWrapper != null && bitmapWrapper.getBitmap() != null && !bitmapWrapper.getBitmap().isRecycled())
				{
					// Returns false when no LruCache is registered under cacheName. put then skips
					// writing the file as well.
					if (caches.get(cacheName) != null)
					{
						caches.get(cacheName).put(newKey, bitmapWrapper);
						isPut = true;
					}
				}
			}
		}
		return isPut;
	}

	/**
	 * 获取缓存
	 * 
	 * @param key
	 * @return
	 */
	private BitmapWrapper getFromMemory(String cacheName, String key)
	{
		BitmapWrapper bitmapWrapper = null;
		String newKey = buildKey(cacheName, key);
		if (!TextUtils.isEmpty(newKey))
		{
			synchronized (lock)
			{
				if (caches.get(cacheName) != null)
				{
					bitmapWrapper = caches.get(cacheName).get(newKey);
				}
				// A recycled bitmap is treated as a miss, but its entry stays in the LruCache
				// until it is evicted or overwritten.
				if (bitmapWrapper == null || bitmapWrapper.getBitmap() == null || bitmapWrapper.getBitmap().isRecycled())
				{
					bitmapWrapper = null;
				}
			}
		}
		return bitmapWrapper;
	}

	/**
	 * 增加同步锁，防止出现多线程读取文件出错，同时文件名称做了一定限制: 文件名不支持特殊字符:?*<""-|/\>
	 * 先从内存，再从文件中获取。
	 * 
	 * @param key
	 */
	public final BitmapWrapper get(String cacheName, String key)
	{
		// ========重复规则======
		BitmapWrapper bitmapWrapper = null;
		// Gives null at once for an empty cacheName or key.
		String newKey = buildKey(cacheName, key);
		if (!TextUtils.isEmpty(newKey))
		{
			// ========重复规则======
			bitmapWrapper = getFromMemory(cacheName, key);
			// The memory lookup above runs outside BitmapCaches.lock. Only the file read and the
			// memory refill below are serialized by it.
			synchronized (BitmapCaches.lock)
			{
				if (bitmapWrapper == null)
				{
					newKey = buildKey(cacheName, key);
					File file = !TextUtils.isEmpty(newKey) ? new File(getDirectory() + newKey) : null;
					// A missing, non-regular or zero-length file leaves bitmapWrapper null, so get
					// returns null.
					if (file != null && file.exists() && file.isFile() && file.length() > 0)
					{
						bitmapWrapper = new BitmapWrapper();
						String filePath = getDirectory() + newKey;
						bitmapWrapper.setBitmap(BitmapDecoder.decodeFile(new File(filePath)));
						bitmapWrapper.setLastUpdateTime(new File(getDirectory() + newKey).lastModified());
						// Refills memory so the next get for this key returns before reaching the
						// file check.
						putInMemory(cacheName, key, bitmapWrapper);
					}
				}
			}
		}
		return bitmapWrapper;
	}

	/**
	 * put object key : 缓存用的key
	 * 增加同步锁，防止出现多线程读取文件出错，同时文件名称做了一定限制: 文件名不支持特殊字符:?*<""-|/\> 图片保存到文件
	 * 
	 * @param key
	 * @param bitmapWrapper
	 */
	public final boolean put(String cacheName, String key, BitmapWrapper bitmapWrapper)
	{
		boolean isPut = false;
		// 同步保存图片文件
		// ========重复规则======
		String newKey = buildKey(cacheName, key);
		if (!TextUtils.isEmpty(newKey))
		{
			// Returns false for a null wrapper, a null bitmap or a recycled bitmap, without
			// touching memory or disk.
			if (bitmapWrapper != null && bitmapWrapper.getBitmap() != null && !bitmapWrapper.getBitmap().isRecycled())
			{
				synchronized (BitmapCaches.lock)
				{
					// The file is written only after the memory store succeeds.
					if (putInMemory(cacheName, key, bitmapWrapper))
					{
						Bitmap bitmap = bitmapWrapper.getBitmap();
						// 保存的文件
						newKey = getDirectory() + newKey;
						if (bitmap != null)
						{
							File f = new File(newKey);
							BufferedOutputStream bos = null;
							try
							{
								bos = new BufferedOutputStream(new FileOutputStream(f));
								// Always written as JPEG at quality 100 to a name with no
								// extension, so any alpha channel is lost on disk. A bitmap later
								// read back by get comes back opaque.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
								bos.flush();
							}
							catch (FileNotFoundException e)
							{
								e.printStackTrace();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							finally
							{
								if (bos != null)
								{
									try
									{
										bos.close();
									}
									catch (IOException e)
									{
										e.printStackTrace();
									}
								}
							}
						}
						// This reflects the memory store. A file write that throws is only
						// printed, and put still returns true.
						isPut = true;
					}
				}
			}
		}
		return isPut;
	}
}
