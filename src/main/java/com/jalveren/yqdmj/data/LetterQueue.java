package com.jalveren.yqdmj.data;

import com.jalveren.yqdmj.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Letters waiting to be shown at the table; current is the one the letter dialog shows.
 */
public final class LetterQueue {
	public static List<MessageInfo> letters = new ArrayList<MessageInfo>();
	public static MessageInfo current;
}
