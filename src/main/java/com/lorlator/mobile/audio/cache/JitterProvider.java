/*
 * Exposes the owning client's jitter as a level by reading the volatile field without taking the
 * client's lock.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.audio.LevelSource;

final class JitterProvider implements LevelSource {
    final MediaClient owner;

    JitterProvider(MediaClient client) {
        this.owner = client;
    }

    @Override
    public final int getLevel() {
        return this.owner.jitter;
    }
}
