/*
 * Callback handed to the session before login through setReGetListener.
 */
package com.lorlator.mobile.audio.cache;

public interface ReGetListener {
    void onReGet();
}
