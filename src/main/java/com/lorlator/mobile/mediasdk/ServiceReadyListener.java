/*
 * Callback that MediaServiceConnection invokes once the media service is bound.
 */
package com.lorlator.mobile.mediasdk;

public interface ServiceReadyListener {
    void onServiceReady();
}
