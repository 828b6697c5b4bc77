package com.melmemex.sdk_oversea.bean;

import android.graphics.Bitmap;

/**
 * 封装Bitmap及其更新时间的对象
 */
public class BitmapWrapper
{

	/**
	 * 最后更新时间
	 */
	private long lastUpdateTime;
	/**
	 * 缓存对应的图片
	 */
	private Bitmap bitmap;

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/**
	 * Stays 0 unless set. get sets it from the file's modification time.
	 */
	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public void setLastUpdateTime(long lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	@Override
	public String toString()
	{
		return "BitmapWrapper{" + "bitmap=" + bitmap + ", lastUpdateTime=" + lastUpdateTime + '}';
	}
}
