/*
 * ORMLite entity for the usertoken table. Each row stores the token returned at login for one pair
 * of appId and userId. Both of those default to -1 until set, and ORMLite generates the row id.
 */
package com.melmemex.sdk_oversea.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户的token实体类，记录对应游戏用户的token,entity=对应数据库的实体
 */
@DatabaseTable (tableName = "usertoken")
public class UserToken
{

	// No columnName is given here, so ORMLite names the column after the field, "id".
	@DatabaseField (generatedId = true)
	private int id;

	/**
	 * 用户登录时候返回的apptoken
	 */
	@DatabaseField (columnName = TOKEN)
	private String token;

	@DatabaseField (columnName = APP_ID)
	private int appId = -1;

	@DatabaseField (columnName = USER_ID)
	private long userId = -1;

	// The annotations above refer to these names. They are compile-time constants, so declaring
	// them after the fields is allowed.
	public static final String TOKEN = "token";
	public static final String APP_ID = "appId";
	public static final String USER_ID = "userId";

	public int getAppId()
	{
		return appId;
	}

	public int getId()
	{
		return id;
	}

	public String getToken()
	{
		return token;
	}

	public long getUserId()
	{
		return userId;
	}

	public void setAppId(int appId)
	{
		this.appId = appId;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	@Override
	public String toString()
	{
		return "UserToken{" + "id=" + id + ", appId=" + appId + ", userId=" + userId + ", token='" + token + '\'' + '}';
	}
}
