/*
 * Compares two MessageInfo objects by the time TableMessage.parseDate reads from each one's table
 * tag.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.yqdmj.model.MessageInfo;

import java.util.Comparator;

// 牌桌消息排序：最新的在前
final class MessageTimeComparator implements Comparator {
	final TableMessage table;

	MessageTimeComparator(TableMessage table) {
		this.table = table;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		long date1 = TableMessage.parseDate(((MessageInfo) object1).getTableTag()).getTime();
		long date2 = TableMessage.parseDate(((MessageInfo) object2).getTableTag()).getTime();
		// Compares explicitly instead of subtracting, so a large gap between two longs cannot
		// overflow the int result; equal times give 0.
		return date1 > date2 ? -1 : date1 == date2 ? 0 : 1;
	}
}
