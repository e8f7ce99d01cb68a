package com.jalveren.yqdmj.ui;

import com.jalveren.yqdmj.model.TableInfo2;

import java.util.Comparator;

// 牌桌消息排序：最新的在前
final class MessageTimeComparator implements Comparator {
	final TableMessage table;

	MessageTimeComparator(TableMessage table) {
		this.table = table;
	}

	@Override
	public final int compare(Object object1, Object object2) {
		long date1 = TableMessage.parseDate(((TableInfo2) object1).getTableTag()).getTime();
		long date2 = TableMessage.parseDate(((TableInfo2) object2).getTableTag()).getTime();
		return date1 > date2 ? -1 : date1 == date2 ? 0 : 1;
	}
}
