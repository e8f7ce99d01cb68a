package com.lorlator.mobile.util;

/**
 * CPU checks made before the native media libraries are loaded.
 */
public final class CPUFeatures {
    private static boolean loaded = false;

    public static void init() {
        load();
    }

    public static void initialize() {
        load();
    }

    public static void loadLibrary() {
        load();
    }

    public static synchronized void load() {
        if (!loaded) {
            Logger.info("yy-media", "cpu cores:" + Runtime.getRuntime().availableProcessors() + ", arch:" + System.getProperty("os.arch"));
            loaded = true;
        }
    }

    /**
     * The full AEC needs more than one core.
     */
    public static boolean supportsAec() {
        return Runtime.getRuntime().availableProcessors() > 1;
    }
}
