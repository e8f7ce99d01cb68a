/*
 * Callbacks for a recording's start, each captured audio frame, and its stop.
 */
package com.lorlator.mobile.mediasdk;

public interface AudioRecordListener {
    void onRecordStart();
    void onFrame(byte[] data, boolean isLast, int len);
    void onRecordStop();
}
