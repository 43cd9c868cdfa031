/*
 * Holds one module's data as plain strings (id, title, content, icon, sort key, request address
 * and type), each with a getter and setter, and is Serializable so a whole instance can be passed
 * or stored at once.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

public class TJModel  implements Serializable{
	
	/**
	 * Fixed serialization version; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1054853891098754672L;
	private String id; //模块ID
	private String msTitle; //模块标题
	private String msContent; //模块内容
	private String msIcon; //模块图标
	/**
	 * The sort key is kept as text, so comparing raw values puts "10" before "9" unless they are
	 * parsed first.
	 */
	private String msSort; //模块排序
	private String msUrl; //模块请求地址
	private String msType; //模块类型
	
	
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
