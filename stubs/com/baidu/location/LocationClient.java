/*
 * Stand-in for the Baidu location SDK's LocationClient, so the app's code runs without the vendor
 * jar or Baidu's service. start() posts one lookup to the main thread: the newest last known
 * location of Android's own LocationManager (any provider; GPS only when the option opens it),
 * and, for address type "all", its address from android.location.Geocoder. Each registered
 * listener gets the BDLocation, or null when no location is known. All clients share one
 * Geocoder (getGeocoder), so a test or a run can give it addresses through Robolectric's
 * ShadowGeocoder.setFromLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static Geocoder sGeocoder;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	/** The one Geocoder every client asks for addresses. */
	public static synchronized Geocoder getGeocoder(Context context) {
		if (sGeocoder == null) {
			sGeocoder = new Geocoder(context.getApplicationContext());
		}
		return sGeocoder;
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			if (!mOption.isOpenGps() && LocationManager.GPS_PROVIDER.equals(provider)) {
				continue;
			}
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// provider not known
			}
		}
		if (best == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setLatitude(best.getLatitude());
		location.setLongitude(best.getLongitude());
		if ("all".equals(mOption.getAddrType())) {
			fillAddress(location);
		}
		return location;
	}

	private void fillAddress(BDLocation location) {
		try {
			List<Address> list = getGeocoder(mContext).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list == null || list.isEmpty()) {
				return;
			}
			Address a = list.get(0);
			location.setProvince(a.getAdminArea());
			// Some geocoders give a Chinese city as the sub-admin area.
			location.setCity(!TextUtils.isEmpty(a.getLocality()) ? a.getLocality()
					: a.getSubAdminArea());
			location.setDistrict(a.getSubLocality());
			location.setStreet(a.getThoroughfare());
			location.setStreetNumber(a.getSubThoroughfare());
			if (a.getMaxAddressLineIndex() >= 0) {
				location.setAddrStr(a.getAddressLine(0));
			}
		} catch (IOException e) {
			// no address: the location keeps only its coordinates
		} catch (IllegalArgumentException e) {
			// coordinates out of range
		}
	}
}
