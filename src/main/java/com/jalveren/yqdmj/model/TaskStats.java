/*
 * Holds six separate int counters with one getter and one setter each. All start at 0, and the
 * setters store any value exactly as given, with no bounds, so a negative or overflowed count
 * passes through unchanged.
 */
package com.jalveren.yqdmj.model;

/**
 * Completion counts of the six daily tasks (ids 10000001 to 10000006).
 */
public final class TaskStats {
	/**
	 * Each counter has its own field, so setting one never changes another.
	 */
	private int task1Count;
	private int task2Count;
	private int task3Count;
	private int task4Count;
	private int task5Count;
	private int task6Count;

	public final int getTask1Count() {
		return task1Count;
	}

	public final void setTask1Count(int value) {
		task1Count = value;
	}

	public final int getTask2Count() {
		return task2Count;
	}

	public final void setTask2Count(int value) {
		task2Count = value;
	}

	public final int getTask3Count() {
		return task3Count;
	}

	public final void setTask3Count(int value) {
		task3Count = value;
	}

	public final int getTask4Count() {
		return task4Count;
	}

	public final void setTask4Count(int value) {
		task4Count = value;
	}

	public final int getTask5Count() {
		return task5Count;
	}

	public final void setTask5Count(int value) {
		task5Count = value;
	}

	public final int getTask6Count() {
		return task6Count;
	}

	public final void setTask6Count(int value) {
		task6Count = value;
	}
}
