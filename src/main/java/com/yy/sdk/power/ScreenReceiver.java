/*
 * Receives screen on/off broadcasts for a SleepDetector and forwards them to its ScreenMonitor as
 * SCREEN_ON (100) or SCREEN_OFF (101). It then delays starting or stopping the clock check by 10 s
 * on the daemon handler.
 */
package com.yy.sdk.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

final class ScreenReceiver extends BroadcastReceiver {
    final SleepDetector detector;

    ScreenReceiver(SleepDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent is ignored, and actions other than screen on and screen off fall through
        // with no effect.
        if (intent == null)
            return;
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Logger.verbose("lorlator-svc", "broadcast screen on");
            detector.monitor.onEvent(100);
            // Both tasks are removed before posting, so only the task for the latest screen change
            // stays pending. For example, off then on within 10 s drops scheduleTask before it
            // runs.
            DaemonThreads.getDaemonHandler().removeCallbacks(detector.scheduleTask);
            DaemonThreads.getDaemonHandler().removeCallbacks(detector.cancelTask);
            // 10s之后停止时钟检测
            DaemonThreads.getDaemonHandler().postDelayed(detector.cancelTask, 10 * 1000);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logger.verbose("lorlator-svc", "broadcast screen off");
            detector.monitor.onEvent(101);
            DaemonThreads.getDaemonHandler().removeCallbacks(detector.cancelTask);
            DaemonThreads.getDaemonHandler().removeCallbacks(detector.scheduleTask);
            // 10s之后，在屏幕灭的情况下，开始时钟检测
            DaemonThreads.getDaemonHandler().postDelayed(detector.scheduleTask, 10 * 1000);
        }
    }
}
