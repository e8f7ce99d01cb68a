// Stand-in for the Cocos2d-x JS binding's bridge: the script engine is absent, so each script call is printed and kept.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        evaluated.add(value);
        System.out.println("[js] " + value);
        return 1;
    }
}
