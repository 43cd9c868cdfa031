/*
 * Sends HTTP requests through HttpURLConnection, with parameters form-encoded in UTF-8 by encode
 * and placed by open either in the POST body or after the address for GET. doRequestForString
 * reads the whole body into a UTF-8 string, while doRequestForEntity hands the open body stream to
 * the caller wrapped in a BasicHttpEntity. Both return early on a non-200 status, and both turn an
 * IOException into a null result.
 */
package com.welnelio.esearch.http;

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
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求工具。method 为 0 时以表单 POST 提交参数，为 1 时以 GET 方式把参数拼在地址后。
 */
public class MyHttpHelper {
	/** POST 表单提交 */
	public static final int METHOD_POST = 0;
	/** GET 请求 */
	public static final int METHOD_GET = 1;

	/**
	 * Milliseconds: 15 s to connect and 30 s between reads; the six-argument doRequestForEntity
	 * can override both.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int SO_TIMEOUT = 30000;

	/**
	 * 请求并返回应答文本；服务器应答非 200 时返回 "error"，网络异常时返回 null。
	 */
	public static String doRequestForString(Context context, String url,
			int method, HashMap<String, String> params) {
		try {
			HttpURLConnection conn = open(url, method, params, CONNECT_TIMEOUT,
					SO_TIMEOUT);
			// Any status other than 200, even another success code such as 204, yields "error", so
			// callers can tell a server refusal from a network failure, which yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "error";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of stream; chunks of up to 4096 bytes are collected first so
			// the bytes are decoded together once, and a multi-byte character split across chunks
			// still decodes correctly.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static HttpEntity doRequestForEntity(Context context, String url,
			int method, HashMap<String, String> params) {
		return doRequestForEntity(context, url, method, params,
				CONNECT_TIMEOUT, SO_TIMEOUT);
	}

	/**
	 * 请求并返回应答实体（内容流及长度），失败时返回 null。
	 */
	public static HttpEntity doRequestForEntity(Context context, String url,
			int method, HashMap<String, String> params, int connTimeout,
			int soTimeout) {
		try {
			HttpURLConnection conn = open(url, method, params, connTimeout,
					soTimeout);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			BasicHttpEntity entity = new BasicHttpEntity();
			// getContentLength returns -1 when the server sends no length, and the entity carries
			// that value on unchanged.
			entity.setContentLength(conn.getContentLength());
			// On this path the connection stays open because the entity's content is the live
			// response stream, which the caller reads.
			entity.setContent(conn.getInputStream());
			return entity;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url, int method,
			HashMap<String, String> params, int connTimeout, int soTimeout)
			throws IOException {
		String query = encode(params);
		// An empty query leaves the address untouched. Example: "/list" with query "p=1" becomes
		// "/list?p=1", and "/list?c=2" becomes "/list?c=2&p=1".
		if (method == METHOD_GET && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(soTimeout);
		// The body is written here, before the caller asks for the response code. A method value
		// other than METHOD_POST or METHOD_GET sends no parameters at all, and the connection
		// stays a default GET.
		if (method == METHOD_POST) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		return conn;
	}

	private static String encode(HashMap<String, String> params)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Entries with a null value are skipped, and pairs follow HashMap iteration order, not
			// insertion order. Keys and values are both URL-encoded, so q mapped to "a b" yields
			// "q=a+b".
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
