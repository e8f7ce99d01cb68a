/*
 * Producer side of recording. It runs at a higher priority than the encode thread, reads
 * bufferSize-byte chunks from the recorder's audioRecord and appends each to the shared ring,
 * notifying the encoder after every write. When a debug stream is set, each captured chunk is
 * replaced by bytes from that file, which loops at its end. Read errors either end the thread or,
 * after repeated bad reads, notify the listener.
 */
package com.lorlator.mobile.mediasdk;

import android.os.Process;
import android.os.SystemClock;

import com.lorlator.mobile.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

final class RecordReadThread extends Thread {
    final AudioRecorder recorder;
    private int errorCount = 0;

    public RecordReadThread(AudioRecorder recorder2) {
        super("Record & Record thread");
        this.recorder = recorder2;
    }

    @Override
    public final void run() {
        int readed;
        Process.setThreadPriority(-16);
        // Receives the oldest bytes the ring drops when full; their content is not used.
        byte[] buff4read = new byte[this.recorder.bufferSize];
        while (this.recorder.running) {
            if (this.recorder.audioRecord == null) {
                Logger.error("yy-audio-record", "[record thread] audio record instance is null!");
                return;
            }
            int read = this.recorder.audioRecord.read(this.recorder.buffer, 0, this.recorder.bufferSize);
            // Only a full chunk is stored; any other result is handled below as an error.
            if (read == this.recorder.bufferSize) {
                if (this.recorder.debugStream != null) {
                    try {
                        readed = this.recorder.debugStream.read(this.recorder.buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        readed = 0;
                    }
                    // A short file read is taken as the end of the file, so the stream is reopened
                    // to loop the recording.
                    if (readed != this.recorder.bufferSize) {
                        try {
                            this.recorder.debugStream.close();
                            this.recorder.debugStream = new FileInputStream(this.recorder.debugFilePath);
                            // skip the 44-byte WAV header
                            this.recorder.debugStream.skip(44);
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                synchronized (this.recorder.ringBuffer) {
                    // write returns the number of dropped bytes; a positive value logs and adds
                    // bufferSize to the counter that the encode thread resets.
                    if (this.recorder.ringBuffer.write(this.recorder.buffer, this.recorder.bufferSize, buff4read) > 0) {
                        Logger.error("yy-audio-record", "buffer full!!! skippedNum=" + this.recorder.sequence.addAndGet(this.recorder.bufferSize));
                    }
                    this.recorder.ringBuffer.notify();
                }
            } else if (read == -2 || read == -3) {
                Logger.error("yy-audio-record", "audio record read error:" + read);
                if (!this.recorder.running || this.recorder.listener == null) {
                    return;
                }
                this.recorder.listener.onRecordStart();
                return;
            } else {
                // For other bad reads the 1st to 99th log a warning, the 100th calls onRecordStart
                // instead and restarts the count, and each one sleeps intervalMs before retrying.
                if (++this.errorCount >= 100) {
                    if (this.recorder.listener != null) {
                        this.recorder.listener.onRecordStart();
                    }
                    this.errorCount = 0;
                } else {
                    Logger.warn("yy-audio-record", "recorder: read " + read + " bytes, error");
                }
                SystemClock.sleep(this.recorder.intervalMs);
            }
        }
    }
}
