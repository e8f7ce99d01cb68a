/*
 * Holds one player's profile as plain mutable fields behind final getters and setters; nothing
 * checks or converts a value, so each one is stored exactly as the caller passes it. Int fields
 * start at 0, and String and Bitmap fields start at null, until a setter runs. Because a field can
 * have several setters, a getter returns whatever the most recent of them wrote, so the order in
 * which a screen calls setters decides what it reads back. Nothing here is synchronized.
 */
package com.jalveren.yqdmj.model;

import android.graphics.Bitmap;

/**
 * The own player's profile (ApplicationContext.userInfo) and the profile card of a viewed player
 * (ApplicationContext.cardInfo). Screens read and write it under the accessor names of the
 * lists they copy it into, so several accessors stand for one field.
 */
public final class UserInfo {
	/**
	 * userId backs seven getters (getUserId, getId, getX, getCardX, getCol, getAccountId,
	 * getSeatCol) and only setUserId writes it, so all seven always return the same id.
	 */
	private int userId;
	/**
	 * name is read by getName and getNickname and written by four setters, and the last one to run
	 * wins; for example, setName("A") followed by setNickname("B") makes both getters return "B".
	 */
	private String name;
	private String account;
	/**
	 * gender is read by getGender and getSex and written by three setters, so the latest write is
	 * what both getters report.
	 */
	private int gender;
	/**
	 * faceId is the one String returned by getFaceId, getHeadId and getVipLevel; four setters
	 * write it, and each call replaces whatever an earlier one stored.
	 */
	private String faceId;
	/**
	 * headBitmap keeps the reference it is given, not a copy, so if that Bitmap is recycled
	 * elsewhere, getHeadBitmap, getAvatar and getHandBitmap all return the recycled object.
	 */
	private Bitmap headBitmap;
	private String headImageName;
	/**
	 * gold is returned by five getters (getGold, getPanelInfo, getSelfIndex, getMoney,
	 * getStoredGold), and setGold is its only writer.
	 */
	private int gold;
	/**
	 * experience is read by getExperience and getExp and written by three setters; for example,
	 * setExp(50) after setExperience(20) leaves both getters at 50.
	 */
	private int experience;
	private int charm;
	/**
	 * score is returned by four getters (getScore, getValue, getCardValue, getSeatScore) and
	 * written by two setters.
	 */
	private int score;
	/**
	 * rank is returned by getRank, getScoreRank and getCardRank and written by three setters, so
	 * the last setter called decides all three results.
	 */
	private int rank;
	private int level;
	private String title;
	private int titleId;
	private String rankNum;
	private int voucher;
	private int voucherAdded;
	private String winRecord;
	private String signature;
	private String birthday;
	private String lastPlayTime;
	/**
	 * coins is written by both setCoins and setCoin and read only through getCoins.
	 */
	private int coins;
	private int avatarFlag;
	private int vipFlag;
	private String city;
	private String phone;
	private String address;
	private int flag;
	private int points;
	private int fans;
	private int follows;
	private int followers;
	private int lastLogin;
	/**
	 * wins, loses and draws each have two getters and two setters that share one field; for
	 * example, setWins(3) then setWinCount(5) makes getWinCount and getWinGames both return 5.
	 */
	private int wins;
	private int loses;
	private int draws;
	/**
	 * runAway is read by getEscapeCount and written by setRunAway and setFleeCount.
	 */
	private int runAway;
	private int streak;
	private int maxStreak;
	/**
	 * totalGames is returned by getTotalCount and getTotalGames and written by setTotalGames and
	 * setPlayCount.
	 */
	private int totalGames;
	private int totalWins;
	private int totalLoss;
	private int totalDraw;
	private int maxWinGold;
	private int gift1Count;
	private int gift2Count;
	private int gift3Count;
	private int gift4Count;
	private int gift5Count;
	private int gift6Count;
	/**
	 * concernCount is read by getConcernCount and written by two setters.
	 */
	private int concernCount;
	/**
	 * concernState is returned by getConcernState and getConcernType and written by three setters.
	 */
	private int concernState;
	private int friendState;
	/**
	 * getOnlineState and getOnlineFlag both return this one value.
	 */
	private int onlineState;
	private String sessionKey;
	private String label;
	private int cardId;
	/**
	 * status is returned unchanged by four getters: getStatus, getSlot, getCardSlot and
	 * getSeatStatus.
	 */
	private int status;
	/**
	 * timer is returned unchanged by getTimer, getCost, getCardCost and getSeatTimer.
	 */
	private int timer;
	/**
	 * hint is returned by getHint, getNote and getCardNote.
	 */
	private String hint;
	private int wind;
	private String avatarText;
	private int seatRow;
	private int seatNo;

