/*
 * Receives the session check started by ShareLauncher.share(). A valid session posts
 * StartShareTask to open the compose screen, and an invalid one posts NetCheckTask to log in
 * again. Both steps run on ShareLauncher.handler.
 */
package com.jalveren.yqdmj.share;

final class ShareAuthCallback
extends ResultCallback
{
	ShareAuthCallback(ShareLauncher owner)
	{
		this.owner = owner;
	}

	public final void onResult(boolean sessionValid)
	{
		if (sessionValid)
		{
			SharedPrefs.getInstance(owner.activity).getString(AuthKeys.TOKEN_KEY, "");
			SharedPrefs.getInstance(owner.activity).getLong(AuthKeys.EXPIRES_KEY);
			SharedPrefs.getInstance(owner.activity).getString(AuthKeys.UID_KEY, "");
			SharedPrefs.getInstance(owner.activity).getString(AuthKeys.NAME_KEY, "");
			SharedPrefs.getInstance(owner.activity).getString(AuthKeys.EXTRA_KEY, "");
			ShareLauncher.handler.post(new StartShareTask(this));
		}
		else
		{
			ShareLauncher.handler.post(new NetCheckTask(this));
		}
	}
	final ShareLauncher owner;
}
