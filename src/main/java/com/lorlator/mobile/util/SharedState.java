package com.lorlator.mobile.util;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SharedState {
	public static AtomicBoolean ready = new AtomicBoolean(true);
	public static int qualityLevel = 0;
	public static int defaultQualityLevel = 0;
	public static String tag = "";
	public static FeatureFlags flags = new FeatureFlags();

	static { reset(); }

	public static void reset() {
		qualityLevel = 5;
		defaultQualityLevel = 5;
		ready.set(true);
	}
}
