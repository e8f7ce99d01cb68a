/*
 * Callback taking one int, passed to the service through MediaApi.setMediaReadyListener.
 */
package com.lorlator.mobile.mediasdk;

public interface MediaReadyListener {
    void onMediaReady(int i);
}
