/*
 * Finds and holds one working connection to an LBS server and routes its packets. connectLbs
 * reuses the active link or, after disconnecting, runs compareSpeed: it starts two resolver
 * threads with a shared callback and blocks on waiter. connectAddrs starts one LbsLink per
 * address. onLinkConnected keeps the first link to connect as activeLink and closes later ones,
 * and onLinkError drops failed ones. Requests go through ResendManager to transmit on activeLink,
 * and onMessage settles the matching request and calls the handlers registered for that uri.
 */
package com.yy.sdk.lbs;

import android.content.Context;

import com.yy.sdk.callfacade.NetworkTimeouts;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ResendManager;
import com.yy.sdk.proto.Transport;
import com.yy.sdk.util.Logger;
import com.yy.sdk.util.SyncWaiter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户端连接LBS类，总负责类
 * 内部连接到LBS服务器，并负责消息的分发
 */
public final class LbsLinkdManager implements Transport, PacketListener {
    /**
     * Port sets chosen by applyLbsIndex; the default and WT sets hold the same values.
     */
    private static final short[] defaultPorts = new short[]{4001, 5001, 6001};
    private static final short[] wtPorts = new short[]{4001, 5001, 6001};
    private static final short[] altPorts = new short[]{14001, 15001, 16001};

    /**
     * lbs默认地址
     */
    String lbsHost = "locator.example";
    /**
     * WT LBS地址
     */
    String wtLbsHost = "locator2.example";
    /**
     * Ports that every new LbsLink tries, starting with the last element.
     */
    private short[] ports = defaultPorts;
    /**
     * 0 and 1 select fixed hosts with wtPorts and altPorts; any other value, including the stored
     * default of 2, selects the named hosts with defaultPorts.
     */
    private int lbsIndex;

    // 正在连接中的LbsLink
    private ArrayList<LbsLink> addresses = new ArrayList<LbsLink>();
    /**
     * Incremented by each compareSpeed call and given to both resolver threads as their seq.
     */
    int compareSeq;

    private Context context;

    //发送数据包用，并管理请求
    private ResendManager dispatcher;

    /**
     * 第一个连接成功的链接
     */
    LbsLink activeLink = null;
    // 这个对象做同步锁用，锁住activeLink
    Object linkLock = new Object();
    // 等待连接成功或全部连接失败
    SyncWaiter waiter = new SyncWaiter();
    //命令分发器<协议号, 处理器列表>
    private HashMap<Integer, ArrayList<PacketListener>> handlers = new HashMap<Integer, ArrayList<PacketListener>>();

    public LbsLinkdManager(Context context) {
        this.context = context;
        this.dispatcher = new ResendManager(this);
        // 获取SP中存储的lbsIndex
        lbsIndex = this.context.getSharedPreferences("lbsIndex", Context.MODE_PRIVATE).getInt("lbsIndex", 2);
        applyLbsIndex(lbsIndex);
    }

    public int getLbsIndex() {
        return lbsIndex;
    }

    private void applyLbsIndex(int index) {
        if (index == 0) {
            this.lbsHost = "203.0.113.10";
            this.wtLbsHost = "203.0.113.10";
            this.ports = wtPorts;
        } else if (index == 1) {
            this.lbsHost = "203.0.113.20";
            this.wtLbsHost = "203.0.113.30";
            this.ports = altPorts;
        } else {
            this.lbsHost = "locator.example";
            this.wtLbsHost = "locator2.example";
            this.ports = defaultPorts;
        }
    }

    /**
     * 切换环境lbsIndex，
     * 切换后，主动断开连接，并清理原来的地址
     */
    public void selectLbs(int lbsIndex) {
        Logger.info("lorlator-lbs", "LbsLinkdManager.selectLbs: " + lbsIndex);
        applyLbsIndex(lbsIndex);
        // 保存lbsIndex
        this.context.getSharedPreferences("lbsIndex", Context.MODE_PRIVATE).edit().putInt("lbsIndex", lbsIndex).commit();
        this.lbsIndex = lbsIndex;
        disconnect();
        // The next connectLbs then finds no active link and no cached address files, so it
        // resolves the new hosts.
        clearAddrs("LBS");
        clearAddrs("WT_LBS");
    }

    public boolean isConnected2() {
        synchronized (linkLock) {
            return activeLink != null;
        }
    }

