/*
 * Base for handlers that gather a multi-line numeric reply into one entry per key. dispatch opens
 * an entry on a start code, feeds it to onReply on continue codes and hands it to onComplete on
 * the end code. Each open entry sits in pending wrapped in a ReplyTimeout thread, which completes
 * it if replies stop. dispatch and ReplyTimeout both lock the map before changing it.
 */
package app.session;

import java.util.HashMap;
import java.util.Map;

abstract class NumericReplyChain {
    /**
     * Maps a chain key to the ReplyTimeout holding that chain's entry.
     */
    Map  pending = new HashMap();
    /**
     * Shared by every pending chain of this handler. ReplyTimeout sleeps this long, and dispatch
     * raises it by one per handled reply, so 1500 becomes 1503 after three.
     */
    long timeoutMillis = 1500L;

    int[] startCodes;
    private int[] continueCodes;
    private int   endCode;


    private NumericReplyChain(int[] startCodes, int[] continueCodes, int endCode) {
        this.startCodes    = startCodes;
        this.continueCodes = continueCodes;
        this.endCode       = endCode;
    }

    public NumericReplyChain() {
        // RPL_WHOREPLY ... RPL_ENDOFWHO
        this(new int[] {352}, 315);
    }

    /**
     * Uses the same array for start and continue codes, so the first reply both opens the chain
     * and is passed to onReply.
     */
    public NumericReplyChain(int[] codes, int endCode) {
        this(codes, codes, endCode);
    }

    public NumericReplyChain(int[] startCodes, int continueCode, int endCode) {
        this(startCodes, new int[] { continueCode }, endCode);
    }

    public NumericReplyChain(int[] continueCodes) {
        // RPL_MOTDSTART ... RPL_ENDOFMOTD
        this(new int[] {375}, continueCodes, 376);
    }

    /**
     * The three checks run in order on one event. A code that is both start and continue opens the
     * entry and records the reply in one call, and an end code also listed as continue is recorded
     * before completion. Continue or end codes with no pending entry are ignored; the result says
     * whether anything was handled.
     */
    public final boolean dispatch(int numericEvent, String params, String trailing) {
        boolean complete = false;

        synchronized (pending) {
            String key   = this.keyFor(numericEvent, params, trailing);

            // A start code for a key already pending neither resets nor replaces its entry.
            if (containsCode(startCodes, numericEvent) && !pending.containsKey(key)) {                
                ReplyTimeout container = new ReplyTimeout(this, key, this.createEntry(key));
                pending.put(key, container);
                complete = true;
            }

            if (containsCode(continueCodes, numericEvent)) {
                ReplyTimeout container = (ReplyTimeout)pending.get(key);
                if (container != null) {
                    this.onReply(container.getValue(), numericEvent, params, trailing);
                    complete = true;
                } 
            }

            if (endCode == numericEvent) {
                ReplyTimeout container = (ReplyTimeout)pending.remove(key);
                if (container != null) {
                    // Wakes the timeout thread; the entry is already removed, so that thread finds
                    // nothing left to complete.
                    container.interrupt();
                    completeSafely(container.getValue());
                    complete = true;
                }
            }

            // any handled reply postpones the timeout of pending chains
            if (complete) timeoutMillis++;
        }

        return complete;
    }

    /**
     * Catches exceptions so a failing onComplete cannot escape into dispatch or the timeout
     * thread; the entry is already out of pending when this runs.
     */
    void completeSafely(Object value) {
        try {
            this.onComplete(value);
        } catch (Exception x) {
            x.printStackTrace();
        }        
    }

    // the key is the second word of the parameters, lower-cased
    protected String keyFor(int num, String params, String trailing) {
        // Example: params "me #Chan +b" give "#chan"; single-word or empty params give "".
        boolean firstFound = false;
        String  temp       = "";
        params = params.trim();

        for (int i = 0; i < params.length(); i++) {
            if (!firstFound && Character.isWhitespace(params.charAt(i))) firstFound = true;
            else if (firstFound && !Character.isWhitespace(params.charAt(i))) {
                temp = params.substring(i);
                break;
            }
        }

        temp = firstWord(temp);

        return temp.toLowerCase();
    }

    /**
     * Trims, then cuts at the first whitespace; blank input gives "".
     */
    protected static String firstWord(String s) {
        String temp = s.trim();

        for (int i = 0; i < temp.length(); i++)
            if (Character.isWhitespace(temp.charAt(i))) {
                temp = temp.substring(0, i); 
                break; 
            }

        return temp;
    }

    /**
     * A null array matches no code.
     */
    private static boolean containsCode(int[] array, int num) {
        boolean found = false;

        for (int i = 0; array != null && i < array.length; i++) {
            if (num == array[i]) {
                found = true;
                break;
            }
        }

        return found;
    }

    protected abstract Object createEntry(String key);

    protected abstract void onReply(Object entry, int numericEvent, String params, String trailing);

    protected abstract void onComplete(Object value);
}
