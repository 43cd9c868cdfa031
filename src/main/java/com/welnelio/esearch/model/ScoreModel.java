/*
 * Mirrors one row of the local score.db table recording a dialled number and its rating. itemType
 * decides what itemID refers to, "1" for a shop and "2" for a brand, and a star of "0" marks a
 * call not yet rated. Every column, the millisecond time included, is held as a string, so
 * ordering by time needs Long.parseLong rather than text comparison.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

/**
 * 拨号评分记录（score.db 的一行）
 */
public class ScoreModel implements Serializable {
	private static final long serialVersionUID = 5830761950321470126L;

	private String id;// 记录编号
	private String itemID;// 商户或品牌编号
	private String itemType;// 类型：1 商户，2 品牌
	private String name;// 名称
	private String number;// 号码
	private String star;// 星级，0 为未评分
	private String img;// 图标
	/**
	 * Compared as text, "999" would sort after "1000", which is why it must be parsed first.
	 */
	private String time;// 时间（毫秒）
	private String comment;// 评论

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
