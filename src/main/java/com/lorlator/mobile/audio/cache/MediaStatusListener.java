/*
 * Interface with no methods, passed to punch sessions as their link listener.
 */
package com.lorlator.mobile.audio.cache;

public interface MediaStatusListener {
}
