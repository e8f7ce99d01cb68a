/*
 * One WindowAverage sample: its value and the uptime in milliseconds when it was added.
 */
package com.lorlator.mobile.video.network.congestion;

final class WindowSample {
    long timestamp;
    int value;
}
