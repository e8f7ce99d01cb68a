/*
 * Sends id lookups over a Transport and delivers each reply, or a timeout, to the listener that
 * asked. fetch registers the listener in pendingCallbacks under a fresh request id, sends the
 * request and posts a TimeoutTask. onMessage decodes the reply and removes the listener by that
 * id. Both paths remove entries while locking the shared map, so only the first of them calls the
 * listener.
 */
package com.yy.sdk.proto.fetch;

import android.os.Handler;
import android.os.RemoteException;

import com.yy.sdk.config.ClientInfo;
import com.yy.sdk.proto.PacketListener;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.Transport;
import com.yy.sdk.service.AppUserQueryListener;
import com.yy.sdk.util.DaemonThreads;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * fetch管理，转发请求和响应事件
 */
public final class FetchManager implements PacketListener {

    private Transport connection;
    private ClientInfo clientInfo;
    HashMap pendingCallbacks;
    private AtomicInteger sequence;

    /**
     * 延迟设置处理超时
     */
    private Handler handler = DaemonThreads.getDaemonHandler();

    public FetchManager(Transport connection, ClientInfo clientInfo) {
        super();
        this.connection = connection;
        this.clientInfo = clientInfo;
        pendingCallbacks = new HashMap();
        sequence = new AtomicInteger(0);
        // Registers for the reply code, so replies to requests sent by fetch reach onMessage.
        this.connection.dispatch(514589, this);
    }

    @Override
    public final void onMessage(int pcode, ByteBuffer buffer, boolean response) {
        // Reply fields are read little-endian, so the byte order is set before any read.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (response) buffer.position(10); // skip header
        if (pcode == 514589) {
            FetchResponse f = new FetchResponse();
            try {
                f.unmarshal(buffer);
            } catch (ProtocolException e) {
                e.printStackTrace();
                return;
            }
            AppUserQueryListener callback = null;
            synchronized (pendingCallbacks) {
                // A null result means the request timed out, had no listener, or has an unknown
                // id, so the reply is dropped.
                callback = (AppUserQueryListener)pendingCallbacks.remove(f.requestId);
            }
            if (callback == null)
                return;
            int size = f.values.size();
            if (size > 0) {
                int[] ids = new int[size];
                String[] values = new String[size];
                int i = 0;
                // ids and values share indexes, so an entry {7 -> bytes of "abc"} yields ids [7]
                // and values ["abc"], decoded with the platform default charset.
                for (Iterator it = f.values.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    ids[i] = (Integer)entry.getKey();
                    values[i] = new String((byte [])entry.getValue());
                    ++i;
                }
                try {
                    callback.onResult(ids, values);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // An empty reply ends the query with onComplete instead of onResult.
                    callback.onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void fetch(int []ids, AppUserQueryListener listener) {
        // Null or empty input completes at once without touching the network.
        if (ids == null || ids.length <= 0) {
            try {
                if (listener != null) listener.onComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        int requestId = sequence.incrementAndGet();
        // Without a listener nothing is stored, so both the reply and the timeout find no entry.
        if (listener != null) {
            synchronized(pendingCallbacks) {
                pendingCallbacks.put(requestId, listener);
            }
        }
        FetchRequest req = new FetchRequest();
        req.uid = clientInfo.getUid();
        req.appId = clientInfo.getAppId();
        req.requestId = requestId;
        for (int id : ids) {
            req.ids.add(id);
        }
        ByteBuffer data = ProtoHelper.buildPacket(514333, req);
        connection.transmitWithTag(data, 514589);
        // Fires after 3000 ms. If no reply has removed the listener by then, the listener gets
        // onComplete.
        handler.postDelayed(new TimeoutTask(this, requestId), 3000L);
    }
}
