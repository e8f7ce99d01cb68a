/*
 * Hands out one shared client and checks the manifest. getInstance creates a single SdkClientImpl
 * on first use. checkManifest compares the app's granted permissions and its declared services and
 * receivers with fixed name lists, and logs one error for each missing entry. It only logs and
 * never throws, so a missing entry shows up only in logcat and does not stop the app.
 */
package com.yy.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

/***
 * 静态类，主要为SDK使用提供环境检查和实例控制。
 * 
 */
public final class SdkEnvironmentChecker {
	private static final String TAG = SdkEnvironmentChecker.class
			.getSimpleName();

	private static SdkClient instance = null;

	/**
	 * Each permission here is tested with checkCallingOrSelfPermission and logged if it is not
	 * granted, the same as the video and background lists.
	 */
	private static final String[] audioPermissions = {
			"android.permission.INTERNET",
			"android.permission.ACCESS_NETWORK_STATE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.ACCESS_WIFI_STATE",

			"android.permission.RECORD_AUDIO",
			"android.permission.MODIFY_AUDIO_SETTINGS" };

	private static final String[] videoPermissions = { "android.permission.CAMERA" };

	private static final String[] backgroundPermissions = { "android.permission.WAKE_LOCK" };

	/**
	 * Fully qualified class names that must exactly equal a ServiceInfo.name among the package's
	 * declared services.
	 */
	private static final String[] serviceNames = {
			"com.yy.sdk.service.LorlaTorService",
			"com.lorlator.mobile.mediasdk.YYMediaService",
			"com.lorlator.mobile.videosdk.YYVideoService" };

	/**
	 * Receiver class names, matched exactly against the ActivityInfo.name of each declared
	 * receiver.
	 */
	private static final String[] receiverNames = {
			"com.yy.sdk.util.NetworkReceiver",
			"com.yy.sdk.service.YYReceiver" };

	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls return
	 * that instance and ignore appCtx.
	 */
	public static synchronized SdkClient getInstance(Context appCtx) {
		if (instance == null) {
			instance = new SdkClientImpl(appCtx);
		}
		return instance;
	}

	private static boolean started = false;

	private static BroadcastReceiver networkReceiver = null;

	private static BroadcastReceiver yyReceiver = null;

	/**
	 * 该方法用以检测是否按要求在appManifest设置了android permission、service和receiver<br>
	 * 
	 * @param ctx
	 *            应用的上下文对象，如应用的activity对象<br>
	 */
	public static void checkManifest(Context ctx) {
		// audio permissions.
		Log.i(TAG, "=== checking audio permissions ===");
		for (String permission : audioPermissions) {
			if (ctx.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				Log.e(TAG, "missing permission:" + permission);
			}
		}

		// video permissions.
		Log.i(TAG, "=== checking video permissions ===");
		for (String permission : videoPermissions) {
			if (ctx.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				Log.e(TAG, "missing permission:" + permission);
			}
		}

		// background permissions.
		Log.i(TAG, "=== checking background permissions ===");
		for (String permission : backgroundPermissions) {
			if (ctx.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				Log.e(TAG, "missing permission:" + permission);
			}
		}

		// services.
		Log.i(TAG, "=== checking declared services ===");
		PackageManager pm = ctx.getPackageManager();
		try {
			// GET_SERVICES fills pkgInfo.services, which is null when the manifest declares none,
			// so every name is then reported missing.
			PackageInfo pkgInfo = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SERVICES);
			for (String me : serviceNames) {
				boolean exists = false;
				if (pkgInfo.services != null) {
					for (ServiceInfo remote : pkgInfo.services) {
						if (remote.name.equals(me)) {
							exists = true;
						}
					}
				}
				if (!exists) {
					Log.e(TAG, "missing service:" + me);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// should never reach here.
			Log.e(TAG, "get package info for services failed", e);
		}

		// receivers.
		Log.i(TAG, "=== checking declared receivers ===");
		try {
			// A second lookup with GET_RECEIVERS, checked against receiverNames in the same way,
			// including the null case.
			PackageInfo pkgInfo = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_RECEIVERS);
			for (String me : receiverNames) {
				boolean exists = false;
				if (pkgInfo.receivers != null) {
					for (ActivityInfo remote : pkgInfo.receivers) {
						if (remote.name.equals(me)) {
							exists = true;
						}
					}
				}
				if (!exists) {
					Log.e(TAG, "missing receiver:" + me);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// should never reach here.
			Log.e(TAG, "get package info for receivers failed", e);
		}
	}
}
