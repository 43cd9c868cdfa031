/*
 * Sends form data two ways. Without a file, the parameters go to HttpHelper as a plain form
 * request. With a file, a multipart body is built in memory, with one part per parameter and then
 * the file part and a closing boundary. It is sent with a fixed length over HttpURLConnection, and
 * the response is read back as UTF-8 text. Both paths throw IOException on failure.
 */
package com.welnelio.esearch.utils.web;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 表单提交：不带文件时为普通表单，带文件时为 multipart/form-data（参数各占一段，文件一段）。
 * 返回服务器应答文本，失败时抛出异常。
 */
public class HttpUtil {

	private static final String CHARSET = "UTF-8";
	private static final int CONN_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static final String LINE_END = "\r\n";

	/**
	 * 提交表单参数（由 HttpHelper 以表单 POST 或 GET 发出）
	 */
	public static String openUrl(Context context, String url, String method,
			HttpParameters params) throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		// Converting to a HashMap drops order, and on duplicate keys the last value wins:
		// ("a","1"),("a","2") sends a=2.
		for (int i = 0; params != null && i < params.size(); i++) {
			map.put(params.getKey(i), params.getValue(i));
		}
		// Only the exact string "POST" selects POST; "post" or null goes out as GET.
		return HttpHelper.doRequestForString(context, url,
				"POST".equals(method) ? 1 : 0, map, true);
	}

	/**
	 * 提交表单参数和一个文件，文件放在名为 fileField 的段里
	 */
	public static String openUrl(Context context, String url, String method,
			HttpParameters params, String filePath, String fileField)
			throws IOException {
		// The boundary comes from the current time in milliseconds, for example
		// "----1700000000000". Every part opens with "--" plus it, and the body ends with "--"
		// plus it plus "--".
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = getConnection(url, method);
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				StringBuilder part = new StringBuilder();
				part.append("--").append(boundary).append(LINE_END);
				part.append("Content-Disposition: form-data; name=\"")
						.append(params.getKey(i)).append("\"").append(LINE_END);
				// Each text part is: the boundary line, a Content-Disposition with the field name,
				// a Content-Type with the charset, a blank line, the value and a CRLF.
				part.append("Content-Type: text/plain; charset=")
						.append(CHARSET).append(LINE_END);
				part.append(LINE_END);
				part.append(params.getValue(i)).append(LINE_END);
				os.write(part.toString().getBytes(CHARSET));
			}
		}
		File file = new File(filePath);
		// The file's MIME type is guessed from its extension, for example "photo.jpg" gives
		// image/jpeg. An unknown extension falls back to application/octet-stream.
		String type = URLConnection.guessContentTypeFromName(file.getName());
		if (type == null) {
			type = "application/octet-stream";
		}
		StringBuilder head = new StringBuilder();
		head.append("--").append(boundary).append(LINE_END);
		head.append("Content-Disposition: form-data; name=\"")
				.append(fileField).append("\"; filename=\"")
				.append(file.getName()).append("\"").append(LINE_END);
		head.append("Content-Type: ").append(type).append(LINE_END);
		head.append(LINE_END);
		os.write(head.toString().getBytes(CHARSET));
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			os.write(buf, 0, len);
		}
		in.close();
		// The leading CRLF ends the file data, and the trailing "--" marks the last boundary.
		os.write((LINE_END + "--" + boundary + "--" + LINE_END)
				.getBytes(CHARSET));
		byte[] body = os.toByteArray();
		// The whole body is already in memory, so its exact length can be declared. This sends a
		// Content-Length instead of chunked data, and it must be set before getOutputStream.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return readResponse(conn);
	}

	private static HttpURLConnection getConnection(String url, String method)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(CONN_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod(method);
		conn.setDoOutput(true);
		return conn;
	}

	private static String readResponse(HttpURLConnection conn)
			throws IOException {
		try {
			// HttpURLConnection throws from getInputStream on an error status such as 404 or 500,
			// so error bodies are not returned as text.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), CHARSET);
		} finally {
			// The connection is released in finally, so it is also freed when reading throws.
			conn.disconnect();
		}
	}
}
