/*
 * Holds process-wide background threads and one shared Timer. Each thread is a HandlerThread
 * started lazily, paired with a Handler on its looper. A getter creates its thread and handler on
 * first use and returns the same instances afterwards. shutdown quits every started thread,
 * cancels the timer and clears the fields, so a later getter builds fresh ones. All access holds
 * the class lock, which guards these static fields.
 */
package com.yy.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Timer;

public final class DaemonThreads {
    private static HandlerThread daemonThread;
    private static Handler daemonHandler;
    private static HandlerThread workerThread;
    private static Handler workerHandler;
    private static HandlerThread auxThread;
    private static Handler auxHandler;
    private static HandlerThread lbsThread;
    private static Handler lbsHandler;
    private static HandlerThread extraThread;
    private static Handler extraHandler;
    private static Timer timer;

    /**
     * The synchronized method and the inner block lock the same DaemonThreads.class monitor; the
     * lock is reentrant, so the block simply re-enters it.
     */
    public static synchronized Handler getDaemonHandler() {
        Handler handler;
        synchronized (DaemonThreads.class) {
            if (daemonThread == null) {
                daemonThread = new HandlerThread("yycall-daemon");
                daemonThread.start();
            }
            // getLooper waits until the started thread has created its looper, so the handler is
            // bound to that thread.
            if (daemonHandler == null) {
                daemonHandler = new Handler(daemonThread.getLooper());
            }
            handler = daemonHandler;
        }
        return handler;
    }

    public static synchronized Handler getLbsHandler() {
        Handler handler;
        synchronized (DaemonThreads.class) {
            if (lbsThread == null) {
                lbsThread = new HandlerThread("yycall-lbs");
                lbsThread.start();
            }
            if (lbsHandler == null) {
                lbsHandler = new Handler(lbsThread.getLooper());
            }
            handler = lbsHandler;
        }
        return handler;
    }

    public static synchronized Timer getTimer() {
        Timer result;
        synchronized (DaemonThreads.class) {
            if (timer == null) {
                timer = new Timer("yycall-timer");
            }
            result = timer;
        }
        return result;
    }

    public static synchronized void shutdown() {
        synchronized (DaemonThreads.class) {
            if (daemonThread != null) {
                daemonThread.quit();
            }
            // Each handler is cleared with its thread, because a handler on a quit looper no
            // longer runs posted work.
            daemonThread = null;
            daemonHandler = null;
            if (auxThread != null) {
                auxThread.quit();
            }
            auxThread = null;
            auxHandler = null;
            if (workerThread != null) {
                workerThread.quit();
            }
            workerThread = null;
            workerHandler = null;
            if (lbsThread != null) {
                lbsThread.quit();
            }
            lbsThread = null;
            lbsHandler = null;
            if (extraThread != null) {
                extraThread.quit();
            }
            extraThread = null;
            extraHandler = null;
            // A cancelled Timer cannot take new tasks, so the field is cleared and getTimer
            // creates a new one.
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }
    }
}
