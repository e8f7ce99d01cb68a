/*
 * Passes each buffer that arrives on sink 6 to the client's VideoSender ack handling.
 */
package com.lorlator.mobile.video;

import com.lorlator.mobile.video.packet.BufferSink;

import java.nio.ByteBuffer;

final class LocalDataReceiver implements BufferSink {
	final VideoClient client;

	LocalDataReceiver(VideoClient videoclient) {
		client = videoclient;
	}

	@Override
	public final void accept(ByteBuffer bytebuffer) {
		client.recvBuffer.handleAck(bytebuffer);
	}
}
