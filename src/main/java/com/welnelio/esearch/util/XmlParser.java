/*
 * Parses XML with XmlPullParser in two ways. parseXml streams an asset file, fills one City from
 * the CODE, NAME, ENG_NAM, PARENT_CODE and TYPE children of each ROW, adds it when the row closes,
 * and returns the list sorted by English name. parseXmlForClue reads an XML string and puts the
 * text of its Result and Reason elements into a map under the keys "result" and "reason". Both
 * print parse and I/O errors and return whatever was gathered before the error.
 */
package com.welnelio.esearch.util;

import android.content.Context;

import com.welnelio.esearch.log.DebugLog;
import com.welnelio.esearch.model.City;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml解析
 * 
 */
public class XmlParser {
	private static final String TAG = "XmlParser";
	// 排序
	private static Comparator<City> comp = new Comparator<City>() {
		@Override
		public final int compare(City city1, City city2) {
			// 比较拼音
			CharSequence name1 = city1.getEnglishName();
			CharSequence name2 = city2.getEnglishName();
			return collator.compare(name1, name2);
		}

		// The collator uses the default locale, so the English-name ordering follows that locale's
		// collation rules.
		private final Collator collator = Collator
				.getInstance();
	};

	public static ArrayList<City> parseXml(Context context, String assetsFilePath) {

		ArrayList<City> cityList = new ArrayList<City>();
		InputStream in = null;
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = pullParserFactory.newPullParser();
			in = context.getAssets().open(assetsFilePath);
			pullParser.setInput(in, "UTF-8");
			int eventType = pullParser.getEventType();
			City city = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();
				switch (eventType) {
				// 开始文档解析
				case XmlPullParser.START_DOCUMENT:
					DebugLog.d(TAG, "START_DOCUMENT");
					break;
				// 开始元素解析
				case XmlPullParser.START_TAG:
					if ("ROW".equals(nodeName)) {
						city = new City();
					} else if ("CODE".equals(nodeName)) {
						// nextText reads the element's text and leaves the parser on its END_TAG,
						// so the next() at the loop's end continues after that element.
						city.setCityCode(pullParser.nextText());
					} else if ("NAME".equals(nodeName)) {
						city.setCityName(pullParser.nextText());
					} else if ("ENG_NAM".equals(nodeName)) {
						city.setEnglishName(pullParser.nextText());
					} else if ("PARENT_CODE".equals(nodeName)) {
						city.setProvinceCode(pullParser.nextText());
					} else if ("TYPE".equals(nodeName)) {
						city.setType(pullParser.nextText());
					}
					break;
				// 结束元素解析
				case XmlPullParser.END_TAG:
					if ("ROW".equals(nodeName)) {
						// A City joins the list only when its ROW closes, so a row cut off by a
						// parse error is dropped.
						cityList.add(city);
						city = null;
					}
					break;
				default:
					break;
				}
				// 跳到下一个元素
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs even after a caught error, so the rows finished before the error are still sorted
		// and returned.
		Collections.sort(cityList, comp);
		return cityList;
	}

	public static Map<String, String> parseXmlForClue(Context context,
			String xmlStr) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser pullParser = pullParserFactory.newPullParser();
			// getBytes() encodes with the platform default charset, which Android fixes to UTF-8,
			// matching the encoding passed to setInput.
			InputStream in = new ByteArrayInputStream(xmlStr.getBytes());
			pullParser.setInput(in, "UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();
				switch (eventType) {
				// 开始文档解析
				case XmlPullParser.START_DOCUMENT:
					DebugLog.d(TAG, "START_DOCUMENT");
					break;
				// 开始元素解析
				case XmlPullParser.START_TAG:
					// A later Result or Reason element overwrites an earlier one. A missing
					// element leaves its key absent, and a parse failure before any match returns
					// an empty map.
					if ("Result".equals(nodeName)) {
						String nextText = pullParser.nextText();
						map.put("result", nextText);
					} else if ("Reason".equals(nodeName)) {
						String nextText = pullParser.nextText();
						map.put("reason", nextText);
					}
					break;
				// 结束元素解析
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				// 跳到下一个元素
				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
}
