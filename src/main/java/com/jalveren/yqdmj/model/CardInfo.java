/*
 * Mutable bean describing one card: numeric ids, position, rank, slot, cost and level fields, text
 * fields, and the Bitmap used to draw it. Each setter stores its argument as given, with no range,
 * null or duplicate checks, so numeric fields stay 0 and object fields stay null until set.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

public final class CardInfo {
	private int cardId;
	private int cardX;
	private String cardName;
	private int cardValue;
	private String cardTitle;
	/**
	 * Held by reference: the setter keeps the caller's Bitmap object, so recycling or changing it
	 * elsewhere affects this card as well.
	 */
	private Bitmap cardImage;
	private int cardRank;
	private String cardTag;
	private int cardSlot;
	private int cardCost;
	private String cardNote;
	private int cardLevel;
	private int vipLevel;
	private int faceImage;

	/**
	 * Returns the stored Bitmap itself, not a copy, and gives null until setCardImage has been
	 * called.
	 */
	public final Bitmap getCardImage() {
		return cardImage;
	}

	public final void setCardImage(Bitmap value) {
		cardImage = value;
	}

	public final int getCardId() {
		return cardId;
	}

	public final void setCardId(int value) {
		cardId = value;
	}

	public final int getCardX() {
		return cardX;
	}

	public final void setCardX(int value) {
		cardX = value;
	}

	public final String getCardName() {
		return cardName;
	}

	public final void setCardName(String value) {
		cardName = value;
	}

	public final int getCardValue() {
		return cardValue;
	}

	public final void setCardValue(int value) {
		cardValue = value;
	}

	public final String getCardTitle() {
		return cardTitle;
	}

	public final void setCardTitle(String value) {
		cardTitle = value;
	}

	public final int getCardRank() {
		return cardRank;
	}

	public final void setCardRank(int value) {
		cardRank = value;
	}

	public final String getCardTag() {
		return cardTag;
	}

	public final void setCardTag(String value) {
		cardTag = value;
	}

	public final int getCardSlot() {
		return cardSlot;
	}

	public final void setCardSlot(int value) {
		cardSlot = value;
	}

	public final int getCardCost() {
		return cardCost;
	}

	public final void setCardCost(int value) {
		cardCost = value;
	}

	public final String getCardNote() {
		return cardNote;
	}

	public final void setCardNote(String value) {
		cardNote = value;
	}

	public final int getCardLevel() {
		return cardLevel;
	}

	public final void setCardLevel(int value) {
		cardLevel = value;
	}

	public final int getVipLevel() {
		return this.vipLevel;
	}

	public final void setVipLevel(int value) {
		this.vipLevel = value;
	}

	/**
	 * Stores the value with no check on its range.
	 */
	public final void setFaceImage(int value) {
		this.faceImage = value;
	}
}
