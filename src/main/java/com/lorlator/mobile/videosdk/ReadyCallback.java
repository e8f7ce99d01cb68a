/*
 * Callback interface with one no-argument method for signalling readiness.
 */
package com.lorlator.mobile.videosdk;

public interface ReadyCallback {

	void onReady();

}
