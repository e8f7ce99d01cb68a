/*
 * Derives the sender's pacing rates from acknowledgement feedback. updateRtt smooths the RTT and
 * its square root on each ack. onFeedback then either computes a rate from the loss event rate or
 * raises the rate by at most one step per RTT. A no-feedback timer halves the rates when sent data
 * stays unacknowledged. On an ack, updateRtt must run before onFeedback, because onFeedback
 * divides by the square root of rttSample.
 */
package com.lorlator.mobile.video.network.congestion;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

public final class  RateController {
	
	SendWindowTcpFriendly owner;
	
	int rtt;		// 由过去的多个采样算出来的RTT的加权均值
	private static int minRate;	// 最小的码率
	int expireTimeout;	// RTO， 即r的4倍
	int rttMeanSqrt; // 由过去的多个采样算出来的RTT的加权开根号的均值，(m)
	int rttSample; // 本次的RTT, 时间差，单位毫秒(r_sample)
	int calcRate; // 丢包发生时计算出的速率(x_calc)
	int sendRate; // 发送速率
	int instRate;	// 瞬时发送速率 = (x * m / sqrt(r_sample))
	/**
	 * Written by the sender on each send as the mean bytes per frame since the last feedback
	 * reset; for example, 9000 bytes over 3 frames gives 3000.
	 */
	int segmentSize;	// 累计帧平均值
	int lossCount;
	int sampleCount;
	long lastRateUpdate;	// 上次更新发送速率的时间
	long lastFeedbackTime;	// 上次收到反馈的时间
	
	int expireNoFeedback;	// 过期时间间隔
	int interPacketInterval; 
	long expireStartTime;
	int lastSeq;
	/**
	 * True until the first RTT sample or feedback arrives; it selects the seeding branch in
	 * updateRtt and the slow-start branches of the timer logic.
	 */
	boolean slowStart;
	/**
	 * Bytes sent since the no-feedback timer was armed; a nonzero value means the timer is
	 * running.
	 */
	private int timerCount;

	static {
		minRate = 125;
	}
	
	public RateController(SendWindowTcpFriendly sender) {
		this.owner = sender;
		rtt = 1000;
		lossCount = 0;
		sampleCount = 1;
		slowStart = true;
		timerCount = 0;
		
		rttMeanSqrt = -1;
		rttSample = -1;
		interPacketInterval = 0;
		timerCount = 0;
		segmentSize = -1;
		expireNoFeedback = -1;
		lastRateUpdate = -1;
		lastFeedbackTime = -1;
		expireTimeout = -1;
		expireStartTime = -1;
		lastSeq = 0;
		calcRate = -1;
		sendRate = -1;
		instRate = -1;
	}
	
	public final void initParam(int dec_rate, int enc_rate) {
		sendRate = dec_rate / 8;
		instRate = enc_rate / 8;
		Logger.info("yy-tcpsend", "senderside initParam x="+ sendRate + ",x_inst=" + instRate);
	}
	
	/** 这里我们在收到ACK之后的反馈都更新RTT */
	final void updateRtt(long sentTime) {
		lastFeedbackTime = SystemClock.uptimeMillis();		
		rttSample = (int)(lastFeedbackTime - sentTime) + 0;
		if (slowStart) {
			rtt = rttSample;
			rttMeanSqrt = (int)Math.sqrt(rttSample);
			slowStart = false;
		} else {
			// Later samples are blended 9:1; for example, rtt 100 with a 200 ms sample gives (900
			// + 200) / 10 = 110.
			rtt = (9 * rtt + rttSample) / 10;
			rttMeanSqrt = (9 * rttMeanSqrt + (int)Math.sqrt(rttSample)) / 10;
		}
		// A zero rtt would make segmentSize * 1000 / rtt divide by zero in onFeedback and in the
		// timer logic, so it is floored to 10.
		if (rtt == 0)
			rtt = 10;
		expireTimeout = rtt * 4; 
		Logger.debug("yy-tcpsend", "calculate rtt, r=" + rtt + ",r_sample=" + rttSample + ",r_sqmean=" + rttMeanSqrt);
	}

