/*
 * Reports whether Wi-Fi is connected by asking ConnectivityManager for the TYPE_WIFI network and
 * comparing its state name to "CONNECTED".
 */
package com.welnelio.esearch.http;

import android.content.Context;
import android.net.ConnectivityManager;

public class CommTools {
	
	public static boolean isNetworkWifi(Context context){
		boolean isWifi = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState().name().equals("CONNECTED")){
			isWifi = true;
		} else {
			isWifi = false;
		}
		return isWifi;
	}
}
