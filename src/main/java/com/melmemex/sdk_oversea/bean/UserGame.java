package com.melmemex.sdk_oversea.bean;

/**
 * One entry of UserInfo.userGames, as Gson reads it. No member is read by the SDK.
 */
public class UserGame
{
}
