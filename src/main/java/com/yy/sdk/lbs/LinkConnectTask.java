/*
 * Runs on the daemon handler after a socket connects. A link closed in the meantime is ignored;
 * otherwise its port goes back to the free list and the manager is notified.
 */
package com.yy.sdk.lbs;

/**
 * handles a link that connected to lbs
 *
 */
final class LinkConnectTask implements Runnable {
    final LbsLink link;

    LinkConnectTask(LbsLink link) {
        this.link = link;
    }

    @Override
    public final void run() {
        if (this.link.closed) {
            // 连接成功后，link是是关闭状态则退出
            return;
        }
        this.link.freePorts.addElement(Short.valueOf(this.link.currentPort));
        this.link.manager.onLinkConnected(this.link);
    }
}
