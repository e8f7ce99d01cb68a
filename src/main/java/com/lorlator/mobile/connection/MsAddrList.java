/*
 * Holds an address list as CodecConfig entries. setAddrs replaces the contents under this object's
 * lock and clears them first, so null yields an empty list. getAddrs returns the live list rather
 * than a copy, and copyTo locks only the target.
 */
package com.lorlator.mobile.connection;

import com.lorlator.mobile.videosdk.CodecConfig;

import java.util.ArrayList;
import java.util.List;

final class MsAddrList {
    private ArrayList<CodecConfig> addrs;

    public MsAddrList() {
        super();
        addrs = new ArrayList<CodecConfig>();
    }

    public final List<CodecConfig> getAddrs() {
        return addrs;
    }

    public final synchronized void setAddrs(List<CodecConfig> list) {
        addrs.clear();
        if (list != null) {
            addrs.addAll(list);
        }
    }

    public final void copyTo(MsAddrList msAddrList) {
        msAddrList.setAddrs(addrs);
    }

}
