/*
 * Plain public fields holding one advertisement's title, link, region and type.
 */
package com.welnelio.esearch.model;

public class Admob {
	public String title;// 标题
	public String con1;// 革名
	public String url;
	public String region;// 尾部
	public String ad_type; // 广告类型
}
