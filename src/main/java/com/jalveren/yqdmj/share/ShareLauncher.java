package com.jalveren.yqdmj.share;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

public final class ShareLauncher
{
	public static Handler handler = null;
	public static ShareLauncher instance = null;
	public static boolean socialMode = false;
	Activity activity = null;

	private ShareLauncher(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * The Handler is built on the first caller's thread, and every posted step runs there.
	 * socialMode and the activity are updated on every call.
	 */
	public static ShareLauncher getInstance(Activity activity,boolean socialMode)
	{
		if (instance == null)
		{
			handler = new Handler();
			instance = new ShareLauncher(activity);
		}
		instance.activity = activity;
		ShareLauncher.socialMode = socialMode;
		return instance;
	}

	/**
	 * With no stored token, log in first; otherwise check the stored session.
	 */
	public final void share()
	{
		if (TextUtils.isEmpty(SharedPrefs.getInstance(this.activity).getString(AuthKeys.TOKEN_KEY, "")))
		{
			handler.post(new LaunchCheckTask(this));
		}
		else
		{
			// Points WeiboAuth at this activity, which checkSession reads.
			WeiboAuth.getInstance(this.activity);
			WeiboAuth.checkSession(new ShareAuthCallback(this));
		}
	}
}
