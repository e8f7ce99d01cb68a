package com.jalveren.yqdmj.model;

/**
 * Daily login reward shown by the login reward dialog: the day reached and the gold of each day.
 */
public final class LoginReward {
	private int loginDay;
	private int dayOneGold;
	private int dayTwoGold;
	private int dayThreeGold;
	private int dayFourGold;
	private int dayFiveGold;

	public final int getLoginDay() {
		return loginDay;
	}

	public final int getDayOneGold() {
		return dayOneGold;
	}

	public final int getDayTwoGold() {
		return dayTwoGold;
	}

	public final int getDayThreeGold() {
		return dayThreeGold;
	}

	public final int getDayFourGold() {
		return dayFourGold;
	}

	public final int getDayFiveGold() {
		return dayFiveGold;
	}
}
