/*
 * Builds an extended resend request naming the local uid, the sender uid, the fixed value 0x01 and
 * the missing sequence number, then hands it to the unit's frame processor through decode. Nothing
 * is sent when no processor is set.
 */
package com.lorlator.mobile.audio.render;

import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.mediasdk.StatusListener;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class PacketExMissRequester implements StatusListener {
	final AudioPlayUnit unit;

	PacketExMissRequester(AudioPlayUnit u) {
		unit = u;
	}

	@Override
	public final void onStatus(int seq, int uid) {
		byte[] pktBytes = MediaProto.toResendVoiceExPacket(unit.mUid, uid, 0x01, seq);
		if (unit.mDataSource != null) {
			Logger.debug("yy-audio", "[audio-play]request missing packEx:" + seq);
			unit.mDataSource.decode(ByteBuffer.wrap(pktBytes));
		}
	}
}
