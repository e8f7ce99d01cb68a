/*
 * Posted by ShareLauncher.share() when no token is stored. If a network is available, it starts a
 * Weibo login that retries share on completion; otherwise it does nothing.
 */
package com.jalveren.yqdmj.share;

final class LaunchCheckTask
implements Runnable
{
	LaunchCheckTask(ShareLauncher owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		if (NetworkUtil.isNetworkAvailable(owner.activity))
			WeiboAuth.getInstance(owner.activity).login(new LaunchAuthCallback(this));
	}
	final ShareLauncher owner;
}
