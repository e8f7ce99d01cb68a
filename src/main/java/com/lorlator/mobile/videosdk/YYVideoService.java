/*
 * Android Service that keeps itself in the foreground, loads the native libraries and returns a
 * VideoBinder from onBind. onCreate looks up startForeground and stopForeground by reflection. If
 * either is missing, it looks up setForeground instead, then promotes the service with whichever
 * method was found. The static methods each forward to the controller from
 * VideoEngine.getController(), so callers drive the video engine without holding a service
 * instance.
 */
package com.lorlator.mobile.videosdk;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Messenger;

import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.VideoClient;
import com.lorlator.mobile.video.engine.VideoEngine;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class YYVideoService extends Service {

    // One binder per service instance, created with a reference to this service and returned on
    // every bind.
    private final IBinder binder = new VideoBinder(this);

    private Method stopForegroundMethod;
    private Method startForegroundMethod;
    private Method setForegroundMethod;

    // Reused argument arrays for the reflective calls, matching the signatures below.
    private Object[] boolArgs = new Object[1];
    private Object[] startArgs = new Object[2];
    private Object[] stopArgs = new Object[1];

    private static final Class[] setForegroundSignature = new Class[] {boolean.class};
    private static final Class[] startForegroundSignature = new Class[] {int.class, Notification.class};
    private static final Class[] stopForegroundSignature = new Class[] {boolean.class};

    @Override
    public void onCreate() {
        super.onCreate();

        // Fall back to the old setForeground() when startForeground() is unavailable.
        try {
            // getMethod searches the public methods of the runtime class and its superclasses, so
            // the framework's Service methods are found here.
            startForegroundMethod = getClass().getMethod("startForeground", startForegroundSignature);
            stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
        } catch (NoSuchMethodException e) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
            Logger.error("yy-biz", "", e);
            try {
                setForegroundMethod = getClass().getMethod("setForeground", setForegroundSignature);
            } catch (NoSuchMethodException ex) {
                Logger.error("yy-biz", "", ex);
            }
        }

        if (startForegroundMethod != null) {
            // Foreground notification id 1024 with an empty Notification; startForeground requires
            // a nonzero id.
            startArgs[0] = 1024;
            startArgs[1] = new Notification();
            invokeMethod(startForegroundMethod, startArgs);
        } else {
            boolArgs[0] = Boolean.TRUE;
            invokeMethod(setForegroundMethod, boolArgs);
        }

        // A failed library load is logged and swallowed, so the service still starts and any later
        // native call throws.
        try {
            CPUFeatures.loadLibrary();
            VideoSdk.loadLibrary();
        } catch (UnsatisfiedLinkError err) {
            Logger.error("yy-media", "### load library failed in YYVideoService!!!", err);
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("yy-video", "### YYVideoService onDestroy()");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("yy-video", "### YYVideoService onBind()");
        return binder;
    }

    public static void setMessenger(Messenger rc) {
        VideoEngine.getController().setMessenger(rc);
    }

    public static void clearMessenger() {
        VideoEngine.getController().setMessenger((Messenger) null);
    }


    public static void prepare(int uid,
            int sid, int localMid, int remoteMid, int loginStamp, byte[] extra) {
        VideoEngine.getController().prepare(uid, sid, localMid, remoteMid,
                loginStamp, extra);
    }


    // items is passed straight to the controller's networkChanged; removeItems below forwards to
    // onNetworkRemoved the same way.
    public static void setItems(List items) {
        VideoEngine.getController().networkChanged(items);
    }

    // Forwards to the controller's checkConnect; nothing is released here.
    public static void release() {
        VideoEngine.getController().checkConnect();
    }

    public static void removeItems(List items) {
        VideoEngine.getController().onNetworkRemoved(items);
    }

    public static void prepareStorage() {
        // Creates <external storage>/videosdk if it does not exist, then starts the controller, so
        // the directory exists before start is called.
        String externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        String appDataDirectory = externalStorage + "/videosdk";
        File f = new File(appDataDirectory);
        if (!f.exists()) {
            f.mkdirs();
        }

        VideoClient engController = VideoEngine.getController();
        String sdkDirectory = VideoSdk.appDataDirectory;
        engController.start();
    }

    // Stops the controller; prepareStorage starts it again.
    public static void pauseVideo() {
        VideoEngine.getController().stop();
    }

    // InvocationTargetException and IllegalAccessException are logged under yy-biz and not
    // rethrown.
    private void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Logger.error("yy-biz", "invokeMethod", e);
        } catch (IllegalAccessException e) {
            Logger.error("yy-biz", "invokeMethod", e);
        }
    }

}
