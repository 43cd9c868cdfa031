/*
 * Carries one shop's data through search results, followed lists and the detail page, mostly as
 * strings. Latitude and longitude stay as text and need parsing before any arithmetic, while
 * distance alone is a number. It is Serializable with a fixed serialVersionUID, so the whole
 * record, picture name list included, can be passed between screens in one piece.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商户信息（搜索结果、关注列表、详情页共用）
 */
public class DetailModel implements Serializable {
	private static final long serialVersionUID = -2412873390468530815L;

	private String id;// 商户编号
	private String name;// 商户名称
	/**
	 * Split on ";" to get each number: "a;b" gives two entries, and a value with no ";" is a
	 * single number.
	 */
	private String phone;// 电话，多个号码以 ; 分隔
	private String address;// 地址
	private String iconUrl;// 图标名称
	private String webUrl;// 网址
	private String desc;// 简介
	private String latitude;// 纬度
	private String longitude;// 经度
	private String firstCategory;// 一级分类名称
	/**
	 * A primitive double, so a record whose distance was never set reads 0.0 rather than null.
	 */
	private double distance;// 距离（米）
	private List<String> pics;// 图片名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getFirstCategory() {
		return firstCategory;
	}

	public void setFirstCategory(String firstCategory) {
		this.firstCategory = firstCategory;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}
}
