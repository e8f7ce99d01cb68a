/*
 * Reads and writes small values in five SharedPreferences files: account, location,
 * kicked_offline, GameSoundCtrl and CurrentLogin. Loads go straight into ApplicationContext fields
 * or are returned. Every write uses commit, which blocks until the write finishes, and its boolean
 * result is ignored.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalveren.mahjong.ApplicationContext;

/**
 * Thin wrappers over several SharedPreferences files, all opened with
 * ApplicationContext.preferenceMode. Keys must match between the save and load sides.
 */
public final class PreferenceStore {
	public static void loadAccount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"account", ApplicationContext.preferenceMode);
		// A missing file or key gives id 0 and password "". These are the same values clearAccount
		// writes, so a cleared account loads like a fresh one.
		ApplicationContext.userId = preferences.getInt("id", 0);
		ApplicationContext.password = preferences
				.getString("password", "");
	}

	public static void savePassword(Context context, String password) {
		SharedPreferences.Editor editor = context.getSharedPreferences("account",
				ApplicationContext.preferenceMode).edit();
		editor.putString("password", password);
		editor.commit();
	}

	public static void clearAccount(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"account", ApplicationContext.preferenceMode).edit();
		editor.putInt("id", 0);
		editor.putString("password", "");
		editor.commit();
	}
	
	public static void saveLocation(Context context, float longitude, float latitude,String district) {
		SharedPreferences.Editor editor = context.getSharedPreferences("location",
				ApplicationContext.preferenceMode).edit();
		editor.putFloat("longitude", longitude);
		editor.putFloat("latitude", latitude);
		// The district argument is stored under the key "city".
		editor.putString("city", district);
		editor.commit();
	}

    public static void saveKickedOfflineMark(Context context, String mark)
    {
    	SharedPreferences.Editor editor = context.getSharedPreferences("kicked_offline",
				ApplicationContext.preferenceMode).edit();
		editor.putString("mark", mark);
		editor.commit();
    }

    public static String getKickedOfflineMark(Context context)
    {
    	SharedPreferences preferences = context.getSharedPreferences("kicked_offline",
				ApplicationContext.preferenceMode);
		// If no mark was ever saved, this returns the string "false", so callers must compare
		// strings rather than parse a boolean.
		return preferences.getString("mark", "false");
    }

    public static void saveSoundSettings(Context context)
    {
    	SharedPreferences.Editor editor = context.getSharedPreferences("GameSoundCtrl",
				ApplicationContext.preferenceMode).edit();
		// The four current ApplicationContext sound flags are written together in one commit.
		editor.putBoolean("MusicOpen", ApplicationContext.musicOn);
		editor.putBoolean("SoundOpen", ApplicationContext.soundOn);
		editor.putBoolean("YYPhone", ApplicationContext.yyPhone);
		editor.putBoolean("YYSpeaker", ApplicationContext.yySpeaker);
		editor.commit();
    }

    public static String getCurrentLoginDay(Context context)
    {
    	SharedPreferences preferences = context.getSharedPreferences("CurrentLogin",
				ApplicationContext.preferenceMode);
		// Returns "" when no day has been stored. This class never writes the value.
		return preferences.getString("CurrentDay", "");
    }
}
