/*
 * Runnable that ScreenReceiver posts 10 s after screen-off; it resets both clock bases to now
 * before arming the clock-check alarm, so the first check measures from this moment.
 */
package com.yy.sdk.power;

import android.os.SystemClock;

final class ClockScheduleTask implements Runnable {
    final SleepDetector detector;

    ClockScheduleTask(SleepDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void run() {
        detector.uptimeBase = SystemClock.uptimeMillis();
        detector.elapsedBase = SystemClock.elapsedRealtime();
        SleepDetector.scheduleClockCheck(detector.context);
    }
}
