/*
 * Package-private enum of three selection states: none, before, after.
 */
package com.jalveren.mahjong.game;

enum SelectMode {
    select_none, select_before, select_after
}
