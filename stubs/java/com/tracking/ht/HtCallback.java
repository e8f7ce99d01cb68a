// Stand-in for the tracking SDK's trace callback.
package com.tracking.ht;

public interface HtCallback {
    void onHtCallback(HtTraceParams params);
}
