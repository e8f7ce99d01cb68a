/*
 * Reads the wlan0 address file through a shell cat process and returns its first output line,
 * trimmed, or null when the command fails or prints nothing.
 */
package com.jalveren.mahjong.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public final class MacAddressReader {
    public static String readMacAddress() {
        String macAddress = null;
        String line = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader inputStreamReader = new InputStreamReader(
                    process.getInputStream());
            // The first non-empty output line is the address
            for (LineNumberReader lineReader = new LineNumberReader(
                    inputStreamReader); line != null;) {
                // The first line read is returned even when it is empty after trimming. A null
                // line means there is no output, which ends the loop and leaves null.
                line = lineReader.readLine();
                if (line != null) {
                    macAddress = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            // An exec or read failure is only printed, and null is returned.
            e.printStackTrace();
        } finally {
            if (process != null) {
                // Ends the child and closes its input, output and error streams
                process.destroy();
            }
        }

        return macAddress;
    }
}
