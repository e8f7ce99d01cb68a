/*
 * Paces encoded video frames onto the link at RateController's instRate and keeps each sent frame
 * until it is acknowledged or given up. addFrame queues frames under the current GopState. Once
 * the pacing gap has passed, find takes a frame from pickFrameToSend, which prefers timed-out
 * in-flight frames over pending ones, and records the send in inFlight and inFlightBySeq. submit
 * turns acks into RTT and loss-rate feedback through the listener and releases the acked frame.
 * inFlight's monitor guards both in-flight collections, while pendingFrames's monitor guards the
 * queue, pendingBytes and currentGop.
 */
package com.lorlator.mobile.video.network.congestion;

import android.os.SystemClock;
import android.util.SparseArray;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.VideoMonitor;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.network.PacketWindow;
import com.lorlator.mobile.video.network.Sample;
import com.lorlator.mobile.video.network.WindowSizeSource;
import com.lorlator.mobile.video.packet.ControlHeader;
import com.lorlator.mobile.video.packet.ProtoPacket;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SendWindowTcpFriendly implements PacketWindow {
	/**
	 * Static, so all instances share it.
	 */
	public static short seqCounter = 0;
	private int lossCount;	// 记录丢包的数量
	private int retransCount;	// 未发送的帧数（包括丢包的）
	
	RateController rateController = null;
	private LossFeedbackEstimator sendStats = null;
	
	int sentBytesTotal = 0;	// 统计自上一次调整窗口之后，总共的发送字节
	int sentCount = 0;	// 自上一次调整窗口之后发送的帧数
	
	private FeedbackListener listener = new SendWindowListenerImpl(this);
	
	private WindowSizeSource transport = null;
	
	LinkedList  inFlight = new LinkedList();	// 包括所有需要重传的帧
	private LinkedList pendingFrames = new LinkedList();	// 从编码器收上来的所有数据
	/**
	 * Maps the low 16 bits of each link sequence to its SentPacket, under inFlight's monitor; an
	 * entry can leave the map before its list node does.
	 */
	SparseArray inFlightBySeq = new SparseArray();
	private GopState currentGop = null;
	private int pendingBytes = 0;
	private boolean iFrameForced = false;
	private long lastSendTime = -1; // 记录上一帧的发送时间，用来控制每帧等待时间，初始为-1，不影响首帧立即发送
	int lastFrameSize = 0;
	
	private AtomicInteger pendingFlag = new AtomicInteger();//返回码控制编码器的等待发送队列， 0表示立即编码当前帧，1表示把帧加入等待队列。
	
	private int sendInterval = 5;
	
	public SendWindowTcpFriendly(WindowSizeSource s) {
		rateController = new RateController(this);
		rateController.initParam(VideoEngine.getCodecBridge().getConfigCodeRate(), VideoEngine.getCodecBridge().getConfigCodeRate()); // 初始状态下发送速率适应编码器的设定，单位bps
		VideoEngine.getCodecBridge().applyCodeRate(rateController.instRate); // 向编码器设置初始的码率为发送速率
		transport = s;
		pendingFlag.set(0);
	}

	/**
	 * check no-feedback expiry
	 */
	@Override
	public final void clear() {
		rateController.checkNoFeedbackExpire();
	}

	@Override
	public final void addFrame(ProtoPacket vFrame) {

		FrameEntry frameEntry = new FrameEntry(this);
		frameEntry.videoFrame = vFrame;
		frameEntry.frameSize = 8 + 20 + vFrame.raw.limit();
		frameEntry.enqueueTime = SystemClock.uptimeMillis();

		synchronized (pendingFrames) {
			// A type-1 frame with its sent flag set opens a new GopState, so later frames check
			// losses only within this group, and it clears any pending I-frame request.
			if (vFrame.getType() == 1) {
				if (vFrame.sent) {
					currentGop = new GopState(this);
					currentGop.frameSeq = vFrame.timestamp;

					if (iFrameForced) {
						iFrameForced = false;
						VideoEngine.getCodec().forceSendIFrame(iFrameForced);
						Logger.info("yy-tcpfriendly", "addNewSend forceSendIFrame=" + iFrameForced);
					}
				}
			}
			if (currentGop == null) {
				iFrameForced = true;
				// 当前帧丢弃，并请求IFrame
				VideoEngine.getCodec().forceSendIFrame(iFrameForced);
				Logger.error("yy-tcpfriendly", "send PFrame without IFrame, force IFrame frameseq=" + vFrame.timestamp + ",frametype=" + vFrame.getType());
				releaseFrame(frameEntry);
				return;
			}
			frameEntry.gop = currentGop;
	
			pendingFrames.add(frameEntry);
			pendingBytes += frameEntry.frameSize;
		}
		
		// A frame with the resent flag sets pendingFlag, so size() reports 0 until the queue falls
		// below about 100 ms of backlog or empties.
		if (vFrame.resent) {
			pendingFlag.set(1);
			Logger.debug("yy-tcpfriendly", "addNewFrame frameseq=" + vFrame.timestamp + ",frametype=" + vFrame.getType() + " to sendWindowTcpFriendly count=" + pendingFlag.intValue());
		}
	}
	
	private static void markGopLoss(FrameEntry entry) {
		ProtoPacket vFrame = entry.videoFrame;
		GopState gop = entry.gop;
		
		// A type-1 loss marks both flags. For type 2, the parity of the distance from the group's
		// first timestamp picks the flag: frameSeq 100 and timestamp 103 give 3, which is odd, so
		// iFrameLost is set.
		switch (vFrame.getType()) {
		case 1:
			gop.iFrameLost = true;
			gop.pFrameLost = true;
			Logger.info("yy-tcpfriendly", "markGOPLoss iframe videoseq=" +(vFrame.sessionId & 0xFFFF) + ",frameseq=" + vFrame.timestamp + ",index=" + vFrame.getAckFlags());
			break;
		case 2:
			if ((vFrame.timestamp - gop.frameSeq) % 2 == 0) {
				gop.pFrameLost = true;
				Logger.info("yy-tcpfriendly", "markGOPLoss second sequence videoseq=" +(vFrame.sessionId & 0xFFFF) + ",frameseq=" + vFrame.timestamp + ",index=" + vFrame.getAckFlags());
			} else {
				gop.iFrameLost = true;
				Logger.info("yy-tcpfriendly", "markGOPLoss first sequence videoseq=" +(vFrame.sessionId & 0xFFFF) + ",frameseq=" + vFrame.timestamp + ",index=" + vFrame.getAckFlags());
			}
			break;
		}
	}
	
	/*-
	 * 判断帧是否应丢弃：
	 * I帧：两个序列的信息都丢失时丢弃；
	 * 带扩展标记的P帧：所属序列（偶数为第二序列，奇数为第一序列）丢失时丢弃；
	 * 其它P帧：任一序列丢失时丢弃。
	 */
	private static boolean shouldDropFrame(FrameEntry entry) {
		ProtoPacket vFrame = entry.videoFrame;
		GopState gop = entry.gop;
		
		switch (vFrame.getType()) {
		case 1:
			if (gop.iFrameLost && gop.pFrameLost)
				return true;
			break;
		case 2:
			if (vFrame.isMarkedHasExt()) {
				int i_n = vFrame.timestamp - gop.frameSeq;
				if ((i_n % 2 == 0 && gop.pFrameLost) ||
					(i_n % 2 == 1 && gop.iFrameLost))
					return true;
			} else {
				if (gop.iFrameLost || gop.pFrameLost)
					return true;
			}
			break;
		}
		
		return false;
	}
	
	
	@Override
	public final int size() {
		// Returns 1 to let the caller queue another frame, or 0 while pendingFlag is 1 or
		// VideoMonitor.flagSet is false.
		int flag  = 0;
		if(VideoMonitor.flagSet) //待发送队列只保留一帧
			flag = 1-pendingFlag.intValue();
		else{
			Logger.debug("yy-biz", "[SendWindowTcpFriendly.java]:p2p not ready!");
			flag = 0;
		}
		return flag;
	}

	private FrameEntry pickFrameToSend(long curTime) {
		// The transport's window size serves here as the resend timeout in ms.
		int rtt = transport.getWindowSize();
		
		synchronized (inFlight) {
			// Each entry is checked in order: it is purged if its frame was released, dropped if
			// its group can no longer use it, given up if queued over 5 s, and otherwise resent on
			// timeout or reported loss. The first resendable frame is returned ahead of any
			// pending frame.
			Iterator iter = inFlight.iterator();
			while (iter.hasNext()) {
				SentPacket sentEntry = (SentPacket) iter.next();
				if (sentEntry.frame.dropped == true) {
					iter.remove();
					inFlightBySeq.remove(sentEntry.seq & 0xFFFF);
					continue;
				}

				/* 检查重传帧是否满足丢弃条件 */
				if (shouldDropFrame(sentEntry.frame)) {
					Logger.info("yy-tcpfriendly", "stop resending frame videoseq=" + (sentEntry.frame.videoFrame.sessionId & 0xFFFF) + ",frameseq=" + sentEntry.frame.videoFrame.timestamp + ",index=" + sentEntry.frame.videoFrame.getAckFlags());
					retransCount++;
					releaseFrame(sentEntry.frame);
					iter.remove();
					inFlightBySeq.remove(sentEntry.seq & 0xFFFF);
					continue;
				}				

				/*
				 * 每帧如果入队超过5秒没有ACK就认定是丢失
				 */
				if ((sentEntry.frame.enqueueTime + 5000L) < curTime) {
					markGopLoss(sentEntry.frame);
					lossCount++;
					retransCount++;
					releaseFrame(sentEntry.frame);
					iter.remove();
					inFlightBySeq.remove(sentEntry.seq & 0xFFFF);
					continue;
				}

				// resending stops one SentPacket from triggering twice. The resend gets its own
				// SentPacket in find, and this entry stays listed until the frame is released.
				if (!sentEntry.resending &&
					((sentEntry.sentTime + rtt) < curTime || sentEntry.lossDetected)) { // 检查现在所有还没有收到ack包是否超时了			
					// sendCount counts resends, so a frame is sent at most four times before it is
					// given up and its group marked lost.
					if(sentEntry.frame.sendCount >= 3){
						markGopLoss(sentEntry.frame);
						lossCount++;
						retransCount++;
						releaseFrame(sentEntry.frame);
						iter.remove();
						inFlightBySeq.remove(sentEntry.seq & 0xFFFF);
						continue;
					}
					sentEntry.lossDetected = false;
					sentEntry.resending = true;
					sentEntry.frame.sendCount++;

					// Type-0 frames are marked as resent but not returned, so the scan continues.
					if (sentEntry.frame.videoFrame.getType() != 0) {
						Logger.debug("yy-tcpfriendly", "resend seq " + (sentEntry.frame.videoFrame.sessionId & 0xFFFFL) + " frame type " + sentEntry.frame.videoFrame.getType() + " lossDetected " + sentEntry.lossDetected);
						return sentEntry.frame;
					}
				}
			} // while
			
		}

		synchronized (pendingFrames) {
			while (true) {
				FrameEntry ret = (FrameEntry) pendingFrames.poll();
				if (ret == null) {
					break;	// done, no more entries
				}
				
				/* 检查待发送的帧是否满足丢弃条件 */
				if (shouldDropFrame(ret)) {
					retransCount++;
					pendingBytes -= ret.frameSize;
					Logger.info("yy-tcpfriendly", "stop sending frame videoseq=" + (ret.videoFrame.sessionId & 0xFFFF) + ",frameseq=" + ret.videoFrame.timestamp + ",index=" + ret.videoFrame.getAckFlags());
					releaseFrame(ret);
					continue;
				}
				
				pendingBytes -= ret.frameSize;
				// Each dequeued frame resets pendingFlag. Below about 100 ms of backlog at
				// instRate (for example, 20000 bytes at 250000 gives 80), a waiting encoder is
				// notified; otherwise the flag is set.
				if (pendingBytes * 1000 / rateController.instRate < 100) {
					if(pendingFlag.intValue() == 1){
						pendingFlag.set(0);
						Logger.verbose("yy-tcpfriendly","notifySendDone emptyframe=" + pendingFlag.intValue());
						VideoEngine.getCodec().notifySendDone();
					}
				} else {
					//编码器继续添加帧直到等待队列为空
					pendingFlag.set(1);
					Logger.verbose("yy-tcpfriendly","notifySendDone emptyframe=" + pendingFlag.intValue());
				}
				return ret;
			}
		} // synchronize
		
		if(pendingFlag.intValue() == 1){
			pendingFlag.set(0);
			Logger.verbose("yy-tcpfriendly","notifySendDone emptyframe=" + pendingFlag.intValue());
			VideoEngine.getCodec().notifySendDone();
		}
		
		return null;		
	}

	@Override
	public final Sample find(long curTime) {
		boolean intervalMatched;
		
		curTime = SystemClock.uptimeMillis();
		if (lastSendTime == -1) {
			intervalMatched = true;
			lastSendTime = curTime;
		} else if ((lastSendTime + sendInterval + 5L) <= curTime) {
			intervalMatched = true;
		} else {
			intervalMatched = false;
		}

		// 当前GOP有帧丢失时，强制编码器发送一个IFrame
		synchronized (pendingFrames) {
			// Any loss in the current group requests one I-frame; iFrameForced prevents repeats
			// until addFrame sees the next opening type-1 frame.
			if (currentGop != null ) {
				if (currentGop.iFrameLost || currentGop.pFrameLost) {
					if (!iFrameForced) {
						iFrameForced = true;
						VideoEngine.getCodec().forceSendIFrame(iFrameForced);
						Logger.info("yy-tcpfriendly", "checkForceSendIFrame forceSendIFrame=" + iFrameForced);
					}
				}
			}
		}

		if (intervalMatched) {

			FrameEntry entry = pickFrameToSend(curTime);
			if (entry == null) {
				return null;	// No Packet to Send
			}
			
			// lastSendTime advances by the previous interval rather than jumping to now, and only
			// then is the interval recomputed from this frame's size; 3000 bytes at 150000 gives
			// 20 ms.
			lastSendTime += sendInterval;
			lastFrameSize = entry.frameSize;
			sendInterval = lastFrameSize * 1000 / rateController.instRate;
			sentBytesTotal += lastFrameSize;
			sentCount++;
			rateController.segmentSize = sentBytesTotal / sentCount;
			
			SentPacket sentEntry = new SentPacket(this);

			sentEntry.frame = entry;
			sentEntry.sentTime = curTime;
			// The short cast keeps only the low 16 bits, so the result is the previous value plus
			// one, wrapping from 32767 to -32768.
			seqCounter = (short) (((seqCounter + 1) & 0xffff) + 0x10000);
			sentEntry.seq = seqCounter;

			synchronized (inFlight) {
				inFlight.add(sentEntry);
				inFlightBySeq.put(sentEntry.seq & 0xFFFF, sentEntry);
			}
			
			rateController.startExpireTimer(sentEntry.seq, lastFrameSize);
			
			Sample sample = new Sample();
			sample.frame = entry.videoFrame;
			sample.keyFrame = false;
			// timestamp takes the frame's previous send time, which is -1 on its first send,
			// before that field is updated.
			sample.timestamp = entry.lastSendTime;
			sample.level = entry.sendCount;
			sample.bytes = entry.enqueueTime;
			// Packs rtt into the high 16 bits and the link sequence into the low 16, so rtt 120
			// and seq 7 give 0x00780007.
			sample.duration = ((rateController.rtt << 16) & 0xffff0000) | (sentEntry.seq & 0xffff);
			sample.flags = sentEntry.seq;
			entry.lastSendTime = curTime;

			Logger.debug("yy-tcpfriendly", "getSend seq="+(sentEntry.seq & 0xFFFF)+", videoseq=" +
						(entry.videoFrame.sessionId & 0xFFFF) + ", " +
						"waitInSendQueue=" + (entry.sendCount == 0 ? (curTime - entry.enqueueTime) : -1) + ", " +
						"frameseq=" + entry.videoFrame.timestamp + ", " +
						"frametype=" + entry.videoFrame.getType() + ", " +
						"sendwindow=" + capacity() + "," +
						"t_lastSendTime=" + lastSendTime + "," +
						"waitToSend" + sendInterval + ", " +
						"sendcount=" + entry.sendCount + "," +
						"notsendcount=" + retransCount);
			return sample;
		}

		return null;
	}

	private static void releaseFrame(FrameEntry curEntry) {
		// dropped is set because videoFrame becomes null; other paths test dropped or a null
		// videoFrame before reading it, and the list scan purges released entries.
		curEntry.dropped = true;
		
		VideoEngine.getController().getRecvBuffer().getBufferSource().giveBack(curEntry.videoFrame.raw);
		curEntry.videoFrame = null;
	}
	
	private int findAckedSeq(ControlHeader header) {

		// Returns the link sequence of the first held in-flight frame whose sessionId equals
		// header.extra, or -1.
		synchronized (inFlight) {
			Iterator iter = inFlight.iterator();
			while (iter.hasNext()) {
				SentPacket pendingEntry = (SentPacket) iter.next();
				if (pendingEntry.frame.videoFrame == null)
					continue;
				if (pendingEntry.frame.videoFrame.sessionId == header.extra) {
					Logger.info("yy-tcpfriendly", "recv restored packet ack, videoseq=" + (header.extra & 0xFFFF));
					return pendingEntry.seq & 0xFFFF;
				}
			}
		} 
			
		return -1;
	}

	@Override
	public final int submit(ControlHeader header) {
		int result = 0;
		int seq16bit;
		// A direct ack carries its link sequence in the low 16 bits of sessionId, and bits 0 to 7
		// of type also ack the eight preceding sequences. For example, seq 2 with type 0b101 acks
		// 1 and 65535. Only the first ack passes the header, so only it updates RTT and rate.
		if (header.isNotAcked()) {
			seq16bit = header.sessionId & 0xffff;
			result = ackPacket(header, seq16bit);
			for (short i = 1; i <= 8; i++) {
				if ( (header.type & (1 << (i - 1))) != 0)
					ackPacket(null, ((seq16bit - (1 * i)) + 0x10000) & 0xffff);
			}
		} else {
			seq16bit = findAckedSeq(header);
			if (seq16bit != -1)
				result = ackPacket(null, seq16bit);
		}

		return result;
	}

	private int ackPacket(ControlHeader header, int linkseq) {
		SentPacket seqEntry;
		synchronized (inFlight) {
			// An unknown sequence, one already acked or purged, only marks the header and returns
			// 0.
			if (inFlightBySeq.indexOfKey(linkseq) < 0) {
				if (header != null)
					header.markAcked();
				return 0;
			}

			seqEntry = (SentPacket) inFlightBySeq.get(linkseq);
		}

		int rttSample = 0; // 本次的RTT, 时间差，单位毫秒
		if (header != null) {
			// A nonzero result requires the frame to have been sent again after this entry; it
			// measures the time since that later send.
			if (seqEntry.sentTime > 0 &&
				(seqEntry.frame.lastSendTime - seqEntry.sentTime) > 0) {
				rttSample = (int) (SystemClock.uptimeMillis() - seqEntry.frame.lastSendTime);
			}
			rateController.updateRtt(seqEntry.sentTime);
			// The loss event rate travels in the high 16 bits of sessionId, which is then
			// overwritten with the send time.
			int lossEventRate =  (header.sessionId >> 16) & 0xffff;
			listener.onFeedback(linkseq, lossEventRate);
			header.sessionId = (int)seqEntry.sentTime;
		}
		synchronized (inFlight) {
			// Only the map entry is removed here; pickFrameToSend purges the list node once the
			// frame is released, which also retires other SentPackets of the same frame.
			inFlightBySeq.remove(linkseq);

			if (!seqEntry.frame.dropped) { 
				// 如果这个帧已经被释放过，就不需要再释放它
				releaseFrame(seqEntry.frame);
			}
		}
		return rttSample;
	} // ackPacket
	
	@Override
	public final void update(Sample info, long curTime) {
	}
	
	@Override
	public final void setLimit(int newLimit) {
	}

	@Override
	public final int capacity() {
		int result = 0;

		synchronized (inFlight) {
			result += inFlight.size();
		}

		synchronized (pendingFrames) {
			result += pendingFrames.size();
		}
		
		return result;
	}

	@Override
	public final int count() {
		// Counts frames given up after 5 s or after their last resend timed out.
		return lossCount;
	}
}
