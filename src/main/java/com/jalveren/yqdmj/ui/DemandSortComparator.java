/*
 * Orders UserProfile objects by ascending getGender value, with equal values ranking equal;
 * passing any other type throws ClassCastException from the casts.
 */
package com.jalveren.yqdmj.ui;

import java.util.Comparator;

import com.jalveren.yqdmj.model.UserProfile;

final class DemandSortComparator implements Comparator {
	final DemandMessage demandMessage;

	DemandSortComparator(DemandMessage demandmessage) {
		super();
		this.demandMessage = demandmessage;
	}

	@Override
	public final int compare(Object first, Object second) {
		UserProfile f = (UserProfile) first;
		UserProfile s = (UserProfile) second;
		int fTag = f.getGender();
		int sTag = s.getGender();
		if (fTag > sTag)
			return 1;
		else if (fTag == sTag)
			return 0;
		else
			return -1;
	}

}
