/*
 * Declares one int-returning size() method for types that report their size.
 */
package com.yy.sdk.proto;

public interface Sized {

	public int size();

}
