// Stand-in for the tracking SDK: events are printed, not sent.
package com.tracking.ht;

import android.content.Context;

public class HtTrace {
    private static final HtTrace instance = new HtTrace();

    public static HtTrace getInstance() {
        return instance;
    }

    public void trace(Context context, HtTraceParams params, int event, HtCallback callback) {
        params.event = event;
        System.out.println("[trace] " + context.getPackageName() + " event " + event);
        callback.onHtCallback(params);
    }
}
