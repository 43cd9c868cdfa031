/*
 * One row of the city picker: region code and name, the uppercase initials string JP, and the tag
 * under which the row is grouped. It is Serializable with a fixed serialVersionUID.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

/**
 * 城市选择列表中的一行
 */
public class CityModel implements Serializable {
	private static final long serialVersionUID = -4327094915230376512L;

	private String code;// 区域编码
	private String name;// 城市名
	private String JP;// 简拼（大写）
	private String tag;// 分组标签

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

	public String getJP() {
		return JP;
	}

	public void setJP(String JP) {
		this.JP = JP;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
