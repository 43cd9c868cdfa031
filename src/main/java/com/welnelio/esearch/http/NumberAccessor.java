/*
 * Wraps the calls to the number-search server. Each public method puts request parameters into a
 * HashMap, sends them through MyHttpHelper, and turns the reply into model objects. Search
 * results, name cards, tag lists and ads come back as XML, which a matching private method reads
 * with XmlPullParser; version and sharing replies are JSON. Network and parse failures are caught
 * inside the methods, which then return null, false or whatever was parsed before the failure.
 * getBitmap keeps downloaded images in the app cache directory, keyed by the URL's hash code.
 */
package com.welnelio.esearch.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.welnelio.esearch.R;
import com.welnelio.esearch.log.DebugLog;
import com.welnelio.esearch.model.Admob;
import com.welnelio.esearch.model.Page;
import com.welnelio.esearch.model.ResultItem;
import com.welnelio.esearch.model.SearchParams;
import com.welnelio.esearch.model.ShareModel;
import com.welnelio.esearch.model.ValueItem;
import com.welnelio.esearch.model.VersionInfo;
import com.welnelio.esearch.sql.CityDBHelper;
import com.welnelio.esearch.util.Constants;
import com.welnelio.esearch.util.PhoneUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 号码搜索接口封装类
 * 
 */
public class NumberAccessor {
	private static String TAG = NumberAccessor.class.getSimpleName();

	/**
	 * 查询版本信息
	 * 
	 * @param context
	 * @param curversion 当前版本名
	 * @return
	 */
	public static VersionInfo getVersionInfo(Context context,
			String curversion) {

		// Stays null unless the server returns a non-empty body; if that body is not valid JSON,
		// the VersionInfo already created below is returned with its fields unset, because the
		// catch swallows the error.
		VersionInfo versionInfo = null;
		HashMap<String, String> maps = new HashMap<String, String>(1);
		String uri = context.getString(R.string.appversion);
		// These defaults are used when the manifest has no meta-data bundle; otherwise channelid
		// is the STAT_AGENT integer turned into text.
		String channelid = "0";
		String projectid = "";

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				channelid = String.valueOf(metaData.getInt("STAT_AGENT"));
				projectid = metaData.getString("STAT_PRODUCT_ID");
			}

