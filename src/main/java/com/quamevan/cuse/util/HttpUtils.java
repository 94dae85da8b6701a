/*
 * Builds a URL-encoded form body from a parameter map and posts it to whatever Setting.api_url
 * holds at the moment of the call. It then reads the whole reply back in the same charset. The
 * call blocks the calling thread for the whole exchange, bounded only by the connect and read
 * limits.
 */
package com.quamevan.cuse.util;

import android.content.Context;

import com.quamevan.cuse.settings.Setting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form to the shop API (Setting.api_url) and returns the reply body.
 */
public class HttpUtils {

	/**
	 * Sends params as an application/x-www-form-urlencoded POST in the given encoding. On a network
	 * failure or an HTTP error it returns "", which the callers' JSON parse rejects.
	 */
	public static String submitPostData(Map<String, String> params, String encode, Context context) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair except the first, e.g. a=1&b=2.
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as an empty one, key=, because URLEncoder would throw on
				// null.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
						.append(URLEncoder.encode(value, encode));
			}
			// The body is encoded to bytes once, so its exact length is known for the fixed-length
			// mode below.
			byte[] data = body.toString().getBytes(encode);
			connection = (HttpURLConnection) new URL(Setting.api_url).openConnection();
			// Allows 5 s to connect and 10 s for each read; a timeout is an IOException and ends
			// in the catch.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + encode);
			// Declares the body length up front, so the request goes out without buffering or
			// chunking; the bytes written must match data.length.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200, even another 2xx code, gives the empty reply without the
			// body being read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded only after all have arrived, so a multibyte character split
			// across two reads stays whole.
			return new String(reply.toByteArray(), encode);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Null when the failure came before the connection existed, e.g. an unknown encoding
			// or a malformed api_url, both of which are IOExceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
