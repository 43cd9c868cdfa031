/*
 * Calls the server with HTTP POST for two things: the channel tree of the saved city and a paged
 * shop search. Each call sends form parameters through HttpHelper, parses the JSON reply and
 * checks its success flag. An empty reply, a false flag or any exception gives null, so callers
 * treat null as an error. Channels are parsed by ChannelModel.fromJson and the JSON is then walked
 * again to fill each node's normalTag. Search results are mapped field by field into DetailModel
 * objects collected in a Page.
 */
package com.welnelio.esearch.utils.data;

import android.content.Context;
import android.text.TextUtils;

import com.welnelio.esearch.MyApplication;
import com.welnelio.esearch.R;
import com.welnelio.esearch.model.ChannelModel;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.model.Page;
import com.welnelio.esearch.model.SearchModel;
import com.welnelio.esearch.utils.web.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道和商户搜索的服务器接口
 */
public class ChannelUtils {
	/** 每页条数 */
	private static final String PAGE_SIZE = "10";

	/**
	 * 取当前城市的频道树，失败时返回 null
	 */
	public static List<ChannelModel> getCityChannel(Context context) {
		String url = context.getResources().getString(R.string.get_channel);
		HashMap<String, String> map = new HashMap<String, String>();
		// The city code comes from preferences; if none was saved it is the empty string.
		map.put("cityCode", SharedUtil.getCityCode(context));
		try {
			String jsonString = HttpHelper.doRequestForString(context, url, HttpHelper.METHOD_POST,
					map, true);
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject json = new JSONObject(jsonString);
				if (json.optBoolean("success")) {
					JSONArray array = json.optJSONArray("models");
					List<ChannelModel> list = new ArrayList<ChannelModel>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						ChannelModel model = ChannelModel.fromJson(item);
						// A single channel that fails to parse throws away the whole list, so the
						// result is null rather than a partial tree.
						if (model == null) {
							return null;
						}
						setNormalTag(model, item);
						list.add(model);
					}
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * fromJson 不读 normalTag，这里给频道和它的子频道补上
	 */
	private static void setNormalTag(ChannelModel model, JSONObject json) {
		model.setNormalTag(json.optString("normalTag"));
		JSONArray child = json.optJSONArray("child");
		// Children are matched by position, so the model's child list and the JSON child array
		// must be in the same order.
		for (int i = 0; i < model.size(); i++) {
			setNormalTag(model.getChildChannelList().get(i),
					child.optJSONObject(i));
		}
	}

	/**
	 * 按条件搜索当前城市的商户，取第 pageIndex 页（从 1 开始），失败时返回 null
	 */
	public static Page<DetailModel> searchChannelList(Context context,
			MyApplication app, SearchModel model, int pageIndex) {
		// Also stores the requested page on the model, so the caller's SearchModel holds the last
		// page asked for.
		model.setPageIndex(pageIndex);
		String url = context.getResources().getString(R.string.main_url);
		HashMap<String, String> map = new HashMap<String, String>();
		// Unlike getCityChannel, the city code here comes from the application object; emptyIfNull
		// keeps every parameter present, sending a missing value as an empty string.
		map.put("cityCode", emptyIfNull(app.getCityCode()));
		map.put("channelId", emptyIfNull(model.getChannelId()));
		map.put("keyword", emptyIfNull(model.getKeyword()));
		map.put("gpsX", emptyIfNull(model.getGpsX()));
		map.put("gpsY", emptyIfNull(model.getGpsY()));
		map.put("radius", emptyIfNull(model.getRadius()));
		// Sent as the string "true" or "false".
		map.put("autoRadius", String.valueOf(model.isAutoRadius()));
		map.put("district", emptyIfNull(model.getDistrict()));
		map.put("sort", emptyIfNull(model.getSort()));
		map.put("exceptId", emptyIfNull(model.getExceptId()));
		map.put("pageIndex", String.valueOf(pageIndex));
		map.put("pageSize", PAGE_SIZE);
		try {
			String jsonString = HttpHelper.doRequestForString(context, url, HttpHelper.METHOD_POST,
					map, true);
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject json = new JSONObject(jsonString);
				if (json.optBoolean("success")) {
					Page<DetailModel> page = new Page<DetailModel>();
					// A missing total becomes "0".
					page.setResultCount(String.valueOf(json.optInt("total")));
					page.setPageSize(PAGE_SIZE);
					// If the reply has no pageIndex, the requested page is used instead; for
					// example, asking for page 3 gives "3".
					page.setPageNum(String.valueOf(json.optInt("pageIndex",
							pageIndex)));
					JSONArray array = json.optJSONArray("models");
					// A missing models array gives an empty page rather than null.
					for (int i = 0; array != null && i < array.length(); i++) {
						page.addItemResult(toDetailModel(array.getJSONObject(i)));
					}
					return page;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static DetailModel toDetailModel(JSONObject json) {
		DetailModel model = new DetailModel();
		// optString turns absent fields into empty strings instead of null.
		model.setId(json.optString("id"));
		model.setName(json.optString("name"));
		model.setPhone(json.optString("phone"));
		model.setAddress(json.optString("address"));
		model.setIconUrl(json.optString("iconUrl"));
		model.setWebUrl(json.optString("webUrl"));
		model.setDesc(json.optString("desc"));
		model.setLatitude(json.optString("latitude"));
		model.setLongitude(json.optString("longitude"));
		model.setFirstCategory(json.optString("firstCategory"));
		// A missing or non-numeric distance becomes 0, which formatShopDistance shows as "0m".
		model.setDistance(json.optDouble("distance", 0));
		List<String> pics = new ArrayList<String>();
		JSONArray array = json.optJSONArray("pics");
		for (int i = 0; array != null && i < array.length(); i++) {
			pics.add(array.optString(i));
		}
		model.setPics(pics);
		return model;
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}
}
