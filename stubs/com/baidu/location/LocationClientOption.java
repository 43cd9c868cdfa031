/*
 * Stand-in for the Baidu location SDK's LocationClientOption, so the app's code runs without the
 * vendor jar: whether the GPS provider may be used, and whether the address is looked up
 * (address type "all").
 */
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private String addrType = "";

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	boolean isOpenGps() {
		return openGps;
	}

	/** "all" asks for the address (province, city, district, street) as well. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	String getAddrType() {
		return addrType;
	}
}
