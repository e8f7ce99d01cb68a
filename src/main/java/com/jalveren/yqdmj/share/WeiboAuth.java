/*
 * Keeps Weibo login state in statics shared across activities: the current activity, the SDK
 * object built from APP_KEY and REDIRECT_URL, the session and the login handler. checkSession
 * rebuilds the session from SharedPrefs and reports whether it is valid. login registers a
 * WeiboAuthListener, and its results arrive when the hosting activity forwards them through
 * onActivityResult. fetchUserInfo and shareStatus act on the current session. getInstance must run
 * first so that activity is set.
 */
package com.jalveren.yqdmj.share;

import android.app.Activity;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class WeiboAuth
{
	static WeiboAuth instance=null;
	static Activity activity=null;
	private static com.weibo.sdk.android.e weiboSdk=null;
	static com.weibo.sdk.android.a_2 session=null;
	
	public static WeiboAuth getInstance(Activity activity)
	{
		// Replaced on every call, even when the instance already exists, so all statics act on the
		// latest caller's activity.
		WeiboAuth.activity=activity;
		if (instance == null)
			instance = new WeiboAuth();
		return instance;
	}
	
	public WeiboAuth()
	{
		// Reassigns the static SDK object; after WeiboAuthListener clears instance, the next
		// getInstance rebuilds it.
		weiboSdk=com.weibo.sdk.android.e.a(AuthKeys.APP_KEY, AuthKeys.REDIRECT_URL);
	}

	public static void checkSession(ResultCallback paramResultCallback)
	{
		// A missing token reads as "" and a missing expiry as 0.
		String str = SharedPrefs.getInstance(activity).getString(AuthKeys.TOKEN_KEY, "");
		long l = SharedPrefs.getInstance(activity).getLong(AuthKeys.EXPIRES_KEY);
		SharedPrefs.getInstance(activity).getString(AuthKeys.UID_KEY, "");
		SharedPrefs.getInstance(activity).getString(AuthKeys.NAME_KEY, "");
		SharedPrefs.getInstance(activity).getString(AuthKeys.EXTRA_KEY, "");
		session=new com.weibo.sdk.android.a_2();
		session.c(str);
		session.a(l);
		// The callback is answered synchronously, on the calling thread, in both branches.
		if (session.a())
		{
			new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(new Date(session.d()));
			paramResultCallback.onResult(true);
		}
		else
		{
			paramResultCallback.onResult(false);
		}
	}
	
	private static com.weibo.sdk.android.a.a_2 ssoHandler=null;
	public final void login(ResultCallback callback)
	{
		ssoHandler = new com.weibo.sdk.android.a.a_2(activity, weiboSdk);
		ssoHandler.a(new WeiboAuthListener(this));
		// WeiboAuthListener reads this field when login finishes in order to report completion.
		this.callback = callback;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that arrive before any login has run are dropped.
		if (ssoHandler != null)
			ssoHandler.a(requestCode, resultCode, data);
	}

	public final void fetchUserInfo(long uid)
	{
		// Uses the static session, which checkSession or WeiboAuthListener set.
		new WeiboApi(session).fetchUser(uid, new UserInfoCallback(this));
	}

	public final void shareStatus(String status, String picPath)
	{
		new WeiboApi(session).uploadStatus(status, picPath, new StatusUploadCallback(this));
	}

	public static void logout(ResultCallback callback)
	{
		// Only the token is removed; the other keys remain. Because share() checks only the token,
		// the next share goes through login.
		SharedPrefs.getInstance(activity).remove(AuthKeys.TOKEN_KEY);
		callback.onComplete();
	}

	ResultCallback callback;
}
