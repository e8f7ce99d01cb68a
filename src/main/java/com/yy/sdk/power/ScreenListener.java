/*
 * Callbacks that ScreenMonitor invokes when the screen turns on or times out.
 */
package com.yy.sdk.power;

public interface ScreenListener {
    public void onScreenOn();

    public void onScreenTimeout();
}
