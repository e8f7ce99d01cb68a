/*
 * Sends raw recorded frames encoded by VoiceEncoder.encodeWithCodec: drops them while the
 * transport is not ready, otherwise sends, optionally sends twice, feeds the FEC relay and keeps
 * the packet in the resend history keyed by stamp. Unlike the encode callback it has no loopback,
 * RS or EX cache step.
 */
package com.lorlator.mobile.audio.cache;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.RecordFrameListener;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class AudioRecordCallback implements RecordFrameListener {

	final AudioNetAdapter owner;
	
	AudioRecordCallback(AudioNetAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onRecordFrame(byte[] buffer, int len, int sampleRate, int bitrate, int stamp, boolean isCN) {
		if (!owner.transport.isReady()) {
			Logger.verbose(AudioNetAdapter.TAG, "[audio-client]ignore record data due to no connection.");
			return;
		}

		int now = (int) SystemClock.uptimeMillis();
		byte[] packet = owner.packetizer.encodeWithCodec(
				len, sampleRate, buffer, bitrate, stamp,
				isCN, now);
		ByteBuffer wrapper = ByteBuffer.wrap(packet);
		owner.transport.decode(wrapper);
		owner.sentCount++;
		owner.packetCount++;
		// A double send counts toward sentCount but not packetCount.
		if (SdkConfig.getInstance().isDoubleSendEnabled()) {
			owner.transport.decode(wrapper);
			owner.sentCount++;
		}
		if (SdkConfig.getInstance().isFecEnabled()) {
			owner.rtpWriter.feedPacket(false, packet, owner.sampleRate, stamp);
		}

		owner.resendHistory.push(stamp, wrapper);
	}
	
}
