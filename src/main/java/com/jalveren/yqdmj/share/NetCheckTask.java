/*
 * Posted when the stored session is invalid. With a network available, it starts a new login and
 * retries share() through NetAuthCallback when it completes.
 */
package com.jalveren.yqdmj.share;

final class NetCheckTask
implements Runnable
{
	public final void run()
	{
		if (NetworkUtil.isNetworkAvailable(owner.owner.activity))
			WeiboAuth.getInstance(owner.owner.activity).login(new NetAuthCallback(this));
	}

	NetCheckTask(ShareAuthCallback owner)
	{
		this.owner = owner;
	}
	final ShareAuthCallback owner;
}
