package com.yy.sdk.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Rough device class for video sizing: level 1 to 3 by CPU core count, score as the highest CPU
 * clock in kHz. Both stay 0 until init() runs.
 */
public final class DeviceInfo {
    public static int level = 0;
    public static int score = 0;

    public static void init() {
        int cores = Runtime.getRuntime().availableProcessors();
        level = cores <= 2 ? 1 : (cores <= 4 ? 2 : 3);
        score = 1000000;
        try {
            BufferedReader in = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            score = Integer.parseInt(in.readLine().trim());
            in.close();
        } catch (Exception e) {
            Logger.warn("yy-device", "cpu max freq unknown, " + e.getMessage());
        }
    }
}
