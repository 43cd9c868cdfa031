/*
 * Pairs a district's area code with its display name, which NearDistrictAdapter shows in its rows.
 */
package com.welnelio.esearch.model;

/**
 * 行政区
 */
public class DistrictModel {
	private String code;// 区域编码
	private String name;// 名称

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
