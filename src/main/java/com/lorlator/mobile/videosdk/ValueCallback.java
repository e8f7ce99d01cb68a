/*
 * Callback interface with one method that receives a changed integer value.
 */
package com.lorlator.mobile.videosdk;

public interface ValueCallback {

	void onValueChanged(int value);

}
