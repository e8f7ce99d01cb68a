/*
 * Persists a ratios array made of two halves of N levels each, N from SdkConfig: slots 0..N-1 go
 * to upMap and N..2N-1 to downMap. save() keeps only the points where the value drops going down
 * from the top level, serializes this object and puts it into SdkData as volume_info. load()
 * reverses this by marking slots -1, restoring stored points and filling gaps from above. SdkData
 * must be initialized first, or getInstance throws IllegalStateException, which is not caught.
 */
package com.lorlator.mobile.audio;

import com.lorlator.mobile.support.SdkConfig;
import com.lorlator.mobile.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps volume ratios and persists them in SdkData under "volume_info".
 */
public final class VolumeRatioStore implements Serializable {
    /**
     * Transient and off by default; when set, each entry and slot is logged.
     */
    private transient boolean debug = false;
    private HashMap upMap = new HashMap();
    private HashMap downMap = new HashMap();

    /**
     * Keys are positions within the half. After stored values are placed, a top-down scan copies
     * the last seen value into -1 slots, while slots above the highest stored one stay -1. Example
     * with N=4 and stored {3:50, 1:30}: [-1,30,-1,50] becomes [30,30,50,50].
     */
    private void loadRatios(HashMap hashMap, int[] ratios, int offset, int N) {

        int idx;
        int prev;

        if (debug) {
            Logger.info("yy-audio", "--load---");
        }
        for (Object entry : hashMap.entrySet()) {
            idx = (Integer) ((Map.Entry) entry).getKey();
            ratios[(offset + idx)] = (Integer) ((Map.Entry) entry).getValue();
            if (debug) {
                Logger.info("yy-audio", "key=" + ((Map.Entry) entry).getKey() + ",value="
                        + ((Map.Entry) entry).getValue());
            }
        }

        // fill unset slots from the next set slot above them
        prev = -1;
        for (idx = offset + N - 1; idx >= offset; idx--) {
            if (ratios[idx] != -1) {
                prev = ratios[idx];
            } else if (prev != -1) {
                ratios[idx] = prev;
            }
        }
        if (debug) {
            for (idx = offset; idx < offset + N; idx++) {
                Logger.info("yy-audio", "i=" + idx + ",ratio=" + ratios[idx]);
            }
        }
    }

    /**
     * The array needs at least 2N slots, and all of its slots are set to -1 first; with no stored
     * data they stay -1. Stored maps are merged into upMap and downMap without clearing them. I/O
     * and class errors are printed and leave the state reached so far.
     */
    public void load(int[] ratios) {
        int N;
        try {
            N = SdkConfig.getInstance().getLevel();
            for (int i = 0; i < ratios.length; i++) {
                ratios[i] = -1;
            }
            byte[] infoBytes = SdkData.getInstance().get("volume_info");
            if (infoBytes != null) {
                ByteArrayInputStream baos = new ByteArrayInputStream(infoBytes);
                ObjectInputStream ois = new ObjectInputStream(baos);
                VolumeRatioStore ratioStore = (VolumeRatioStore) ois.readObject();
                upMap.putAll(ratioStore.upMap);
                downMap.putAll(ratioStore.downMap);
                ois.close();
                baos.close();

                loadRatios(upMap, ratios, 0, N);
                loadRatios(downMap, ratios, N, N);
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks down from the top slot: the first value other than -1 is stored, later slots are
     * stored only when strictly smaller than the last stored value, and the rest are overwritten
     * in the caller's array with that value. Example [30,40,30,50]: 3:50 and 2:30 are stored, both
     * slots 1 and 0 become 30, so the map is {3:50, 2:30}.
     */
    private void saveRatios(HashMap hashMap, int[] ratios, int offset, int N) {
        // keep only entries that decrease going downwards; others take the value above
        int prev = -1;
        for (int idx = offset + N - 1; idx >= offset; idx--) {
            if (prev == -1) {
                if (ratios[idx] != -1) {
                    prev = ratios[idx];
                    hashMap.put(Integer.valueOf(idx - offset),
                            Integer.valueOf(ratios[idx]));
                }
            } else if ((ratios[idx] == -1) || (ratios[idx] >= prev)) {
                ratios[idx] = prev;
            } else {
                hashMap.put(Integer.valueOf(idx - offset), Integer.valueOf(ratios[idx]));
                prev = ratios[idx];
            }
        }
        if (debug) {

            Logger.info("yy-audio", "--save---");

            for (int idx = offset; idx < offset + N; idx++) {
                Logger.info("yy-audio", "i=" + idx + ",ratio=" + ratios[idx]);
            }
            for (Object entry : hashMap.entrySet()) {
                Logger.info("yy-audio",
                        "key=" + ((Map.Entry) entry).getKey() + ",value="
                                + ((Map.Entry) entry).getValue());
            }
        }
    }

    /**
     * Changes the caller's array as a side effect. Maps are cleared first so earlier points do not
     * survive. The bytes go only into SdkData's map and reach the file when SdkData.release()
     * runs.
     */
    public void save(int[] ratios) {
        int N;
        try {
            N = SdkConfig.getInstance().getLevel();
            upMap.clear();
            downMap.clear();
            saveRatios(upMap, ratios, 0, N);
            saveRatios(downMap, ratios, N, N);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            byte[] infoBytes = baos.toByteArray();
            oos.close();
            baos.close();
            SdkData.getInstance().put("volume_info", infoBytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
