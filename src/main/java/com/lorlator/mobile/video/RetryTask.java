/*
 * Sends the client's status packet and reschedules itself every 3 seconds; callers reset
 * retryCount to 0 before posting, so each loop makes five sends.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.CommandSender;

final class RetryTask implements Runnable {
	final VideoClient client;

	RetryTask(VideoClient videoclient) {
		client = videoclient;
	}

	@Override
	public void run() {
		VideoEngine.getPacketSink();
		CommandSender.sendCommand(client.statusPacket, -1);
		client.retryCount = 1 + client.retryCount;
		// At 5 the loop ends, and handleStatus only restarts it from that point.
		if (client.retryCount < 5)
			client.handler.postDelayed(this, 3000L);
	}
}
