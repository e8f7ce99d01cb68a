/*
 * Posted by HomePageActivity 3.5 seconds after the splash starts, it runs initLaunchState on the
 * main thread.
 */
package com.jalveren.mahjong;

final class DelayedLoadRunnable implements Runnable
{
	final HomePageActivity activity;

	DelayedLoadRunnable(HomePageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.initLaunchState();
	}
}
