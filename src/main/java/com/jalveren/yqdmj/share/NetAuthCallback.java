/*
 * When login completes, posts PostCheckTask to ShareLauncher.handler, which runs share() again.
 */
package com.jalveren.yqdmj.share;

final class NetAuthCallback
extends ResultCallback
{
	public final void onComplete()
	{
		ShareLauncher.handler.post(new PostCheckTask(this));
	}
	
	NetAuthCallback(NetCheckTask owner)
	{
		super();
		this.owner = owner;
	}
	final NetCheckTask owner;
}