    /**
     * 断开所有连接
     */
    public void disconnect() {
        synchronized (linkLock) {
            if (activeLink != null) {
                activeLink.close();
            }
            activeLink = null;
        }

        synchronized (addresses) {
            if (addresses != null) {
                for (LbsLink link : addresses) {
                    if (link != null) {
                        link.close();
                    }
                }
                addresses.clear();
            }
        }

        dispatcher.reset();
    }

    @SuppressWarnings("unchecked")
    ArrayList<InetAddress> loadAddrs(String fileName) {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = new ObjectInputStream(bais);
            ArrayList<InetAddress> addrs = (ArrayList<InetAddress>) ois.readObject();
            ois.close();
            bais.close();
            Logger.debug("lorlator-lbs", "LbsLinkdManager.loadAddr success: " + fileName);
            return addrs;
        } catch (IOException e) {
            Logger.debug("lorlator-lbs", "LbsLinkdManager.loadAddrs not found when loading");
        } catch (ClassNotFoundException e) {
            Logger.debug("lorlator-lbs", "LbsLinkdManager.loadAddrs class error when loading");
        }
        return null;
    }

    /**
     * A null or empty list deletes the file instead of writing it, so a later loadAddrs returns
     * null. The list is serialized in memory before the file is opened, so a serialization error
     * leaves the file untouched. Any IOException gives false.
     */
    boolean saveAddrs(String fileName, ArrayList<InetAddress> addrs) {
        if (addrs == null || addrs.isEmpty()) {
            clearAddrs(fileName);
            return true;
        }
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(addrs);
            byte[] buffer = baos.toByteArray();
            oos.close();
            baos.close();
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(buffer);
            } finally {
                fos.close();
            }
            Logger.debug("lorlator-lbs", "LbsLinkdManager.saveAddrs success: " + fileName + ", count=" + addrs.size());
            return true;
        } catch (IOException e) {
            Logger.debug("lorlator-lbs", "LbsLinkdManager.saveAddrs not found when saving");
        }
        return false;
    }

    private void clearAddrs(String fileName) {
        (new File(context.getFilesDir(), fileName)).delete();
        Logger.debug("lorlator-lbs", "LbsLinkdManager.clearAddrs: " + fileName);
    }

    // returns success
    boolean connectAddrs(ArrayList<InetAddress> addrs, boolean isWtAddr) {
        // Starts one LbsLink per address, each trying every port. Returns true if at least one was
        // started, not if one connected. isWtAddr is only logged.
        int count = 0;
        if (addrs != null) {
            for (InetAddress addr : addrs) {
                LbsLink link = new LbsLink(this);
                link.connect(addr, ports);
                synchronized (addresses) {
                    // 将正在连接的link都添加到这里
                    addresses.add(link);
                }
                count++;
            }
        }
        Logger.debug("lorlator-lbs", "LbsLinkdManager.doConnect isWTAddr=" + isWtAddr + ", count=" + count);
        return count > 0;
    }

    /**
     * 这个函数会通过解析域名
     * 然后链接到服务器
     */
    private boolean compareSpeed() {
        // Each round gets a new sequence value, and both resolver threads of this round share it.
        compareSeq += 1;
        Logger.debug("lorlator-lbs",
                "LbsLinkdManager.compareSpeed mCompareSeq=" + compareSeq);

        int mySeq = compareSeq;
        AddrCallback callback = new AddrCallbackImpl(this);
        // 获取地址1
        new AddrResolveThread(this, mySeq, callback).start();
        // 获取地址2
        new WtAddrResolveThread(this, mySeq, callback).start();
        // Returns when the wait times out, or when it is woken by onLinkConnected, or by
        // onLinkError once no links are pending. A link that connected before the wait began
        // woke no one, so the wait is skipped then.
        try {
            // 等待连接成功或全部失败
            if (!isConnected2()) {
                waiter.waitFor(NetworkTimeouts.callTimeout);
            }
        } catch (SocketTimeoutException e) {
            // After a timeout the exception is only printed, and the activeLink check below alone
            // decides the result.
            e.printStackTrace();
        }
        boolean success = activeLink != null;
        if (!success) {
            // A failed round deletes both address caches, so the next attempt resolves again
            // instead of reusing the same addresses.
            clearAddrs("LBS");
            clearAddrs("WT_LBS");
        }
        return success;
    }

    /**
     * 链接成功后，会回调这个函数
     */
    public void onLinkConnected(LbsLink link) {
        if (link == null) return;
        synchronized (linkLock) {
            // The first link to connect wins. The check and the assignment happen under linkLock,
            // so two connecting links cannot both become active.
            if (activeLink == null) {
                Logger.verbose("lorlator-lbs",
                        "LbsLinkdManager onConnected:" + link);
                activeLink = link;
                // From here on, this link's packets reach this manager's onMessage.
                activeLink.setUriHandler(this);
            } else {
                // 已有可用连接，关闭多余的连接
                Logger.verbose("lorlator-lbs",
                        "LbsLinkdManager ignore:" + link);
                link.close();
            }
        }

        synchronized (addresses) {
            // The winner also leaves addresses, so disconnect closes it through activeLink and not
            // through the pending list.
            addresses.remove(link);
        }

        // Wakes compareSpeed on every connect, including ignored ones; compareSpeed then finds
        // activeLink set.
        waiter.wakeUp();
    }

    /**
     * 链接失败时将调用的函数
     */
    public void onLinkError(LbsLink link) {
        if (link == null) return;
        synchronized (linkLock) {
            // Only the active link itself is cleared, so an error on a losing link leaves the
            // active one in place.
            if (activeLink == link) {
                activeLink = null;
            }
        }

        link.close();

        synchronized (addresses) {
            addresses.remove(link);
        }

        Logger.verbose("lorlator-lbs", "LbsLinkdManager onError:" + link);
        // Once the last pending link has failed, compareSpeed's wait ends early with no active
        // link.
        if (addresses.isEmpty()) {
            Logger.debug("lorlator-lbs", "LbsLinkdManager mConnectingLinks empty");
            waiter.wakeUp();
        }

    }

    public boolean connectLbs() {
        synchronized (linkLock) {
            // An existing link is reused without starting a new round.
            if (activeLink != null) {
                return true;
            }
        }

        // Clears what an earlier round left before starting a new one; compareSpeed then blocks
        // for up to callTimeout.
        disconnect();
        return compareSpeed();
    }

    @Override
    public boolean isConnected() {
        synchronized (linkLock) {
            return activeLink != null;
        }
    }

    @Override
    public boolean transmit(ByteBuffer data) {
        synchronized (linkLock) {
            // The check and the send both run under linkLock, so the link cannot be cleared
            // between them.
            if (activeLink == null) {
                Logger.error("lorlator-lbs",
                        "LbsLinkdManager send but no link");
                return false;
            }
            return activeLink.send(data);
        }
    }

    @Override
    public boolean transmitWithTag(ByteBuffer buf, int key) {
        // Returns true whatever the resend manager does, so the result does not show whether the
        // packet went out.
        dispatcher.send(buf, key);
        return true;
    }

    @Override
    public void dispatch(int uri, PacketListener handler) {
        ArrayList<PacketListener> hds = handlers.get(uri);
        if (hds == null) {
            hds = new ArrayList<PacketListener>();
            handlers.put(uri, hds);
        }

        // Registering the same handler twice for a uri has no further effect.
        if (!hds.contains(handler))
            hds.add(handler);
    }

    public void cancel(int resUri) {
        // Makes the same dispatcher call that onMessage makes for a reply, but calls no handler.
        dispatcher.onResponse(resUri);
    }

    public void unregisterHandler(int uri, PacketListener handler) {
        ArrayList<PacketListener> hds = handlers.get(uri);
        if (hds != null) {
            if (hds.contains(handler)) {
                hds.remove(handler);
            }
        }
    }

    @Override
    public void onMessage(int uri, ByteBuffer buffer, boolean isConn) {
        // Each incoming uri settles its pending request first, even when no handler is registered.
        dispatcher.onResponse(uri);
        ArrayList<PacketListener> hds = handlers.get(uri);
        if (hds != null) {
            // Handlers run over a copy, and each is skipped if it has been unregistered in the
            // meantime, so a handler can remove itself without breaking the loop.
            ArrayList<PacketListener> list = new ArrayList<PacketListener>();
            list.addAll(hds);
            for (PacketListener h : list) {
                if (hds.contains(h))
                    h.onMessage(uri, buffer, isConn);
            }
        } else {
            Logger.error("lorlator-lbs",
                    "LbsLinkdManager no handler for uri:" + uri);
        }
    }
}
