/*
 * Finds this device's first non-loopback address, either as text or as an IPv4 address packed into
 * an int, and turns such an int plus a port back into a socket address. Packing and unpacking use
 * the same byte order, so the int round-trips. Failures are logged and give null or 0.
 */
package com.lorlator.mobile.util;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public final class NetworkUtil {
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets != null && nets.hasMoreElements()) {
				NetworkInterface netInf = (NetworkInterface) nets.nextElement();
				if (netInf != null) {
					Enumeration<InetAddress> addresses = netInf.getInetAddresses();
					while (addresses != null && addresses.hasMoreElements()) {
						InetAddress inetAddress = (InetAddress) addresses.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							String hostAddress = inetAddress.getHostAddress();
							// Dotted IPv4 text is at most 15 characters, so this test keeps IPv4
							// results and skips longer forms such as most IPv6 addresses. The
							// first match in enumeration order is returned.
							if (hostAddress.length() < 16) {
								return hostAddress;
							}
						}
					}
				}
			}
		} catch (SocketException e) {
			Logger.error("yy-biz", "socket exception:", e);
		}
		return null;
	}

	public static int getLocalIpAsInt() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// If getNetworkInterfaces returns null, the NullPointerException falls to the generic
			// catch, so the method logs it and returns 0, the same result as when no IPv4 address
			// exists.
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = ((NetworkInterface) interfaces.nextElement()).getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = (InetAddress) addresses.nextElement();
					if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
						byte[] rawAddr = address.getAddress();
						// first octet in the lowest byte
						int addr = (rawAddr[3] << 24 & 0xff000000) + (rawAddr[2] << 16 & 0xff0000)
								+ (rawAddr[1] << 8 & 0xff00);
						return (rawAddr[0] & 0xff) + addr;
					}
				}
			}
		} catch (SocketException e) {
			Logger.error("yy-biz", "socket exception:", e);
		} catch (Exception e2) {
			Logger.error("yy-biz", "failed to get local ip", e2);
		}
		return 0;
	}

	public static SocketAddress toSocketAddress(int ip, short port) {
		byte[] bytes = BigInteger.valueOf((long) ip).toByteArray();
		int byteLen = 4;
		byte[] output = new byte[byteLen];
		for (int i = 0; i < byteLen; i++) {
			// Byte i takes bits 8i to 8i+7, so 0x0501A8C0 unpacks to C0 A8 01 05, which is
			// 192.168.1.5.
			output[i] = (byte) (ip >> (8 * i));
		}
		InetSocketAddress inetSocketAddress = null;
		try {
			// The mask reads the short as unsigned, so (short) -1 becomes port 65535.
			inetSocketAddress = new InetSocketAddress(InetAddress.getByAddress(output), 65535 & port);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return inetSocketAddress;
	}
}
