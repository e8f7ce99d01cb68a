/*
 * Stores one table entry in plain fields behind getters and setters that store and return values
 * unchanged, with nothing validated, copied or derived. Some accessor pairs are wired to fields of
 * another name, so state is shared across names: tableMin is reached through both the TableMin and
 * the ServerMinGold pairs, and whichever of setTableMin or setServerMinGold runs last decides the
 * value both getters return.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

// 房间
public final class MessageInfo {
	/**
	 * Plain holder with no cross-checks; for example, tableMin may be set above tableMax and
	 * nothing here objects.
	 */
	private int tableNo;
	private int tableRule;
	private String tableName;
	private String tableOwner;
	private String tableTag;
	private String tableHost;
	private int tableSize;
	/**
	 * Because getTableCap returns an int taken from tableStatus, callers that want this String
	 * must call getTableStatus.
	 */
	private String tableCap;
	private String tableDesc;
	private int tableBet;
	private int tableLimit;
	private int tablePot;
	/**
	 * Shared by two accessor pairs; for example, setTableMin(100) followed by setServerMinGold(50)
	 * leaves getTableMin() returning 50.
	 */
	private int tableMin;
	private int tableMax;
	private String tableLabel;
	/**
	 * tableStart is the only long field; the other numbers are int.
	 */
	private long tableStart;
	/**
	 * The Bitmap is kept by reference, not copied.
	 */
	private Bitmap tableImage;
	/**
	 * Written by setTableCap; after setTableCap(2), getTableCap() returns 2 while getTableStatus()
	 * still returns the String held in tableCap.
	 */
	private int tableStatus;
	private boolean tableOpen;
	/**
	 * Independent of onlineCount; setting one never changes the other, and nothing keeps
	 * playingCount at or below onlineCount.
	 */
	private int playingCount;
	private int onlineCount;
	/**
	 * Has its own accessor pair, unlike the minimum, whose accessors read and write tableMin.
	 */
	private int serverMaxGold;
	private int serverMinGold;

	/**
	 * Defaults to false until setTableOpen is called.
	 */
	public final boolean getTableOpen() {
		return tableOpen;
	}

	public final void setTableOpen(boolean value) {
		tableOpen = value;
	}

	public final String getTableLabel() {
		return tableLabel;
	}

	public final void setTableLabel(String value) {
		tableLabel = value;
	}

	public final int getTableNo() {
		return tableNo;
	}

	public final void setTableNo(int value) {
		tableNo = value;
	}

	public final int getTableBet() {
		return tableBet;
	}

	public final void setTableBet(int value) {
		tableBet = value;
	}

	public final int getTableLimit() {
		return tableLimit;
	}

	public final void setTableLimit(int value) {
		tableLimit = value;
	}

	public final int getTablePot() {
		return tablePot;
	}

	public final void setTablePot(int value) {
		tablePot = value;
	}

	public final int getTableMin() {
		return tableMin;
	}

	public final void setTableMin(int value) {
		tableMin = value;
	}

	public final int getTableMax() {
		return tableMax;
	}

	public final void setTableMax(int value) {
		tableMax = value;
	}

	/**
	 * Despite its name, this int pair reads and writes the field tableStatus, not tableCap.
	 */
	public final int getTableCap() {
		return tableStatus;
	}

	public final void setTableCap(int value) {
		tableStatus = value;
	}

	public final long getTableStart() {
		return tableStart;
	}

	/**
	 * Takes a long, so values outside int range are kept without truncation.
	 */
	public final void setTableStart(long value) {
		tableStart = value;
	}

	public final Bitmap getTableImage() {
		return tableImage;
	}

	public final void setTableImage(Bitmap value) {
		tableImage = value;
	}

	public final int getTableRule() {
		return tableRule;
	}

	public final void setTableRule(int value) {
		tableRule = value;
	}

	public final String getTableName() {
		return tableName;
	}

	public final void setTableName(String value) {
		tableName = value;
	}

	public final String getTableOwner() {
		return tableOwner;
	}

	public final void setTableOwner(String value) {
		tableOwner = value;
	}

	public final String getTableTag() {
		return tableTag;
	}

	public final void setTableTag(String value) {
		tableTag = value;
	}

	public final String getTableHost() {
		return tableHost;
	}

	public final void setTableHost(String value) {
		tableHost = value;
	}

	public final int getTableSize() {
		return tableSize;
	}

	public final void setTableSize(int value) {
		tableSize = value;
	}

	public final String getTableDesc() {
		return tableDesc;
	}

	public final void setTableDesc(String value) {
		tableDesc = value;
	}

	/**
	 * Despite its name, this String pair reads and writes the field tableCap, not tableStatus.
	 */
	public final String getTableStatus() {
		return tableCap;
	}

	public final void setTableStatus(String value) {
		tableCap = value;
	}

	public final int getPlayingCount() {
		return this.playingCount;
	}

	public final void setPlayingCount(int value) {
		this.playingCount = value;
	}

	public final int getOnlineCount() {
		return this.onlineCount;
	}

	public final void setOnlineCount(int value) {
		this.onlineCount = value;
	}

	public final int getServerMaxGold() {
		return this.serverMaxGold;
	}

	public final void setServerMaxGold(int value) {
		this.serverMaxGold = value;
	}

	/**
	 * Reads tableMin, so it returns whatever setTableMin last stored; after setTableMin(200) it
	 * returns 200.
	 */
	public final int getServerMinGold() {
		return this.tableMin;
	}

	/**
	 * Overwrites tableMin, replacing any value set earlier through setTableMin.
	 */
	public final void setServerMinGold(int value) {
		this.tableMin = value;
	}
}
