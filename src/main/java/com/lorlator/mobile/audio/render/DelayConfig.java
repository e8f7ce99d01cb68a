/*
 * Mutable delay range that both constructors start at minimum 200, maximum 1000.
 */
package com.lorlator.mobile.audio.render;

final class DelayConfig {
    public int maxDelay;
    public int minDelay;

    DelayConfig() {
        this.maxDelay = 1000;
        this.minDelay = 200;
    }

    DelayConfig(byte unused) {
        this();
    }
}
