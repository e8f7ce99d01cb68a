/*
 * Callback with no arguments; FeatureFlags.notifyListeners calls it on each registered listener.
 */
package com.lorlator.mobile.util;

public interface ChangeListener {
	void onChanged();
}
