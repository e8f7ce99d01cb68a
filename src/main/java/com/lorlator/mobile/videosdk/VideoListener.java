/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.lorlator.mobile.videosdk;

public interface VideoListener {
}
