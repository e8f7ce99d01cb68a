package com.lorlator.mobile.audio.cap;

import com.lorlator.mobile.audio.TickListener;
import com.lorlator.mobile.mediasdk.AudioTapeManager;
import com.lorlator.mobile.mediasdk.EncodedFrameListener;
import com.lorlator.mobile.mediasdk.RecordFrameListener;
import com.lorlator.mobile.util.Logger;

/**
 * This class wraps the {@link AudioTapeManager} and provides utility methods.
 */
public final class AudioCaptureUnit {

	/**
	 * Shared log tag; every message also carries a "[cap-unit]" prefix.
	 */
	private static final String TAG = "yy-audio";

	/**
	 * Makes start and stop idempotent. Volatile so isRecording() sees the latest value from any
	 * thread.
	 */
	private volatile boolean recording;
	private volatile boolean initialized;

	private AudioTapeManager recorder;

	public AudioCaptureUnit() {
		recording = false;
		initialized = false;
	}

	/**
	 * Must run before any setter that uses the recorder, or that setter fails on a null recorder.
	 * A second call replaces the manager without releasing the old one.
	 */
	public void init() {
		Logger.debug(TAG, "[cap-unit]init()");
		recorder = new AudioTapeManager();
		initialized = true;
	}

	/**
	 * Enable or disable A.G.C.
	 * 
	 * @param enabled
	 *            True to enable or False to disable it.
	 * @param maxGain
	 *            The AGC value.
	 */
	public void setAgcEnabled(boolean enabled, int maxGain) {
		Logger.debug(TAG, "[cap-unit]set agc enable=" + enabled + " val=" + maxGain);
		// Static call, so it takes effect even before init().
		AudioTapeManager.setAgcEnabled(enabled, maxGain);
	}

	public void setMicType(int type) {
		Logger.debug(TAG, "[cap-unit]set mic type=" + type);
		recorder.setMicType(type);
	}

	/**
	 * Sets the encoder type; the type is always 2.
	 * 
	 * @param overlap
	 *            Passed on to the recorder.
	 * @param fcc
	 *            Passed on to the recorder.
	 */
	public synchronized void setEncoderType(boolean overlap, int fcc) {
		Logger.debug(TAG, "[cap-unit]set encoder type=2");
		// The encoder type is fixed at 2 and the second flag is always true; only overlap and fcc
		// come from the caller.
		recorder.setEncoder(2, true, overlap, fcc);
	}

	/**
	 * Sets the handler for encoded frames.
	 * 
	 * @param handler
	 *            The handler to receive the
	 *            encoded frames.
	 */
	public void setEncodedHandler(RecordFrameListener handler) {
		Logger.debug(TAG, "[cap-unit]set encoded handler=" + handler);
		recorder.setRecordCallback(handler);
	}

	/**
	 * Sets the handler for encoded frames.
	 *
	 * @param handler
	 *            The handler to receive the
	 *            encoded frames.
	 */
	public void setEncodedHandler(EncodedFrameListener handler) {
		Logger.debug(TAG, "[cap-unit]set encoded handler=" + handler);
		recorder.setEncodedCallback(handler);
	}

	/**
	 * Sets the record device listener.
	 * 
	 * @param listener
	 *            The callback interface
	 *            to be set.
	 */
	public void setRecordDeviceListener(TickListener listener) {
		Logger.debug(TAG, "[cap-unit]set record device listener=" + listener);
		recorder.setErrorCallback(listener);
	}

	/**
	 * Start the capture device.
	 */
	public void startRecording() {
		// A repeat call while recording does nothing.
		if (!recording) {
			Logger.debug(TAG, "[cap-unit]start recorder.");
			recorder.pause();
			recorder.startRecording();
			recording = true;
		}
	}

	/**
	 * Stop the capture device.
	 */
	public void stopRecording() {
		if (recording) {
			Logger.debug(TAG, "[cap-unit]stop recorder.");
			recorder.resume();
			recorder.stopRecording();
			recording = false;
		}
	}

	public void release() {
		// Releases only once per init(); a later call does nothing until init() runs again.
		if (initialized) {
			Logger.debug(TAG, "[cap-unit]release()");
			recorder.release();
			initialized = false;
		}
	}

	public boolean isRecording() {
		return recording;
	}
}
