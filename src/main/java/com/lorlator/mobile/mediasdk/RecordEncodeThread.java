/*
 * Consumer side of recording. It starts a RecordReadThread that fills the recorder's ring buffer,
 * then repeatedly takes bufferSize-byte chunks out of that ring and hands each to the recorder's
 * listener. The two threads coordinate through the ring's monitor with wait and notify. When
 * running turns false the loop ends and the reader is interrupted and joined.
 */
package com.lorlator.mobile.mediasdk;

import android.os.Process;

import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

final class RecordEncodeThread extends Thread {
    final AudioRecorder recorder;
    private RecordReadThread readThread = null;

    public RecordEncodeThread(AudioRecorder recorder2) {
        super("Record & Encode thread");
        this.recorder = recorder2;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(-12);
        byte[] buffer = new byte[this.recorder.bufferSize];
        this.readThread = new RecordReadThread(this.recorder);
        this.readThread.start();
        while (this.recorder.running) {
            int length;
            int skipped;
            synchronized (this.recorder.ringBuffer) {
                // read is all-or-nothing, so length is either bufferSize or 0; with too little
                // data the thread waits, releasing the lock until the reader notifies.
                length = this.recorder.ringBuffer.read(this.recorder.bufferSize, buffer);
                if (length <= 0) {
                    try {
                        this.recorder.ringBuffer.wait();
                        skipped = 0;
                    } catch (InterruptedException e) {
                        Logger.error("yy-audio-record", "record data buffer wait is interrupted.");
                        skipped = 0;
                    }
                } else {
                    // Resets the reader's drop counter whenever a chunk is taken.
                    int skipped2 = this.recorder.sequence.getAndSet(0);
                    skipped = skipped2;
                }
            }
            if (length > 0 && this.recorder.listener != null) {
                // buffer is reused on every pass, so the next frame overwrites what the listener
                // was given.
                this.recorder.listener.onFrame(buffer, SdkConfig.getInstance().getRecordFlag(), length);
            }
        }
        if (this.readThread != null) {
            this.readThread.interrupt();
            try {
                this.readThread.join();
            } catch (InterruptedException e2) {
                Logger.error("yy-audio-record", "Stop recorder record thread was interrupted.");
            }
            this.readThread = null;
        }
    }
}
