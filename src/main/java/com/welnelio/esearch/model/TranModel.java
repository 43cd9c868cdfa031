/*
 * Holds one trade listing as nine string fields. TranAdapter shows title, release time, price and
 * company name in the list, and the rest carry picture, address, phone and description. Price and
 * time stay as received text, so they need parsing before any comparison; the class is
 * Serializable with a fixed serialVersionUID.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

/**
 * 交易信息
 */
public class TranModel implements Serializable {
	private static final long serialVersionUID = 4471958825316730934L;

	private String id;// 编号
	private String title;// 标题
	private String relTime;// 发布时间
	private String pic;// 图片
	private String price;// 价格
	private String comName;// 公司名称
	private String comAddress;// 公司地址
	private String phone;// 电话
	private String description;// 描述

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRelTime() {
		return relTime;
	}

	public void setRelTime(String relTime) {
		this.relTime = relTime;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComAddress() {
		return comAddress;
	}

	public void setComAddress(String comAddress) {
		this.comAddress = comAddress;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
