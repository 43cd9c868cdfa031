/*
 * Flattens brand categories into one list of rows whose type field holds TITLE, ITEM or BOTTOM,
 * letting a single list carry category headings, brand rows and a closing "more" row. It repeats
 * BrandModel's brand fields and adds the category name and id, so each row knows its group. Unlike
 * BrandModel it does not implement Serializable.
 */
package com.welnelio.esearch.model;

/**
 * 品牌列表中的一行：分类标题、品牌或“更多”
 */
public class BrandShowModel {
	/**
	 * The type values are plain ints, so code that branches on a row compares getType() against
	 * these constants.
	 */
	public static final int TITLE = 0;// 分类标题
	public static final int ITEM = 1;// 品牌
	public static final int BOTTOM = 2;// 更多

	private int type;// 行的类型
	private String typeName;// 所属分类名称
	private String id;// 品牌编号
	private String categoryID;// 所属分类编号
	private String name;// 品牌名称
	private String logo;// 图标全路径
	private String web;// 网址
	private String firstTel;// 首个号码的名称
	private String firstNum;// 首个号码
	private String isFollow;// 是否关注

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getFirstTel() {
		return firstTel;
	}

	public void setFirstTel(String firstTel) {
		this.firstTel = firstTel;
	}

	public String getFirstNum() {
		return firstNum;
	}

	public void setFirstNum(String firstNum) {
		this.firstNum = firstNum;
	}

	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}
}
