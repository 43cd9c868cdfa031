/*
 * Top-level category holding id, name and icon name, all as strings; Serializable with a fixed
 * serialVersionUID so it can be passed whole between screens.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

/**
 * 一级分类
 */
public class FirstCategoryModel implements Serializable {
	private static final long serialVersionUID = 3960551823040672513L;

	private String id;// 分类编号
	private String name;// 分类名称
	private String icon;// 图标名称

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
