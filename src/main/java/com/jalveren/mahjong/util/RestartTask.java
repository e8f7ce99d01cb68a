/*
 * Waits two seconds, calls ActivityStack.finishAllAndRestart with the Context stored by
 * CrashHandler, then kills the process and exits with status 1.
 */
package com.jalveren.mahjong.util;

import com.jalveren.mahjong.ActivityStack;

final class RestartTask extends Thread {
    final CrashHandler crashHandler;

    RestartTask(CrashHandler handler) {
        super();
        crashHandler = handler;
    }

    @Override
    public final void run() {
        try {
            // An interrupt ends the wait early and is only printed.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ActivityStack.getInstance();
        ActivityStack.finishAllAndRestart(CrashHandler.context);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
