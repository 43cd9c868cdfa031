/*
 * Wraps a Baidu SDK BDLocation and reads each address field from it on demand. Most getters copy
 * the current location value into the matching field and return it, so the fields only mirror the
 * last read. setLocation must be given a non-null location before any of those getters runs, or
 * they throw NullPointerException; getLocation and getAreaCode read only the stored fields.
 */
package com.welnelio.esearch.model;

import com.baidu.location.BDLocation;

public class LocationModel {
	private String address;// 地址信息
	private double latitude;// 纬度
	private double longitude;// 经度
	private String provinceName;// 省名
	private String areaCode;// 区号
	private String cityCode;// 城市编码
	private String cityName;// 城市名
	private String district;// 区名
	private String Street;// 街道名
	private String streetNum;// 门牌号

	private BDLocation location;// 百度地图定位地址

	public String getAddress() {
		address = location.getAddrStr();
		return address;
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

	public double getLatitude() {
		latitude = location.getLatitude();
		return latitude;
	}

	public double getLongitude() {
		longitude = location.getLongitude();
		return longitude;
	}

	public String getProvinceName() {
		provinceName = location.getProvince();
		return provinceName;
	}

	public String getCityName() {
		cityName = location.getCity();
		return cityName;
	}

	public String getDistrict() {
		district = location.getDistrict();
		return district;
	}

	public String getStreet() {
		Street = location.getStreet();
		return Street;
	}

	public String getStreetNum() {
		streetNum = location.getStreetNumber();
		return streetNum;
	}

	public String getCityCode() {
		cityCode = location.getCityCode();
		return cityCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

}
