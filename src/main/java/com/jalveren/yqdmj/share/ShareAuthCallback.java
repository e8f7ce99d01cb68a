package com.jalveren.yqdmj.share;

import android.os.Handler;

final class ShareAuthCallback
extends ResultCallback
{
	ShareAuthCallback(ShareLauncher paramShareLauncher)
	{
		this.owner = paramShareLauncher;
	}

	/**
	 * A valid session opens the share screen; otherwise the user logs in again. Both steps are
	 * posted to the launcher's handler.
	 */
	public final void onResult(boolean paramBoolean)
	{
		if (paramBoolean)
		{
			SharedPrefs.getInstance(owner.activity).getString(AuthKeys.TOKEN_KEY, "");
			SharedPrefs.getInstance(owner.activity).getLong(AuthKeys.EXPIRES_KEY);
			SharedPrefs.getInstance(owner.activity).getString(AuthKeys.UID_KEY, "");
			SharedPrefs.getInstance(owner.activity).getString(AuthKeys.NAME_KEY, "");
			SharedPrefs.getInstance(owner.activity).getString(AuthKeys.EXTRA_KEY, "");
			Handler la=ShareLauncher.handler;
			la.post(new StartShareTask(this));
		}
		else
		{
			Handler lb=ShareLauncher.handler;
			lb.post(new NetCheckTask(this));
		}
	}
	final ShareLauncher owner;
}
