/*
 * Plain holder for one region record in which type tells provinces ("1") from cities ("2"), and
 * provinceCode names the province a city belongs to. All five values are kept as strings, so codes
 * and the type are compared as text.
 */
package com.welnelio.esearch.model;

/**
 * 城市信息
 */
public class City {
	// 城市code
	private String cityCode;
	// 城市名称
	private String cityName;
	// 英文名称
	private String englishName;
	// 所属省份code
	private String provinceCode;
	// 类型：1 省份，2 城市
	private String type;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
