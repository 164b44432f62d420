/*
 * Sends one JSON body by POST and returns the answer as text; the two getters then pull single
 * values out of that text. Every failure becomes "" or 0 instead of an exception, and getLongValue
 * on a failed request's "" gives 0.
 */
package com.draroren.network;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON request to the bill server and reads values out of its JSON answer.
 */
public class EzHttpRequest {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	public static final int CONNECTION_TIME_OUT = 5000;

	/**
	 * Returns the answer's body, or "" when the server cannot be reached or does not answer 200.
	 */
	public String request(String url, String json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECTION_TIME_OUT);
			connection.setReadTimeout(CONNECTION_TIME_OUT);
			// Needed before getOutputStream for the POST body.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

			OutputStream os = connection.getOutputStream();
			os.write(json.getBytes("UTF-8"));
			os.close();

			// Any status other than 200 returns "" without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}

			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int nRead;
			// read returns -1 at the end of the stream, ending the loop.
			while ((nRead = is.read(buffer)) > 0) {
				body.write(buffer, 0, nRead);
			}
			is.close();
			return body.toString("UTF-8");
		}
		catch (Exception e) {
			return "";
		}
		finally {
			// Runs after the early returns too, so the connection is always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns "" when the text is no JSON object or has no such key.
	 */
	public String getStringValue(String json, String key) {
		try {
			return new JSONObject(json).getString(key);
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns 0 when the text is no JSON object or has no such number.
	 */
	public long getLongValue(String json, String key) {
		try {
			return new JSONObject(json).getLong(key);
		}
		catch (Exception e) {
			return 0;
		}
	}
}
