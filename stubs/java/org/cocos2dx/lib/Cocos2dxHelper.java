// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (Java layer of the native engine).
package org.cocos2dx.lib;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxHelper {
    private static Activity sActivity;
    static final List<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new ArrayList<>();

    /**
     * Only stores the activity; Cocos2d-x's init also sets up engine services.
     */
    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }
}
