/*
 * Static helpers that read this app's own package data from the Android PackageManager: version
 * code and name, manifest meta-data strings, and the name of a running process by pid. The boolean
 * feature checks each pass one fixed meta-data key to MetaFlags.isFlagSet and return its answer.
 * Lookup failures are printed and replaced by a default value rather than thrown.
 */
package com.jalveren.gamesdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jalveren.gamesdk.proguard.NotProguard;

import java.util.List;

public class PkgUtils implements NotProguard {
	/**
	 * Returns true only when both ints are equal, so (10008, 10008) gives true and (10008, 10001)
	 * gives false.
	 */
	public static boolean matchSource(int sourceid, int id){ //source、id
		boolean match = false;
		
		if (sourceid == id) {
			match = true;
		}
		
		return match;
	}
	
	/**
	 * Falls back to 0 when the package manager cannot find this app's own package name.
	 */
	public static int getAppVersionCode(Context context) {
    	int verCode = 0;
	    try{
	        verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    }catch (PackageManager.NameNotFoundException e){
	    	e.printStackTrace();
	    }

    	return verCode;
    }
	
	public static String getAppVersionName(Context context) {
		String verName = "Unkown";

		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return verName;
	}
	
	/**
	 * Looks the name up in the application's manifest meta-data bundle; a missing key makes
	 * getString return null, while any thrown exception, such as a null bundle, leaves the
	 * empty-string default.
	 */
	public static String getMetaData(Context context, String name) {
		String channel = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			channel = appInfo.metaData.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}
    
    public static boolean is3rdLogin(Context context) {
    	return MetaFlags.isFlagSet(context, "JALVEREN_IS_3RD_LOGIN_KEY");
    }
    
    public static boolean is3rdLogout(Context context) {
    	return MetaFlags.isFlagSet(context, "JALVEREN_IS_3RD_LOGOUT_KEY");
    }
    
    public static boolean is3rdLoginAuto(Context context) {
    	return MetaFlags.isFlagSet(context, "JALVEREN_IS_3RD_LOGIN_AUTO_KEY");
    }
    
    public static boolean is3rdExit(Context context) {
    	return MetaFlags.isFlagSet(context, "JALVEREN_IS_3RD_EXIT_KEY");
    }
    
    public static boolean is3rdPay(Context context) {
    	return MetaFlags.isFlagSet(context, "JALVEREN_IS_3RD_PAY_KEY");
    }
    
    public static String getProcessName(Context context, int pid) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Scans the running app processes for a matching pid; returns null when the list is null
	    // or no entry matches.
	    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
	    if (runningApps == null) {
	        return null;
	    }
	    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
	        if (procInfo.pid == pid) {
	            return procInfo.processName;
	        }
	    }
	    return null;
    }
    
    public static boolean hasCustomHomeBkg(Context context) {
    	return MetaFlags.isFlagSet(context, "JALVEREN_HAS_HOMEBKG_KEY");
    }
}
