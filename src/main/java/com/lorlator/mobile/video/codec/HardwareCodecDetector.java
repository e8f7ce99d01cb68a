/*
 * Finds a platform H.264 ("video/avc") encoder and decoder lazily, and caches their names along
 * with a color format the encoder accepts. Each getter is synchronized and runs the probe on first
 * use, so concurrent first calls scan the codec list only once.
 */
package com.lorlator.mobile.video.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Arrays;
import java.util.List;

public final class HardwareCodecDetector {
    /**
     * null when no matching encoder was found; the decoder name works the same way.
     */
    private static String encoderName   = null;
    /**
     * -1 when the encoder lists no format found in YuvFrameConverter.supportedColorFormats.
     */
    private static int colorFormat      = -1;
    private static String decoderName   = null;
    private static boolean probed       = false;

    public synchronized static String getEncoderName() {
        if (!probed) {
            probeCodecs();
        }
        return encoderName;
    }

    public synchronized static String getDecoderName() {
        if (!probed) {
            probeCodecs();
        }
        return decoderName;
    }

    public synchronized static int getColorFormat() {
        if (!probed) {
            probeCodecs();
        }
        return colorFormat;
    }
    
    private static void probeCodecs() {
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            final String codecName = codecInfo.getName();
            final boolean isEncoder = codecInfo.isEncoder();
            // Codecs whose name has the OMX.google prefix are skipped.
            if (codecName.startsWith("OMX.google")) {
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            final List<String> typeList = Arrays.asList(types);
            if (typeList.contains("video/avc")) {
                // Later matches overwrite earlier ones, so the last matching encoder and decoder
                // in list order win, and colorFormat always belongs to the chosen encoder.
                if (isEncoder) {
                    encoderName = codecName;
                    final MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType("video/avc");
                    int cf = -1;
                    // Takes the first of the encoder's formats, in the order it reports them, that
                    // the converter supports.
                    for (int format: caps.colorFormats) {
                        if (YuvFrameConverter.supportedColorFormats.contains(format)) {
                            cf = format;
                            break;
                        }
                    }
                    colorFormat = cf;
                } else {
                    decoderName = codecName;
                }
            } else {
                continue;
            }
        }
        // Set only after the scan completes, so a scan that throws is retried on the next getter
        // call.
        probed = true;
    }
}
