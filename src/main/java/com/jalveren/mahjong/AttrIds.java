/*
 * Holds a fixed array of two int attribute ids for shared lookup.
 */
package com.jalveren.mahjong;

public final class AttrIds {
    public static final int[] ids = {2130771968, 2130771969};
}
