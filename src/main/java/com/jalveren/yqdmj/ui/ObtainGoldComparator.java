/*
 * Orders round results so those whose score is not 1 come before those scoring 1; any two on the
 * same side compare equal.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.yqdmj.model.RoundResult;

import java.util.Comparator;

final class ObtainGoldComparator
implements Comparator {

final ObtainGold gold;

ObtainGoldComparator(ObtainGold gold) {
	this.gold = gold;
}

@Override
public final int compare(Object value1, Object value2) {
	RoundResult result1 = (RoundResult) value1;
	RoundResult result2 = (RoundResult) value2;
	// 结果数值
	int first = result1.getResultScore();
	int second = result2.getResultScore();
	// E.g. scores 3 and 1 give -1, 1 and 3 give 1, 3 and 5 give 0.
	if (first != 1
			&& second == 1) {
		return -1;
	}
	if ((first == 1 && second == 1)
			|| (first != 1 && second != 1)) {
		return 0;
	}
	if (first == 1
			&& second != 1) {
		return 1;
	}
	return 0;
}
}
