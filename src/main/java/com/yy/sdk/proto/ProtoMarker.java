package com.yy.sdk.proto;

/**
 * Marker interface for proto classes; it declares no members.
 */
public interface ProtoMarker {
}
