/*
 * Captures 16000 Hz microphone audio through Android's AudioRecord. It sizes a frame buffer from
 * the chosen interval and a RingBuffer from a larger capture buffer. start() begins native
 * recording, empties the ring buffer and launches a RecordEncodeThread that is given this object.
 * stop() clears running, stops capture, interrupts and joins that thread, then releases
 * AudioRecord. running and listener are volatile, so writes from stop() or setListener() are seen
 * by other threads.
 */
package com.lorlator.mobile.mediasdk;

import android.media.AudioRecord;

import com.lorlator.mobile.util.Logger;

import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioRecorder {
    /**
     * When true, every recorder built afterwards opens debugFilePath and skips its first 44 bytes;
     * the flag is static, so it applies to all instances.
     */
    public static boolean debugReplay = false;

    AudioRecord audioRecord;

    byte[] buffer;
    int bufferSize;

    volatile boolean running;

    private RecordEncodeThread encodeThread;
    volatile AudioRecordListener listener;
    FileInputStream debugStream;
    String debugFilePath;
    RingBuffer ringBuffer;
    AtomicInteger sequence;
    int intervalMs;

    /**
     * carrying goes straight to AudioRecord as its first argument and is logged as micType;
     * intervalMs fixes the frame length.
     */
    public AudioRecorder(int carrying, int intervalMs) {
        super();
        try {
            this.audioRecord = null;
            this.buffer = null;
            this.bufferSize = 0;
            this.running = false;
            this.encodeThread = null;
            this.listener = null;
            this.debugStream = null;
            this.debugFilePath = "/sdcard/audioorg.wav";
            this.ringBuffer = null;
            this.sequence = new AtomicInteger(0);
            Logger.info("yy-audio-record", "create recorder: frequency=16000;micType=" + carrying + ";timeInterval=" + intervalMs);
            this.intervalMs = intervalMs;
            // Example: intervalMs 20 gives frameSize 20 << 4 = 320, which is 16 per millisecond at
            // 16000 per second; that makes bufferSize 640 and a requested capture buffer of 6400.
            int frameSize = (intervalMs << 4) * 1;
            int minRecBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
            // A non-positive result is only logged and construction goes on; for a positive
            // intervalMs it cannot exceed recBufferSize, so no rounding follows.
            if(minRecBufferSize <= 0) {
                Logger.warn("yy-audio-record", "AudioRecord.getMinBufferSize() failed: bufferSize=" + minRecBufferSize);
            }
            this.bufferSize = frameSize * 16/8;
            this.buffer = new byte[this.bufferSize];
            int recBufferSize = this.bufferSize * 10;
            // Example: a minimum of 7000 against 6400 gives 7000 / 640 = 10 remainder 600, so 11 *
            // 640 = 7040; an exact multiple such as 7040 stays unchanged.
            if(minRecBufferSize > recBufferSize) {
                // round the minimum buffer size up to a multiple of 640 bytes
                recBufferSize = 640 * (minRecBufferSize / 640 + (minRecBufferSize % 640 == 0 ? 0 : 1));
            }

            this.ringBuffer = new RingBuffer(recBufferSize);
            this.audioRecord = new AudioRecord(carrying, 16000, 16, 2, recBufferSize);
            Logger.info("yy-audio-record", "AudioRecord created: bufferSize="+recBufferSize + ",minBufferSize=" + minRecBufferSize);
            // Any state other than 1 makes the constructor throw, which sends control to the catch
            // below.
            if(this.audioRecord.getState() != 1) {
                throw new Exception("Record initialized failed");
            }

            if(AudioRecorder.debugReplay) {
                this.debugStream = new FileInputStream(this.debugFilePath);
                this.debugStream.skip(44);
            }
        } catch (Throwable t) {
            // Every failure here, including a missing replay file, frees the AudioRecord if it was
            // built and rethrows the original throwable unwrapped, even a checked one.
            if(this.audioRecord != null) {
                this.audioRecord.release();
                this.audioRecord = null;
            }
            throw AudioRecorder.<RuntimeException>sneakyThrow(t);
        }
    }

    public final void setListener(AudioRecordListener listener) {
        this.listener = listener;
    }

    /**
     * A second start only logs a warning. Start after stop only logs an error, because stop nulls
     * audioRecord, so each instance records at most once.
     */
    public final void start() {
        if(this.running) {
            Logger.warn("yy-audio-record", "Recorder is already running");
        }
        else if(this.audioRecord == null) {
            Logger.error("yy-audio-record", "Recorder already released");
        }
        else {
            this.audioRecord.startRecording();
            this.running = true;
            RingBuffer ring = this.ringBuffer;
            ring.readPos = 0;
            ring.count = 0;
            ring.buffer = new byte[ring.capacity];
            Logger.debug("yy-audio-record", "Record start record & encode thread.");
            this.encodeThread = new RecordEncodeThread(this);
            this.encodeThread.start();
        }
    }

    /**
     * running is cleared and native capture stopped before the encode thread is interrupted and
     * joined, and release comes last; the release block also runs when not running, so stop()
     * frees a never-started recorder.
     */
    public final void stop() {
        if(!this.running) {
            Logger.warn("yy-audio-record", "Recorder already stopped");
        }
        else {
            this.running = false;
            Logger.debug("yy-audio-record", "Recorder stop native recorder");
            this.audioRecord.stop();
            Logger.debug("yy-audio-record", "Recorder stop record thread");
            if(this.encodeThread != null) {
                this.encodeThread.interrupt();
                try {
                    this.encodeThread.join();
                    this.encodeThread = null;
                }
                catch(InterruptedException e) {
                    // If the calling thread is interrupted while waiting, the reference is dropped
                    // without waiting further, and release still follows.
                    Logger.error("yy-audio-record", "Stop recorder encode thread was interrupted.");
                    this.encodeThread = null;
                }
            }

            Logger.debug("yy-audio-record", "Stop record thread done.");
        }

        if(this.audioRecord != null) {
            Logger.debug("yy-audio-record", "Releasing native recorder.");
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
