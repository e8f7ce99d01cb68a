/*
 * The four screen seats around the table, plus a none value.
 */
package com.jalveren.mahjong.game;

public enum SeatPosition {
    Position_East, Position_South, Position_West, Position_North, Position_None
}
