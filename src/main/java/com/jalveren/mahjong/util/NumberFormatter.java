/*
 * Turns an experience value into a level number and rank name by finding its range in
 * ApplicationContext.levelList, and turns a month and day into a sign name. formatLevel and
 * formatRank both use levelIndex, so levelList must be filled before either is called. Every
 * method is static, and the singleton holds no state.
 */
package com.jalveren.mahjong.util;

import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.LevelInfo;

/**
 * 经验值换算等级 (ApplicationContext.levelList) 和星座.
 */
public final class NumberFormatter {
	private static NumberFormatter instance;
	private static final String[] constellations = { "摩羯座", "水瓶座", "双鱼座", "白羊座",
			"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };
	// 每月中换星座的日子
	private static final int[] constellationDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	private NumberFormatter() {}

	public static NumberFormatter getInstance() {
		if (instance == null) {
			instance = new NumberFormatter();
		}
		return instance;
	}

	// 经验值所在等级的序号, 从 1 开始; 不在任何等级内时为 0
	private static int levelIndex(int experience) {
		for (int i = 0; i < ApplicationContext.levelList.size(); i++) {
			LevelInfo level = (LevelInfo) ApplicationContext.levelList.get(i);
			// Both bounds are inclusive, and if ranges overlap the earliest entry wins.
			if (experience >= level.getMin() && experience <= level.getMax()) {
				return i + 1;
			}
		}
		return 0;
	}

	// 等级
	public static String formatLevel(int experience) {
		return "" + levelIndex(experience);
	}

	// 等级称号
	public static String formatRank(int experience) {
		int index = levelIndex(experience);
		if (index == 0) {
			return "";
		}
		return ((LevelInfo) ApplicationContext.levelList.get(index - 1)).getName();
	}

	public static void showTitle(int experience, TextView view) {
		view.setText(formatRank(experience));
	}

	public static String formatConstellation(int month, int day) {
		if (month < 1 || month > 12) {
			return "";
		}
		// Before the month's cut-off day the sign is the month's own; from that day on it is the
		// next entry, and December wraps to index 0. For example, month 12 and day 22 give
		// constellations[0].
		return day < constellationDays[month - 1] ? constellations[month - 1] : constellations[month % 12];
	}
}
