/*
 * Adapts the app's int-method request calls to MyHttpHelper. Both public paths end in request.
 * That method maps the method code, copies the parameters and turns a null result into an
 * IOException. The string variants read the whole response as text, and the entity variant hands
 * the stream to the caller.
 */
package com.welnelio.esearch.utils.web;

import android.content.Context;

import com.welnelio.esearch.http.MyHttpHelper;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求工具：method 为 1 时以表单 POST 提交参数，为 0 时把参数拼在地址后以 GET 请求。
 * 请求由 MyHttpHelper 完成；失败（连接失败、服务器返回错误码）时抛出异常，由调用者捕获。
 * <p>
 * 末尾的 boolean 参数只被接收，不影响请求。
 */
public class HttpHelper {

	/** method 取 1 为 POST，其余为 GET */
	public static final int METHOD_POST = 1;

	/** 默认连接超时（毫秒） */
	private static final int CONN_TIMEOUT = 10000;
	/** 默认读取超时（毫秒） */
	private static final int READ_TIMEOUT = 15000;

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
		// The response is read fully into a String. UTF-8 is the fallback when the response names
		// no charset.
		return EntityUtils.toString(request(context, url, method, params,
				connTimeoutMs, readTimeoutMs), "UTF-8");
	}

	/**
	 * 请求并返回应答实体（用于下载文件）：内容为连接的输入流，长度为应答的 Content-Length（未知时为 -1）
	 */
	public static HttpEntity doRequestForEntity(Context context, String url,
			int method, Map<String, String> params, boolean flag)
			throws IOException {
		return request(context, url, method, params, CONN_TIMEOUT, READ_TIMEOUT);
	}

	private static HttpEntity request(Context context, String url, int method,
			Map<String, String> params, int connTimeoutMs, int readTimeoutMs)
			throws IOException {
		// Any method value other than 1 becomes GET. The parameter map is copied into a new
		// HashMap, so the caller's map is not the one passed on.
		HttpEntity entity = MyHttpHelper.doRequestForEntity(context, url,
				method == METHOD_POST ? MyHttpHelper.METHOD_POST
						: MyHttpHelper.METHOD_GET,
				params == null ? null : new HashMap<String, String>(params),
				connTimeoutMs, readTimeoutMs);
		// A null entity is how a failed request shows up here, so it becomes an IOException with
		// the URL for callers to catch.
		if (entity == null) {
			throw new IOException("request failed: " + url);
		}
		return entity;
	}
}
