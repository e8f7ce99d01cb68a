/*
 * Calls share() on the ShareLauncher reached through LaunchAuthCallback and LaunchCheckTask,
 * restarting the share flow.
 */
package com.jalveren.yqdmj.share;

final class PostAuthTask
implements Runnable
{
	public final void run()
	{
		this.owner.owner.owner.share();
	}
	
	PostAuthTask(LaunchAuthCallback owner)
	{
		this.owner = owner;
	}
	
	final LaunchAuthCallback owner;
}
