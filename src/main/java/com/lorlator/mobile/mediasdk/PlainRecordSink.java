/*
 * Packs recorded frames into encoded packets and hands them to the owner's recordCallback, one
 * packet per mFramePerPacket frames, with a sequence number from owner.nextSequence(). All work
 * happens under owner.lock, and only while owner.paused is true and the encoder is ready. During
 * empty input on codec 4 or 8, it periodically sends a prebuilt silence packet instead.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

final class PlainRecordSink implements AudioRecordListener {
	final AudioTapeManager owner;
	private int emptyFrameCount;

	private PlainRecordSink(AudioTapeManager owner) {
		this.owner = owner;
		this.emptyFrameCount = 0;
	}

	/* synthetic */ PlainRecordSink(AudioTapeManager owner, byte b) {
		this(owner);
	}

	@Override 
	public final void onFrame(byte[] buffer, boolean empty, int len) {
		boolean complete = true;
		synchronized (owner.lock) {
			if (owner.currentEncoder == null) {
				Logger.error("yy-media", "encoder is not available! onRecordData()");
				return;
			}

			if (!owner.paused || !owner.currentEncoder.encoderReady) {
				return;
			} else {
				// Any frame that gets this far sets AudioTapeManager.enabled.
				AudioTapeManager.enabled = true;
			}

			if (!empty) {
				int encoded = owner.currentEncoder.encodeData(buffer, len);
				if (encoded == 201 || encoded == 200) {
					// A packet is delivered once packetNum reaches mFramePerPacket, and complete
					// stays true only if silenceNum equals it too. The encoder counters are then
					// cleared so the next packet starts empty.
					if (owner.currentEncoder.packetNum == owner.currentEncoder.mFramePerPacket) {
						if (owner.currentEncoder.silenceNum != owner.currentEncoder.mFramePerPacket) {
							complete = false;
						}
						if (owner.recordCallback != null) {
							owner.recordCallback.onRecordFrame(
									owner.currentEncoder.result,
									owner.currentEncoder.mCodec,
									owner.currentEncoder.mQuality,
									owner.currentEncoder.bufIdx,
									owner.nextSequence(),
									complete);
						}
						owner.currentEncoder.packetNum = 0;
						owner.currentEncoder.silenceNum = 0;
						owner.currentEncoder.bufIdx = 0;
					}
				}
				// Any non-empty frame restarts the empty-frame run.
				emptyFrameCount = 0;
			} else {
				if (!SdkConfig.getInstance().isEmptyFrameDisabled()) {
					if (owner.currentEncoder.mCodec == 4 || owner.currentEncoder.mCodec == 8) {
						// Once the run exceeds 25, the 27th consecutive empty frame sends
						// silenceDoubleFrame, and the run starts over.
						if (emptyFrameCount > 25) {
							Logger.info("yy-media", "audio sending a 80ms empty frame.");
							emptyFrameCount = 0;

							if (owner.recordCallback != null) {
								owner.recordCallback.onRecordFrame(
										AudioTapeManager.silenceDoubleFrame,
										owner.currentEncoder.mCodec,
										owner.currentEncoder.mQuality,
										AudioTapeManager.silenceDoubleFrame.length,
										owner.nextSequence(),
										true);
							}
							owner.currentEncoder.packetNum = 0;
							owner.currentEncoder.silenceNum = 0;
							owner.currentEncoder.bufIdx = 0;
						} else {
							emptyFrameCount++;
						}
					}
				}
			}
		}
	}

	@Override 
	public final void onRecordStart() {
		// Start of recording is reported through errorCallback.onTick(), and nothing else is done
		// here.
		if (owner.errorCallback != null) {
			owner.errorCallback.onTick();
		}
	}

	@Override
	public final void onRecordStop() {
	}
}
