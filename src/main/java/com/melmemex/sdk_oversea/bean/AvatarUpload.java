/*
 * Gson bean with a getter only; avatar stays null when the reply has no avatar field.
 */
package com.melmemex.sdk_oversea.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an avatar upload: the name the server stored the avatar under.
 */
public class AvatarUpload
{
	@Expose
	@SerializedName ("avatar")
	private String avatar;

	public String getAvatar()
	{
		return avatar;
	}
}
