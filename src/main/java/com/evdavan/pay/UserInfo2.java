/*
 * In-memory holder for the current user's id and token. BasePayManager.saveUserInfo creates and
 * fills it, and logout drops it.
 */
package com.evdavan.pay;

public final class UserInfo2 {

	private long userId;
	private String userToken;

	public final long getUserId() {
		return this.userId;
	}

	public final void setUserId(long userId) {
		this.userId = userId;
	}

	public final void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public final String getUserToken() {
		return this.userToken;
	}

	public final String toString() {
		return "UserInfo{userId=" + this.userId + ", userToken='" + this.userToken + '\'' + '}';
	}
}
