/*
 * Ties one voice session's send side to the network: the record and encode callbacks push outgoing
 * packets through the FrameProcessor, while four UriHandler objects parse incoming messages and
 * call back into this class. State is shared through package-private fields: send counters, a
 * resend ring buffer and EX cache, RS parameters kept in rsStat under lock and copied into
 * rsParams on the encode path, and silenceCounter, which PeerAliveTimer raises and
 * ChatQualityHandler clears. sampleRate stays 0 until setAudioParams runs, and FEC feeding and the
 * loopback sender filter both read it.
 */
package com.lorlator.mobile.audio.cache;

import android.os.Handler;

import com.lorlator.mobile.audio.FrameProcessor;
import com.lorlator.mobile.audio.CloseListener;
import com.lorlator.mobile.audio.NetworkTaskRegistry;
import com.lorlator.mobile.audio.StatusListener;
import com.lorlator.mobile.audio.VoiceDataListener;
import com.lorlator.mobile.audio.cap.AudioCaptureUnit;
import com.lorlator.mobile.audio.rsgen.AudioRsGenerator;
import com.lorlator.mobile.audio.stat.data.DelayProvider;
import com.lorlator.mobile.connection.MediaLink;
import com.lorlator.mobile.connection.ReadyListener;
import com.lorlator.mobile.connection.p2p.PunchStateListener;
import com.lorlator.mobile.mediasdk.EncodedFrameListener;
import com.lorlator.mobile.mediasdk.RecordFrameListener;
import com.lorlator.mobile.mediasdk.fec.FecReceiver;
import com.lorlator.mobile.mediasdk.fec.FecRelay;
import com.lorlator.mobile.rs.RsMode;
import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.SharedThreads;
import com.lorlator.mobile.video.network.TimeoutTask;
import com.lorlator.mobile.video.packet.UriHandler;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioNetAdapter implements PunchStateListener, DelayProvider, CloseListener {

	static final String TAG = "yy-audio";

	FrameProcessor transport;
	private NetworkTaskRegistry netMonitor;
	private TimeoutTask aliveTimer;

	AtomicInteger silenceCounter = new AtomicInteger(0);

	int resendCount = 0;

	int sentCount = 0;

	int packetCount = 0;

	VoiceEncoder packetizer;

	PacketRingBuffer resendHistory;

	SendCache exResendHistory;

	/**
	 * Field initializers, including chatQualityHandler and the two callbacks, run before this
	 * body, so chatQualityHandler is already set when the RS generator receives it.
	 */
	public AudioNetAdapter(FrameProcessor transport, VoiceDataListener
			voiceSink, NetworkTaskRegistry netMonitor) {
		this.transport = transport;
		this.voiceSink = voiceSink;
		this.netMonitor = netMonitor;
		packetizer = new VoiceEncoder();
		resendHistory = new PacketRingBuffer();
		exResendHistory = new SendCache();
		rawPacketSender = FecReceiver.getInstance();
		rawPacketSender.setListener(voiceSink);
		rtpWriter = new FecRelay();
		rtpWriter.setOutput(transport);
		rsController = new AudioRsGenerator(transport, chatQualityHandler);
		active = false;
		handler = new Handler(SharedThreads.getLooper());
		resendRunnable = new MediaSwitchSender(this);
	}

    ReadyListener feedbackSink = MediaLink.NOOP_LISTENER;
	AudioCaptureUnit audioCapture = null;
	/**
	 * Puts RS state back to the adtType -1 marker, which makes the encode callback fall back to
	 * mode 2 with two packets and loss rate 1 until a new RS statistic arrives.
	 */
	public void reset() {
		if (rsController != null) rsController.reset();
		synchronized (lock) {
			rsStat.adtType = -1;
		}
		rsParams.adtType = -1;
		rsParams.lossRate = 1;
	}

	public void setAudioCapture(AudioCaptureUnit capture) {
		this.audioCapture = capture;
	}

	private int silkQuality = -1;

	/**
	 * Accepts 0 to 2 only while a capture unit is set; the first valid call always applies its
	 * value, later calls only when it differs. Example: 1 then 1 applies once, 1 then 0 applies
	 * twice.
	 */
	public void setSilkQuality(int quality) {
		if (quality >= 0 && quality <= 2 && audioCapture != null) {
			if(silkQuality == -1) {
				silkQuality = quality;
			} else {
				if(quality == silkQuality) {
					return;
				}
			}
			audioCapture.setEncoderType(true, quality);

			silkQuality = quality;
			Logger.debug("yy-audiorsgen", "changeSilkExQuality,quality=" + silkQuality);
		}
	}

	public final RecordFrameListener recordCallback = new AudioRecordCallback(this);

	public final EncodedFrameListener encodeCallback = new AudioEncodeCallback(this);


	public final void setPeerListener(StatusListener listener) {
		this.statusListener = listener;
	}
	public final void setAudioParams(int sampleRate, int bitrate) {
		this.packetizer.setAudioFormat(sampleRate, bitrate);
		this.rtpWriter.setSessionId(bitrate);
		this.rsController.setPackInfo(sampleRate, bitrate);
		this.sampleRate = sampleRate;
		this.bitrate = bitrate;
	}

	/**
	 * Removes the current liveness timer before scheduling a fresh one, so a restart does not add
	 * a second timer beside it.
	 */
	public void start() {
		if (aliveTimer != null)
			netMonitor.removeTask(aliveTimer);
		silenceCounter.set(0);
		startPeerCheck();
	}

	/**
	 * Each PeerAliveTimer calls back here after firing, so the check repeats until stop() removes
	 * the current timer or the config switch is off.
	 */
	void startPeerCheck() {
		if (SdkConfig.getInstance().isPeerAliveCheckEnabled()) {
			this.aliveTimer = new PeerAliveTimer(this);
			this.netMonitor.addTask(aliveTimer);
		}
	}

	public void flush() {
		if (this.rsController != null) {
			this.rsController.release();
		}
	}

	public void stop() {
		resendHistory.clear();
		if (aliveTimer != null)
			netMonitor.removeTask(aliveTimer);
		silenceCounter.set(0);
		resendCount = 0;
		sentCount = 0;
		packetCount = 0;
	}

	RsMode rsParams = new RsMode();
	/**
	 * Sends the stored bytes for seq again; a seq with no stored packet does nothing and changes
	 * no counter.
	 */
	void resendVoice(int seq) {
		ByteBuffer packet = resendHistory.get(seq);
		if (packet != null) {
			++resendCount;
			++sentCount;
			Logger.debug(TAG, "[net-adapter]resending voice by req:" + seq);

			transport.decode(packet);
		}
	}

	/**
	 * The DelayProvider getters return counters: sentCount here, then resendCount and packetCount;
	 * sentCount also includes double sends and resends.
	 */
	@Override
	public int getMinDelay() {
		return sentCount;
	}

	@Override
	public int getAvgDelay() {
		return resendCount;
	}

	@Override
	public int getMaxDelay() {
		return packetCount;
	}

	/**
	 * A null listener becomes the no-op listener so ChatQualityHandler can call onReady without a
	 * null check.
	 */
	public void setFeedbackSink(ReadyListener listener) {
		if (listener != null) {
			this.feedbackSink = listener;
		} else {
			this.feedbackSink = MediaLink.NOOP_LISTENER;
		}
	}

	int sampleRate;
	private int bitrate;
	StatusListener statusListener;
	VoiceDataListener voiceSink;
	/**
	 * active decides whether encoded frames are also kept in the EX resend cache.
	 */
	@Override
	public void onStart() {
		active = true;
	}

	@Override
	public void onStop() {
		active = false;
	}

	@Override
	public void onClose() {
		resendCount = 0;
		sentCount = 0;
		packetCount = 0;
		Logger.info(TAG, "MS front end changed, reset packet send stat.");
	}

	/**
	 * Cancels any queued switch sender first, so at most one MediaSwitchSender run is pending;
	 * nothing is posted while the transport is not ready. MediaSwitchHandler cancels it once a
	 * switch response parses.
	 */
	public void scheduleResend(int fromUid, int sender, int[] sendersUidList, int[] sendersCodeList) {
		cancelResend();
		if (transport.isReady()) {
			resending = true;
			mode = 1;
			resendRunnable.setSwitchParams(fromUid, sender, sendersUidList, sendersCodeList);
			handler.post(resendRunnable);
		}
	}

	public void cancelResend() {
		resending = false;
		handler.removeCallbacks(resendRunnable);
	}

	AudioRsGenerator rsController;
	FecReceiver rawPacketSender;
	FecRelay rtpWriter;
	EncodedPacket packetBuffer = new EncodedPacket();
	RsMode rsStat = new RsMode();
	Object lock = new Object();
	public final UriHandler callConfigHandler = new CallConfigHandler(this);

	public final UriHandler mediaParamsHandler = new MediaParamsHandler(this);
	public final UriHandler chatQualityHandler = new ChatQualityHandler(this);
	public final UriHandler mediaSwitchHandler = new MediaSwitchHandler(this);

	volatile boolean active = false;
	MediaSwitchSender resendRunnable;
	int mode;
	boolean resending = false;
	Handler handler;
	private final int retryLimit = 3;
}
