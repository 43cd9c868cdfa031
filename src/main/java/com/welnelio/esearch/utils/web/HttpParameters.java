/*
 * Keeps request parameters as key/value pairs in insertion order. Duplicate keys are allowed, and
 * a null value reads back as "".
 */
package com.welnelio.esearch.utils.web;

import java.util.ArrayList;
import java.util.List;

/**
 * 按添加顺序保存的请求参数，供 HttpUtil.openUrl 提交
 */
public class HttpParameters {

	/**
	 * The two lists are parallel: the key and value at the same index form one pair, and add is
	 * the only writer, so their sizes always match.
	 */
	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	int size() {
		return mKeys.size();
	}

	String getKey(int location) {
		return mKeys.get(location);
	}

	/** 空值按 "" 返回 */
	String getValue(int location) {
		String value = mValues.get(location);
		return value == null ? "" : value;
	}
}
