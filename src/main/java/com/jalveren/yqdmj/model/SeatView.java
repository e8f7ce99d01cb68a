/*
 * Mutable view state for one seat on screen: its number, row and column, label, name, score,
 * avatar bitmap, flag, status, timer and hint. Every setter stores its argument unchanged, so
 * validation is left to the caller.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

// 座位
public final class SeatView {
	private int seatNo;
	private int seatRow;
	private int seatCol;
	private String seatLabel;
	private int seatScore;
	private String seatName;
	/**
	 * Held by reference: getSeatAvatar returns the caller's own Bitmap object, not a copy.
	 */
	private Bitmap seatAvatar;
	private int seatFlag;
	private int seatStatus;
	private int seatTimer;
	private String seatHint;

	public final Bitmap getSeatAvatar() {
		return seatAvatar;
	}

	public final void setSeatAvatar(Bitmap value) {
		seatAvatar = value;
	}

	public final void setSeatNo(int value) {
		seatNo = value;
	}

	public final void setSeatRow(int value) {
		seatRow = value;
	}

	public final int getSeatCol() {
		return seatCol;
	}

	/**
	 * Row and column are stored separately, and nothing checks that they fit a grid.
	 */
	public final void setSeatCol(int value) {
		seatCol = value;
	}

	public final String getSeatLabel() {
		return seatLabel;
	}

	public final void setSeatLabel(String value) {
		seatLabel = value;
	}

	public final int getSeatScore() {
		return seatScore;
	}

	public final void setSeatScore(int value) {
		seatScore = value;
	}

	public final String getSeatName() {
		return seatName;
	}

	public final void setSeatName(String value) {
		seatName = value;
	}

	public final int getSeatFlag() {
		return seatFlag;
	}

	public final void setSeatFlag(int value) {
		seatFlag = value;
	}

	public final int getSeatStatus() {
		return seatStatus;
	}

	public final void setSeatStatus(int value) {
		seatStatus = value;
	}

	public final int getSeatTimer() {
		return seatTimer;
	}

	/**
	 * Any value is accepted, including negative ones, and nothing here counts it down.
	 */
	public final void setSeatTimer(int value) {
		seatTimer = value;
	}

	public final String getSeatHint() {
		return seatHint;
	}

	public final void setSeatHint(String value) {
		seatHint = value;
	}

}
