/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.yy.sdk.power;

public interface Marker {

}
