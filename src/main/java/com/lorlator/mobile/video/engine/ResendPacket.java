package com.lorlator.mobile.video.engine;

/**
 * One missing sequence awaiting resend requests; inServer starts true and both counters start at
 * zero.
 */
final class ResendPacket {

	int seq;
	int nextFrameSeq;
	int frameSeq;
	int resendTimes;
	int sentTime;
	boolean inServer;
	boolean fromResend;

	ResendPacket() {
		super();
		seq = 0;
		nextFrameSeq = 0;
		frameSeq = 0;
		resendTimes = 0;
		sentTime = 0;
		inServer = true;
		fromResend = false;
	}
}
