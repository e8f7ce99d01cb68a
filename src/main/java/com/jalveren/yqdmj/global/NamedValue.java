/*
 * Pairs a display name with an integer value; both fields are public and mutable.
 */
package com.jalveren.yqdmj.global;

/**
 * 带名称的数值
 */
public final class NamedValue {
	/** 名称 */
	public String name;
	/** 数值 */
	public int value;

	public NamedValue(String name, int value) {
		this.name = name;
		this.value = value;
	}
}
