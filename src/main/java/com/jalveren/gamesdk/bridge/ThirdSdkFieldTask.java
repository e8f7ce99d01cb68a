/*
 * Copies every public field of the SDK object's runtime class, inherited ones included, into
 * FYJavaJsBridge.sdkFieldMap by field name. Static fields are read with a null receiver and
 * instance fields from the SDK object. An exception stops the loop, and entries already copied
 * stay in the map.
 */
package com.jalveren.gamesdk.bridge;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 读出第三方 SDK 实现类的公有字段，存入 sdkFieldMap。
 */
public class ThirdSdkFieldTask implements Runnable {

    @Override
    public void run() {
        try {
            BaseSDK sdk = BaseSDK.reflect();
            for (Field field : sdk.getClass().getFields()) {
                FYJavaJsBridge.sdkFieldMap.put(field.getName(),
                        Modifier.isStatic(field.getModifiers()) ? field.get(null) : field.get(sdk));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
