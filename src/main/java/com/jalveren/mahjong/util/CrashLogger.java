/*
 * Offers an enabled flag that is always true, error logging under the CrashLogger tag, and an
 * upload of image bytes as Base64 text. Callers get the text back only when the server answered
 * 200.
 */
package com.jalveren.mahjong.util;

import android.util.Base64;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CrashLogger {
	public static boolean isEnabled() {
		return true;
	}

	// 错误报告写入日志
	public static void report(String text) {
		Log.e("CrashLogger", text);
	}

	// 图片数据编码为字符串并上传到头像服务器 (ImageManager, pid = 头像名, 大图加 "large"); 没有数据或上传失败时返回空串
	public static String toEncodedString(ByteArrayOutputStream stream, boolean large) {
		if (stream == null || stream.size() == 0) {
			return "";
		}
		// Base64.DEFAULT breaks the output into lines, and this text is sent as the raw POST body.
		String data = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("http://" + ApplicationContext.resourceIp + ":"
					+ ApplicationContext.resourcePort + "/servlet/ImageManager?uid=" + ApplicationContext.userId + "&pid="
					+ ApplicationContext.headImageName + (large ? "large" : "")).openConnection();
			// Connecting gives up after 3 s and reading after 5 s. A timeout raises an
			// IOException, which the catch turns into an empty string.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data.getBytes("US-ASCII"));
			} finally {
				out.close();
			}
			// Any status other than 200 also gives an empty string, the same as a null or empty
			// stream.
			return connection.getResponseCode() == 200 ? data : "";
		} catch (IOException e) {
			return "";
		} finally {
			if (connection != null) {
				// Runs on success and on failure, so the connection is released on every path.
				connection.disconnect();
			}
		}
	}
}
