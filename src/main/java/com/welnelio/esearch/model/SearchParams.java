/*
 * Serializable bundle of search query, city and paging inputs, all as Strings; the page size
 * defaults to "8" unless overwritten.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

public class SearchParams implements Serializable{

	private static final long serialVersionUID = 8606589209738112032L;
	
	// 搜索关键字
    public String content;
    // 城市名称
    public String cityName;
    // 城市code
    public String cityCode;
    // 当前页码
    public String pageNum;
    // 每页显示条目数
    public String pageSize="8";
}
