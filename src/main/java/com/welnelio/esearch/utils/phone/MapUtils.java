/*
 * Finds installed apps that handle a geo: view intent for the given coordinates and label, lets
 * the user pick one from a dialog list, and starts it. When the remember box is ticked, the chosen
 * package is saved to preferences under a fixed key; callers can read it back and call
 * startMapActivty directly. Packages are listed once even when an app has several matching
 * activities.
 */
package com.welnelio.esearch.utils.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.esearch.R;
import com.welnelio.esearch.model.ThirdMapInfo;
import com.welnelio.esearch.utils.data.SharedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用手机上的地图软件显示商家位置
 */
public class MapUtils {

	/** 记住的地图软件包名 */
	private static final String SAVE_MAP_PKG = "Save_Map_Pkg";

	/**
	 * 列出能打开地理位置的地图软件供选择；勾选"记住"时保存所选包名，以后直接用它打开
	 */
	public static void selectMap(final Activity activity, final String lat,
			final String lng, final String name) {
		final List<ThirdMapInfo> maps = getMapApps(activity, lat, lng, name);
		// With no handler installed, a toast is shown and no dialog opens.
		if (maps.isEmpty()) {
			Toast.makeText(activity, "您的手机没有安装地图软件", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.remember_route_choice);
		dialog.setCanceledOnTouchOutside(true);
		final CheckBox remember = (CheckBox) dialog
				.findViewById(R.id.remember_sel);
		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		listView.setAdapter(new MapAdapter(activity, maps));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter keeps the list order, so position indexes maps directly.
				String pkg = maps.get(position).pkg;
				if (remember.isChecked()) {
					SharedUtil.setString(activity, SAVE_MAP_PKG, pkg);
				}
				dialog.dismiss();
				startMapActivty(activity, pkg, lat, lng, name);
			}
		});
		dialog.show();
	}

	/**
	 * 用指定的地图软件打开位置
	 */
	public static void startMapActivty(Activity activity, String pkg,
			String lat, String lng, String name) {
		Intent intent = getGeoIntent(lat, lng, name);
		// Limiting the intent to the package skips the chooser; if that app is no longer
		// installed, startActivity throws ActivityNotFoundException.
		intent.setPackage(pkg);
		activity.startActivity(intent);
	}

	private static Intent getGeoIntent(String lat, String lng, String name) {
		// For example, lat 39.9, lng 116.4 and name "Shop A" give
		// geo:39.9,116.4?q=39.9,116.4(Shop%20A), where the q part carries the label for the
		// marker.
		String uri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "("
				+ Uri.encode(name) + ")";
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/**
	 * 能处理 geo: 地址的软件，每个包一项
	 */
	private static List<ThirdMapInfo> getMapApps(Activity activity, String lat,
			String lng, String name) {
		PackageManager pm = activity.getPackageManager();
		// The query uses the same intent as the launch, so each listed app can open the intent
		// that is finally started.
		List<ResolveInfo> infos = pm.queryIntentActivities(
				getGeoIntent(lat, lng, name), 0);
		List<ThirdMapInfo> maps = new ArrayList<ThirdMapInfo>();
		List<String> pkgs = new ArrayList<String>();
		for (ResolveInfo info : infos) {
			String pkg = info.activityInfo.packageName;
			if (pkgs.contains(pkg)) {
				continue;
			}
			pkgs.add(pkg);
			ThirdMapInfo map = new ThirdMapInfo();
			map.pkg = pkg;
			// The label and icon are loaded once here rather than for every row in the adapter.
			map.name = String.valueOf(info.loadLabel(pm));
			map.icon = info.loadIcon(pm);
			maps.add(map);
		}
		return maps;
	}

	private static class MapAdapter extends BaseAdapter {
		private Activity mActivity;
		private List<ThirdMapInfo> mList;

		MapAdapter(Activity activity, List<ThirdMapInfo> list) {
			mActivity = activity;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and their icon and text are set again for every position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.simple_icon_list_item, parent, false);
			}
			ThirdMapInfo map = mList.get(position);
			((ImageView) convertView.findViewById(R.id.icon))
					.setImageDrawable(map.icon);
			((TextView) convertView.findViewById(R.id.icon_list_item))
					.setText(map.name);
			return convertView;
		}
	}
}
