/*
 * Asks the Baidu location client for one fix as soon as the object is built, with GPS on and full
 * address details. The first callback stops the client and hands the wrapped result, or null, to
 * the listener set through setOnGetLocationListener. A listener set after that callback does not
 * receive it.
 */
package com.welnelio.esearch.utils.phone;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welnelio.esearch.model.LocationModel;

/**
 * 百度定位：创建即开始定位一次，结果（失败时为 null）交给 GetLocationListener
 */
public class LocUtil {

	private LocationClient mLocClient;
	private GetLocationListener mListener;

	public LocUtil(Context context) {
		// Using the application context keeps the client from holding on to a short-lived
		// activity.
		mLocClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 需要省、市、区等地址信息
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new MyLocationListener());
		mLocClient.start();
	}

	public void setOnGetLocationListener(GetLocationListener listener) {
		mListener = listener;
	}

	/**
	 * 定位结果回调，定位失败时参数为 null
	 */
	public interface GetLocationListener {
		/**
		 * The returned value is ignored by the caller in this class.
		 */
		LocationModel getLocation(LocationModel model);
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 只定位一次
			mLocClient.stop();
			LocationModel model = null;
			if (location != null) {
				model = new LocationModel();
				model.setLocation(location);
			}
			if (mListener != null) {
				mListener.getLocation(model);
			}
		}
	}
}
