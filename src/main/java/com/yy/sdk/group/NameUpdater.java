/*
 * Posted by GroupCall to deliver the latest member names to its MembersListener. Every method
 * locks owner.nameUpdater, this same object, as GroupCall does when swapping listeners.
 */
package com.yy.sdk.group;

import com.yy.sdk.callfacade.MembersListener;

public final class NameUpdater implements Runnable {
    private String[] names;

    final GroupCall owner;

    public NameUpdater(GroupCall groupCall) {
        owner = groupCall;
    }

    public final void setNames(String[] newNames) {
        synchronized (owner.nameUpdater) {
            names = newNames;
        }
    }

    /**
     * A run delivers the last names set, so two setNames calls before it runs deliver the second
     * list.
     */
    @Override
    public final void run() {
        synchronized (owner.nameUpdater) {
            if (owner.nameListener != null) {
                owner.nameListener.onMembersChanged(names);
            }
        }
    }
}
