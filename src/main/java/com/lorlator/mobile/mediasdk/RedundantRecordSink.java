/*
 * Encodes recorded frames and passes them to the owner's encodedCallback, either one packet per
 * call or two per call depending on the config's frames-per-packet value. In the paired mode, a
 * packet is held in pendingPacket and sent together with the next one as two buffers. Empty input,
 * and complete packets while muted, go through sendEmptyFrame, which throttles a prebuilt silence
 * frame. Everything runs under owner.lock, and the owner's group-call flag and groupCallTimer are
 * updated along the way.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

final class RedundantRecordSink implements AudioRecordListener {
	final AudioTapeManager owner;
	/**
	 * 0 while nothing is held, and 1 after the first packet of a pair has been stored.
	 */
	private int packetToggle;
	private byte[] pendingPacket;
	private int pendingLength;
	private boolean pendingComplete;
	/**
	 * Consecutive sendEmptyFrame calls since an encoded packet was last delivered; it drives the
	 * silence-frame throttle.
	 */
	private int silentFrameCount;

	private RedundantRecordSink(AudioTapeManager owner) {
		this.owner = owner;
		this.packetToggle = 0;
		this.pendingPacket = null;
		this.pendingLength = 0;
		this.pendingComplete = false;
		this.silentFrameCount = 0;
	}

	/* synthetic */ RedundantRecordSink(AudioTapeManager owner, byte b) {
		this(owner);
	}

	@Override
	public final void onFrame(byte[] buffer, boolean empty, int len) {
		synchronized (owner.lock) {
			if (owner.currentEncoder == null) {
				Logger.error("yy-media", "encoder is not available! onRecordData()");
				return;
			}

			if (!owner.paused || !owner.currentEncoder.encoderReady) {
				return;
			} else {
				AudioTapeManager.enabled = true;
			}

			if (empty) {
				sendEmptyFrame();
				return;
			}

			boolean groupCall = SdkConfig.getInstance().isGroupCall();
			// The config's group-call flag is read on every frame and pushed to the owner only
			// when it changes.
			if (groupCall != owner.isGroupCall) {
				AudioTapeManager.updateGroupCall(owner, groupCall);
			}

			// In single mode, complete is true when encodeData returned 200, and a complete packet
			// while muted is replaced by the throttled silence frame.
			if (SdkConfig.getInstance().getFramesPerPacket() == 1) {
				int encoded = owner.currentEncoder.encodeData(buffer, len);
				if (encoded == 201 || encoded == 200) {
					packetToggle = 0;
					boolean complete = false;
					if (encoded == 200) {
						complete = true;
					}

					if (owner.encodedCallback != null) {
						if (complete && owner.muted) {
							sendEmptyFrame();
						} else {
							owner.encodedCallback.onEncodedFrame(
									owner.currentEncoder.result,
									owner.currentEncoder.bufIdx,
									null,
									0,
									owner.currentEncoder.mCodec,
									owner.currentEncoder.mQuality,
									owner.nextSequence(),
									complete);
							silentFrameCount = 0;
						}
					}

					if (owner.groupCallTimer != null) {
						owner.groupCallTimer.updateState(complete, 1);
					}
				}

				// In this mode the encoder counters are cleared after every frame, whatever
				// encodeData returned.
				owner.currentEncoder.packetNum = 0;
				owner.currentEncoder.silenceNum = 0;
				owner.currentEncoder.bufIdx = 0;
			} else {
				// Sized from mFullPacketSize on first use; onRecordStop drops the buffer, so the
				// next recording allocates it again.
				if (pendingPacket == null) {
					pendingPacket = new byte[owner.currentEncoder.mFullPacketSize];
				}

				int encoded = owner.currentEncoder.encodeData(buffer, len);
				if (encoded == 201 || encoded == 200) {
					// every second packet is sent together with the one held back before it
					packetToggle = (packetToggle + 1) % 2;
					if (packetToggle != 0) {
						System.arraycopy(owner.currentEncoder.result, 0, pendingPacket, 0, owner.currentEncoder.bufIdx);
						pendingLength = owner.currentEncoder.bufIdx;
						pendingComplete = (encoded == 200);
					} else {
						boolean complete = false;
						// complete requires both packets of the pair to have returned 200.
						if (encoded == 200 && pendingComplete) {
							complete = true;
						}

						if (owner.encodedCallback != null) {
							if (complete && owner.muted) {
								sendEmptyFrame();
							} else {
								owner.encodedCallback.onEncodedFrame(
										pendingPacket,
										pendingLength,
										owner.currentEncoder.result,
										owner.currentEncoder.bufIdx,
										owner.currentEncoder.mCodec,
										owner.currentEncoder.mQuality,
										owner.nextSequence(),
										complete);
								pendingLength = 0;
								silentFrameCount = 0;
							}

							// Tells the timer that two packets went by; this call is skipped when
							// no encodedCallback is set.
							if (owner.groupCallTimer != null) {
								owner.groupCallTimer.updateState(complete, 2);
							}
						}
					}

					owner.currentEncoder.packetNum = 0;
					owner.currentEncoder.silenceNum = 0;
					owner.currentEncoder.bufIdx = 0;
				}
			}
		}
	}

	@Override
	public final void onRecordStart() {
		if (owner.errorCallback != null) {
			owner.errorCallback.onTick();
		}
	}

	@Override
	public final void onRecordStop() {
		// Clears the half-built pair so the next recording does not pair its first packet with one
		// from before.
		synchronized (owner.lock) {
			packetToggle = 0;
			pendingPacket = null;
			pendingLength = 0;
			pendingComplete = false;
		}
	}

	/**
	 * Acts only for codec 4 or 8 and when empty frames are enabled. The 52nd consecutive call
	 * sends silenceFrame as both halves with complete set, then clears the encoder counters.
	 */
	private void sendEmptyFrame() {
		if (SdkConfig.getInstance().isEmptyFrameDisabled()) {
			return;
		}

		if (owner.currentEncoder.mCodec == 4 || owner.currentEncoder.mCodec == 8) {
			if (silentFrameCount > 50) {
				Logger.debug("yy-media", "audio sending a 40ms empty frame.");
				silentFrameCount = 0;

				if (owner.encodedCallback != null) {
					owner.encodedCallback.onEncodedFrame(
							AudioTapeManager.silenceFrame,
							AudioTapeManager.silenceFrame.length,
							AudioTapeManager.silenceFrame,
							AudioTapeManager.silenceFrame.length,
							owner.currentEncoder.mCodec,
							owner.currentEncoder.mQuality,
							owner.nextSequence(),
							true);
				}

				owner.currentEncoder.packetNum = 0;
				owner.currentEncoder.silenceNum = 0;
				owner.currentEncoder.bufIdx = 0;
			} else {
				silentFrameCount++;
			}
		}
	}
}
