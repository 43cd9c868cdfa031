/*
 * A second-level category with the brands under it. Its BrandModel elements are themselves
 * Serializable, so the whole tree can be serialized as long as the concrete List and Map
 * implementations are.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;
import java.util.List;

/**
 * 二级分类及其下的品牌
 */
public class SecondCategoryModel implements Serializable {
	private static final long serialVersionUID = -6083516047272310296L;

	private String id;// 分类编号
	private String name;// 分类名称
	private List<BrandModel> list;// 分类下的品牌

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

	public List<BrandModel> getList() {
		return list;
	}

	public void setList(List<BrandModel> list) {
		this.list = list;
	}
}
