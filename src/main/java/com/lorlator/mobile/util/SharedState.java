/*
 * Process-wide static settings: a ready flag, current and default quality levels, a tag and the
 * shared FeatureFlags instance. DeviceProfile drives that instance's load, save and listener
 * notification.
 */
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

	/**
	 * Device audio settings: the call config from the server sets them, flags are kept in SdkData.
	 */
	public static final class DeviceProfile {
		public static boolean commModeSupported = false;
		public static boolean aecTailTimeDouble = false;
		public static boolean aecTailTimeEnabled = false;
		public static boolean nsDisabled = false;
		public static boolean agcDisabled = false;
		public static boolean useSpecialAgc = false;
		public static boolean agcSpecial = false;
		public static boolean agcGlobal = false;
		public static boolean testFlag = false;

		public static void init() {
			flags.load();
			// Copied once per init call, so commModeSupported does not follow later changes to the
			// flag until init runs again.
			commModeSupported = flags.audioModeInCall;
		}

		public static void applyConfig() {
			flags.save();
		}

		public static void notifyConfigChanged() {
			// Set before the listeners run, so any listener reading statusReady sees true; the
			// listeners run synchronously on this thread.
			flags.statusReady = true;
			flags.notifyListeners();
		}
	}
}
