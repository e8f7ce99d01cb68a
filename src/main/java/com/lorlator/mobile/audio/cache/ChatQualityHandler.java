/*
 * Handles incoming voice traffic and its control messages, chosen by uri. Voice packets in four
 * wire formats become mediasdk VoicePacket objects for the voice sink and are copied to the FEC
 * receiver; FEC data, resend requests, p2p pings and an RS link statistic each have their own
 * branch. The RS branch stores the chosen parameters in the owner's rsStat, which the encode
 * callback copies before each send. Any branch that sets handled counts as a sign of life: the
 * silence counter is cleared and the feedback sink is told.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.audio.VoiceDataListener;
import com.lorlator.mobile.audio.rsgen.FloatVector4;
import com.lorlator.mobile.mediasdk.MediaProto;
import com.lorlator.mobile.mediasdk.MediaProto.ChatQualityVoiceEx;
import com.lorlator.mobile.mediasdk.MediaProto.ChatQualityVoiceExRes;
import com.lorlator.mobile.mediasdk.MediaProto.ChatQualityVoiceRes;
import com.lorlator.mobile.mediasdk.MediaProto.P2pPing3;
import com.lorlator.mobile.mediasdk.MediaProto.ResendVoice;
import com.lorlator.mobile.mediasdk.MediaProto.ResendVoiceEx;
import com.lorlator.mobile.mediasdk.MediaProto.VoiceFecData;
import com.lorlator.mobile.mediasdk.fec.FecRelay;
import com.lorlator.mobile.rs.RsMode;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class ChatQualityHandler implements UriHandler {

	final AudioNetAdapter owner;
	
	ChatQualityHandler(AudioNetAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void dispatch(int uri, ByteBuffer payload) {
		final boolean loopback = SdkConfig.getInstance().isLoopback();
		final VoiceDataListener voiceSink = owner.voiceSink;

		boolean handled = false;
		int partner = 0;
		// Uri 71426 is also what the encode callback uses in loopback mode, so locally encoded
		// packets come through here.
		if (uri == 71426 || uri == 1) {
			MediaProto.ChatQualityVoiceEx packetEx = new MediaProto.ChatQualityVoiceEx();
			if (packetEx.parse(payload.array(), SharedState.ready.get())) {
				// Fully qualified because this package has its own VoicePacket, the resend cache
				// entry used further down.
				com.lorlator.mobile.mediasdk.VoicePacket packet = new com.lorlator.mobile.mediasdk.VoicePacket(packetEx);
				// in loopback mode only the own sender's packets are accepted
				if (!(loopback && packet.sender != owner.sampleRate)
						&& (packet.rsCoded || packet.isValid())) {
					// The second argument is true for the two EX formats and false for the two
					// older formats below.
					voiceSink.onVoiceData(packet, true);
					if (SdkConfig.getInstance().isFecEnabled()) {
						// With EX resend on, the FEC copy is rebuilt from the parsed fields;
						// otherwise it is the first limit() bytes of the payload's backing array.
						boolean enableNetworkCodec = SdkConfig.getInstance().isResendExEnabled();
						if (enableNetworkCodec) {
							packetEx.rawPacket = FecRelay.buildVoiceFecPacket((byte) packetEx.fnum,
									packetEx.seq, packetEx.stamp, packetEx.from, (byte) packetEx.ssrc, 
									(byte) packetEx.type, packetEx.fidx, (byte) packetEx.foff1, packetEx.payload1,
									packetEx.payload1.length, (byte) packetEx.foff2, packetEx.payload2, packetEx.payload2.length);
						} else {
							packetEx.rawPacket = new byte[payload.limit()];
							System.arraycopy(payload.array(), 0, packetEx.rawPacket, 0, payload.limit());
						}
						owner.rawPacketSender.feedPacket(enableNetworkCodec, packetEx.rawPacket, packetEx.seq, packetEx.from);
					}
					handled = true;
					// Only accepted packets count as a sign of life; parse failures and filtered
					// packets leave the silence counter as it is.
					partner = packetEx.from;
				}
			} else {
				Logger.error(AudioNetAdapter.TAG, "[net-adapter]parse PChatQualityVoiceEx failed.");
			}
		} else if (uri == 71682 || uri == 2) {
			MediaProto.ChatQualityVoiceExRes res = new MediaProto.ChatQualityVoiceExRes();
			if (res.parse(payload.array(), SharedState.ready.get())) {
				com.lorlator.mobile.mediasdk.VoicePacket packet = new com.lorlator.mobile.mediasdk.VoicePacket(res);
				if (!(loopback && packet.sender != owner.sampleRate)
						&& (packet.rsCoded || packet.isValid())) {
					voiceSink.onVoiceData(packet, true);
					if (SdkConfig.getInstance().isFecEnabled()) {
						boolean enableNetworkCodec = SdkConfig.getInstance().isResendExEnabled();
						if (enableNetworkCodec) {
							res.rawPacket = FecRelay.buildVoiceFecPacket((byte) res.fnum,
									res.seq, res.stamp, res.from, (byte) res.ssrc, 
									(byte) res.type, res.fidx, (byte) res.foff1, res.payload1,
									res.payload1.length, (byte) res.foff2, res.payload2, res.payload2.length);
						} else {
							res.rawPacket = new byte[payload.limit()];
							System.arraycopy(payload.array(), 0, res.rawPacket, 0, payload.limit());
						}
						owner.rawPacketSender.feedPacket(enableNetworkCodec, res.rawPacket, res.seq, res.from);
					}
					handled = true;
					partner = res.from;
				}
			} else {
				Logger.error(AudioNetAdapter.TAG, "[net-adapter]parse PChatQualityVoiceExRes failed.");
			}
		} else if (uri == 45826) {
			MediaProto.ChatQualityVoice packetEx = new MediaProto.ChatQualityVoice();
			if (packetEx.parse(payload.array())) {
				com.lorlator.mobile.mediasdk.VoicePacket packet = new com.lorlator.mobile.mediasdk.VoicePacket(packetEx);
				// An invalid packet returns at once, skipping the liveness update at the end.
				if (!packet.isValid()) {
					return;
				}
				voiceSink.onVoiceData(packet, false);
				if (SdkConfig.getInstance().isFecEnabled()) {
					packetEx.rawPacket = new byte[payload.limit()];
					System.arraycopy(payload.array(), 0, packetEx.rawPacket, 0, payload.limit());
					owner.rawPacketSender.feedPacket(false, packetEx.rawPacket, packetEx.seq, packetEx.from);
				}
				handled = true;
				partner = packetEx.from;
			}
		} else if (uri == 46082) {
			MediaProto.ChatQualityVoiceRes res = new MediaProto.ChatQualityVoiceRes();
			if (res.parse(payload.array())) {
				com.lorlator.mobile.mediasdk.VoicePacket packet = new com.lorlator.mobile.mediasdk.VoicePacket(res);
				if (!packet.isValid()) {
					return;
				}
				voiceSink.onVoiceData(packet, false);
				if (SdkConfig.getInstance().isFecEnabled()) {
					res.rawPacket = new byte[payload.limit()];
					System.arraycopy(payload.array(), 0, res.rawPacket, 0, payload.limit());
					owner.rawPacketSender.feedPacket(false, res.rawPacket, res.seq, res.from);
				}
				handled = true;
				partner = res.from;
			} else {
				Logger.error(AudioNetAdapter.TAG, "[net-adapter]parse PChatQualityVoiceRes failed.");
			}
		} else if (uri == 4) {
			// FEC data is only handled while FEC is enabled; otherwise this message has no effect.
			if (SdkConfig.getInstance().isFecEnabled()) {
				MediaProto.VoiceFecData fecData = new MediaProto.VoiceFecData();
				if (fecData.parse(payload.array())) {
					owner.rawPacketSender.onFecData(fecData);
				}
				handled = true;
				partner = fecData.fromUid;
			}
		} else if (uri == 18690) {
			// Resend requests never set handled, so they do not count as a sign of life.
			MediaProto.ResendVoice req = new MediaProto.ResendVoice();
			if (req.parse(payload.array())) {
				Logger.debug(AudioNetAdapter.TAG, "[net-adapter]recv resend voice request,seq=" + req.seq);
				owner.resendVoice(req.seq);
			}
		} else if (uri == 22530) {
			MediaProto.ResendVoiceEx reqEx = new MediaProto.ResendVoiceEx();
			if (reqEx.parse(payload.array())) {
				Logger.debug(AudioNetAdapter.TAG, "[net-adapter]recv resend voice EX request,seq=" + reqEx.seq);
				// With EX resend on, the cached raw frame is re-encoded into the owner's shared
				// packetBuffer, passing false and true where the normal send path passes the FEC
				// flag and false; without it the request falls back to the plain history lookup.
				if (SdkConfig.getInstance().isResendExEnabled()) {
					VoicePacket packet = owner.exResendHistory.acquire(reqEx.seq);
					if (packet != null) {
						++owner.resendCount;
						Logger.debug(AudioNetAdapter.TAG, "[net-adapter]resending voice ex by req:" + reqEx.seq);
						// The cached stamp fills the slot the encode callback receives as
						// sampleRate, frameSize fills totalBytes and hasExtra fills isSpeech.
						owner.packetizer.encodeFrame(packet.payload, packet.payloadOffset,
								packet.extraPayload, packet.extraOffset,
								packet.frameCount, packet.frameSize,
								packet.stamp, packet.hasExtra,
								packet.timestamp, false, true,
								owner.packetBuffer);
						// Clears the cache entry's sent flag once the re-encoded packet is built.
						packet.sent.set(false);
						ByteBuffer exPacket = ByteBuffer.wrap(owner.packetBuffer.packet);
						owner.transport.decode(exPacket);
					}
				} else {
					owner.resendVoice(reqEx.seq);
				}
			}
		} else if (uri == 41218) {
			MediaProto.P2pPing3 ping = new MediaProto.P2pPing3();
			if (ping.parse(payload.array())) {
				Logger.debug(AudioNetAdapter.TAG, "[net-adapter]recv p2p ping3 packet from:" + ping.uid);
				partner = ping.uid;
				handled = true;
			}
		} else if (uri == 5379074) {
			// Reads little-endian from offset 10: one int and four floats, 20 bytes, so the
			// payload needs at least 30 bytes or the reads throw BufferUnderflowException. This
			// changes the byte order and position of the caller's buffer.
			FloatVector4 vec = new FloatVector4();
			payload.order(ByteOrder.LITTLE_ENDIAN);
			payload.position(10);
			vec.type = payload.getInt();
			vec.x = payload.getFloat();
			vec.y = payload.getFloat();
			vec.z = payload.getFloat();
			vec.w = payload.getFloat();
			voiceSink.onRSP2pStat(vec);
			int avgLossRate = voiceSink.getWorstLinkLossRate();
			synchronized (owner.lock) {
				// pick the RS parameters by the worst link loss rate
				RsMode params = new RsMode();
				if (!SdkConfig.getInstance().isRsGenEnabled()) {
					params.adtType = -1;
					params.mode = 2;
					params.packetCount = 2;
					params.lossRate = 1;
				} else if (avgLossRate <= 3) {
					params.adtType = 8;
					params.rsType = 8;
					params.mode = 3;
					params.parityCount = 2;
					params.packetCount = 3;
					params.lossRate = 2;
				} else if (avgLossRate <= 5) {
					params.adtType = 9;
					params.rsType = 0;
					params.mode = 2;
					params.parityCount = 0;
					params.packetCount = 2;
					params.lossRate = 1;
				} else if (avgLossRate <= 10) {
					params.adtType = 10;
					params.rsType = 8;
					params.mode = 3;
					params.parityCount = 0;
					params.packetCount = 3;
					params.lossRate = 0;
				} else {
					params.adtType = 11;
					params.rsType = 7;
					params.mode = 2;
					params.parityCount = 1;
					params.packetCount = 2;
					params.lossRate = 0;
				}
				// Built in a fresh object and copied under lock, so the encode callback, which
				// copies rsStat under the same lock, sees one complete set.
				params.copyTo(owner.rsStat);
			}
			// lossRate is 0, 1 or 2 in every band, within the range setSilkQuality accepts.
			owner.setSilkQuality(owner.rsStat.lossRate);
		}

		if (handled) {
			int highScore = SdkConfig.getInstance().getPeerDeadThreshold();
			// getAndSet reads and clears in one step; only PeerAliveTimer raises the counter, so a
			// value above the threshold means status 910 was already reported and the peer now
			// gets 911. Example: threshold 6, counter 8, so 911 and counter 0.
			int qscore = owner.silenceCounter.getAndSet(0);
			if (highScore < qscore) {
				Logger.error(AudioNetAdapter.TAG, "[net-adapter]peer become alive (again)!!!");
				owner.statusListener.onStatus(911);
			}
			owner.feedbackSink.onReady();
		}
	}
}
