/*
 * While connected, this is registered as sink 5; it logs the length of each received video stream
 * buffer and passes the buffer to the engine's player as a raw packet.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;
import com.lorlator.mobile.video.packet.BufferSink;

import java.nio.ByteBuffer;

final class VideoDataReceiver implements BufferSink {
	final VideoClient client;

	VideoDataReceiver(VideoClient videoclient) {
		client = videoclient;
	}

	@Override
	public final void accept(ByteBuffer bytebuffer) {
		Logger.debug("yy-biz", (new StringBuilder())
				.append("recv PPackVideoStreamData from network, len=")
				.append(bytebuffer.limit()).toString());
		VideoEngine.player.onRawPacket(bytebuffer);
	}
}
