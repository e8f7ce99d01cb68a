/*
 * Writes a debug dump to two files: raw bytes copied out of a ByteBuffer go to a PCM file, and
 * each write adds a text line of type, param, seq and uptime millis to a log file. open must run
 * before write, which uses both streams; close flushes and drops them so open can create them
 * again. The enable flag is only stored and returned; write does not consult it.
 */
package com.lorlator.mobile.support;

import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public final class DumpWriter {
    private ByteBuffer byteBuffer;
    private BufferedOutputStream bufferedOutput;
    private boolean enable;
    private byte[] pcmBufferArr;
    private BufferedOutputStream pcmBuffrtedOutput;

    public DumpWriter() {
        this.bufferedOutput = null;
        this.pcmBuffrtedOutput = null;
        this.enable = false;
        this.pcmBufferArr = null;
        this.byteBuffer = ByteBuffer.allocate(256);
        this.bufferedOutput = null;
        this.pcmBuffrtedOutput = null;
        this.enable = false;
        // One write can copy at most 32768 bytes; a longer length throws inside write and is only
        // printed.
        this.pcmBufferArr = new byte[32768];
    }

    public final void open(String pcmPath, String logPath) {
        // Each stream is opened only while null, so a second open keeps the files already open.
        if (this.pcmBuffrtedOutput == null) {
            FileOutputStream out = null;
            File file = new File(pcmPath);
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            this.pcmBuffrtedOutput = new BufferedOutputStream(out, 65536);
        }
        if (this.bufferedOutput == null) {
            FileOutputStream out = null;
            File file = new File(logPath);
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            this.bufferedOutput = new BufferedOutputStream(out);
        }
    }

    public final void close() {
        if (this.pcmBuffrtedOutput != null) {
            try {
                this.pcmBuffrtedOutput.flush();
                this.pcmBuffrtedOutput.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.pcmBuffrtedOutput = null;
        }
        if (this.bufferedOutput != null) {
            try {
                this.bufferedOutput.flush();
                this.bufferedOutput.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.bufferedOutput = null;
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enable = enabled;
    }

    public final boolean isEnabled() {
        return this.enable;
    }

    public final void write(ByteBuffer pcmBuffer, int offset, int length, byte type, int param, int seq) {
        try {
            // Reads length bytes from the buffer's current position, then moves the position to
            // offset rather than leaving it after the bytes read.
            pcmBuffer.get(this.pcmBufferArr, 0, length);
            pcmBuffer.position(offset);
            this.pcmBuffrtedOutput.write(this.pcmBufferArr, 0, length);
            // The 256-byte line buffer is reused and rewound each call; a line looks like
            // 3,0,42,91500 followed by a newline.
            this.byteBuffer.position(0);
            this.byteBuffer.put(Integer.toString(type).getBytes());
            this.byteBuffer.put(",".getBytes());
            this.byteBuffer.put(Integer.toString(param).getBytes());
            this.byteBuffer.put(",".getBytes());
            this.byteBuffer.put(Integer.toString(seq).getBytes());
            this.byteBuffer.put(",".getBytes());
            // Truncated to int, so uptimes past 2^31 ms, about 24.8 days, print as negative.
            this.byteBuffer.put(Integer.toString((int) SystemClock.uptimeMillis()).getBytes());
            this.byteBuffer.put("\n".getBytes());
            this.bufferedOutput.write(this.byteBuffer.array(), 0, this.byteBuffer.position());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
