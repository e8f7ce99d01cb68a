/*
 * Holds one inited flag, false until setInited(true) is called.
 */
package com.jalveren.gamesdk.model;

import com.jalveren.gamesdk.proguard.NotProguard;

public class SdkConfig implements NotProguard {
    private boolean inited;

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }
}
