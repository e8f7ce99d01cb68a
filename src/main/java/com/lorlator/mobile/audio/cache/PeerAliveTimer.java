/*
 * Liveness tick: each timeout adds 2 to the owner's silenceCounter, reports status 910 while the
 * counter exceeds the dead threshold, and schedules the next tick through startPeerCheck. Example:
 * with threshold 5, the third tick reaches 6 and reports.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.TimeoutTask;

final class PeerAliveTimer extends TimeoutTask {
	
	final AudioNetAdapter owner;
	
	PeerAliveTimer(AudioNetAdapter owner) {
		super(2000L);
		this.owner = owner;
	}

	@Override
	public final void onTimeout() {
		int qscore = owner.silenceCounter.addAndGet(2);
		if (qscore > SdkConfig.getInstance().getPeerDeadThreshold()) {
			Logger.error(AudioNetAdapter.TAG, "[net-adapter]peer not alive!!!");
			owner.statusListener.onStatus(910);
		}
		owner.startPeerCheck();
	}
}
