/*
 * Holds an int state, which starts at 1, and a null VoicePacket config.
 */
package com.lorlator.mobile.mediasdk;

public final class StateHolder {
    int state;
    VoicePacket config;

    public StateHolder() {
        this.state = 0;
        this.config = null;
        this.state = 1;
        this.config = null;
    }
}
