/*
 * Orders PlayerInfo entries newest first for the FriendsMessage list by parsing each entry's
 * getPlayerRegion string with FriendsMessage.parseTime and comparing the millisecond values.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.yqdmj.model.PlayerInfo;

import java.util.Comparator;

// 排序比较器
final class FriendsTimeComparator implements Comparator {
	final FriendsMessage friendsMessage;

	FriendsTimeComparator(final FriendsMessage FriendsMessage) {
		friendsMessage = FriendsMessage;
	}
	
	//按照时间的先后顺序把会话排序，保证最新的会话一直在列表的前端
	@Override
	public final int compare(final Object object1, final Object object2) {
		final PlayerInfo p1 = (PlayerInfo)object1;
		final PlayerInfo p2 = (PlayerInfo)object2;
		final String time1 = p1.getPlayerRegion();
		final String time2 = p2.getPlayerRegion();
		long date1 = FriendsMessage.parseTime(time1).getTime();
		long date2 = FriendsMessage.parseTime(time2).getTime();
		// The order is reversed so that a later time returns -1: date1 = 2000 and date2 = 1000
		// give -1, so object1 sorts first, and equal times give 0.
		return date1 > date2 ? -1 : ((date1 == date2) ? 0 : 1);
	}
}
