/*
 * Receives new round-trip times per link; RttUpdater folds them into jitter.
 */
package com.lorlator.mobile.audio.cache;

import com.lorlator.mobile.connection.MediaLink;

public interface RttListener {
    void onRttUpdate(MediaLink link, int rttMillis);
}
