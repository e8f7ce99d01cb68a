/*
 * Holds a server address as the int mode, printed through NetworkUtils.intToIp, plus lists of TCP
 * and UDP ports. Each port list is set together with a same-length list of zero counters. equals
 * and hashCode compare mode and both lists, while hashPorts leaves the TCP list out. describe and
 * toString call methods on both lists, so setTcpPorts and setUdpPorts must run first or those
 * calls throw NullPointerException.
 */
package com.lorlator.mobile.mediasdk;

import com.lorlator.mobile.support.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PortConfig implements Serializable {
    /**
     * Each nonzero flag is a distinct bit (1, 2, 4, 8, 16), so several can be combined with
     * bitwise OR.
     */
    public static int FLAG_NONE = 0;
    public static int FLAG_RELAY = 1;
    public static int FLAG_TCP = 2;
    public static int FLAG_UDP = 4;
    public static int FLAG_PROXY = 8;
    public static int FLAG_ALL = 16;
	private int mode;
	private int defaultMode;
	public int extraFlags;
	private List tcpPorts;
	private List udpPorts;
	private List tcpCounters;
	private List udpCounters;
	private int tcpIndex;
	private int udpIndex;
	private boolean tcpReady;
	private boolean udpReady;

	public PortConfig() {
		this.mode = 0;
		this.defaultMode = FLAG_NONE;
		this.extraFlags = 0;
		this.tcpPorts = null;
		this.udpPorts = null;
		this.tcpCounters = null;
		this.udpCounters = null;
		this.tcpIndex = 0;
		this.udpIndex = 0;
		this.tcpReady = false;
		this.udpReady = false;
		this.mode = 0;
		this.tcpPorts = null;
		this.udpPorts = null;
		this.extraFlags = 0;
	}

	public final void setMode(int i) {
		this.mode = i;
	}

	/**
	 * Keeps the caller's list object and builds a counter list of the same length; three ports
	 * give counters [0, 0, 0], and a null list throws at size().
	 */
	public final void setTcpPorts(List list) {
		this.tcpPorts = list;
		this.tcpCounters = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			this.tcpCounters.add(Integer.valueOf(0));
		}
	}

	public final void setUdpPorts(List list) {
		this.udpPorts = list;
		this.udpCounters = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			this.udpCounters.add(Integer.valueOf(0));
		}
	}

	public final int getMode() {
		return this.mode;
	}

	public final List getTcpPorts() {
		return this.tcpPorts;
	}

	public final List getUdpPorts() {
		return this.udpPorts;
	}

	/**
	 * Example: tcp [80, 443] and udp [8000] give "<ip>|Tcp Ports 80 443 Udp Ports 8000 ", with
	 * each port followed by a space.
	 */
	public final String describe() {
		String dotted = NetworkUtils.intToIp(this.mode);
		String portsString = (dotted) + "|";
		portsString = portsString + "Tcp Ports ";
		for (int i = 0; i < this.tcpPorts.size(); i++) {
			portsString += this.tcpPorts.get(i);
			portsString += " ";
		}
		portsString = portsString + "Udp Ports ";
		for (int i = 0; i < this.udpPorts.size(); i++) {
			portsString += this.udpPorts.get(i);
			portsString = portsString + " ";
		}
		return portsString;
	}

	@Override
    public final int hashCode() {
		// Uses the same three fields as equals, and a null list adds 0, so equal objects get equal
		// codes.
		int result = 31 + this.mode;
		result = 31 * result + (this.tcpPorts == null ? 0 : this.tcpPorts.hashCode());
        return 31 * result + (this.udpPorts == null ? 0 : this.udpPorts.hashCode());
	}

	/**
	 * Two configs with the same mode and UDP ports but different TCP ports get the same value
	 * here, even though equals says they differ.
	 */
	public final int hashPorts() {
		int result = 31 + this.mode;
		return 31 * result + (this.udpPorts == null ? 0 : this.udpPorts.hashCode());
	}

	@Override
	public final boolean equals(Object o) {
		// A mode mismatch sets false but still runs the UDP checks, which can only set false
		// again; a TCP mismatch returns at once.
		boolean result = true;
		if (this != o) {
			if (o == null) {
				result = false;
			} else if (this.getClass() != o.getClass()) {
				result = false;
			} else {
                PortConfig other = (PortConfig) o;
                if (this.mode != other.mode) {
                    result = false;
                } else if (this.tcpPorts == null) {
                    if (other.tcpPorts != null) {
                        return false;
                    }
                } else if (!this.tcpPorts.equals(other.tcpPorts)) {
                    return false;
                }
                if (this.udpPorts == null) {
                    if (other.udpPorts != null) {
                        result = false;
                    }
                } else if (!this.udpPorts.equals(other.udpPorts)) {
                    result = false;
                }
            }
		}
		return result;
	}

	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[MS:").append(NetworkUtils.intToIp(this.mode));
		b.append(",tcp ports:").append(this.tcpPorts.toString());
		b.append(",udp ports:").append(this.udpPorts.toString()).append("]");
		return b.toString();
	}
}
