/*
 * Runs on its own thread: it loads the splash frames and waits one second. It then has the UI
 * thread show a new frame every 66 ms, about 15 per second, by posting SplashFrameRunnable.
 * Finally it recycles every frame except the last.
 */
package com.jalveren.mahjong;

import com.jalveren.mahjong.util.BitmapLoader;

/** 启动画面帧动画：顺序播放 29 帧 */
final class SplashAnimRunnable implements Runnable
{
	final HomePageActivity activity;

	SplashAnimRunnable(HomePageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		for (int i = 0; i < 29; i++)
		{
			BitmapLoader.getInstance();
			// Frames come from consecutive resource ids starting at the fixed base, one for each
			// index from 0 to 28.
			activity.splashFrames[i] = BitmapLoader.loadBitmap(
					activity.getApplicationContext(),
					2130838082 + i,
					null);
		}

		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		while (activity.frameIndex < 29)
		{
			// The post after the last increment can read frameIndex as 29, which the range check
			// in SplashFrameRunnable rejects.
			activity.splashImage.post(new SplashFrameRunnable(this));

			activity.frameIndex++;
			try
			{
				Thread.sleep(66);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		// 最后一帧仍显示在视图上，不回收
		for (int i = 0; i < 28; i++)
		{
			if (activity.splashFrames[i] != null)
			{
				activity.splashFrames[i].recycle();
				activity.splashFrames[i] = null;
			}
		}
	}
}
