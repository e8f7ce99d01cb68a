/*
 * Plain mutable record of one seat at a table: the player's identity and profile, score, rank and
 * record, and the ready and left flags. Status, score, rank and the user, table and room ids start
 * at -1. The counts, seatNo, seatType and gender start at 0, and the strings start null.
 */
package com.jalveren.mahjong.game;

public final class TableSeatInfo {

	public String name;
	public short seatNo = 0;
	public short status = -1;

	public byte seatType = 0;
	public boolean isReady = false;
	public int score = -1;
	public int rank = -1;
	public int userId = -1;
	public String nickName = null;
	public String avatarUrl = null;
	public int tableId = -1;
	public int roomId = -1;
	public byte gender = 0;
	public boolean hasLeft = false;
	/** The name cut to the panel width, made on the first draw. */
	public String displayName = null;
	public String signature = null;
	public int winCount = 0;
	public int loseCount = 0;
	public int drawCount = 0;
}
