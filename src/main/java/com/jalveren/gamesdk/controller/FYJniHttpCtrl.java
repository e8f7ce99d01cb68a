/*
 * Performs HTTP or HTTPS requests described by JSON and hands the response body to script code
 * through FYJavaJsBridge.callJs under the given callback name. getMethod and postMethod read url,
 * params and timeout with fastjson, then both delegate to GetHttps. GetHttps chooses GET or POST
 * only by whether params is null. The request runs on the calling thread.
 */
package com.jalveren.gamesdk.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.gamesdk.bridge.FYJavaJsBridge;
import com.jalveren.gamesdk.proguard.NotProguard;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class FYJniHttpCtrl  implements NotProguard {

	public static void getMethod(String sn, String jsonStr) {
		try {
			JSONObject jb = JSON.parseObject(jsonStr);
			String url = jb.getString("url");
			// Leaving params null is what makes GetHttps send a GET.
			String param = null;
			Integer integer = jb.getInteger("timeout");
			// Timeout is in seconds; when the key is absent, 5 is used, giving 5000 ms for both
			// connect and read.
			int mTime = (integer != null ? integer.intValue() : 5);
			GetHttps(sn, url, param, mTime);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static void postMethod(String sn, String jsonStr) {
		try {
			JSONObject jb = JSON.parseObject(jsonStr);
			String url = jb.getString("url");
			// An absent "params" key gives null here, so the request goes out as a GET.
			String param = jb.getString("params");
			Integer integer = jb.getInteger("timeout");
			int mTime =(integer != null ? integer.intValue() : 5);
			GetHttps(sn, url, param, mTime);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	private static void GetHttps(final String callBackName, final String httpUrl, final String params,
			final int timeout) {
		HttpURLConnection connection = null;
		PrintWriter writer = null;
		try {
			final URL url = new URL(httpUrl);
			if (httpUrl.startsWith("https")) {
				connection = (HttpsURLConnection) url.openConnection();
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			// Seconds become milliseconds, for example 5 becomes 5000.
			connection.setConnectTimeout(timeout * 1000);
			connection.setReadTimeout(timeout * 1000);
			connection.setRequestProperty("Connection", "close");
			if (params == null) {
				connection.setRequestMethod("GET");
			} else {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				// The body is written and closed before connect(); getOutputStream already opens
				// the connection.
				writer = new PrintWriter(connection.getOutputStream());
				if (params != null) {
					writer.write(params);
				}
				writer.flush();
				writer.close();
			}
			connection.connect();
			final InputStream stream = connection.getInputStream();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			final StringBuffer json = new StringBuffer();
			while (true) {
				final String line = reader.readLine();
				if (line == null) {
					break;
				}
				// readLine drops line terminators, so a multi-line body reaches the callback
				// joined without newlines.
				json.append(line);
			}
			FYJavaJsBridge.callJs(callBackName, json.toString());

		} catch (Exception e) {
			e.printStackTrace();
			// An empty string reaches the callback only once a connection object exists; a
			// malformed URL fails earlier and no callback is made.
			if (connection != null) {
				FYJavaJsBridge.callJs(callBackName, "");
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

}
