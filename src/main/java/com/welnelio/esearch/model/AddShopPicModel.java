/*
 * Collects local file paths picked while adding a shop: one path each for the licence and logo
 * images, plus a list for the shop's other pictures.
 */
package com.welnelio.esearch.model;

import java.util.List;

/**
 * 新增商户时选取的图片路径
 */
public class AddShopPicModel {
	private String licensePath;// 营业执照
	private String logoPath;// 商户标志
	private List<String> picPaths;// 商户图片

	public String getLicensePath() {
		return licensePath;
	}

	public void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	public void setPicPaths(List<String> picPaths) {
		this.picPaths = picPaths;
	}
}
