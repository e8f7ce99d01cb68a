/*
 * Posted by login with a deadline; unless a successful login or a disconnect removes it first, it
 * disconnects with code 13.
 */
package com.yy.sdk.linkd;

import com.yy.sdk.util.Logger;

final class LoginTimeoutTask implements Runnable {
    final LinkdClient client;

    LoginTimeoutTask(LinkdClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        Logger.info("lorlator-linkd", "login timeout");
        this.client.disconnect(13);
    }
}
