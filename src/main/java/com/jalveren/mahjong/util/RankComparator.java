/*
 * Orders SeatInfo objects by score, highest first: 500 sorts before 300, and equal scores compare
 * as 0.
 */
package com.jalveren.mahjong.util;

import com.jalveren.yqdmj.model.SeatInfo;

import java.util.Comparator;

final class RankComparator implements Comparator {
	public final int compare(Object o1, Object o2) {
		SeatInfo p1 = (SeatInfo) o1;
		SeatInfo p2 = (SeatInfo) o2;

		int n1 = p1.getSeatScore();
		int n2 = p2.getSeatScore();

		return n1 > n2 ? -1 : n1 < n2 ? 1 : 0;
	}
}
