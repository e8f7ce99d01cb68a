/*
 * Wraps each frame a player reports in a packet header addressed from the unit's session id to its
 * local uid, with the frame type in the sequence field, and passes it to the frame processor's
 * encode. The buffer holds 22 bytes more than the payload and is allocated even when no processor
 * is set.
 */
package com.lorlator.mobile.audio.render;

import com.lorlator.mobile.mediasdk.VideoFrameListener;
import com.lorlator.mobile.video.packet.PacketHeader;
import com.lorlator.mobile.video.packet.Payload;

import java.nio.ByteBuffer;

final class RsStatForwarder implements VideoFrameListener {
	final AudioPlayUnit unit;

	RsStatForwarder(AudioPlayUnit u) {
		unit = u;
	}

	@Override
	public final void onVideoFrame(Payload frame, int frameType) {
		int size = frame.size();
		ByteBuffer buffer = ByteBuffer.allocateDirect(size + 22);

		PacketHeader header = new PacketHeader();
		header.srcId = unit.mSid;
		header.dstId = unit.mUid;
		header.seqNo = frameType;
		if (unit.mDataSource != null) {
			ByteBuffer encoded = header.encode(buffer, frame);
			unit.mDataSource.encode(encoded);
		}
	}
}
