/*
 * Callbacks for a MediaLink: ready, login success, error with a resumed flag, and break.
 */
package com.lorlator.mobile.connection;

public interface SessionListener {
    void onLinkReady(MediaLink chnl);
    void onLoginSuccess(MediaLink chnl);
    void onLinkError(MediaLink chnl, boolean resumed);
    void onLinkBreak(MediaLink chnl);

}
