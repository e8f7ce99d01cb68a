/*
 * Measures encoding quality on 320x240 frames by keeping the luma plane of the last 20 originals
 * in a ring and comparing later frames to them by sequence number. pushOriginalFrame stores an
 * original in the next slot and maps its sequence to that slot. compareFrame looks the sequence up
 * and logs the PSNR of the two luma planes. Both methods are synchronized because they share the
 * ring, the map and scratchYuv. From sequence 100, up to 10 originals and 10 compared pairs are
 * also written as raw .y files under SharedState.tag, and between startDump and stopDump each
 * original is appended to one YUV file.
 */
package com.lorlator.mobile.video.codec;

import android.util.SparseArray;

import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.util.SharedState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class EncodeQualityChecker {
    /**
     * Count of degraded and compare pairs written, which caps those dumps at 10.
     */
    private int degradeDumpCount = 0;
    private int originalDumpCount = 0;
    /**
     * null when startDump was not called or failed, which turns the continuous dump off.
     */
    private FileOutputStream dumpStream;
    /**
     * Ring of 20 luma copies; each entry must hold at least 76800 bytes.
     */
    public byte[][] originalFrames;
    private SparseArray seqToIndex;
    /**
     * Sequence held by each ring slot; a value above 0 marks the slot as in use.
     */
    private int[] frameSeqs;
    private int writeIndex;
    /**
     * Shared scratch space for copying luma out of frames; it must hold at least 76800 bytes.
     */
    public byte[] scratchYuv;
    
    public final void startDump() {
        try {
            dumpStream = new FileOutputStream(new File(SharedState.tag, "test320x240_org.yuv"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public final void stopDump() {
        if (dumpStream != null) {
            try {
                dumpStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sums squared luma differences over the 76800 bytes of a 320x240 Y plane, divides by the
     * pixel count and by 255 squared (65025), then takes -10 times log10. For example an MSE of
     * 65.025 gives 0.001 and 30 dB; identical frames give an MSE of 0 and infinite dB.
     */
    private static double computePsnr(byte[] a, byte[] b) {
        long telta = 0;
        for (int i = 0; i < 320 * 240; ++i) {
            int f1 = a[i] & 0xFF;
            int f2 = b[i] & 0xFF;
            telta += ((f2 - f1) * (f2 - f1));
        }
        double mse = telta / (double) (320 * 240);
        double difflum = mse / 65025;
        double db = -10 * Math.log10(difflum);
        return db;
    }

    public final synchronized void compareFrame(ByteBuffer frame, int frameType, int frameSeq) {
        // Rewinding before and after reads the luma plane from offset 0 and leaves the caller's
        // buffer positioned at its start.
        frame.rewind();
        frame.get(scratchYuv, 0, 320 * 240);
        frame.rewind();
        if (seqToIndex.indexOfKey(frameSeq) < 0) {
            Logger.verbose("yy-videoencoder", "not found frameseq=" + frameSeq
                    + ",frametype=" + frameType + ",db=" + 0);
        } else {
            int index = (Integer) seqToIndex.get(frameSeq);
            // Confirms the slot still holds this sequence before comparing.
            if (frameSeqs[index] != frameSeq) {
                Logger.verbose("yy-videoencoder", "found invalid frameseq=" + frameSeq
                        + ",frametype=" + frameType + ",db=" + 0);
            } else {
                double db = computePsnr(originalFrames[index], scratchYuv);
                // Dumps only from sequence 100 on and at most 10 times; the count rises only when
                // both files were written.
                if (frameSeq >= 100 && degradeDumpCount < 10) {
                    try {
                        FileOutputStream stream = new FileOutputStream(
                                new File(SharedState.tag, "degradePic" + frameSeq + ".y"));
                        try {
                            // Reads the luma again from offset 0, as the earlier rewind left the
                            // frame at its start.
                            frame.get(scratchYuv, 0, 320 * 240);
                            stream.write(scratchYuv, 0, 320 * 240);
                            frame.rewind();
                        } finally {
                            stream.close();
                        }
                        FileOutputStream stream2 = new FileOutputStream(new File(
                                SharedState.tag, "comparePic" + frameSeq + ".y"));
                        try {
                            stream2.write(originalFrames[index], 0, 320 * 240);
                        } finally {
                            stream2.close();
                        }
                        ++degradeDumpCount;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Logger.verbose("yy-videoencoder", "frameseq=" + frameSeq + ",frametype=" + frameType + ",db=" + db);
            }
        }
    }

    public final synchronized void pushOriginalFrame(ByteBuffer frame, int frameSeq) {
        int index = writeIndex;
        // An occupied slot is about to be overwritten, so its old sequence leaves the map and
        // later lookups of it report not found.
        if (frameSeqs[index] > 0) {
            seqToIndex.remove(frameSeqs[index]);
        }
        frame.rewind();
        frame.get(originalFrames[index], 0, 320 * 240);
        frame.rewind();
        frameSeqs[index] = frameSeq;
        seqToIndex.put(frameSeq, index);
        if (frameSeq >= 100 && originalDumpCount < 10) {
            try {
                FileOutputStream stream = new FileOutputStream(
                        new File(SharedState.tag,
                                "orgPic" + frameSeq + ".y"));
                try {
                    frame.get(scratchYuv, 0, 320 * 240);
                    frame.rewind();
                    stream.write(scratchYuv, 0, 320 * 240);
                } finally {
                    stream.close();
                }
                ++originalDumpCount;
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // Appends one full frame: the 76800-byte luma plane, then two 19200-byte quarter planes,
        // 115200 bytes in all; the earlier rewinds keep reads starting at offset 0.
        if (dumpStream != null) {
            try {
                frame.get(scratchYuv, 0, 320 * 240);
                dumpStream.write(scratchYuv, 0, 320 * 240);
                frame.get(scratchYuv, 0, (320 * 240) / 4);
                dumpStream.write(scratchYuv, 0, (320 * 240) / 4);
                frame.get(scratchYuv, 0, (320 * 240) / 4);
                dumpStream.write(scratchYuv, 0, (320 * 240) / 4);
                frame.rewind();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Wraps after 20 frames, so slot 19 is followed by slot 0 and an original stays available
        // for comparison for the next 19 pushes.
        writeIndex = (writeIndex + 1) % 20;
        Logger.verbose("yy-videoencoder", "push frameseq=" + frameSeq);
    }
}
