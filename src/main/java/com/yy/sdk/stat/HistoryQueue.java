/*
 * Keeps stats packets that still await sending in a first-in, first-out queue capped at ten. The
 * whole queue is persisted to a private app file through Java serialization, so it can be restored
 * after the process ends. All instance methods are synchronized on the queue, so enqueue, peek,
 * dequeue and saveTo never interleave. loadFrom is static and builds a fresh instance from that
 * file.
 */
package com.yy.sdk.stat;

import android.content.Context;

import com.yy.sdk.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

public final class HistoryQueue implements Serializable {
    /**
     * The only instance field, so it is exactly what serialization stores; it holds StatPacket
     * objects.
     */
    private LinkedList items = new LinkedList();

    /**
     * With ten items already held, the oldest is dropped before appending, so the size never
     * exceeds ten: an eleventh enqueue evicts the first packet.
     */
    public final synchronized void enqueue(StatPacket itm) {
        if (items.size() >= 10) {
            this.items.removeFirst();
        }
        this.items.addLast(itm);
    }

    /**
     * Returns the head without removing it; on an empty queue LinkedList.getFirst throws
     * NoSuchElementException, so callers check isEmpty first, as dequeue also requires.
     */
    public final synchronized StatPacket peek() {
        return (StatPacket) this.items.getFirst();
    }

    public final synchronized void dequeue() {
        this.items.removeFirst();
    }

    public final synchronized boolean isEmpty() {
        return this.items.isEmpty();
    }

    public final synchronized int size() {
        return this.items.size();
    }

    /**
     * Serializes into memory first and only then opens the file in mode 0, which replaces its
     * contents rather than appending. An IOException is logged and swallowed, so callers are not
     * told the save failed.
     */
    public final synchronized void saveTo(Context context) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bo);
            os.writeObject(this);
            byte[] data = bo.toByteArray();
            os.close();
            bo.close();

            FileOutputStream fo = context.openFileOutput("yy_stat_history", 0);
            try {
                fo.write(data);
            } finally {
                fo.close();
            }

            Logger.info("stat-sdk", "##HistoryQueue saved item count=" + size());
        } catch (IOException e) {
            Logger.errorWithThrowable("stat-sdk", "HistoryQueue saving failed", e);
        }
    }

    /**
     * Returns null when the file does not exist, or when reading or deserializing it fails. In
     * those failure cases the file is deleted in finally, so the next load finds no file.
     */
    public static HistoryQueue loadFrom(Context context) {
        HistoryQueue queue;

        File file = new File(context.getFilesDir(), "yy_stat_history");
        if (!file.exists()) {
            return null;
        } else {
            FileInputStream fin = null;
            boolean loadSuccess = true;
            try {
                fin = context.openFileInput("yy_stat_history");
                byte[] data = new byte[fin.available()];
                fin.read(data);

                ByteArrayInputStream bi = new ByteArrayInputStream(data);
                ObjectInputStream oi = new ObjectInputStream(bi);
                queue = (HistoryQueue) oi.readObject();
                oi.close();
                bi.close();

                Logger.info("stat-sdk", "##HistoryQueue loaded item count=" + queue.size());
            } catch (IOException e) {
                loadSuccess = false;
                Logger.debugWithThrowable("stat-sdk", "HistoryQueue not found when loading", e);
                return null;
            } catch (Exception e) {
                loadSuccess = false;
                Logger.errorWithThrowable("stat-sdk", "HistoryQueue exception", e);
                return null;
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!loadSuccess) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        return queue;
    }
}
