/*
 * Holds the new version name and download address on the application object, so a value set by one
 * screen can be read by another for as long as the process lives.
 */
package com.welnelio.esearch;

import android.app.Application;

/**
 * 应用程序对象，保存查到的新版本信息，供升级页面下载使用。
 */
public class CTApplication extends Application {
	/** 新版本号 */
	private String currentAppVersionName;
	/** 新版本下载地址 */
	private String currentAppNewVersionAddress;

	public void setcurrentAppVersionName(String versionName) {
		this.currentAppVersionName = versionName;
	}

	public String getCurrentAppNewVersionAddress() {
		return currentAppNewVersionAddress;
	}

	public void setCurrentAppNewVersionAddress(String address) {
		this.currentAppNewVersionAddress = address;
	}
}
