/*
 * Runnable that ScreenReceiver posts 10 s after screen-on to cancel the detector's clock-check
 * alarm.
 */
package com.yy.sdk.power;

final class ClockCancelTask implements Runnable {
    final SleepDetector detector;

    ClockCancelTask(SleepDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void run() {
        SleepDetector.cancelClockCheck(detector.context);
    }
}
