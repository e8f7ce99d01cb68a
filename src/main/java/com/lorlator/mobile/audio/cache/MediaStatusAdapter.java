/*
 * Empty status listener tied to a client; P2pStartTask gives it to punch sessions.
 */
package com.lorlator.mobile.audio.cache;

final class MediaStatusAdapter implements MediaStatusListener {
    final MediaClient owner;

    MediaStatusAdapter(MediaClient client) {
        this.owner = client;
    }
}
