/*
 * Sends the push registration id to SERVER_URL as a form-encoded POST and reports the outcome as a
 * boolean.
 */
package com.alterio.FFAndroidPhoneDev.gcmutils;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the registration server at SERVER_URL.
 */
public final class ServerUtilities {

	/**
	 * Posts the device's registration id as "regId". Returns whether the server took it.
	 */
	public static boolean register(String regId) {
		try {
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The Content-Length sent is the byte count of the already URL-encoded UTF-8 body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			conn.disconnect();
			// Only status 200 counts. Any other code, or any exception such as a network failure,
			// yields false.
			return status == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "Registration failed : " + e.getMessage());
			return false;
		}
	}
}
