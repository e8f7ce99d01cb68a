/*
 * Single-method callback: implementers put the work to run in perform().
 */
package com.jalveren.mahjong.util;

public interface Action {
    public abstract void perform();
}
