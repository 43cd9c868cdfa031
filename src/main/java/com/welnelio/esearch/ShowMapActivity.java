/*
 * Shows a business's name, latitude and longitude as text in place of a map, read from the "name",
 * "lat" and "log" extras. Missing coordinates show as 0.0, and a missing name shows as "null".
 */
package com.welnelio.esearch;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * 地图页面：显示商家名称及其经纬度位置。
 * 地图本身不在应用之内，这里以位置气泡代替地图显示。
 */
public class ShowMapActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);
		double lat = getIntent().getDoubleExtra("lat", 0);
		double log = getIntent().getDoubleExtra("log", 0);
		String name = getIntent().getStringExtra("name");
		TextView map = (TextView) findViewById(R.id.map);
		map.setText(name + "\n纬度：" + lat + "\n经度：" + log);
	}
}
