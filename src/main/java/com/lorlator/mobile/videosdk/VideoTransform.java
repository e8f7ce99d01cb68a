/*
 * Static wrappers that pass YV12 frames to native routines for 90- and 270-degree rotation,
 * upside-down flipping and mirroring. Each returns the array it received as src or data, so the
 * result is read from the caller's own array. upsideDownYv12 passes src as both source and
 * destination.
 */
package com.lorlator.mobile.videosdk;

public class VideoTransform {

    /**
     * Calling any of these before the native library is loaded throws UnsatisfiedLinkError.
     */
    public static byte[] rotate90Yv12(byte[] src, byte[] tmp,
            int width, int height) {
        nativeRotate90DegreeYv12(src, tmp, width, height);
        return src;
    }

    public static byte[] rotate270Yv12(byte[] src, byte[] tmp,
            int width, int height) {
        nativeRotate270DegreeYv12(src, tmp, width, height);
        return src;
    }

    public static byte[] upsideDownYv12(byte[] src, int width, int height) {
        nativeUpsideDownYv12(src, src, width, height);
        return src;
    }

    public static byte[] mirrorYv12(byte[] data, int width, int height) {
        nativeConvertMirroredImageYv12(data, width, height);
        return data;
    }

    private static native void nativeRotate90DegreeYv12(byte[] src,
            byte[] tmp, int width, int height);

    private static native void nativeRotate270DegreeYv12(byte[] src,
            byte[] tmp, int width, int height);

    private static native void nativeUpsideDownYv12(byte[] src,
            byte[] dst, int width, int height);

    private static native void nativeConvertMirroredImageYv12(byte[] data,
            int width, int height);
}
