/*
 * Singleton holder for debug polling: a handler, a concurrent map of ConnDebugInfo records and the
 * DebugPollTask that logs them; start and stop have no body.
 */
package com.lorlator.mobile.connection;

import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

public final class DebugInjector {

    public static void start()
    {
    }

    public static void stop()
    {
    }

    public static final DebugInjector instance = new DebugInjector();
    Handler handler;
    ConcurrentHashMap connections = new ConcurrentHashMap();
    Runnable pollTask = new DebugPollTask(this);

}
