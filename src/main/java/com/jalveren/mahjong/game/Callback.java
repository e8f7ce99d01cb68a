/*
 * No-argument, no-result hook that AnimationTrack stores as its listener.
 */
package com.jalveren.mahjong.game;

public interface Callback {
    void run();
}
