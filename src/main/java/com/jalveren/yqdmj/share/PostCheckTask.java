/*
 * Restarts share() on the ShareLauncher reached through NetAuthCallback, NetCheckTask and
 * ShareAuthCallback.
 */
package com.jalveren.yqdmj.share;

final class PostCheckTask
implements Runnable
{
	public final void run()
	{
		this.owner.owner.owner.owner.share();
	}

	PostCheckTask(NetAuthCallback owner)
	{
		this.owner = owner;
	}
	final NetAuthCallback owner;
}
