/*
 * Receives the answer to GroupCall's name query and forwards the ssrc and name arrays to
 * onNamesResolved; completion needs no action.
 */
package com.yy.sdk.group;

import com.yy.sdk.service.AppUserQueryListenerStub;

final class SsrcNameCallback extends AppUserQueryListenerStub {
    final GroupCall owner;

    SsrcNameCallback(GroupCall groupCall) {
        owner = groupCall;
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onResult(int[] ssrcs, String[] names) {
        owner.onNamesResolved(ssrcs, names);
    }
}
