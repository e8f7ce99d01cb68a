/*
 * Holds the wire form of one address group: an ip kept as raw bytes, a group id and a list of
 * Short ports, encoded through ProtoHelper in that order. LoginLbsResponse carries a list of
 * these, and toString() prints the ports as unsigned values.
 */
package com.yy.sdk.proto.login;

import com.yy.sdk.proto.Marshallable;
import com.yy.sdk.proto.ProtoHelper;
import com.yy.sdk.proto.ProtocolException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * <pre>
 * {@link #groupId} 组 id
 * {@link #ip} IP 地址
 * {@link #ports} 端口
 * </pre>
 */
public class IpPortGroup implements Marshallable {
    public byte[] ip;
    public int groupId;
    public Vector ports;

    @Override
    public final int size() {
        int bytesSize = ProtoHelper.sizeOfBytes(ip);
        // 4 is the groupId int; ProtoHelper sizes the ip bytes and the port list.
        return 4 + bytesSize + ProtoHelper.sizeOfVector(ports);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer buffer) {
        ProtoHelper.putBytes(buffer, ip);
        buffer.putInt(groupId);
        ProtoHelper.putVector(buffer, ports, Short.class);
        return buffer;
    }

    @Override
    public final void unmarshal(ByteBuffer buffer) throws ProtocolException {
        try {
            ip = ProtoHelper.getBytes(buffer);
            groupId = buffer.getInt();
            ports = ProtoHelper.getVector(buffer, Short.class);
        } catch (BufferUnderflowException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("m_uGrpId:");
        sb.append(groupId);
        sb.append(", m_strIp:");
        // The ip bytes are decoded with the platform default charset.
        sb.append(new String(ip));
        sb.append(", m_vecPort:[");
        for (int i = 0; i < ports.size(); i++) {
            // Masking shows the short as unsigned, so a stored -25536 prints as 40000.
            sb.append(((Short) ports.get(i)).intValue() & 0xffff);
            if (i < ports.size() - 1) {
                sb.append(":");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
