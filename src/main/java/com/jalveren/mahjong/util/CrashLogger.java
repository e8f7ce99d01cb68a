package com.jalveren.mahjong.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class CrashLogger {
	public static boolean isEnabled() {
		return true;
	}

	// 错误报告写入日志
	public static void report(String text) {
		Log.e("CrashLogger", text);
	}

	// 图片数据编码为字符串; 没有数据时返回空串
	public static String toEncodedString(ByteArrayOutputStream stream, boolean large) {
		if (stream == null || stream.size() == 0) {
			return "";
		}
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}
}
