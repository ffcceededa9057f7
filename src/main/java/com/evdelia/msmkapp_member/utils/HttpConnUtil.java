/*
 * Static HTTP helpers with no shared state. Two of them build query strings from a parameter map,
 * both URL-encoding values through encode. One builds a Volley retry policy, and two format the
 * current year and month. uploadFile sends one local file as a multipart POST over
 * HttpURLConnection and returns the response body as text.
 */
package com.evdelia.msmkapp_member.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求工具：拼接参数、超时策略、文件上传
 */
public class HttpConnUtil {

	/**
	 * 拼接请求参数，形如 ?k=v&k2=v2&
	 */
	public static String getUrl(Map<String, String> parameters) {
		// Every pair is followed by "&", so {a="1 2"} gives "?a=1+2&" and an empty map gives "?".
		// The order of pairs is the map's iteration order.
		StringBuilder sb = new StringBuilder("?");
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			sb.append(entry.getKey()).append("=").append(encode(entry.getValue())).append("&");
		}
		return sb.toString();
	}

	/**
	 * 拼接网页地址的参数，形如 ?k=v&k2=v2
	 */
	public static String getWebUrl(Map<String, String> parameters) {
		// The separator depends on whether anything has been written yet. So {a=1, b=2} gives
		// "?a=1&b=2", and an empty map gives "" with no "?".
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			sb.append(sb.length() == 0 ? "?" : "&");
			sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * A null value becomes an empty string, so the key is still sent as "k=". Encoding is UTF-8
	 * form encoding, in which a space becomes "+".
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Volley超时策略，不重试
	 * @param timeout 超时毫秒数
	 */
	public static RetryPolicy getVolleyRetryPolicy(int timeout) {
		// Zero retries means a Volley request fails after its first timeout, so the backoff
		// multiplier is never applied.
		return new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	}

	/**
	 * 当前年份
	 */
	public static String getYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/**
	 * 当前月份(1-12)
	 */
	public static String getMonth() {
		// Calendar months start at zero, hence the +1. January gives "1", with no leading zero.
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	/**
	 * 以multipart/form-data上传文件
	 * @param url 上传地址
	 * @param path 本地文件路径
	 * @return 服务器返回的内容
	 */
	public static String uploadFile(String url, String path) throws IOException {
		// The random boundary must not appear inside the file bytes. It is declared in the
		// Content-Type header and then written before the part and again, with a trailing "--",
		// after it.
		String boundary = UUID.randomUUID().toString();
		String end = "\r\n";
		File file = new File(path);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + end);
			// writeBytes keeps only the low byte of each char, so the file name is written as
			// UTF-8 bytes instead. This keeps non-ASCII names intact.
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + end)
					.getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream" + end + end);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.writeBytes(end + "--" + boundary + "--" + end);
			out.flush();
			out.close();
			// 读取返回内容
			int code = conn.getResponseCode();
			// For status 400 and above the body comes from the error stream. That stream can be
			// null, in which case an empty string is returned. A missing file throws from
			// FileInputStream, and the finally block still disconnects.
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (is != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) {
					baos.write(buf, 0, n);
				}
				is.close();
			}
			return baos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
