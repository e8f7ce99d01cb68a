/*
 * Base callback with empty defaults; subclasses override onResult for session checks and
 * onComplete for finished login or logout.
 */
package com.jalveren.yqdmj.share;

public class ResultCallback
{
	public void onResult(boolean sessionValid)
	{
	}
	public void onComplete()
	{
	}
}
