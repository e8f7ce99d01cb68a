/*
 * Picks a hardware codec when it is enabled and the platform is at least API 16 (Jelly Bean), and
 * otherwise returns the software VideoDecoder or VideoEncoder.
 */
package com.lorlator.mobile.video.codec;

import android.os.Build;

public final class VideoCodecFactory {
    
    private static boolean encoderEnabled = false;
    private static boolean decoderEnabled = false;
    
    /**
     * null until the first check, then the cached result.
     */
    private static Boolean sdkSupported   = null;
    private static boolean isSdkSupported() {
        return sdkSupported != null ? sdkSupported :
            (sdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? true : false;
    }

    public static VideoDecoderApi createDecoder(int format, VideoSizeListener callback) {
        VideoDecoderApi decoder = null;
        if (decoderEnabled && isSdkSupported()) {
            HwVideoDecoder hwDecoder = new HwVideoDecoder();
            decoder = hwDecoder;
            // A decoder that failed to start is closed, which is a no-op because started is false,
            // and the software decoder is used instead.
            if (hwDecoder.started) {
                hwDecoder.callback = callback;
            } else {
                hwDecoder.close();
                decoder = null;
            }
        }
        return decoder != null ? decoder : new VideoDecoder(callback, format);
    }

    public static VideoEncoderApi createEncoder() {
        VideoEncoderApi encoder = null;
        if (encoderEnabled && isSdkSupported()) {
            HwVideoEncoder hwEncoder = new HwVideoEncoder();
            // A trial open at 320x240, 100000 bps and 10 fps tests the hardware encoder. It is
            // closed either way, so a returned hardware encoder must be opened again before use.
            hwEncoder.open(0, 320, 240, 320, 240, 100000, 10);
            encoder = hwEncoder.isOpened() ? hwEncoder : null;
            hwEncoder.close();
        }
        return encoder != null ? encoder : new VideoEncoder();
    }
}
