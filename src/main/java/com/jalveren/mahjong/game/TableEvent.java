/*
 * Declares sixteen table event constants, from enNone to enUserLeaveTable.
 */
package com.jalveren.mahjong.game;

public enum TableEvent {
	enNone, enOutCard, enOutCardDone, enPeng, enTrustee, enOrdinaryHu, enZimoHu, enYun, enGang, enKicked, enNotify, enSendCard, enChestTips, enChestDraw, enTaskListRefresh, enUserLeaveTable;
}
