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

    /**
     * The script's jsb.reflection.callStaticMethod(className, methodName, signature, args...) with String arguments: the
     * engine calls the Java static method (on the GL thread, where the script runs) and hands the script its return.
     */
    public static Object callStaticMethod(String className, String methodName, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        return Class.forName(className.replace('/', '.')).getMethod(methodName, types).invoke(null, (Object[]) args);
    }
}
