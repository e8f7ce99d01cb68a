/*
 * Holds a server address as an int together with lists of TCP and UDP ports, encodes and decodes
 * them, and renders them as text. marshal writes the address, then the TCP list, then the UDP
 * list. unmarshal reads them back in that same order, and the vector encoding itself is left to
 * ProtoHelper.
 */
package com.yy.sdk.proto;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Vector;

public class ServerPorts implements Marshallable, Serializable {

    private int ip = 0;
    private Vector tcpPorts;
    private Vector udpPorts;

    public ServerPorts() {
        this.ip = 0;
        this.tcpPorts = null;
        this.udpPorts = null;
    }

    public final void setIp(final int nIp) {
        this.ip = nIp;
    }

    /**
     * The vector is stored as given, not copied, so later changes the caller makes to it show up
     * here.
     */
    public final void setTcpPorts(Vector tcpPorts) {
        this.tcpPorts = tcpPorts;
    }

    public final void setUdpPorts(Vector udpPorts) {
        this.udpPorts = udpPorts;
    }

    public final int getIp() {
        return this.ip;
    }

    public final Vector getTcpPorts() {
        return this.tcpPorts;
    }

    public final Vector getUdpPorts() {
        return this.udpPorts;
    }

    /**
     * Takes the lowest byte as the first octet, so 0x0100007F yields 127.0.0.1.
     */
    public static String formatIp(int ip) {
        return (ip & 255) + "." + ((ip >>> 8) & 255) + "." + ((ip >>> 16) & 255) + "." + (ip >>> 24);
    }

    @Override
    public String toString() {
        String s = "" + formatIp(this.ip);
        String s1 = s + "|";
        s = s1 + "Tcp Ports ";
        for (Short short1 : (Collection<Short>) this.tcpPorts) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(s);
            stringBuilder.append(short1);
            s = stringBuilder.toString();
            s = s + " ";
        }
        s1 = s + "Udp Ports ";
        for (Short short1 : (Collection<Short>) this.udpPorts) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(s1);
            stringBuilder.append(short1);
            s1 = stringBuilder.toString();
            s1 = s1 + " ";
        }
        return s1;
    }

    @Override
    public final int size() {
        // Four bytes for the address, plus whatever ProtoHelper reports for each port list.
        return ProtoHelper.sizeOfVector(this.tcpPorts) + 4 + ProtoHelper.sizeOfVector(this.udpPorts);
    }

    @Override
    public final ByteBuffer marshal(ByteBuffer byteBuffer) {
        byteBuffer.putInt(this.ip);
        return ProtoHelper.putVector(ProtoHelper.putVector(byteBuffer, this.tcpPorts, Short.class), this.udpPorts, Short.class);
    }

    @Override
    public final void unmarshal(ByteBuffer byteBuffer) throws ProtocolException {
        // A buffer that ends early surfaces as ProtocolException, and fields read before the
        // failure keep their new values.
        try {
            this.ip = byteBuffer.getInt();
            this.tcpPorts = ProtoHelper.getVector(byteBuffer, Short.class);
            this.udpPorts = ProtoHelper.getVector(byteBuffer, Short.class);
        } catch (BufferUnderflowException e) {
            throw new ProtocolException(e);
        } catch (ProtocolException e2) {
            throw e2;
        }
    }
}
