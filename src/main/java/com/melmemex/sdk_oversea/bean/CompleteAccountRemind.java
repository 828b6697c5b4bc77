/*
 * Gson bean; a reply without remind leaves it at 0, which does not show the tips screen.
 */
package com.melmemex.sdk_oversea.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether a guest should be reminded to complete the account: 1 shows the tips screen.
 */
public class CompleteAccountRemind
{
	@Expose
	@SerializedName ("remind")
	private int remind;

	public int getRemind()
	{
		return remind;
	}
}
