/*
 * Wraps a socket to one LBS server address and tries that address's ports one at a time. connect
 * loads the ports and calls connectNextPort, which takes the last remaining port and opens a
 * BaseConnection with this object as its listener. Connection events are not handled on the
 * socket's thread: onConnected and onClosed post LinkConnectTask or LinkFailTask to the daemon
 * handler, and these notify the manager or try the next port. Once a uri handler is set, onData
 * reads each packet's uri and passes the packet to it.
 */
package com.yy.sdk.lbs;

import com.yy.sdk.network.BaseConnection;
import com.yy.sdk.network.ConnectionListener;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.util.DaemonThreads;
import com.yy.sdk.util.Logger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * LbsLink是对{@link BaseConnection}的一个包装.
 *
 */
public final class LbsLink implements ConnectionListener {
    private BaseConnection linkSocket = null;
    private InetAddress address = null;
    /**
     * Ports not yet tried: filled by connect, shrunk by connectNextPort, and given back the
     * connected port by LinkConnectTask.
     */
    Vector freePorts = null;
    short currentPort = 0;
    private short portIndex = 0;
    LbsLinkdManager manager = null;
    /**
     * Set only by close and not reset in this class; it stops further port attempts and makes the
     * posted tasks drop or clean up this link.
     */
    boolean closed = false;
    private PacketListener uriHandler;//用于分发数据包

    public LbsLink(LbsLinkdManager mgr) {
        manager = mgr;
    }

    /**
     * 客户端连接服务器
     *
     * @param addr  服务器地址
     * @param ports 服务器端口
     */
    public void connect(InetAddress addr, short[] ports) {
        address = addr;
        freePorts = new Vector();

        for (short port : ports) {
            freePorts.add(port);
        }
        portIndex = 0;

        connectNextPort();
    }

    // 主动关闭本Socket
    public void close() {
        Logger.debug("lorlator-lbs", "closeLink "
                + address.getHostAddress() + ", isClosed = " + closed);
        // A second close does nothing, and the socket is closed only if a connect attempt created
        // one.
        if (!closed) {
            closed = true;
            if (linkSocket != null) {
                linkSocket.close();
            }
        }
    }

    public boolean send(ByteBuffer packet) {
        if (linkSocket != null) {
            return linkSocket.send(packet);
        }
        return false;
    }

    boolean connectNextPort() {
        if (freePorts.isEmpty()) {
            Logger.warn("lorlator-lbs",
                    "no ports available " + address.getHostAddress());
            // false tells LinkFailTask that this address has no port left or is closed, so the
            // manager must be told of the failure.
            return false;
        }
        if (closed) {
            Logger.warn("lorlator-lbs",
                    "cur link is closed " + address.getHostAddress());
            return false;
        }

        currentPort = ((Short) freePorts.lastElement());//取出列表中最后一个端口进行连接
        // Removed so later calls move on to the next port; with ports {4001, 5001, 6001} the order
        // is 6001, 5001, then 4001.
        freePorts.remove(freePorts.size() - 1);

        Logger.info("lorlator-lbs", "connect to " + address.getHostAddress()
                + ",port " + currentPort);
        linkSocket = BaseConnection.create(new InetSocketAddress(address, currentPort), this);
        linkSocket.connect();
        return true;
    }

    @Override
    public void onConnected() {
        Logger.info("lorlator-lbs", "connected to " + address.getHostAddress()
                + ",port " + currentPort);

        DaemonThreads.getDaemonHandler().post(new LinkConnectTask(this));
    }

    @Override
    public void onClosed() {
        Logger.warn("lorlator-lbs", "failed to connect " + address.getHostAddress()
                + ",port " + currentPort);
        DaemonThreads.getDaemonHandler().post(new LinkFailTask(this));
    }

    public void setUriHandler(PacketListener uriHandler) {
        this.uriHandler = uriHandler;
    }

    @Override
    public void onData(ByteBuffer buf) {
        int uri = ProtoHelper.readUri(buf);
        Logger.verbose("lorlator-lbs", "onData uri=" + uri
                + ", len=" + buf.limit());
        // Packets that arrive before onLinkConnected installs the manager as handler are only
        // logged and dropped.
        if (uriHandler != null) {
            uriHandler.onMessage(uri, buf, true);
        } else {
            Logger.warn("lorlator-lbs",
                    "LbsLink.onData UriDataHandler not found for uri="
                            + uri);
        }
    }
}
