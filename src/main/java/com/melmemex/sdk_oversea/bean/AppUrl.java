/*
 * Gson-mapped record of an app's URLs for customer service, assessment and the forum, with
 * creation and update timestamps. Because there is no @SerializedName, each JSON key must match
 * its field name exactly. @Expose only has an effect when Gson is built to exclude fields that
 * lack it, and then all six fields are read and written.
 */
package com.melmemex.sdk_oversea.bean;

import com.google.gson.annotations.Expose;

public class AppUrl
{
	@Expose
	private int appId;
	@Expose
	private String csUrl;
	@Expose
	private String assessUrl;
	@Expose
	private String bbsUrl;
	/**
	 * The two timestamps are plain longs; this class performs no conversion on them.
	 */
	@Expose
	private long createTime;
	@Expose
	private long updateTime;

	public int getAppId()
	{
		return appId;
	}

	public String getAssessUrl()
	{
		return assessUrl;
	}

	public String getBbsUrl()
	{
		return bbsUrl;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public String getCsUrl()
	{
		return csUrl;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setAppId(int appId)
	{
		this.appId = appId;
	}

	public void setAssessUrl(String assessUrl)
	{
		this.assessUrl = assessUrl;
	}

	public void setBbsUrl(String bbsUrl)
	{
		this.bbsUrl = bbsUrl;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public void setCsUrl(String csUrl)
	{
		this.csUrl = csUrl;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	@Override
	public String toString()
	{
		return "AppUrl [appId=" + appId + ", csUrl=" + csUrl + ", assessUrl=" + assessUrl + ", bbsUrl=" + bbsUrl + ", createTime=" + createTime + ", updateTime=" + updateTime + "]";
	}
}
