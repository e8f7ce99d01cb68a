/*
 * Marker interface with no methods; MediaApi holds one in mediaListener.
 */
package com.lorlator.mobile.mediasdk;

public interface MediaEventListener {
}