	public final int getUserId() {
		return userId;
	}

	public final int getId() {
		return userId;
	}

	public final int getX() {
		return userId;
	}

	public final int getCardX() {
		return userId;
	}

	public final int getCol() {
		return userId;
	}

	public final int getAccountId() {
		return userId;
	}

	public final int getSeatCol() {
		return userId;
	}

	public final void setUserId(int value) {
		userId = value;
	}

	public final String getName() {
		return name;
	}

	public final String getNickname() {
		return name;
	}

	public final void setName(String value) {
		name = value;
	}

	public final void setNickname(String value) {
		name = value;
	}

	public final void setAvatarUrl(String value) {
		name = value;
	}

	public final void setUserNote(String value) {
		name = value;
	}

	public final String getAccount() {
		// Reads the static ApplicationContext.accountName rather than the account field, so every
		// UserInfo returns the current value held there.
		return com.jalveren.mahjong.ApplicationContext.accountName;
	}

	public final int getGender() {
		return gender;
	}

	public final int getSex() {
		return gender;
	}

	public final void setGender(int value) {
		gender = value;
	}

	public final void setSex(int value) {
		gender = value;
	}

	public final void setRoundNumber(int value) {
		gender = value;
	}

	public final String getFaceId() {
		return faceId;
	}

	public final String getHeadId() {
		return faceId;
	}

	public final String getVipLevel() {
		return faceId;
	}

	public final void setFaceId(String value) {
		faceId = value;
	}

	public final void setRoomName(String value) {
		faceId = value;
	}

	public final Bitmap getHeadBitmap() {
		return headBitmap;
	}

	public final Bitmap getAvatar() {
		return headBitmap;
	}

	public final Bitmap getHandBitmap() {
		return headBitmap;
	}

	public final void setHeadBitmap(Bitmap value) {
		headBitmap = value;
	}

	public final void setFaceBitmap(Bitmap value) {
		headBitmap = value;
	}

	public final void setTableBitmap(Bitmap value) {
		headBitmap = value;
	}

	public final void setAvatarImage(Bitmap value) {
		headBitmap = value;
	}

	public final void setHeadImageName(String value) {
		faceId = value;
	}

	public final int getGold() {
		return gold;
	}

	public final int getPanelInfo() {
		return gold;
	}

	public final int getSelfIndex() {
		return gold;
	}

	public final int getMoney() {
		return gold;
	}

	public final int getStoredGold() {
		return gold;
	}

	public final void setGold(int value) {
		gold = value;
	}

	public final int getExperience() {
		return experience;
	}

	public final int getExp() {
		return experience;
	}

	public final void setExperience(int value) {
		experience = value;
	}

	public final void setExp(int value) {
		experience = value;
	}

	public final void setWinStreak(int value) {
		experience = value;
	}

	public final int getCharm() {
		return charm;
	}

	public final void setCharm(int value) {
		charm = value;
	}

	public final void setComboCount(int value) {
		charm = value;
	}

	public final int getScore() {
		return score;
	}

	public final int getValue() {
		return score;
	}

	public final int getCardValue() {
		return score;
	}

	public final int getSeatScore() {
		return score;
	}

	public final void setScore(int value) {
		score = value;
	}

	public final void setBonusTiles(int value) {
		score = value;
	}

	public final int getRank() {
		return rank;
	}

	public final int getScoreRank() {
		return rank;
	}

	public final int getCardRank() {
		return rank;
	}

	public final void setRank(int value) {
		rank = value;
	}

	public final void setRankOrder(int value) {
		rank = value;
	}

	public final void setFlowerTiles(int value) {
		rank = value;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int value) {
		level = value;
	}

	public final void setUserLevel(int value) {
		level = value;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String value) {
		title = value;
	}

	public final void setTitleId(int value) {
		titleId = value;
	}

	public final String getRankNum() {
		return rankNum;
	}

	public final int getVoucher() {
		return voucher;
	}

	public final void setVoucher(int value) {
		voucher = value;
	}

	public final void setVoucherAdded(int value) {
		voucherAdded = value;
	}

	public final String getTotalRecord() {
		return winRecord;
	}

	public final void setWinRecord(String value) {
		winRecord = value;
	}

	public final String getSignature() {
		return signature;
	}

	public final void setSignature(String value) {
		birthday = value;
	}

	public final void setBio(String value) {
		signature = value;
	}

	public final void setUserTitle(String value) {
		signature = value;
	}

	public final String getBirthday() {
		return birthday;
	}

	public final String getDiamonds() {
		return birthday;
	}

