/*
 * Runs on the UI thread for each posted splash tick and shows the frame at the current frameIndex.
 * It skips indexes outside 0–28 and frames that are missing or already recycled by the animation
 * thread.
 */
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
		int frameIndex = activity.frameIndex; // read once: the animation thread moves it on
		if (frameIndex >= 0 && frameIndex < 29
				&& activity.splashFrames[frameIndex] != null
				&& !activity.splashFrames[frameIndex].isRecycled())
		{
			activity.splashImage.setImageBitmap(activity.splashFrames[frameIndex]);
		}
	}
}