	final void onFeedback(int seq, int lossEventRate) {
		lastFeedbackTime = SystemClock.uptimeMillis();
		if (slowStart) {
			slowStart = false;
		} 
		
		lossCount = lossEventRate;
		
		// With loss, the rate comes from the segment size, rtt and the table value. instRate then
		// scales it by the mean square-root RTT over the current one and clamps it between minRate
		// and a quarter of the codec's maximum bitrate.
		if (lossCount > 0) {
			// 丢包事件发生
			calcRate = (int)(segmentSize * 1000 / (rtt * LossRateTable.lossRateAt(lossCount)) );
			sendRate = Math.max(calcRate, minRate);
			
			int maxRate = VideoEngine.getCodecBridge().getMaxBitrate() / 4;
			instRate = (int)( (sendRate * rttMeanSqrt / Math.sqrt(rttSample)) );
			instRate = Math.min(instRate, maxRate);
			instRate = Math.max(instRate, minRate);
		} else {
			// Without loss, the rate rises at most once per rtt, by 1500 or to one segment per
			// rtt, whichever is larger, and never above three sixteenths of the codec's maximum
			// bitrate.
			if (lastRateUpdate + rtt <= lastFeedbackTime || lastRateUpdate == -1) {
				int x_old = sendRate;

				int codeRate = VideoEngine.getCodecBridge().getMaxBitrate() * 3 / 16;
				sendRate = Math.max(sendRate + 1500, segmentSize * 1000 / rtt);
				sendRate = Math.min(sendRate, codeRate);
				
				instRate = Math.max(sendRate, minRate);
				
				lastRateUpdate = lastFeedbackTime;
				Logger.debug("yy-tcpsend", "calculateSendRate org_x=" + x_old + ",x=" + sendRate  +",x_inst=" + instRate + ",setCodeRate=" + codeRate);
			}
		}
		
		// Feedback within 1000 sequence numbers of the one that armed the timer stops it; the
		// distance wraps at 16 bits, so lastSeq 65530 and seq 5 give 11.
		if (timerCount > 0 &&
			(((seq - lastSeq) + 0x10000) & 0xFFFF) < 1000) {
			timerCount = 0;
			Logger.debug("yy-tcpsend", "stop timer: expire time t_startCheckExpire=" + expireStartTime + ",expire_nofeedback=" + expireNoFeedback + ",t_lastSeq=" + lastSeq + ",recvSeq="+seq);
		}
	}
	
	final void logState() {
		double fractionRate = lossCount > 0 ? LossRateTable.lossRateAt(lossCount) : 0;
		Logger.debug("yy-tcpsend", "p=" + lossCount +
			              ",fp=" + fractionRate +
			              ",r="  + rtt + 
			              ",r_sample=" + rttSample + 
			              ",r_sqmean=" + rttMeanSqrt +
			              ",s=" + segmentSize +
			              ",x=" + sendRate +
			              ",x_calc=" + calcRate +
			              ",x_inst=" + instRate + 
			              ",t_ipi=" + interPacketInterval);
	}

	final void checkNoFeedbackExpire() {
		// Once expireNoFeedback ms have passed, the start time is re-armed, and rates are cut only
		// if data is still outstanding.
		if (expireStartTime != -1 &&
				(expireStartTime + expireNoFeedback) < SystemClock.uptimeMillis() ) {
				Logger.debug("yy-tcpsend", "sender expired_nofeedback, expire_feedback=" + expireNoFeedback);
				expireStartTime = SystemClock.uptimeMillis();
				if (timerCount != 0) {
					if (slowStart) {
						sendRate = Math.max(sendRate / 2, minRate);
						instRate = sendRate;
					} else {
						if (lossCount > 0) {
							calcRate /= 2;
							sendRate = Math.max(calcRate, minRate);

						} else {
							sendRate = Math.max(sendRate / 2, segmentSize * 1000 / rtt);
							
						}
						instRate = Math.max((int)(sendRate * rttMeanSqrt / Math.sqrt(rttSample)), minRate);
						logState();
					}

					Logger.error("yy-tcpsend", "reset expire time t_startCheckExpire=" + expireStartTime + ",expire_nofeedback=" + expireNoFeedback);
					timerCount = 0;
				}
			}
	}
	
	final void startExpireTimer(int seq, int sendsize) {
		// The timeout is fixed when the timer is armed, and later sends only add their bytes; for
		// example, rtt 150 with no loss gives 300 ms, while slow start uses the time to send two
		// segments at instRate.
		if (timerCount == 0) {
			expireStartTime = SystemClock.uptimeMillis();
			if (slowStart)
				expireNoFeedback = (int)((segmentSize * 2000) / instRate);
			else {
				if (VideoEngine.bufferMode == 1)
					expireNoFeedback = rtt * 2;
				else if (lossCount == 0)
					expireNoFeedback = rtt * 2;
				else 
					expireNoFeedback = Math.max(rtt * 4, (int)((segmentSize * 2000) / instRate));
			}
			lastSeq = seq;
			Logger.debug("yy-tcpsend", "start timer: expire time t_startCheckExpire=" + expireStartTime + 
					",expire_nofeedback=" + expireNoFeedback + ",t_lastSeq=" + seq);
		}			
		timerCount += sendsize;
	}
	
}
