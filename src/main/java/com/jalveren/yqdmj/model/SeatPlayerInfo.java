/*
 * Mutable record of one seated player's profile, session and game counters, set and read one field
 * at a time through plain accessors. Nothing in the class links its fields, so callers must keep
 * related values consistent themselves. Unset int fields read 0 and unset strings read null.
 */
package com.jalveren.yqdmj.model;

// 用户信息
public final class SeatPlayerInfo {
	private int starCount;
	private int seatIndex;
	private String playerName;
	private int score;
	private int tileCount;
	private int handCount;
	private int discardCount;
	private int meldCount;
	private int flowerCount;
	private int turnOrder;
	private String avatarUrl;
	private int level;
	private String nickname;
	private int fleeCount;
	private int streak;
	private int maxStreak;
	private int lastActive;
	private int gold;
	private int exp;
	private int coins;
	private int winCount;
	private int loseCount;
	private int drawCount;
	private int rank;
	private String title;
	private String token;
	private String sessionId;
	private int roomId;
	private int vipLevel;
	private String region;
	private int playTime;

	public final int getSeatIndex() {
		return seatIndex;
	}

	/**
	 * Accepts any value; nothing here limits it to the four seat slots used elsewhere.
	 */
	public final void setSeatIndex(int value) {
		seatIndex = value;
	}

	public final String getPlayerName() {
		return playerName;
	}

	public final void setPlayerName(String value) {
		playerName = value;
	}

	public final int getScore() {
		return score;
	}

	public final void setScore(int value) {
		score = value;
	}

	public final int getTileCount() {
		return tileCount;
	}

	/**
	 * Tile, hand, discard, meld and flower counts are stored separately, and no setter
	 * recalculates the others or checks that they add up.
	 */
	public final void setTileCount(int value) {
		tileCount = value;
	}

	public final int getHandCount() {
		return handCount;
	}

	public final void setHandCount(int value) {
		handCount = value;
	}

	public final int getDiscardCount() {
		return discardCount;
	}

	public final void setDiscardCount(int value) {
		discardCount = value;
	}

	public final int getMeldCount() {
		return meldCount;
	}

	public final void setMeldCount(int value) {
		meldCount = value;
	}

	public final int getFlowerCount() {
		return flowerCount;
	}

	public final void setFlowerCount(int value) {
		flowerCount = value;
	}

	public final int getTurnOrder() {
		return turnOrder;
	}

	public final void setTurnOrder(int value) {
		turnOrder = value;
	}

	public final String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * Stores the address as text only; nothing in this class loads the image.
	 */
	public final void setAvatarUrl(String value) {
		avatarUrl = value;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setNickname(String value) {
		nickname = value;
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String value) {
		token = value;
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final void setSessionId(String value) {
		sessionId = value;
	}

	public final int getRoomId() {
		return roomId;
	}

	public final void setRoomId(int value) {
		roomId = value;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int value) {
		level = value;
	}

	public final void setGold(int value) {
		gold = value;
	}

	public final void setExp(int value) {
		exp = value;
	}

	public final void setCoins(int value) {
		coins = value;
	}

	public final int getWinCount() {
		return winCount;
	}

	/**
	 * Win, lose and draw counts are independent; raising one does not change the others or any
	 * total.
	 */
	public final void setWinCount(int value) {
		winCount = value;
	}

	public final int getLoseCount() {
		return loseCount;
	}

	public final void setLoseCount(int value) {
		loseCount = value;
	}

	public final int getDrawCount() {
		return drawCount;
	}

	public final void setDrawCount(int value) {
		drawCount = value;
	}

	public final int getRank() {
		return rank;
	}

	public final void setRank(int value) {
		rank = value;
	}

	public final void setTitle(String value) {
		title = value;
	}

	public final void setVipLevel(int value) {
		vipLevel = value;
	}

	public final String getRegion() {
		return region;
	}

	public final void setRegion(String value) {
		region = value;
	}

	public final int getStarCount() {
		return starCount;
	}

	/**
	 * Accepts negative values as well; no lower bound is applied.
	 */
	public final void setStarCount(int value) {
		starCount = value;
	}

	public final int getPlayTime() {
		return playTime;
	}

	public final void setPlayTime(int value) {
		playTime = value;
	}

	public final int getFleeCount() {
		return fleeCount;
	}

	public final void setFleeCount(int value) {
		fleeCount = value;
	}

	public final int getStreak() {
		return streak;
	}

	/**
	 * Setting the streak does not update maxStreak, so a caller that tracks a best streak must
	 * compare the two and call setMaxStreak itself.
	 */
	public final void setStreak(int value) {
		streak = value;
	}

	public final int getMaxStreak() {
		return maxStreak;
	}

	public final void setMaxStreak(int value) {
		maxStreak = value;
	}

	public final int getLastActive() {
		return lastActive;
	}

	/**
	 * Stored as a plain int with no unit or conversion applied here.
	 */
	public final void setLastActive(int value) {
		lastActive = value;
	}

}
