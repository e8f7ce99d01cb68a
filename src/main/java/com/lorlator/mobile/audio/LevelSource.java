package com.lorlator.mobile.audio;

/**
 * Source of an audio level.
 */
public interface LevelSource {
    /**
     * Obtain the level of audio
     *
     * @return current level
     */
    int getLevel();
}
