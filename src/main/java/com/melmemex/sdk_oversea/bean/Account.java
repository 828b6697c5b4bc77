/*
 * Stores one local login account as an ORMLite row in the account table. An Account is built from
 * a server-side UserInfo by newAccountByUserInfo, or duplicated by newAccount. The platform is
 * kept as an int code from PLATFORM_*. The current-login and last-login flags are shorts, where 1
 * means yes, 0 means no and -1 means never set. getPlatformLogoResId turns a platform code into a
 * drawable resource id.
 */
package com.melmemex.sdk_oversea.bean;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melmemex.sdk_oversea.resource.ResourceUtil;

import java.io.Serializable;

@DatabaseTable (tableName = "account")
public class Account implements Serializable, Cloneable
{
	/**
	 * 未登录
	 */
	public static final int NOT_LOGIN = 0;
	/**
	 * 账号登录
	 */
	public static final int ACCOUNT_LOGIN = 1;
	/**
	 * 游客账号登录
	 */
	public static final int GUEST_LOGIN = 2;
	
	// The @DatabaseField annotations below name their columns with these constants, so changing a
	// value renames the stored column.
	public static final String ID = "id";
	public static final String NICK_NAME = "nick";
	public static final String USER_NAME = "userName";
	public static final String USER_ID = "userId";
	// 头像
	public static final String AVATAR = "avatar";
	public static final String EMAIL = "email";
	public static final String FACEBOOK = "facebook";
	public static final String IS_CURRENT_LOGIN_ACCOUNT = "isCurrentLoginAccount";
	public static final String IS_LAST_LOGIN_ACCOUNT = "isLastLoginAccount";
	public static final String PLATFORM = "platform";
	// ORMLite assigns this value when the row is created; a fresh Account keeps 0 until then.
	@DatabaseField (columnName = ID, generatedId = true)
	private int id;
	@DatabaseField (columnName = NICK_NAME)
	private String nick = null;
	@DatabaseField (columnName = USER_NAME)
	private String userName = null;
	/**
	 * 账号对应的用户ID
	 */
	@DatabaseField (columnName = USER_ID, index = true)
	private long userId = -1;

	// This field has no @DatabaseField, so ORMLite never stores it. A token set here lives only in
	// memory and is gone after the row is read back.
	private String token;
	/**
	 * 头像显示
	 */
	@DatabaseField (columnName = AVATAR)
	private String avatar;
	/**
	 * 当前的用户email
	 */
	@DatabaseField (columnName = EMAIL)
	private String email;

	/**
	 * 当前的用户的facebook
	 */
	@DatabaseField (columnName = FACEBOOK)
	private String facebook;

	/**
	 * 对应的账号平台，见PLATFORM_*
	 */
	@DatabaseField (columnName = PLATFORM)
	private int platform = -1;

	/**
	 * 是否当前的登录账号，1是，0否
	 */
	@DatabaseField (columnName = IS_CURRENT_LOGIN_ACCOUNT)
	private short isCurrentLoginAccount = -1;
	/**
	 * 是否最后一次登录的账号，1是，0否
	 */
	@DatabaseField (columnName = IS_LAST_LOGIN_ACCOUNT)
	private short isLastLoginAccount = -1;

	/**
	 * Facebook账号
	 */
	public static final short PLATFORM_FACEBOOK = 1;
	/**
	 * 平台账号
	 */
	public static final short PLATFORM_EVDAVAN = 0;
	/**
	 * 临时账号
	 */
	public static final short PLATFORM_TEMP = -1;

	// EVDAVAN and FACEBOOK share one drawable. Any other value, including PLATFORM_TEMP and the
	// default -1, gets the temp drawable.
	public static int getPlatformLogoResId(Context context, int platform)
	{
		int resId = 0;
		switch (platform)
		{
		case Account.PLATFORM_EVDAVAN:
		case Account.PLATFORM_FACEBOOK:
			resId = ResourceUtil.getResourceId(context, "lib_select_account_account_evdavan", "drawable");
			break;
		default:
			resId = ResourceUtil.getResourceId(context, "lib_select_account_account_temp", "drawable");
			break;
		}
		return resId;
	}

	// Returns null for null input. Otherwise it returns a field-by-field copy from Object.clone.
	// Every field is a primitive or a String, so changing the copy never changes the source.
	public static Account newAccount(Account account)
	{
		Account newAccount = null;
		if (account != null)
		{
			try
			{
				newAccount = (Account) account.clone();
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
				newAccount = null;
			}
		}
		return newAccount;
	}

	// Always returns a non-null Account. With a null userInfo every field keeps its default:
	// userId -1, platform -1, and null strings. The id and both login flags are never set here, so
	// the flags stay -1.
	public static Account newAccountByUserInfo(UserInfo userInfo)
	{
		Account account = new Account();
		if (userInfo != null)
		{
			account.setUserId(userInfo.getUserId());
			account.setUserName(userInfo.getUserName());
			account.setNick(userInfo.getNickName());
			account.setEmail(userInfo.getEmail());
			account.setFacebook(userInfo.getFacebook());
			account.setToken(userInfo.getToken());
			// The server's source code is stored unchanged as the platform. It is then read
			// against PLATFORM_EVDAVAN (0), PLATFORM_FACEBOOK (1) and PLATFORM_TEMP (-1).
			account.setPlatform(userInfo.getSource());
			account.setAvatar(userInfo.getAvatar());
		}
		return account;
	}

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

	public String getNick()
	{
		return nick;
	}

	public int getPlatform()
	{
		return platform;
	}

	public String getToken()
	{
		return token;
	}

	public long getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}

	// Only the value 1 counts as true, so both 0 and the unset -1 give false.
	public boolean isCurrentLoginAccount()
	{
		return isCurrentLoginAccount == IS_CURRENT_LOGIN_ACCOUNT_TRUE;
	}

	// Returns the raw short, unlike isCurrentLoginAccount, so callers must compare it against the
	// IS_LAST_LOGIN_ACCOUNT_* constants and also handle -1.
	public short isLastLoginAccount()
	{
		return isLastLoginAccount;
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

	public void setId(int id)
	{
		this.id = id;
	}

	public void setIsCurrentLoginAccount(short isCurrentAccount)
	{
		this.isCurrentLoginAccount = isCurrentAccount;
	}

	public void setIsLastLoginAccount(short isLastLoginAccount)
	{
		this.isLastLoginAccount = isLastLoginAccount;
	}

	public void setNick(String nick)
	{
		this.nick = nick;
	}

	public void setPlatform(int platform)
	{
		this.platform = platform;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	// Values for the two short flag columns. A value of -1 in those columns matches neither
	// constant.
	public static final short IS_CURRENT_LOGIN_ACCOUNT_FALSE = 0;
	public static final short IS_CURRENT_LOGIN_ACCOUNT_TRUE = 1;
	public static final short IS_LAST_LOGIN_ACCOUNT_FALSE = 0;
	public static final short IS_LAST_LOGIN_ACCOUNT_TRUE = 1;
}