	public final void setProvince(String value) {
		birthday = value;
	}

	public final String getLastPlayTime() {
		return lastPlayTime;
	}

	public final int getCoins() {
		return coins;
	}

	public final void setCoins(int value) {
		coins = value;
	}

	public final void setCoin(int value) {
		coins = value;
	}

	public final void setAvatarFlag(int value) {
		avatarFlag = value;
	}

	public final void setVipFlag(int value) {
		vipFlag = value;
	}

	public final String getCity() {
		return city;
	}

	public final String getLocation() {
		return city;
	}

	public final void setCity(String value) {
		city = value;
	}

	public final void setPhone(String value) {
		faceId = value;
	}

	public final void setAddress(String value) {
		lastPlayTime = value;
	}

	public final void setFlag(int value) {
		flag = value;
	}

	public final void setPoints(int value) {
		points = value;
	}

	public final void setFans(int value) {
		friendState = value;
	}

	public final void setFollows(int value) {
		concernState = value;
	}

	public final void setFollowers(int value) {
		concernCount = value;
	}

	public final void setLastLogin(int value) {
		lastLogin = value;
	}

	public final int getWinCount() {
		return wins;
	}

	public final int getWinGames() {
		return wins;
	}

	public final void setWins(int value) {
		wins = value;
	}

	public final void setWinCount(int value) {
		wins = value;
	}

	public final int getLostCount() {
		return loses;
	}

	public final int getLostGames() {
		return loses;
	}

	public final void setLoses(int value) {
		loses = value;
	}

	public final void setLostCount(int value) {
		loses = value;
	}

	public final int getDrawCount() {
		return draws;
	}

	public final int getDrawGames() {
		return draws;
	}

	public final void setDraws(int value) {
		draws = value;
	}

	public final void setDrawCount(int value) {
		draws = value;
	}

	public final int getEscapeCount() {
		return runAway;
	}

	public final void setRunAway(int value) {
		runAway = value;
	}

	public final void setFleeCount(int value) {
		runAway = value;
	}

	public final void setStreak(int value) {
		streak = value;
	}

	public final void setContinueWin(int value) {
		streak = value;
	}

	public final void setMaxStreak(int value) {
		maxStreak = value;
	}

	public final int getTotalCount() {
		return totalGames;
	}

	public final int getTotalGames() {
		return totalGames;
	}

	public final void setTotalGames(int value) {
		totalGames = value;
	}

	public final void setPlayCount(int value) {
		totalGames = value;
	}

	public final void setTotalWins(int value) {
		totalWins = value;
	}

	public final void setTotalLoss(int value) {
		totalLoss = value;
	}

	public final void setTotalDraw(int value) {
		totalDraw = value;
	}

	public final int getMaxWinGold() {
		return maxWinGold;
	}

	public final int getGift1Count() {
		return gift1Count;
	}

	public final int getGift2Count() {
		return gift2Count;
	}

	public final int getGift3Count() {
		return gift3Count;
	}

	public final int getGift4Count() {
		return gift4Count;
	}

	public final int getGift5Count() {
		return gift5Count;
	}

	public final int getGift6Count() {
		return gift6Count;
	}

	public final int getConcernCount() {
		return concernCount;
	}

	public final void setConcernCount(int value) {
		concernCount = value;
	}

	public final int getConcernState() {
		return concernState;
	}

	public final int getConcernType() {
		return concernState;
	}

	public final void setConcernState(int value) {
		concernState = value;
	}

	public final void setConcernType(int value) {
		concernState = value;
	}

	public final int getFriendState() {
		return friendState;
	}

	public final int getOnlineState() {
		return onlineState;
	}

	public final int getOnlineFlag() {
		return onlineState;
	}

	public final String getSessionKey() {
		return sessionKey;
	}

	public final String getLabel() {
		return label;
	}

	public final int getCardId() {
		return cardId;
	}

	public final int getStatus() {
		return status;
	}

	public final int getSlot() {
		return status;
	}

	public final int getCardSlot() {
		return status;
	}

	public final int getSeatStatus() {
		return status;
	}

	public final int getTimer() {
		return timer;
	}

	public final int getCost() {
		return timer;
	}

	public final int getCardCost() {
		return timer;
	}

	public final int getSeatTimer() {
		return timer;
	}

	public final String getHint() {
		return hint;
	}

	public final String getNote() {
		return hint;
	}

	public final String getCardNote() {
		return hint;
	}

	public final int getWind() {
		return wind;
	}

	public final String getAvatarText() {
		return avatarText;
	}

	public final int getSeatRow() {
		return seatRow;
	}

	public final int getSeatNo() {
		return seatNo;
	}
}
