/*
 * Samples the parent's unusedCountA once a second on the parent's handler and, every eight
 * samples, reports 10000 to previewCallback when more than 80 percent fell below the remote
 * threshold, else 10001. startMonitor schedules the first run after one second and stopMonitor
 * cancels it; mLock guards thresholds and counters during a run.
 */
package com.lorlator.mobile.videosdk;

import com.lorlator.mobile.util.Logger;

final class QualityMonitor implements Runnable
{
	private int mCheckInterval;
	private int mLowQualityCount;
	private int mTotalCount;
	private int mLowQualityPercentage;
	private int mRemoteLowCodeRate;
	private Object mLock;
	private boolean mRunning;
	final VideoSdk mParent;

	private QualityMonitor(VideoSdk parent)
	{
		mParent = parent;
		mRemoteLowCodeRate = 80 * 1000;
		mCheckInterval = 8 * 1000;
		mLowQualityCount = 0;
		mTotalCount = 0;
		mLowQualityPercentage = 80;
		mRunning = false;
		mLock = new Object();
	}

	/**
	 * The byte argument is ignored; it only delegates.
	 */
	QualityMonitor(VideoSdk parent, byte ignored)
	{
		this(parent);
	}

	public void updateThresholds(int lowCodeRateRemote) {
		synchronized (mLock) {
			mRemoteLowCodeRate = lowCodeRateRemote;
			mLowQualityPercentage = 80;
			mCheckInterval = 8 * 1000;
		}
	}

	private void resetCounters() {
		mLowQualityCount = 0;
		mTotalCount = 0;
	}

	public void startMonitor() {
		Logger.info("yy-video", "#### startMonitor ####");
		resetCounters();
		if (mParent.handler != null) {
			mParent.handler.removeCallbacks(this);
			mParent.handler.postDelayed(this, 1000);
			mRunning = true;
		}
	}

	public void stopMonitor() {
		Logger.info("yy-video", "#### stopMonitor ####");
		resetCounters();
		if (mParent.handler != null) {
			mParent.handler.removeCallbacks(this);
		}
		mRunning = false;
	}

	@Override
	public void run() {
		synchronized (mLock) {
			if (mParent.unusedCountA < mRemoteLowCodeRate) {
				Logger.info("yy-video", "#### mLowQualityCountLocal++ ReadCodeRate:" + mParent.unusedCountA 
						+ " RemoteLowCodeRate:" + mRemoteLowCodeRate + " ####");
				mLowQualityCount++;
			}
			mTotalCount++;
			// mCheckInterval is in milliseconds, so 8000 means eight samples. Integer percent: 7
			// of 8 low gives 87, above 80, so 10000; 6 of 8 gives 75, so 10001.
			if (mTotalCount >= mCheckInterval / 1000) {
				if (mParent.previewCallback != null) {
					if (mLowQualityCount * 100 / mTotalCount > mLowQualityPercentage) {
						Logger.info("yy-video", "#### OP_LOW_VIDEO_QUALITY" + " low:" + mLowQualityCount + 
								" total:" + mTotalCount + " percentage:" + mLowQualityPercentage);
						mParent.previewCallback.onValueChanged(10000);
					} else {
						Logger.info("yy-video", "#### OP_NORMAL_VIDEO_QUALITY ####");
						mParent.previewCallback.onValueChanged(10001);
					}
				}
				resetCounters();
			}
			// Once mRunning is cleared, stopMonitor removes any queued run and resets the counts.
			if (mRunning) {
				if (mParent.handler != null) {
					mParent.handler.postDelayed(this, 1000);
				}
			} else {
				stopMonitor();
			}
		}
	}
}
