/*
 * Keeps the sum of the last capacity values in a ring buffer, subtracting each slot as it is
 * overwritten once the buffer has wrapped.
 */
package com.lorlator.mobile.util;

public final class RollingSum {
	public final int capacity;
	private boolean full;
	private int index;
	private int[] states;
	private int sum;

	public RollingSum(int capacity) {
		this.states = null;
		this.index = 0;
		this.full = false;
		this.sum = 0;
		this.capacity = capacity;
		this.states = new int[this.capacity];
	}

	/**
	 * Example with capacity 3: adding 1, 2 and 3 sets full with sum 6; adding 4 then subtracts
	 * slot 0's 1, giving 9. Capacity must be positive.
	 */
	public final void add(int value) {
		if (this.full) {
			this.sum -= this.states[this.index];
		}
		this.states[this.index] = value;
		this.sum += value;
		this.index = (this.index + 1) % this.capacity;
		if (!(this.full || this.index != 0)) {
			this.full = true;
		}
	}

	public final int getSum() {
		return this.sum;
	}

	/**
	 * Stale slots need no clearing: while full is false they are overwritten before they can be
	 * subtracted.
	 */
	public final void reset() {
		this.full = false;
		this.index = 0;
		this.sum = 0;
	}
}
