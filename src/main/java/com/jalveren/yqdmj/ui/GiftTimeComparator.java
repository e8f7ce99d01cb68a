/*
 * Sorts GiftMessage's PlayerInfo entries newest first by applying GiftMessage.parseTime to each
 * entry's getPlayerRegion string.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.yqdmj.model.PlayerInfo;

import java.util.Comparator;

// 排序比较器
final class GiftTimeComparator implements Comparator {
	final GiftMessage giftMessage;

	GiftTimeComparator(final GiftMessage GiftMessage) {
		giftMessage = GiftMessage;
	}

	// 按照时间的先后顺序把会话排序，保证最新的会话一直在列表的前端
	@Override
	public final int compare(final Object object1, final Object object2) {
		final PlayerInfo gift1 = (PlayerInfo) object1;
		final PlayerInfo gift2 = (PlayerInfo) object2;
		final String time1 = gift1.getPlayerRegion();
		final String time2 = gift2.getPlayerRegion();
		long date1 = GiftMessage.parseTime(time1).getTime();
		long date2 = GiftMessage.parseTime(time2).getTime();
		// A later time yields -1 and so sorts first: times of 5000 and 3000 ms give -1, the
		// reverse pair gives 1, and equal times give 0.
		return date1 > date2 ? -1 : date1 == date2 ? 0 : 1;
	}

}
