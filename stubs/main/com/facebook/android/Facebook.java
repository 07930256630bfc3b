/*
 * Stand-in for Facebook's SDK class com.facebook.android.Facebook, written for this project from
 * its callers. Sign-in is a plain stand-in that signs in at once with a new token; request() really
 * sends the call over HTTP to the Graph base URL in the system property graph.url.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class Facebook {
	private static final String BOUNDARY = "grouppro-part-boundary";

	public interface DialogListener {
		void onComplete(Bundle values);
	}

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	/** Signs in at once: a new token that expires in sixty days. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// Ignores the activity and the permissions and calls onComplete at once. The SDK instead
		// shows a sign-in dialog and reports back only once the user answers it.
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putLong("expires", accessExpires);
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/**
	 * Sends a Graph call with the parameters and the access token: a GET in the query, a POST as a
	 * multipart body, a byte[] value as a file part. Returns the response body, an error's too.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws IOException {
		StringBuilder query = new StringBuilder("?access_token=")
				.append(accessToken == null ? "" : URLEncoder.encode(accessToken, "UTF-8"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		boolean post = httpMethod.equals("POST");
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (!post) {
				query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				continue;
			}
			String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"";
			if (value instanceof byte[]) {
				head += "; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream";
			}
			body.write((head + "\r\n\r\n").getBytes("UTF-8"));
			body.write(value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes("UTF-8"));
			body.write("\r\n".getBytes("UTF-8"));
		}
		String base = System.getProperty("graph.url", "https://graph.facebook.com/");
		HttpURLConnection connection = (HttpURLConnection) new URL(base + graphPath + query).openConnection();
		connection.setRequestMethod(httpMethod);
		if (post) {
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = connection.getOutputStream();
			body.writeTo(out);
			out.close();
		}
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
				: connection.getInputStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			response.write(buffer, 0, n);
		}
		in.close();
		return response.toString("UTF-8");
	}
}
