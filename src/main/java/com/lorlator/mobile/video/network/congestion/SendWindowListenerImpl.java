/*
 * Turns acknowledgement and loss reports into sender actions. Feedback updates RateController,
 * recomputes the pacing interval, pushes the new rate to the codec and resets the per-feedback
 * send counters. A loss report only flags a first-time transmission whose frame is still held, for
 * early resend.
 */
package com.lorlator.mobile.video.network.congestion;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

final class SendWindowListenerImpl implements FeedbackListener {
	
	final SendWindowTcpFriendly	owner;
	
	SendWindowListenerImpl(SendWindowTcpFriendly c) {
		super();
		owner = c;
	}

	@Override
	public final void onFeedback(int seq16bit, int lossEventRate) {
		owner.rateController.onFeedback(seq16bit, lossEventRate);
		// Milliseconds needed to send the last frame at the new rate; for example, 3000 bytes at
		// instRate 150000 gives 20.
		owner.rateController.interPacketInterval = owner.lastFrameSize * 1000 / owner.rateController.instRate;
		owner.rateController.logState();
		VideoEngine.getCodecBridge().applyCodeRate(owner.rateController.instRate);
		
		//clear statistics
		owner.sentCount = 0;
		owner.sentBytesTotal = 0;
	} // onFeedback

	@Override
	public final void onPacketLost(int seq16bit) {
		SentPacket ce = null;
		synchronized (owner.inFlight) {
			ce = (SentPacket) owner.inFlightBySeq.get(seq16bit);
			if (ce == null) {
				Logger.error("yy-tcpfriendly", "notifyPacketLossDetected, can't find entry for seq=" + seq16bit);
			} else if (ce.frame.sendCount == 0 && !ce.frame.dropped) {
				Logger.debug("yy-tcpfriendly", "notifyPacketLossDetected, detec a packet loss, linkseq=" +seq16bit + ",seq=" + (ce.frame.videoFrame.sessionId & 0xFFFF));
				ce.lossDetected = true;
			}
		}
	} // onPacketLost
	
}
