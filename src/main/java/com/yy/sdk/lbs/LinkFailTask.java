/*
 * Runs on the daemon handler after a socket closes. If an active link already exists, this link is
 * reported as failed; otherwise it tries the next port and reports failure only when no port is
 * left or the link is closed.
 */
package com.yy.sdk.lbs;

final class LinkFailTask
        implements Runnable
{
    final LbsLink link;

    LinkFailTask(LbsLink link)
    {
        this.link = link;
    }

    @Override
    public final void run()
    {
        if (this.link.manager.isConnected())
        {
            this.link.manager.onLinkError(this.link);
            return;
        }

        // 首先尝试链接同一个地址的其他端口，如果都失败则交给manager处理
        if (this.link.connectNextPort()) {
            if (this.link.closed) {
                // 连接已关闭，交给manager清理
                this.link.manager.onLinkError(this.link);
            }
            return;
        }

        this.link.manager.onLinkError(this.link);
    }
}
