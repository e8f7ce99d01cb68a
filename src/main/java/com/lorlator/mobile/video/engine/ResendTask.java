/*
 * Walks the queue's missing-sequence list every 40 ms. An entry is dropped once the player's
 * current frame reaches its nextFrameSeq, or once it has had 3 requests while the server holds it
 * or 5 while it does not. Other entries are re-requested when their timeout has passed, each as a
 * 20-byte little-endian packet sent to the engine's network address. While the player reports
 * frame -1 nothing is scanned, but the task still reschedules.
 */
package com.lorlator.mobile.video.engine;

import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.network.NetworkAddress;
import com.lorlator.mobile.video.packet.KeepAlivePacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

final class ResendTask implements Runnable {
	final ResendQueue queue;

	ResendTask(ResendQueue resendqueue) {
		queue = resendqueue;
	}

	@Override
	public void run() {
		// Truncated to int in the same way as sentTime, so the two can be compared directly.
		int i = (int) SystemClock.uptimeMillis();
		int j = queue.frameSource.getCurrentFrameSeq();
		if (j != -1) {
			synchronized (queue.entries) {
				ResendPacket resendpacket;
				for (Iterator<ResendPacket> iterator = queue.entries
						.iterator(); iterator.hasNext();) {
					resendpacket = iterator.next();
					if (resendpacket.nextFrameSeq <= j
							|| resendpacket.inServer
							&& resendpacket.resendTimes == 3
							|| !resendpacket.inServer
							&& resendpacket.resendTimes == 5) {
						iterator.remove();
						queue.droppedCount = 1 + queue.droppedCount;
						Logger.verbose(
								"yy-resend",
								(new StringBuilder())
										.append("remove resend packet seq ")
										.append(resendpacket.seq)
										.append(", nextFrameSeq ")
										.append(resendpacket.nextFrameSeq)
										.append(", resendTimes ")
										.append(resendpacket.resendTimes)
										.append(", curFrameSeq ")
										.append(j)
										.append(", in server ")
										.append(resendpacket.inServer)
										.toString());
					} else {
						// Example: window size 120 and last delay 30 give a 150 ms wait for an
						// entry the server lacks. An in-server entry waits 50 ms before its first
						// request and the window size after that.
						int k;
						if (!resendpacket.inServer) {
							k = VideoEngine.getController().getRecvBuffer().getWindowSize()
									+ VideoEngine.getController().getRecvBuffer().getLastDelay();
						} else {
							if (resendpacket.resendTimes == 0)
								k = 50;
							else
								k = VideoEngine.getController().getRecvBuffer().getWindowSize();
						}
						if (resendpacket.sentTime + k > i)
							continue;
						resendpacket.resendTimes = 1 + resendpacket.resendTimes;
						resendpacket.sentTime = i;
						synchronized (queue.stats) {
							queue.stats.sendTime = resendpacket.seq;
							queue.stats.seq = resendpacket.frameSeq;
							queue.stats.echoTime = i;
							VideoEngine.getNetworkAddress();
							NetworkAddress networkaddress = VideoEngine
									.getNetworkAddress();
							KeepAlivePacket keepalivepacket = queue.stats;
							// The length, constant and 200 fields are written as zeros first and
							// filled after flip(); the length comes out as 20.
							ByteBuffer bytebuffer = ByteBuffer
									.allocateDirect(20);
							bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
							bytebuffer.putInt(0);
							bytebuffer.putInt(0);
							bytebuffer.putShort((short) 0);
							bytebuffer.putInt(keepalivepacket.seq);
							// Only the low 16 bits of the sequence fit here.
							bytebuffer.putShort((short) keepalivepacket.sendTime);
							bytebuffer.putInt(keepalivepacket.echoTime);
							bytebuffer.flip();
							bytebuffer.putInt(0, bytebuffer.limit());
							bytebuffer.putInt(4, 0x273C02);
							bytebuffer.putShort(8, (short) 200);
							networkaddress.send(bytebuffer);
						}
						queue.resentCount = 1 + queue.resentCount;
						// Counts only first requests of entries that markInServer has not reset.
						if (resendpacket.resendTimes == 1
								&& !resendpacket.fromResend)
							queue.resendHits = 1 + queue.resendHits;
						Logger.debug(
								"yy-resend",
								(new StringBuilder())
										.append("downlink resend seq=")
										.append(resendpacket.seq)
										.append(", sendCount=")
										.append(resendpacket.resendTimes)
										.append(", rto=")
										.append(VideoEngine.getController()
												.getRecvBuffer().getWindowSize()).toString());
					}
				}
			}
		}
		// Reposts whether or not anything was scanned.
		queue.handler.postDelayed(queue.task, 40L);
	}
}
