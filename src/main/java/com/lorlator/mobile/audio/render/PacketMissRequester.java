/*
 * Builds a resend request for the missing sequence number of the given sender and passes it to the
 * unit's frame processor through decode; unlike the extended form it leaves out the local uid.
 */
package com.lorlator.mobile.audio.render;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.mediasdk.StatusListener;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class PacketMissRequester implements StatusListener {
	final AudioPlayUnit unit;

	PacketMissRequester(AudioPlayUnit u) {
		unit = u;
	}

	@Override
	public final void onStatus(int seq, int uid) {
		byte[] pktBytes = MediaProto.toResendVoicePacket(uid, seq);
		if (unit.mDataSource != null) {
			Logger.debug("yy-audio", "[audio-play]request missing pack:" + seq);
			unit.mDataSource.decode(ByteBuffer.wrap(pktBytes));
		}
	}
}
