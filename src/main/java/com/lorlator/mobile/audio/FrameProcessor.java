package com.lorlator.mobile.audio;

import java.nio.ByteBuffer;

/**
 * Processes audio buffers.
 */
public interface FrameProcessor {
    /**
     * Is initialized
     *
     * @return is initialization done
     */
    boolean isReady();

    /**
     * Coding audio
     *
     * @param buff the audio data
     * @return if success
     */
    boolean encode(ByteBuffer buff);

    /**
     * Decoding audio data
     *
     * @param buff decoding storage
     * @return if success
     */
    boolean decode(ByteBuffer buff);
}
