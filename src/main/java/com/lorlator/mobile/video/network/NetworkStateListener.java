/*
 * Callback that receives true when connectivity is available, false otherwise.
 */
package com.lorlator.mobile.video.network;

public interface NetworkStateListener
{
    void onNetworkChanged(final boolean p0);
}
