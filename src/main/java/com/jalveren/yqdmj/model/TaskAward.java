package com.jalveren.yqdmj.model;

/**
 * The task whose award was last applied for (ApplicationContext.currentTask): its id and the award
 * total collected so far.
 */
public final class TaskAward {
	private int id;
	private int awardTotal;

	public final int getId() {
		return id;
	}

	public final int getAwardTotal() {
		return awardTotal;
	}

	public final void setAwardTotal(int value) {
		awardTotal = value;
	}
}
