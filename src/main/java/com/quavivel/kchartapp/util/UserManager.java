/*
 * Keeps the login session (session key, user name and nickname) in the private "kchart"
 * SharedPreferences, reached through the static mContext. mContext must be assigned before any
 * method runs. The setters ignore empty, "null" or "NaN" values, so they cannot clear a field;
 * removeSession is the way to clear. isLoggedIn and getAuthorizationHeaderValue both read the
 * stored name and key.
 */
package com.quavivel.kchartapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserManager
{
	public static Context mContext;

	public static final String KEY_SESSION_PREFERENCE = "kchart";
	private static final String kchartSessionKey = "kchartSessionKey";
	private static final String kchartUserName = "kchartUserName";
	private static final String kchartUserNickname = "kchartUserNickname";

	public static String getSessionKey()
	{
		SharedPreferences profile = mContext.getSharedPreferences(KEY_SESSION_PREFERENCE, Context.MODE_PRIVATE);
		return profile.getString(kchartSessionKey, "");
	}

	public static String getUserName()
	{
		SharedPreferences profile = mContext.getSharedPreferences(KEY_SESSION_PREFERENCE, Context.MODE_PRIVATE);
		return profile.getString(kchartUserName, "");
	}

	/**
	 * Empty values are ignored here, so the stored key is only replaced, never blanked.
	 */
	public static void setSessionKey(String sessionKey)
	{
		if (CommonUtil.checkNull(sessionKey))
			return;

		SharedPreferences prefs = mContext.getSharedPreferences(KEY_SESSION_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(kchartSessionKey, sessionKey);
		editor.commit();
	}

	public static void setUserNickname(String nickname)
	{
		if (CommonUtil.checkNull(nickname))
			return;

		SharedPreferences prefs = mContext.getSharedPreferences(KEY_SESSION_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(kchartUserNickname, nickname);
		editor.commit();
	}
	
	public static void setUserName(String userName)
	{
		if (CommonUtil.checkNull(userName))
			return;

		SharedPreferences prefs = mContext.getSharedPreferences(KEY_SESSION_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(kchartUserName, userName);
		editor.commit();
	}
	
	public static String getUserNickname()
	{
		SharedPreferences profile = mContext.getSharedPreferences(KEY_SESSION_PREFERENCE, Context.MODE_PRIVATE);
		String nickname = profile.getString(kchartUserNickname, "");
		return (nickname);
	}

	/**
	 * For example, user name "user1" and key "k1" give "ApiKey user1:k1". When logged out, the
	 * result is "ApiKey :".
	 */
	public static String getAuthorizationHeaderValue()
	{
		SharedPreferences profile = mContext.getSharedPreferences(KEY_SESSION_PREFERENCE, Context.MODE_PRIVATE);
		String userName = profile.getString(kchartUserName, "");
		String sessionKey = profile.getString(kchartSessionKey, "");
		return "ApiKey " + userName + ":" + sessionKey;
	}

	public static boolean isLoggedIn()
	{
		// Needs both the name and the key, so a nickname alone does not count as logged in.
		return !"".equals(getUserName()) && !"".equals(getSessionKey());
	}

	/**
	 * Writes "" rather than removing keys. The getters treat "" the same as absent, so isLoggedIn
	 * then returns false.
	 */
	public static void removeSession()
	{
		SharedPreferences profile = mContext.getSharedPreferences(KEY_SESSION_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = profile.edit();
		editor.putString(kchartSessionKey, "");
		editor.putString(kchartUserName, "");
		editor.putString(kchartUserNickname, "");
		editor.commit();
	}
}
