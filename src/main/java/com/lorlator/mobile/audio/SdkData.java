/*
 * Process-wide key/value store of byte arrays. init() fills it from the private file
 * lorlator_config, and release() writes it back by Java-serializing the whole instance.
 * getInstance() throws IllegalStateException until init() has run. Map access is synchronized on
 * the instance, and the context field is transient, so only the map is written.
 */
package com.lorlator.mobile.audio;

import android.content.Context;

import com.lorlator.mobile.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Key/value store that is saved to and loaded from the app's private "lorlator_config" file.
 */
public final class SdkData implements Serializable {
    private transient Context context;
    private HashMap configMap; // String -> byte[]

    private static transient SdkData instance = null;

    private SdkData(Context context) {
        super();
        this.context = context;
        configMap = new HashMap();
    }

    public synchronized void put(String key, byte[] value) {
        configMap.put(key, value);
    }

    public synchronized byte[] get(String key) {
        return (byte[]) configMap.get(key);
    }

    /**
     * Reads the whole file into memory, deserializes a SdkData and merges its map into this one. A
     * missing or unreadable file or a class error is only logged and leaves the map as it was.
     */
    private synchronized void loadFromFile() {
        try {
            FileInputStream fis = context.openFileInput("lorlator_config");
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = new ObjectInputStream(bais);
            SdkData sdkData = (SdkData) ois.readObject();
            configMap.putAll(sdkData.configMap);
            ois.close();

            bais.close();
        } catch (IOException e) {
            Logger.debug("yy-biz", "LorlaTorData not found when loading");
        } catch (ClassNotFoundException e) {
            Logger.debug("yy-biz", "LorlaTorData class error when loading");
        }
    }

    /**
     * Serializes into memory first, then replaces the file with MODE_PRIVATE; the finally block
     * closes the stream even if the write fails.
     */
    private synchronized void saveToFile() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            byte[] buffer = baos.toByteArray();
            oos.close();

            baos.close();

            FileOutputStream fos = context.openFileOutput("lorlator_config", Context.MODE_PRIVATE);
            try {
                fos.write(buffer);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Logger.debug("yy-biz", "LorlaTorData not found when saving");
        }
    }

    /**
     * Each call replaces the singleton with a fresh instance reloaded from the file, so puts on
     * the previous instance that were not saved are lost.
     */
    public static void init(Context context) {
        instance = new SdkData(context);
        instance.loadFromFile();
        Logger.info("yy-audio", "[sdkdata]## init & load ##");
    }

    /**
     * Saves but keeps the instance, so getInstance still works afterwards.
     */
    public static void release() {
        if (instance != null) {
            instance.saveToFile();
            Logger.info("yy-audio", "[sdkdata]## save & released ##");
        }
    }

    public static SdkData getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LorlaTorData is not inited!");
        }
        return instance;
    }
}
