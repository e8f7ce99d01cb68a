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

/**
 * Keeps at most one CallStat on disk in the private file "cur_call". Each save replaces the
 * previous one.
 */
public final class CallStatStore {
    private Context context;

    public CallStatStore(Context context) {
        this.context = context;
    }

    public final void save(CallStat callStat) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bo);
            os.writeObject(callStat);
            byte[] data = bo.toByteArray();
            os.close();
            bo.close();

            // Mode 0 is MODE_PRIVATE, which truncates the file, so only the latest record is kept.
            FileOutputStream fo = context.openFileOutput("cur_call", 0);
            try {
                fo.write(data);
            } finally {
                fo.close();
            }
            Logger.info("stat-sdk", "##CallStat saved, timestamp=" + callStat.timestamp);
        } catch (IOException e) {
            Logger.errorWithThrowable("stat-sdk", "CallStat saving failed", e);
        }
    }

    public final void delete() {
        File file = new File(context.getFilesDir(), "cur_call");
        if (file.exists()) {
            file.delete();
            Logger.info("stat-sdk", "last call record deleted.");
        }
    }

    /**
     * Returns null when no record exists or it cannot be read. An unreadable record is deleted so
     * it is not read again.
     */
    public final CallStat load() {
        File file = new File(context.getFilesDir(), "cur_call");
        if (!file.exists()) {
            return null;
        }

        FileInputStream fin = null;
        try {
            fin = context.openFileInput("cur_call");
            byte[] data = new byte[fin.available()];
            fin.read(data);
            ByteArrayInputStream bi = new ByteArrayInputStream(data);
            ObjectInputStream oi = new ObjectInputStream(bi);
            // A missing or wrong class lands in the generic catch and also ends in deletion.
            CallStat stat = (CallStat) oi.readObject();
            oi.close();
            bi.close();

            Logger.info("stat-sdk", "##CallStat loaded, timestamp=" + stat.timestamp);
            return stat;

        } catch (IOException e) {
            // the unreadable record is deleted below
        } catch (Exception e) {
            Logger.errorWithThrowable("stat-sdk", "CallStat class error when loading", e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only on failure; a successful load returns above and keeps the file.
        if (file.exists()) {
            file.delete();
        }
        return null;
    }
}
