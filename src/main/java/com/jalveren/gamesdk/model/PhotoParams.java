/*
 * Holds a single int type, 0 until setType changes it.
 */
package com.jalveren.gamesdk.model;

import com.jalveren.gamesdk.proguard.NotProguard;

public class PhotoParams implements NotProguard {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
