/*
 * Takes each frame from the native encoder, packetizes it through the owner's VoiceEncoder into
 * one reused EncodedPacket, and sends it, or in loopback mode hands it to the owner's
 * ChatQualityHandler as if it had been received. It then updates the owner's send counters, feeds
 * the FEC relay and RS generator, and stores the packet for later resend requests.
 */
package com.lorlator.mobile.audio.cache;

import android.os.SystemClock;

import com.lorlator.mobile.mediasdk.EncodedFrameListener;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

import java.nio.ByteBuffer;

final class AudioEncodeCallback implements EncodedFrameListener {

	final AudioNetAdapter owner;
	EncodedPacket packet;
	
	AudioEncodeCallback(AudioNetAdapter owner) {
		this.owner = owner;
		this.packet = new EncodedPacket();
	}
	
	@Override public final void onEncodedFrame(byte[] buffer, int bufferOffset,
			byte[] extra, int extraOffset, int frameCount, int totalBytes,
			int sampleRate, boolean isSpeech) {
		if (!owner.transport.isReady()) {
			Logger.verbose(AudioNetAdapter.TAG, "[audio-client]ignore record data due to no connection.");
			return;
		}

        boolean fecEnabled = SdkConfig.getInstance().isFecEnabled();
		// Uptime milliseconds cut down to int; the same value goes into the packet and into the EX
		// resend cache, so a re-encode after a resend request reuses it.
		int timestamp = (int) SystemClock.uptimeMillis();
		owner.packetizer.encodeFrame(buffer, bufferOffset,
				extra, extraOffset,
				frameCount, totalBytes, sampleRate, isSpeech, timestamp,
				fecEnabled, false, packet);
		ByteBuffer wrapper = ByteBuffer.wrap(packet.packet);
		if (SdkConfig.getInstance().isLoopback()) {
			synchronized (owner.chatQualityHandler) {
				// Uri 71426 sends the packet down ChatQualityHandler's first voice branch, so
				// loopback runs the real receive path.
				owner.chatQualityHandler.dispatch(71426, wrapper);
			}
		} else {
			owner.transport.decode(wrapper);
		}
		owner.sentCount++;
		owner.packetCount++;
		if (SdkConfig.getInstance().isDoubleSendEnabled()) {
			owner.transport.decode(wrapper);
			owner.sentCount++;
		}
		if (fecEnabled) {
			owner.rtpWriter.feedPacket(packet.enableNetworkCodec, packet.redundantPacket,
					owner.sampleRate, sampleRate);
		}
		if (SdkConfig.getInstance().isRsGenEnabled()) {
			if (owner.rsController.sendReady) {
				synchronized (owner.lock) {
					owner.rsStat.copyTo(owner.rsParams);
				}
				// An adtType of -1, set by reset() or by the RS-disabled case in
				// ChatQualityHandler, forces mode 2, two packets and loss rate 1, whatever else
				// was copied from rsStat.
				if (owner.rsParams.adtType == -1) {
					owner.rsParams.mode = 2;
					owner.rsParams.packetCount = 2;
					owner.rsParams.lossRate = 1;
				}
			}
			if (packet.redundancy != null)
				owner.rsController.addPacket(packet.redundancy, owner.rsParams);
		}
		// Keyed by the sampleRate argument; resendVoice later looks packets up by the requested
		// seq.
		owner.resendHistory.push(sampleRate, wrapper);

		if (SdkConfig.getInstance().isResendExEnabled() && owner.active) {
			owner.exResendHistory.enqueue(sampleRate, buffer, bufferOffset, extra, extraOffset, frameCount, totalBytes,
					isSpeech, timestamp);
		}
	}
}
