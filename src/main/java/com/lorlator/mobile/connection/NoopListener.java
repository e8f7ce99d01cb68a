/*
 * A ReadyListener whose onReady does nothing; MediaLink.NOOP_LISTENER holds one shared instance.
 */
package com.lorlator.mobile.connection;

final class NoopListener implements ReadyListener {
    @Override
    public final void onReady() {}
}
