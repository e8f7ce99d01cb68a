package app.session;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * CTCP text helpers: the low-level quote of a whole line, the CTCP-level quote, splitting a
 * message at the \001 delimiters, and the DCC address form.
 */
public final class ArgumentParser {

    /**
     * A DCC address is one unsigned 32-bit number, e.g. 2130706433 for 127.0.0.1.
     */
    public static InetAddress toAddress(long bits) throws UnknownHostException {
        return InetAddress.getByAddress(new byte[] { (byte) (bits >> 24), (byte) (bits >> 16),
                (byte) (bits >> 8), (byte) bits });
    }

    /**
     * Low-level quote: \020, NUL, \n and \r become \020 followed by \020, 0, n and r.
     */
    public static String quoteLine(String text) {
        return text.replace("\020", "\020\020").replace("\0", "\0200").replace("\n", "\020n")
                .replace("\r", "\020r");
    }

    /**
     * CTCP-level quote: backslash becomes \\ and \001 becomes \a.
     */
    public static String quoteCtcp(String text) {
        return text.replace("\\", "\\\\").replace("\001", "\\a");
    }

    /**
     * Undoes both quotes and splits at \001: even positions hold plain text, odd positions CTCP
     * bodies; an empty segment is kept as null so the positions stay aligned.
     */
    public static List splitCtcp(String text) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\020' && i + 1 < text.length()) {
                c = text.charAt(++i);
                line.append(c == '0' ? '\0' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
            } else {
                line.append(c);
            }
        }
        List segments = new ArrayList();
        for (String segment : line.toString().split("\001", -1)) {
            StringBuilder plain = new StringBuilder();
            for (int i = 0; i < segment.length(); i++) {
                char c = segment.charAt(i);
                if (c == '\\' && i + 1 < segment.length()) {
                    c = segment.charAt(++i);
                    plain.append(c == 'a' ? '\001' : c);
                } else {
                    plain.append(c);
                }
            }
            segments.add(plain.length() == 0 ? null : plain.toString());
        }
        return segments;
    }
}
