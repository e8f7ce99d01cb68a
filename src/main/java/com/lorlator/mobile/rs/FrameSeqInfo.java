/*
 * Holds the three parts that RSManager.unmarFrameSeq splits out of a 32-bit frame sequence value.
 */
package com.lorlator.mobile.rs;

public final class FrameSeqInfo {
    public short seq;
    public byte highByte;
    public byte midByte;
}