			maps.put("phone", PhoneUtil.getModel());
			maps.put("category", "android");
			maps.put("method", "updateSoftVersion");
			maps.put("esn", PhoneUtil.getEsn(context));
			maps.put("imsi", PhoneUtil.getImsi(context));
			maps.put("classid", projectid);
			maps.put("iconflag", Constants.ICON_FLAG);
			maps.put("agent", channelid);
			// The reply is expected to be a JSON object with isoptional, path, version and desc;
			// optString turns a missing field into an empty string.
			String remoteversion = MyHttpHelper.doRequestForString(context,
					uri, MyHttpHelper.METHOD_POST, maps);
			if (null != remoteversion && !"".equals(remoteversion)) {

				versionInfo = new VersionInfo();

				JSONObject jsonObject = new JSONObject(remoteversion);
				versionInfo.isoptional = jsonObject.optString("isoptional");
				versionInfo.path = jsonObject.optString("path");
				versionInfo.version = jsonObject.optString("version");
				versionInfo.desc = jsonObject.optString("desc");

				// The dot-separated parts are compared as numbers, a missing part counting as 0:
				// curversion "2.6.0.9" against remote "2.6.0.10" gives "enable"; an equal or
				// greater version, or a null curversion, gives "disable". A part that is not a
				// number throws, and result stays unset.
				int diff = 0;
				if (null != curversion) {
					String[] cur = curversion.split("\\.");
					String[] remote = versionInfo.version.split("\\.");
					for (int i = 0; diff == 0 && i < Math.max(cur.length, remote.length); i++) {
						diff = Integer.compare(i < cur.length ? Integer.parseInt(cur[i]) : 0,
								i < remote.length ? Integer.parseInt(remote[i]) : 0);
					}
				}
				if (null != curversion && diff < 0) {
					versionInfo.result = "enable";
				} else {
					versionInfo.result = "disable";
				}
			}
		} catch (Exception e) {
		}

		return versionInfo;
	}

	/**
	 * 号码搜索
	 * 
	 * @return
	 */
	public static Page<ResultItem> getNumberResult(Context context,
			SearchParams search) {
		// The endpoint is the url resource followed by the search_uri resource.
		String url = new StringBuilder(context.getResources().getString(
				R.string.url)).append(
				context.getResources().getString(R.string.search_uri))
				.toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Region", search.cityCode);
		// ESN and IMSI are sent trimmed, or as empty strings when PhoneUtil returns null.
		map.put("deviceID",
				PhoneUtil.getEsn(context) == null ? "" : PhoneUtil
						.getEsn(context).trim());
		map.put("imsi",
				PhoneUtil.getImsi(context) == null ? "" : PhoneUtil
						.getImsi(context).trim());
		
		String encodeContent = null;
		try {
			// The search text is URL-encoded as UTF-8 before it goes into the map; if encoding
			// throws, Content is put as null.
			encodeContent = URLEncoder.encode(search.content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("Content", encodeContent);
		map.put("Page", search.pageNum);
		map.put("PageSize", search.pageSize);
		String xml = MyHttpHelper.doRequestForString(context, url,
				MyHttpHelper.METHOD_GET, map);
		
		// parseXml gets the SearchParams so the returned page carries the requested page number
		// and size.
		return parseXml(xml, search);
	}

	/**
	 * 返回xml解析之后得到的实体类
	 * 
	 * @param xmlStr
	 * @return Page
	 */
	private static Page<ResultItem> parseXml(String xmlStr, SearchParams search) {

		// There are three outcomes: null when there was no reply; a page with message "error" and
		// no items when the reply is exactly that string; otherwise a "success" page filled from
		// the XML.
		if (xmlStr == null) {
			return null;
		}
		Page<ResultItem> page = null;
		DebugLog.d(TAG, "xml=" + xmlStr);

		page = new Page<ResultItem>();
		if (xmlStr.equals("error")) {
			page.setResultMessage(xmlStr);
			return page;
		}
		page.setResultMessage("success");
		ResultItem resultItem = null;
		ValueItem valueObj = null;
		page.setPageNum(search.pageNum);
		page.setPageSize(search.pageSize);
		XmlPullParser pullParser = null;
		try {
			InputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据，

			// Parsing is one forward pass. resultItem and valueObj hold the elements being built,
			// so propertyName and propertyValue must sit inside ContentTag and ContentTag inside
			// SingleResult, or a null holder throws.
			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// 文档开始
					break;
				case XmlPullParser.START_TAG:
					// 开始元素事件
					if (nodeName.equals("ResultCount")) {
						// The reported total is capped at 50: "120" is stored as "50", while "30"
						// is kept as "30"; a non-numeric count throws NumberFormatException, which
						// is not caught here.
						String resultCount=pullParser.nextText();
						if(Integer.parseInt(resultCount) > 50){
							page.setResultCount(String.valueOf(50));
						}else{
							page.setResultCount(resultCount);
						}
						break;
					} else if (nodeName.equals("SingleResult")) {
						// 初始化内存对象
						resultItem = new ResultItem();
						break;
					} else if (nodeName.equals("ContentTag")) {
						// 初始化内存对象
						valueObj = new ValueItem();
						break;
					} else if (nodeName.equals("propertyName")) {
						// nextText reads the element's text and leaves the parser on that
						// element's END_TAG, which the next() call then steps past, so the END_TAG
						// branch never sees propertyName or propertyValue closings.
						valueObj.key = pullParser.nextText();
						break;
					} else if (nodeName.equals("propertyValue")) {
						valueObj.value = pullParser.nextText();
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					// 完成元素事件
					if (nodeName.equals("ContentTag")) {
						// A ValueItem joins its ResultItem only when its ContentTag closes, and a
						// ResultItem joins the page only when its SingleResult closes, so an entry
						// cut off before its closing tag is never added.
						resultItem.addItem(valueObj);
						valueObj = null;
						break;
					} else if (nodeName.equals("SingleResult")) {
						page.addItemResult(resultItem);
						resultItem = null;
						break;
					}
					break;
				default:
					break;
				}
				event = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return page;
	}

	public static Admob downloadAdmob(Context context, String location) {

		String url = new StringBuilder(context.getResources().getString(
				R.string.url)).append(
				context.getResources().getString(R.string.ad_uri)).toString();

		HashMap<String, String> map = new HashMap<String, String>();
		// The city name is looked up in the local city database, and the third column of the first
		// matching row is sent as the region; with no cursor or no matching row, the request goes
		// out without a region.
		CityDBHelper db = new CityDBHelper(context);
		Cursor cursor = db.select("city_name", location);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String citycode = cursor.getString(CityDBHelper.CITY_CODE_INDEX);
				map.put("region", citycode);
			}
			cursor.close();
			db.close();
		}
		String content = MyHttpHelper.doRequestForString(context, url,
				MyHttpHelper.METHOD_POST, map);

		Admob admob = null;
		// An empty or null reply yields null without any parsing.
		if (!TextUtils.isEmpty(content) && !"".equals(content)) {
			// xml
			DebugLog.d(TAG, "***downloadAdmob = " + content);
			admob = parseAdmob(content);
		}
		return admob;
	}

	private static Admob parseAdmob(String xmlStr) {

		Admob admob = null;
		try {
			InputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			XmlPullParser pullParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			pullParser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据，

			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Fields are filled only after a ResultContent start tag has created the
					// Admob. A later ResultContent replaces it, so the last block's values win;
					// with no ResultContent at all, the result is null.
					if (nodeName.equals("ResultContent")) {
						admob = new Admob();
						break;
					} else if (admob != null && nodeName.equals("region")) {
						admob.region = pullParser.nextText();
						break;
					} else if (admob != null && nodeName.equals("url")) {
						admob.url = pullParser.nextText();
						break;
					} else if (admob != null && nodeName.equals("title")) {
						admob.title = pullParser.nextText();
						break;
					} else if (admob != null && nodeName.equals("ad_type")) {
						admob.ad_type = pullParser.nextText();
						break;
					} else if (admob != null && nodeName.equals("con1")) {
						admob.con1 = pullParser.nextText();
						break;
					}
					break;
				default:
					break;
				}
				event = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return admob;
	}

	public static Bitmap getBitmap(Context context, String url) {
		File cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The cache file name is the URL's hash code as decimal text, so the same URL always maps
		// to the same cache file.
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);
		// from cache
		Bitmap b = decodeFile(f);
		if (b != null) {
			DebugLog.d("***", "***bitmap exist..");
			return b;
		}
		// from web
		try {
			// The image is written to the cache file first and then decoded from that file, so the
			// next call for this URL is served from disk; an exception anywhere in this block
			// makes the method return null.
			InputStream is = getImageIcon(context, url);
			OutputStream os = new FileOutputStream(f);
			copyStream(is, os);
			os.close();
			return decodeFile(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static InputStream getImageIcon(Context context, String url) {
		InputStream ins = null;
		try {
			// Requests the URL with a null parameter map and the values 20000 and 30000; an
			// IOException is logged and leaves the returned stream null.
			HttpEntity entity = MyHttpHelper.doRequestForEntity(context, url,
					MyHttpHelper.METHOD_GET, null, 20000, 30000);
			ins = entity.getContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ins;
	}

	private static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// False is the default value, so the whole bitmap is decoded rather than only its
			// bounds.
			o.inJustDecodeBounds = false;
			FileInputStream in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	private static void copyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				// Copies in 1024-byte chunks until read returns -1; any exception ends the copy
				// silently, keeping what was already written.
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	public static ResultItem getNameCardInfo(Context context,
			String serialnumber) {

		String url = new StringBuilder(context.getResources().getString(
				R.string.url)).append(
				context.getResources().getString(R.string.namecard_uri))
				.toString();
		// The version sent is the first entry of the zqInfo_version array resource.
		String zqInfo_version = context.getResources().getStringArray(
				R.array.zqInfo_version)[0];
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CH_id", serialnumber);
		map.put("version", zqInfo_version);
		String content = MyHttpHelper.doRequestForString(context, url,
				MyHttpHelper.METHOD_POST, map);

		return parseNameCardInfo(content);
	}

	/**
	 * Returns null for a null reply; otherwise it returns the ResultItem built from the ContentTag
	 * entries under SearchResult, which is null if neither SearchResult nor Reason appeared.
	 */
	private static ResultItem parseNameCardInfo(String xmlStr) {
		if (xmlStr == null) {
			return null;
		}
		DebugLog.d(TAG, "***getNameCardInfo : " + xmlStr);
		ResultItem resultItem = null;
		ValueItem valueObj = null;
		XmlPullParser pullParser = null;
		try {
			InputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据，

			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (nodeName.equals("SearchResult")) {
						resultItem = new ResultItem();
						break;
					} else if (nodeName.equals("ContentTag")) {
						valueObj = new ValueItem();
						break;
					} else if (nodeName.equals("propertyName")) {
						valueObj.key = pullParser.nextText();
						break;
					} else if (nodeName.equals("propertyValue")) {
						valueObj.value = pullParser.nextText();
						break;
					} else if (nodeName.equals("Reason")) {
						// A Reason element replaces the current item with a new empty one; the
						// ValueItem holding the reason text is never attached, since entries are
						// added only when a ContentTag closes.
						resultItem = new ResultItem();
						valueObj = new ValueItem();
						valueObj.value = pullParser.nextText();
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					// 完成元素事件
					if (nodeName.equals("ContentTag")) {
						resultItem.addItem(valueObj);
						valueObj = null;
					}
					break;
				default:
					break;
				}
				event = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultItem;
	}

	/**
	 * 查询标签列表
	 * 
	 * @param city_code
	 * @return
	 */
	public static Page<String> getTagList(Context context, String city_code) {

		String url = new StringBuilder(context.getResources().getString(
				R.string.url)).append(
				context.getResources().getString(R.string.tag_uri)).toString();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Region", city_code);
		String xmlStr = MyHttpHelper.doRequestForString(context, url,
				MyHttpHelper.METHOD_POST, map);

		return parseTagList(xmlStr);
	}

	/**
	 * 解析xml
	 * 
	 * @param xmlStr
	 * @return Page
	 */
	private static Page<String> parseTagList(String xmlStr) {

		// Returns null for a null reply; the page also stays null if no ResultContent element
		// appears.
		if (xmlStr == null) {
			return null;
		}
		DebugLog.d(TAG, "**getTagList : " + xmlStr);
		Page<String> page = null;

		String tagName = null;
		XmlPullParser pullParser = null;
		try {
			InputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
			pullParser = XmlPullParserFactory.newInstance().newPullParser();
			pullParser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据，

			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();

				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 开始元素事件
					if (nodeName.equals("ResultContent")) {
						// 初始化内存对象
						page = new Page<String>();
						break;
					} else if (nodeName.equals("TagInfo")) {
						// 初始化内存对象
						tagName = new String();
						break;
					} else if (nodeName.equals("tagName")) {
						tagName = pullParser.nextText();
						break;
					} else if (nodeName.equals("Reason")) {
						// A Reason element is only logged and does not change the returned page.
						String reason = pullParser.nextText();
						DebugLog.d(TAG, "***parseTagList : " + reason);
						break;
					}
					break;
				case XmlPullParser.END_TAG:
					// 完成元素事件
					if (nodeName.equals("TagInfo")) {
						page.addItemResult(tagName);
						tagName = null;
						break;
					}
					break;
				default:
					break;
				}
				event = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return page;
	}

	// 获取分享应用的信息
	public static String getShareAppMsg(Context c, String classid) {

		String url = c.getResources().getString(R.string.user_share_url);

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("method", "getShareAppMsg");

		// The request fields go in their own map, which is turned into a JSON string and sent as
		// the single req parameter next to method.
		HashMap<String, String> req = new HashMap<String, String>();
		req.put("samClassid", classid);

		maps.put("req", toJSONObject(req).toString());

		String resJson = MyHttpHelper.doRequestForString(c, url, MyHttpHelper.METHOD_POST, maps);

		DebugLog.i("getShareAppMsg>>>>", resJson);
		DebugLog.i("getShareAppMsg  url >>>>", url);

		if (null != resJson && !"".equals(resJson)) {
			try {
				JSONObject json = new JSONObject(resJson);

				String resultcode = json.optString("resultCode");
				// Only resultCode "00" counts as success, and then the context field is returned,
				// or an empty string if it is missing; any other code, an empty reply or
				// unparsable JSON gives null.
				if (null != resultcode && resultcode.equals("00")) {

					return json.optString("context");

				}
			} catch (Exception e) {
				e.fillInStackTrace();
				return null;

			}
		}

		return null;
	}

	// 发送分享应用的信息
	public static boolean sendShareAppMsg(Context c, ShareModel shareModel) {

		String url = c.getResources().getString(R.string.user_share_url);

		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("method", "sendShareAppMsg");

		HashMap<String, String> req = new HashMap<String, String>();

		// samDeviceId: 设备识别id
		// samSenderPhonenum：发送短信的手机号码
		// samUserId：发短信的手机对应的IMSI
		// samUserPhonenum：被邀请用户的手机号码(分享给谁用的手机号码)
		// samClassid：分享的产品的id
		// samUserName :分享给谁（分享给谁用的名称）
		req.put("samClassid", shareModel.classid);
		// ESN and IMSI are put in as PhoneUtil returns them; a null value is left out of the JSON
		// that toJSONObject builds.
		req.put("samDeviceId", PhoneUtil.getEsn(c));
		req.put("samUserId", PhoneUtil.getImsi(c));
		req.put("samUserPhonenum", shareModel.userPhonenum);
		req.put("samUserName", shareModel.userName);
		req.put("samSenderPhonenum", shareModel.senderPhonenum);

		maps.put("req", toJSONObject(req).toString());

		String resJson = MyHttpHelper.doRequestForString(c, url, MyHttpHelper.METHOD_POST, maps);

		if (null != resJson && !"".equals(resJson)) {
			try {
				JSONObject json = new JSONObject(resJson);

				String resultcode = json.optString("resultCode");
				// Returns true only for resultCode "00"; any other code, an empty reply or
				// unparsable JSON gives false.
				if (null != resultcode && resultcode.equals("00")) {

					return true;

				}
			} catch (Exception e) {
				e.fillInStackTrace();
				return false;

			}
		}

		return false;
	}

	/**
	 * Copies each map entry into a new JSONObject as a string property. org.json's put drops an
	 * entry whose value is null, and a put that throws is logged and skipped, so the other entries
	 * still go in.
	 */
	public static JSONObject toJSONObject(HashMap<String, String> map) {
		JSONObject jobject = new JSONObject();
		for (Map.Entry<String, String> e : map.entrySet()) {
			try {
				jobject.put(e.getKey(), e.getValue());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jobject;

	}
}
