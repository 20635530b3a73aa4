/*
 * doGet2 builds a query string and doPost2 a form body, then both hand off to request. request
 * rewrites the host through toServer, sets 15 s timeouts, sends the stored cookie and treats any
 * status but 200 as failure. readAll also serves LoadImage.
 */
package com.garvoto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：在后台线程发送，结果回到主线程的 NetRespondPost。会话 id 作为 Cookie 发送，服务器返回的
 * Set-Cookie 保存为新的会话 id。
 */
public class MyHttpClient {

	private static final String TAG = "MyHttpClient";

	/**
	 * With the system property sjtujj.server set (e.g. http://127.0.0.1:8080), the URL goes to that
	 * base with its own path and query; unset, it is returned as written.
	 */
	public static String toServer(String url) {
		// The property is read on every call, so setting or clearing it affects the next request.
		String base = System.getProperty("sjtujj.server");
		if (base == null || base.equals("")) {
			return url;
		}
		URI uri = URI.create(url);
		String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
		return base.replaceAll("/+$", "") + uri.getRawPath() + query;
	}

	/** The params are appended as given: callers encode their own values. */
	public static void doGet2(Context context, NetRespondPost respond, String url,
			HashMap<String, String> params, String sessionid) {
		StringBuilder query = new StringBuilder();
		// params must not be null. Pairs follow HashMap iteration order, not insertion order. A
		// null value is sent as an empty one with its key kept.
		for (Map.Entry<String, String> e : params.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(e.getValue() == null ? "" : e.getValue());
		}
		if (query.length() > 0) {
			// The query is joined with & when the URL already has one.
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		request(context, respond, url, null, sessionid);
	}

	/** The params go out as a UTF-8 form. */
	public static void doPost2(Context context, NetRespondPost respond, String url,
			HashMap<String, String> params, String sessionid) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always supported, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
		request(context, respond, url, body.toString(), sessionid);
	}

	private static void request(final Context context, final NetRespondPost respond, final String url,
			final String body, final String sessionid) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(toServer(url)).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					// The stored text is sent as the whole Cookie header: the last Set-Cookie
					// value with ";" appended.
					if (sessionid != null) {
						conn.setRequestProperty("Cookie", sessionid);
					}
					// Any non-null body, even an empty one, turns on output and so makes the
					// request a POST.
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					// Any other status, 201 or 204 included, leaves the result null and leads to
					// netWorkError.
					if (conn.getResponseCode() == 200) {
						String cookie = conn.getHeaderField("Set-Cookie");
						if (cookie != null) {
							// The cookie is saved before the body is read, so it is kept even if
							// reading the body then fails.
							DB.setSessionid(context, cookie + ";");
						}
						result = new String(readAll(conn.getInputStream()), "UTF-8");
					}
				} catch (IOException e) {
					LogCat.E(TAG, "==========>  " + url + "  " + e);
				}
				final String text = result;
				// The callback is posted in every case, so each request gets exactly one callback
				// on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (text == null) {
							respond.netWorkError();
						} else {
							respond.netWorkOk(text);
						}
					}
				});
			}
		}).start();
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// The loop reads until end of stream, then closes the stream, which the caller must not
		// use again.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
