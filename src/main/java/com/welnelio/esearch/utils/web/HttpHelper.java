package com.welnelio.esearch.utils.web;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求工具：method 为 1 时以表单 POST 提交参数，为 0 时把参数拼在地址后以 GET 请求。
 * 请求失败（连接失败、服务器返回错误码）时抛出异常，由调用者捕获。
 * <p>
 * 末尾的 boolean 参数：所有调用者都传 true，没有任何地方说明它的含义，这里接收但不使用。
 */
public class HttpHelper {

	/** method 取 1 为 POST，其余为 GET */
	private static final int METHOD_POST = 1;

	/** 默认连接超时（毫秒） */
	private static final int CONN_TIMEOUT = 10000;
	/** 默认读取超时（毫秒） */
	private static final int READ_TIMEOUT = 15000;

	private static final String CHARSET = "UTF-8";

	/**
	 * 请求并返回应答文本（默认超时）
	 */
	public static String doRequestForString(Context context, String url,
			int method, Map<String, String> params, boolean flag)
			throws IOException {
		return doRequestForString(context, url, method, params, CONN_TIMEOUT,
				READ_TIMEOUT, flag);
	}

	/**
	 * 请求并返回应答文本（指定连接、读取超时，毫秒）
	 */
	public static String doRequestForString(Context context, String url,
			int method, Map<String, String> params, int connTimeoutMs,
			int readTimeoutMs, boolean flag) throws IOException {
		HttpURLConnection conn = openConnection(url, method, params,
				connTimeoutMs, readTimeoutMs);
		try {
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
			conn.disconnect();
		}
	}

	/**
	 * 请求并返回应答实体（用于下载文件）：内容为连接的输入流，长度为应答的 Content-Length（未知时为 -1）
	 */
	public static HttpEntity doRequestForEntity(Context context, String url,
			int method, Map<String, String> params, boolean flag)
			throws IOException {
		HttpURLConnection conn = openConnection(url, method, params,
				CONN_TIMEOUT, READ_TIMEOUT);
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(conn.getInputStream());
		entity.setContentLength(conn.getContentLength());
		entity.setContentType(conn.getContentType());
		return entity;
	}

	private static HttpURLConnection openConnection(String url, int method,
			Map<String, String> params, int connTimeoutMs, int readTimeoutMs)
			throws IOException {
		String query = encodeParams(params);
		HttpURLConnection conn;
		if (method == METHOD_POST) {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connTimeoutMs);
			conn.setReadTimeout(readTimeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			byte[] body = query.getBytes(CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
		} else {
			if (query.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(connTimeoutMs);
			conn.setReadTimeout(readTimeoutMs);
			conn.setRequestMethod("GET");
		}
		return conn;
	}

	/**
	 * 参数编码为 k1=v1&k2=v2（UTF-8），空值按 "" 发送
	 */
	private static String encodeParams(Map<String, String> params)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		return sb.toString();
	}
}
