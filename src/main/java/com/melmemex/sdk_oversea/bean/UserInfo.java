/*
 * Gson-mapped user profile that uses only @Expose fields. Account.newAccountByUserInfo copies
 * every field into an Account except userGames. During that copy nickName becomes nick and source
 * becomes platform.
 */
package com.melmemex.sdk_oversea.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class UserInfo
{
	@Expose
	private long userId;
	@Expose
	private String nickName;
	@Expose
	private String userName;
	@Expose
	private String email;
	@Expose
	private String facebook;
	/**
	 * When copied into an Account this value is not persisted, because the token field there has
	 * no database column.
	 */
	@Expose
	private String token;
	/**
	 * This becomes Account.platform, where getPlatformLogoResId treats 0 and 1 alike and every
	 * other value as the temporary account type.
	 */
	@Expose
	private int source;
	@Expose
	private String avatar;
	/**
	 * 用户的游戏
	 */
	@Expose
	private List<UserGame> userGames;

	public String getAvatar()
	{
		return avatar;
	}

	public String getEmail()
	{
		return email;
	}

	public String getFacebook()
	{
		return facebook;
	}

	public String getNickName()
	{
		return nickName;
	}

	public int getSource()
	{
		return source;
	}

	public String getToken()
	{
		return token;
	}

	public List<UserGame> getUserGames()
	{
		return userGames;
	}

	public long getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setFacebook(String facebook)
	{
		this.facebook = facebook;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public void setSource(int source)
	{
		this.source = source;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setUserGames(List<UserGame> userGames)
	{
		this.userGames = userGames;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	@Override
	public String toString()
	{
		return "UserInfo [userId=" + userId + ", nickName=" + nickName + ", userName=" + userName + ", email=" + email + ", facebook=" + facebook + ", token=" + token + ", source=" + source + ", avatar=" + avatar + ", userGames=" + userGames + "]";
	}
}
