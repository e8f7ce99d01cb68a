// Stand-in for the Weibo SDK's request parameters (ordered name/value pairs).
package com.weibo.sdk.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class m {
    public final Map<String, String> values = new LinkedHashMap<String, String>();

    public void a(String name, String value) {
        values.put(name, value);
    }

    public void a(String name, long value) {
        values.put(name, String.valueOf(value));
    }
}
