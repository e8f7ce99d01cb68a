/*
 * Groups stateless static helpers: little-endian int packing and reading, dotted IPv4 text from an
 * int, a timeout-aware datagram receive, a ByteBuffer copy that leaves the buffer unchanged, a
 * network classification and CPU facts from sysfs. The only shared state is the two subtype sets,
 * filled once in the static block and read only by getNetworkType.
 */
package com.lorlator.mobile.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lorlator.mobile.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.HashSet;
import java.util.regex.Pattern;

public final class NetworkUtils {
    public static final HashSet set3G;
    public static final HashSet set2G;

    static {
        // getNetworkType returns 2 for subtypes in set2G, 3 for set3G, else 5; later-level codes
        // are added only when SDK_INT reaches that level.
        set3G = new HashSet();
        set2G = new HashSet();
        set2G.add(1);
        set2G.add(2);
        set2G.add(4);
        set2G.add(7);
        if (Build.VERSION.SDK_INT >= 8) {
            set2G.add(11);
        }
        set3G.add(3);
        set3G.add(5);
        set3G.add(6);
        set3G.add(8);
        set3G.add(9);
        set3G.add(10);
        if (Build.VERSION.SDK_INT >= 9) {
            set3G.add(12);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            set3G.add(14);
            set3G.add(13);
        }
        if (Build.VERSION.SDK_INT >= 13) {
            set3G.add(15);
        }
    }

    public static byte[] intToBytes(int i) {
        // Least significant byte first: 0x01020304 gives {4, 3, 2, 1}.
        return new byte[]{(byte) i, (byte) (i >>> 8), (byte) (i >>> 16), (byte) (i >>> 24)};
    }

    public static String intToIp(int i) {
        return String.valueOf(i & 255) + '.' + ((i >>> 8) & 255) + '.' + ((i >>> 16) & 255) + '.' + (i >>> 24);
    }

    public static int readIntAtOffset4(byte[] data) {
        // Little-endian int from bytes 4 to 7; masks strip sign extension; data needs at least 8
        // bytes.
        return (data[4] & 255) | ((data[5] << 8) & 65280) | ((data[6] << 16) & 16711680) | ((data[7] << 24) & -16777216);
    }

    /**
     * A blocking receive that keeps the socket's SO_TIMEOUT, as the device's channels do: null
     * when the timeout passes with nothing received. (A channel read here would wait for ever.)
     */
    public static SocketAddress receive(DatagramChannel channel, ByteBuffer byteBuffer) throws IOException {
        // Sized to the buffer's space left, so a longer datagram is cut to fit; other IOExceptions
        // propagate.
        DatagramPacket packet = new DatagramPacket(new byte[byteBuffer.remaining()], byteBuffer.remaining());
        try {
            channel.socket().receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        byteBuffer.put(packet.getData(), 0, packet.getLength());
        return packet.getSocketAddress();
    }

    public static byte[] toByteArray(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return new byte[0];
        }
        int position = byteBuffer.position();
        int limit = byteBuffer.limit();
        try {
            // Copies position to limit, offsetting by arrayOffset for sliced heap buffers; the
            // finally block restores position and limit.
            byte[] bytes = new byte[(byteBuffer.limit() - byteBuffer.position())];
            if (byteBuffer.hasArray()) {
                System.arraycopy(byteBuffer.array(), byteBuffer.arrayOffset() + position, bytes, 0, bytes.length);
            } else {
                byteBuffer.get(bytes);
            }
            return bytes;
        } finally {
            byteBuffer.position(position);
            byteBuffer.limit(limit);
        }
    }

    public static int getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        try {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.info("yy-network", "Exception thrown when getActiveNetworkInfo. " + e.getMessage());
            activeNetworkInfo = null;
        }
        if (activeNetworkInfo != null) {
            // Type 1 returns 1, type 0 is classed by subtype, e.g. subtype 3 is in set3G and gives
            // 3; every other type returns 5.
            switch (activeNetworkInfo.getType()) {
                case 0:
                    int subtype = activeNetworkInfo.getSubtype();
                    return set2G.contains(Integer.valueOf(subtype)) ? 2 : set3G.contains(Integer.valueOf(subtype)) ? 3 : 5;
                case 1:
                    return 1;
                default:
                    return 5;
            }
        }
        return 5;
    }

    public static final int readLittleEndianInt(byte[] buffer) {
        // Same decoding as readIntAtOffset4 from index 0: {0x01, 0, 0, 0x80} gives 0x80000001,
        // -2147483647.
        return (buffer[0] & 255) | ((buffer[1] << 8) & 65280) | ((buffer[2] << 16) & 16711680) | ((buffer[3] << 24) & -16777216);
    }

    public static int getMaxCpuFreq() {
        BufferedReader bufferedReader = null;
        String str = "";
        try {
            // Only the first line is read; an IOException leaves no digits and the result -1.
            bufferedReader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            str = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (str == null) {
            str = "";
        }
        int freq = -1;
        // Only an optional sign then digits, at most 32 characters, is parsed; values that
        // overflow int, or that parseInt rejects, keep -1.
        if (Pattern.compile("^[-\\+]?[\\d]*$").matcher(str).matches() && str.length() <= 32) {
            try {
                freq = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
            }
        }
        return freq;
    }

    public static boolean isSingleCore() {
        try {
            // A missing cpu1 directory, or any exception while checking, counts as single core.
            return new File("/sys/devices/system/cpu/cpu1").exists() ? false : true;
        } catch (Exception e) {
            return true;
        }
    }
}
