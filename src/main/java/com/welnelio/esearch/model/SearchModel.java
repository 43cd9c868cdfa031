/*
 * Mutable bag of search parameters with plain getters and setters and no validation. Coordinates,
 * radius and sort are kept as strings exactly as the caller supplies them; pageIndex starts at 0
 * and the other strings at null until set.
 */
package com.welnelio.esearch.model;

public class SearchModel {
	private String channelId;//分类编号
	private String keyword;//关键字
	private String gpsX;//谷歌经度
	private String gpsY;//谷歌纬度
	private String radius;//距离
	private int pageIndex;//第几页
	private String district;// 外呼手机或座机标记为：SJ或GH
	private String sort;// 排序 ：0 按照默认排序原则，1 按照坐标距离远近排序
	/**
	 * Starts true, so radius-widening search stays on unless a caller explicitly turns it off.
	 */
	private boolean autoRadius = true;// 是否自动按照增加半径的方式进行搜索
	/**
	 * Held as one string; joining several IDs with commas is up to the caller.
	 */
	private String exceptId;// 排除已选择的ID，多个ID以逗号分隔

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getGpsX() {
		return gpsX;
	}

	public void setGpsX(String gpsX) {
		this.gpsX = gpsX;
	}

	public String getGpsY() {
		return gpsY;
	}

	public void setGpsY(String gpsY) {
		this.gpsY = gpsY;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public boolean isAutoRadius() {
		return autoRadius;
	}

	public void setAutoRadius(boolean autoRadius) {
		this.autoRadius = autoRadius;
	}

	public String getExceptId() {
		return exceptId;
	}

	public void setExceptId(String exceptId) {
		this.exceptId = exceptId;
	}

}
