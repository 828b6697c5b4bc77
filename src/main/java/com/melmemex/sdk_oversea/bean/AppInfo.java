/*
 * Plain mutable holder for an app's id, key and channel id; appKey starts as an empty string
 * rather than null, and both ints start at 0.
 */
package com.melmemex.sdk_oversea.bean;

public class AppInfo
{
	private int appId;
	private String appKey = "";
	private int channelId;

	public int getAppId()
	{
		return appId;
	}

	public String getAppKey()
	{
		return appKey;
	}

	public int getChannelId()
	{
		return channelId;
	}

	public void setAppId(int appId)
	{
		this.appId = appId;
	}

	public void setAppKey(String appKey)
	{
		this.appKey = appKey;
	}

	public void setChannelId(int channelId)
	{
		this.channelId = channelId;
	}

	@Override
	public String toString()
	{
		return "AppInfo [appId=" + appId + ", appKey=" + appKey + ", channelId=" + channelId + "]";
	}
}
