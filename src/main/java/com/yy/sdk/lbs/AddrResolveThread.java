/*
 * Runs on its own thread to find LBS server addresses for one attempt tagged by seq. It first
 * reads the list cached in the file "LBS" through the manager. Only when nothing loads does it
 * resolve manager.lbsHost by DNS, keep at most three results and cache them. A non-empty list goes
 * to callback.onResolved with the seq and false; a null or empty result goes to callback.onFailed.
 */
package com.yy.sdk.lbs;

import com.yy.sdk.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 这个类从本地缓存文件中获取LBS服务器地址，
 * 没有则尝试域名解析，
 * 随后回调给{@link AddrCallback}
 */
final class AddrResolveThread extends Thread {
    final LbsLinkdManager manager;
    /**
     * Taken from the manager's compareSeq when the round starts and passed back unchanged in both
     * callbacks.
     */
    final int seq;
    final AddrCallback callback;

    AddrResolveThread(LbsLinkdManager manager, int seq, AddrCallback callback) {
        this.manager = manager;
        this.seq = seq;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Logger.debug("lorlator-lbs", "LbsLinkdManager.start getLBSAddrs: seq="
                + this.seq);

        ArrayList<InetAddress> addrs = this.manager.loadAddrs("LBS");
        // loadAddrs returns null for a missing or unreadable file, which is the only case that
        // triggers DNS; a cached empty list skips DNS and ends in onFailed.
        if (addrs == null) {
            InetAddress[] rAddrs = null;

            try {
                Logger.debug("lorlator-lbs", "LbsLinkdManager.start resolve:"
                        + this.manager.lbsHost);
                rAddrs = InetAddress.getAllByName(this.manager.lbsHost);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            if (rAddrs != null) {
                addrs = new ArrayList<InetAddress>();
                for (int i = 0; i < rAddrs.length; ++i) {
                    if (i >= 3) {
                        // 只允许3个地址
                        break;
                    }
                    addrs.add(rAddrs[i]);
                }
                if (!addrs.isEmpty()) {
                    this.manager.saveAddrs("LBS", addrs);
                }
            }
        }
        if (addrs != null && !addrs.isEmpty()) {
            Logger.debug("lorlator-lbs", "LbsLinkdManager.getLBSAddrs success: seq="
                    + this.seq);
            this.callback.onResolved(this.seq, addrs, false);
            return;
        }
        Logger.debug("lorlator-lbs", "LbsLinkdManager.getLBSAddrs failed: seq="
                + this.seq);
        this.callback.onFailed(this.seq);
    }
}
