/*
 * Forwards each frame size change reported by the decoder to the client controller's sendImage.
 */
package com.lorlator.mobile.video.engine;

import com.lorlator.mobile.video.codec.VideoSizeListener;

final class DecodeListener implements VideoSizeListener {
    final VideoPlayer owner;

    DecodeListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onSizeChanged(int width, int height) {
        VideoEngine.getController().sendImage(width, height);
    }
}
