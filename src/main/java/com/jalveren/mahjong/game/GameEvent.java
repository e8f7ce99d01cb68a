/*
 * Carries one table event of a given TableEvent type. Each constructor fills only the fields that
 * kind of event needs, so the rest keep their defaults: null for position and gangCounts, 0 for
 * the numbers.
 */
package com.jalveren.mahjong.game;

import java.util.Map;

/**
 * 牌桌事件, 由消息解析放入事件队列, 场景取出处理
 */
public final class GameEvent {

	public TableEvent type;
	public SeatPosition position;
	/** 牌值 */
	public byte card;
	/** 出牌方式, 1 为托管出牌 */
	public byte outMode;
	/**
	 * These are plain integers set only by the four-int constructor. What they mean depends on
	 * type.
	 */
	public int value;
	public int extra;
	public int flag;
	/** 杠牌时各方位的输赢 */
	public Map<SeatPosition, Integer> gangCounts;
	public byte gangKind;

	public GameEvent(TableEvent type) {
		this.type = type;
	}

	public GameEvent(TableEvent type, SeatPosition position) {
		this.type = type;
		this.position = position;
	}

	public GameEvent(TableEvent type, SeatPosition position, byte card, byte outMode) {
		this.type = type;
		this.position = position;
		this.card = card;
		this.outMode = outMode;
	}

	public GameEvent(TableEvent type, int value, int extra, int flag) {
		this.type = type;
		this.value = value;
		this.extra = extra;
		this.flag = flag;
	}

	public GameEvent(TableEvent type, Map<SeatPosition, Integer> gangCounts, byte gangKind) {
		this.type = type;
		this.gangCounts = gangCounts;
		this.gangKind = gangKind;
	}
}
