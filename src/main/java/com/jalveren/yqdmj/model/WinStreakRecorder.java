package com.jalveren.yqdmj.model;

/**
 * Keeps the continuous-win count the server reports at the end of a round.
 */
public final class WinStreakRecorder {
	private int winStreak;

	public final void record(int value) {
		winStreak = value;
	}
}
