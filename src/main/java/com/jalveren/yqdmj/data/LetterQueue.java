package com.jalveren.yqdmj.data;

import com.jalveren.yqdmj.model.TableInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Letters waiting to be shown at the table; current is the one the letter dialog shows.
 */
public final class LetterQueue {
	public static List<TableInfo2> letters = new ArrayList<TableInfo2>();
	public static TableInfo2 current;
}
