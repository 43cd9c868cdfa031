/*
 * Extends the version holder with per-process state shared by every screen: the selected and
 * located city, the channel list, the location and a score flag. Only getCityCode falls back to
 * saved preferences. The other fields start null or false and are lost when the process ends.
 * onCreate sets up the shared ImageLoader before any screen displays an image.
 */
package com.welnelio.esearch;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.model.LocationModel;
import com.welnelio.esearch.utils.data.SharedUtil;

import java.util.List;

/**
 * 新版的应用程序对象：保存当前城市的频道、选择的城市、定位的城市和定位信息，并初始化图片加载。
 */
public class MyApplication extends CTApplication {
	private List<ChannelModel> channelList;// 当前城市的频道
	private String cityCode;// 选择的城市编码
	private String cityName;// 选择的城市名
	private String locCityCode;// 定位城市编码
	private String locCityName;// 定位城市名
	private LocationModel locModel;// 定位信息
	private boolean scoreChange;// 评分是否有改动

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialising the singleton here, with a default configuration built from the application
		// context, means the adapters' later displayImage calls find a configured instance ready.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public List<ChannelModel> getChannelList() {
		return channelList;
	}

	public void setChannelList(List<ChannelModel> channelList) {
		this.channelList = channelList;
	}

	/**
	 * 选择的城市编码；本次运行还没有选择时取偏好设置中保存的城市
	 */
	public String getCityCode() {
		// A null or empty in-memory code, as on a fresh start, goes to SharedUtil. So
		// setCityCode("") also reverts to the saved city.
		return TextUtils.isEmpty(cityCode) ? SharedUtil.getCityCode(this)
				: cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLocCityCode() {
		return locCityCode;
	}

	public void setLocCityCode(String locCityCode) {
		this.locCityCode = locCityCode;
	}

	public void setLocCityName(String locCityName) {
		this.locCityName = locCityName;
	}

	public LocationModel getLocModel() {
		return locModel;
	}

	public void setLocModel(LocationModel locModel) {
		this.locModel = locModel;
	}

	public void setScoreChange(boolean scoreChange) {
		this.scoreChange = scoreChange;
	}
}
