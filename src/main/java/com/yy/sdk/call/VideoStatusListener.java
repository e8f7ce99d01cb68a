/*
 * Preview status callback installed by initVideo; it logs each status value and posts a
 * VideoStatusTask to the controller's handler, so the status is handled on that handler's thread.
 */
package com.yy.sdk.call;

import com.yy.sdk.util.Logger;
import com.lorlator.mobile.videosdk.ValueCallback;

final class VideoStatusListener implements ValueCallback {
    final CallController controller;

    VideoStatusListener(CallController controller) {
        this.controller = controller;
    }

    @Override
    public final void onValueChanged(int status) {
        Logger.debug("lorlator-call", "onVideoStatusChange: " + status);
        controller.handler.post(new VideoStatusTask(controller, status));
    }
}
