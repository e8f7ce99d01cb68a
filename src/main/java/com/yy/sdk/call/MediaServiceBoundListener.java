/*
 * Wraps the caller's ServiceReadyListener for media binding: when the media service reports ready
 * it logs the event and forwards it unchanged to the wrapped listener, such as a
 * BindMediaCallback.
 */
package com.yy.sdk.call;

import com.yy.sdk.util.Logger;
import com.lorlator.mobile.mediasdk.ServiceReadyListener;

final class MediaServiceBoundListener implements ServiceReadyListener {
    final CallController controller;
    final ServiceReadyListener listener;

    MediaServiceBoundListener(CallController controller, ServiceReadyListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onServiceReady() {
        Logger.info("lorlator-call", "bindMedia onMediaServiceBound");
        listener.onServiceReady();
    }
}
