/*
 * When a shared-flag change finds statusReady set, builds a fresh flagged status packet, sends
 * command 11001 and, if the client is connected, restarts the status retry loop.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.util.ChangeListener;
import com.lorlator.mobile.util.SharedState;
import com.lorlator.mobile.video.send.packet.StatusPacket;

final class ReconnectListener implements ChangeListener {
	final VideoClient client;

	ReconnectListener(VideoClient videoclient) {
		client = videoclient;
	}

	@Override
	public void onChanged() {
		if (SharedState.flags.statusReady) {
			StatusPacket statuspacket = new StatusPacket();
			statuspacket.setFlag();
			client.statusPacket = statuspacket;
			client.messenger.sendSimpleCmd(11001);
			if (client.connected) {
				// Lifts any earlier stopRetry() so the restarted loop is not blocked.
				client.retryStopped = false;
				client.retryCount = 0;
				client.handler.post(client.retryTask);
			}
		}
	}
}
