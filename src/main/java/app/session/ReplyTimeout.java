/*
 * Timer thread, started by its own constructor as a low-priority daemon, that completes a pending
 * chain once replies stop. run sleeps for the owner's timeoutMillis, sleeping again whenever that
 * value changed meanwhile. It then removes the key under the pending lock and completes only if an
 * entry was still there, so one already completed by its end code is not completed again.
 */
package app.session;

final class ReplyTimeout extends Thread {
    final NumericReplyChain owner;
    private String key;
    private Object     value;

    public ReplyTimeout(NumericReplyChain owner, String key, Object value) {
        super();
        this.owner = owner;
        this.key   = key;
        this.value = value;
        this.setPriority(Thread.MIN_PRIORITY);
        this.setName("NumericEventChainContainer" + owner.startCodes[0]);
        this.setDaemon(true);
        this.start();
    }

    public final Object getValue() {
        return this.value;
    }

    // waits until no further reply arrived during a full timeout, then completes the chain
    public final void run() {
        long oldTimeoutMillis = 0L;

        do {
            oldTimeoutMillis = owner.timeoutMillis;

            try {
                Thread.sleep(owner.timeoutMillis);
            } catch (InterruptedException x) {
            } catch (Exception x) {
                x.printStackTrace();
            }
        } while (owner.timeoutMillis != oldTimeoutMillis);

        synchronized (owner.pending) {
            Object check = owner.pending.remove(key);

            if (check != null) owner.completeSafely(value);
        }
    }
}
