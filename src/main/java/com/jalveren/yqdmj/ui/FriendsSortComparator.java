/*
 * Orders CardInfo objects by their card tag parsed as a double, ascending. A non-numeric tag
 * throws NumberFormatException, and NaN compares equal to everything.
 */
package com.jalveren.yqdmj.ui;

import java.util.Comparator;

import com.jalveren.yqdmj.model.CardInfo;

final class FriendsSortComparator implements Comparator {
	final FindFriends findFriends;

	FriendsSortComparator(FindFriends findfriends) {
		super();
		this.findFriends = findfriends;
	}

	@Override
	public final int compare(Object first, Object second) {
		CardInfo f = (CardInfo) first;
		CardInfo s = (CardInfo) second;
		Double fTag = Double.parseDouble(f.getCardTag());
		Double sTag = Double.parseDouble(s.getCardTag());
		if (fTag > sTag)
			return 1;
		else if (fTag < sTag)
			return -1;
		else
			return 0;
	}
}
