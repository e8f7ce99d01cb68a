/*
 * Phases of one table round, declared from waiting to win view.
 */
package com.jalveren.mahjong.game;

public enum GameStatus {
    wait, roll, licensing, sortoutcard, dingque, gaming, result_win_view
}
