/*
 * Blocking HTTP helper, called from worker threads by the detail screen and the Alipay flow;
 * Android forbids this kind of network call on the main thread.
 */
package com.garledor.ticket.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkDataUtils {

	private final static String TAG = "TTPW-NetworkDataUtils";

	/**
	 * In milliseconds, so connecting and each read give up after 10 seconds.
	 */
	private final static int TIMEOUT = 10000;

	// HTTP GET, returns the body as UTF-8 text, or null on any failure
	public static String getNetData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 returns null, so callers cannot tell it apart from a
			// connection error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "response code: " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "error: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
