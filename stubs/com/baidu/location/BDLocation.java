/*
 * Stand-in for the Baidu location SDK's BDLocation, so the app's code runs without the vendor
 * jar: a plain holder of one location (coordinates plus the address parts that
 * android.location.Geocoder gave), filled by the stand-in LocationClient.
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;
	private String province;
	private String city;
	private String cityCode;
	private String district;
	private String street;
	private String streetNumber;

	public double getLatitude() {
		return latitude;
	}

	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getProvince() {
		return province;
	}

	void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	/** Baidu's own city code; Geocoder has none, so it stays null. */
	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}
}
