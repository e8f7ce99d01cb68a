package com.yy.sdk.linkd;

/**
 * Logs the pending connection in with the current cookie, holding the manager lock against a
 * concurrent disconnect.
 */
final class LinkdConnectTask implements Runnable {
    final LinkdManager manager;

    LinkdConnectTask(LinkdManager mgr) {
        this.manager = mgr;
    }

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (this.manager) {
            this.manager.loggingInClient.login(this.manager.appInfo.getLoginInfo().cookie, new LinkdConnectCallback(this));
        }
    }
}
