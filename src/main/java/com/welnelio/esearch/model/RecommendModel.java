/*
 * Serializable holder for one recommended entry. GetRecommendTask fills every field from the JSON
 * key of the same name using optString, so a key missing from the response leaves an empty string
 * rather than null; the setters do no checking.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

public class RecommendModel implements Serializable {
	/**
	 * Fixed so a serialized instance stays readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1054853891098754672L;

	private String id;
	private String msTitle;//标题
	private String msContent;//描述
	private String msIcon;//图标
	private String msSort;
	private String msUrl;//网址
	private String msType;//类型

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsTitle() {
		return msTitle;
	}

	public void setMsTitle(String msTitle) {
		this.msTitle = msTitle;
	}

	public String getMsContent() {
		return msContent;
	}

	public void setMsContent(String msContent) {
		this.msContent = msContent;
	}

	public String getMsIcon() {
		return msIcon;
	}

	public void setMsIcon(String msIcon) {
		this.msIcon = msIcon;
	}

	public String getMsSort() {
		return msSort;
	}

	public void setMsSort(String msSort) {
		this.msSort = msSort;
	}

	public String getMsUrl() {
		return msUrl;
	}

	public void setMsUrl(String msUrl) {
		this.msUrl = msUrl;
	}

	public String getMsType() {
		return msType;
	}

	public void setMsType(String msType) {
		this.msType = msType;
	}

}
