/*
 * When login completes, posts PostAuthTask to ShareLauncher.handler, so share() runs again on that
 * thread.
 */
package com.jalveren.yqdmj.share;

final class LaunchAuthCallback
extends ResultCallback
{
	public final void onComplete()
	{
		ShareLauncher.handler.post(new PostAuthTask(this));
	}
	
	LaunchAuthCallback(LaunchCheckTask owner)
	{
		super();
		this.owner = owner;
	}

	final LaunchCheckTask owner;
}
