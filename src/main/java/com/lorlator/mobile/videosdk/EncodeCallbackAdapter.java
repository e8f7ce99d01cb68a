package com.lorlator.mobile.videosdk;

import java.nio.ByteBuffer;

import com.lorlator.mobile.video.codec.EncodeCallback;
import com.lorlator.mobile.video.engine.VideoEngine;

final class EncodeCallbackAdapter implements EncodeCallback {
    EncodeCallbackAdapter(CameraPreviewCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEncodedFrame(boolean key, ByteBuffer data, int ts, int offset, int checksum) {
        // Only key frames reach the packet sink; every other encoded frame is dropped here.
        if(key) {
            VideoEngine.getPacketSink().sendFrame(this.owner.owner.encodeMode, checksum, ts, offset, data);
        }
    }

    final CameraPreviewCallback owner;
}
