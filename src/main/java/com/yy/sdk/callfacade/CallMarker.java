/*
 * Declares no members, so it serves only as a type marker.
 */
package com.yy.sdk.callfacade;

public interface CallMarker {
}
