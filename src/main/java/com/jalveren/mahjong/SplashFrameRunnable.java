package com.jalveren.mahjong;

final class SplashFrameRunnable implements Runnable
{
	final SplashAnimRunnable parent;

	SplashFrameRunnable(SplashAnimRunnable parent)
	{
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		HomePageActivity activity = parent.activity;
		if (activity.frameIndex >= 0 && activity.frameIndex < 29
				&& activity.splashFrames[activity.frameIndex] != null
				&& !activity.splashFrames[activity.frameIndex].isRecycled())
		{
			activity.splashImage.setImageBitmap(activity.splashFrames[activity.frameIndex]);
		}
	}
}
