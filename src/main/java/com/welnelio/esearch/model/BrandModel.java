/*
 * Holds one brand as all-string fields, so the follow flag is compared as the text "1" or "0"
 * rather than a number. numList keeps every number as a list of string maps, alongside a separate
 * first name and number pair. It implements Serializable with a fixed serialVersionUID, so a
 * serialized instance stays readable as long as the field set is unchanged.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 品牌信息（号码百事通）
 */
public class BrandModel implements Serializable {
	private static final long serialVersionUID = 7385024611306532411L;

	private String id;// 品牌编号
	private String name;// 品牌名称
	private String web;// 网址
	private String logo;// 图标名称
	private String firstTel;// 首个号码的名称
	private String firstNum;// 首个号码
	private String isFollow;// 是否关注：1 关注，0 不关注
	private List<Map<String, String>> numList;// 全部号码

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

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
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

	public String getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}

	public List<Map<String, String>> getNumList() {
		return numList;
	}

	public void setNumList(List<Map<String, String>> numList) {
		this.numList = numList;
	}
}
