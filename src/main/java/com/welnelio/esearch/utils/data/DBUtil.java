/*
 * Each call opens one local SQLite helper, runs one query or update, turns cursor rows into model
 * objects, and closes the cursor and helper before returning. The area database feeds the city and
 * district lists. The brand database holds categories, brands, their numbers and follow flags. A
 * separate helper stores followed shops, and the score database holds ratings looked up by phone
 * number. The class also copies a prebuilt database file into place and builds unsaved rating
 * records from a brand or a shop.
 */
package com.welnelio.esearch.utils.data;

import android.content.Context;
import android.database.Cursor;

import com.welnelio.esearch.MyApplication;
import com.welnelio.esearch.db.AreaDBHelper;
import com.welnelio.esearch.db.BrandDBHelper;
import com.welnelio.esearch.db.CategoryFollowDBHelper;
import com.welnelio.esearch.db.ScoreDBHelper;
import com.welnelio.esearch.model.BrandModel;
import com.welnelio.esearch.model.CityModel;
import com.welnelio.esearch.model.DetailModel;
import com.welnelio.esearch.model.DistrictModel;
import com.welnelio.esearch.model.FirstCategoryModel;
import com.welnelio.esearch.model.ScoreModel;
import com.welnelio.esearch.model.SecondCategoryModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作：把 db 包中各个库的查询结果转成 model
 */
public class DBUtil {
	/** 城市列表第一行：定位城市 */
	private static final String LOC_JP = "#";
	/**
	 * The locating row gets JP "#" and this tag, which keeps it apart from the hot and ordinary
	 * cities.
	 */
	private static final String LOC_TAG = "定位城市";
	/** 热门城市 */
	private static final String HOT_JP = "热门";
	/**
	 * All hot cities share the same JP and tag, which groups them together ahead of ordinary
	 * cities, whose JP is their upper-cased pinyin initials.
	 */
	private static final String HOT_TAG = "热门城市";
	/** 全部城市 */
	private static final String NORMAL_TAG = "noamal";

	/** 评分记录的类型：商户 */
	private static final String ITEM_TYPE_SHOP = "1";
	/** 评分记录的类型：品牌 */
	private static final String ITEM_TYPE_BRAND = "2";

	/**
	 * 把预装的数据库复制到应用的数据库目录
	 */
	public static void copyNativeDB(Context context, InputStream in,
			String dbName) {
		// getDatabasePath returns the file the framework opens for this name, so a helper using
		// the same name finds the copied data.
		File dbFile = context.getDatabasePath(dbName);
		// The databases directory may not exist until some database has been created.
		dbFile.getParentFile().mkdirs();
		try {
			// Any existing file with the same name is overwritten.
			OutputStream out = new FileOutputStream(dbFile);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				// The caller's input stream is closed too, so it must not be used again.
				in.close();
			}
		} catch (IOException e) {
			// Errors are only printed; the caller gets no sign that the copy failed.
			e.printStackTrace();
		}
	}

	/**
	 * 城市列表：第一行为定位城市，然后是热门城市，最后是按简拼排序的全部城市
	 */
	public static List<CityModel> getCityList(Context context) {
		List<CityModel> list = new ArrayList<CityModel>();
		CityModel loc = new CityModel();
		// The locating row has no code; only its placeholder name is set.
		loc.setName("正在定位...");
		loc.setJP(LOC_JP);
		loc.setTag(LOC_TAG);
		list.add(loc);

		AreaDBHelper helper = new AreaDBHelper(context);
		Cursor cursor = helper.selectHotCity();
		while (cursor.moveToNext()) {
			CityModel model = new CityModel();
			model.setCode(cursor.getString(cursor
					.getColumnIndex(AreaDBHelper.REGION_CODE)));
			model.setName(cursor.getString(cursor
					.getColumnIndex(AreaDBHelper.NAME)));
			model.setJP(HOT_JP);
			model.setTag(HOT_TAG);
			list.add(model);
		}
		cursor.close();

		// The same helper runs the second query; the first cursor has already been closed before
		// the variable is reused.
		cursor = helper.selectAllCity();
		while (cursor.moveToNext()) {
			CityModel model = new CityModel();
			model.setCode(cursor.getString(cursor
					.getColumnIndex(AreaDBHelper.REGION_CODE)));
			model.setName(cursor.getString(cursor
					.getColumnIndex(AreaDBHelper.NAME)));
			model.setJP(cursor.getString(
					cursor.getColumnIndex(AreaDBHelper.FIRST_PY)).toUpperCase());
			model.setTag(NORMAL_TAG);
			list.add(model);
		}
		cursor.close();
		// The helper is closed only after both cursors are done.
		helper.close();
		return list;
	}

	/**
	 * 当前城市的行政区
	 */
	public static List<DistrictModel> getDistrictList(Context context) {
		// getApplicationContext must return the MyApplication instance, or this cast throws
		// ClassCastException.
		String cityCode = ((MyApplication) context.getApplicationContext())
				.getCityCode();
		List<DistrictModel> list = new ArrayList<DistrictModel>();
		AreaDBHelper helper = new AreaDBHelper(context);
		Cursor cursor = helper.selectDistrictOfCity(cityCode);
		while (cursor.moveToNext()) {
			DistrictModel model = new DistrictModel();
			model.setCode(cursor.getString(cursor
					.getColumnIndex(AreaDBHelper.REGION_CODE)));
			model.setName(cursor.getString(cursor
					.getColumnIndex(AreaDBHelper.NAME)));
			list.add(model);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 号码百事通的一级分类
	 */
	public static List<FirstCategoryModel> getFirstCategoryList(
			Context context) {
		List<FirstCategoryModel> list = new ArrayList<FirstCategoryModel>();
		BrandDBHelper helper = new BrandDBHelper(context);
		Cursor cursor = helper.selectFirstCategory();
		while (cursor.moveToNext()) {
			FirstCategoryModel model = new FirstCategoryModel();
			model.setId(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.FIRST_ID)));
			model.setName(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.FIRST_NAME)));
			model.setIcon(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.FIRST_IMG)));
			list.add(model);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 一级分类下的二级分类，每个二级分类带上它的品牌
	 */
	public static List<SecondCategoryModel> getSecondCategoryList(
			Context context, String firstId) {
		List<SecondCategoryModel> list = new ArrayList<SecondCategoryModel>();
		BrandDBHelper helper = new BrandDBHelper(context);
		Cursor cursor = helper.selectSecondCategory(firstId);
		while (cursor.moveToNext()) {
			SecondCategoryModel model = new SecondCategoryModel();
			model.setId(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.SECOND_SECOND_ID)));
			model.setName(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.SECOND_NAME)));
			// Runs one brand query per category while the category cursor is still open on the
			// same helper; toBrandList closes each of these inner cursors.
			model.setList(toBrandList(helper.selectBrand(model.getId())));
			list.add(model);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 关注的品牌
	 */
	public static List<BrandModel> getBrandFollowList(Context context) {
		BrandDBHelper helper = new BrandDBHelper(context);
		List<BrandModel> list = toBrandList(helper.selectFollowBrand());
		helper.close();
		return list;
	}

	/**
	 * Following only sets the brand's flag to "1", and deleteBrandFollow sets it back to "0", so
	 * the brand row itself is never removed.
	 */
	public static void addBrandFollow(Context context, String id) {
		BrandDBHelper helper = new BrandDBHelper(context);
		helper.setFollowBrand(id, "1");
		helper.close();
	}

	public static void deleteBrandFollow(Context context, String id) {
		BrandDBHelper helper = new BrandDBHelper(context);
		helper.setFollowBrand(id, "0");
		helper.close();
	}

	/**
	 * 品牌的全部号码，每个号码一个 Map，键为 number 表的列名（number、name 等）
	 */
	public static List<Map<String, String>> getBrandNumList(Context context,
			String brandId) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		BrandDBHelper helper = new BrandDBHelper(context);
		Cursor cursor = helper.selectBrandNum(brandId);
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			// Copies every column by position, so any column in the number table shows up as a key
			// without code changes, and every value is read as a string.
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				map.put(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(map);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 品牌表的查询结果转成品牌列表，并关闭游标
	 */
	private static List<BrandModel> toBrandList(Cursor cursor) {
		List<BrandModel> list = new ArrayList<BrandModel>();
		while (cursor.moveToNext()) {
			BrandModel model = new BrandModel();
			model.setId(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.BRAND_ID)));
			model.setName(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.BRAND_NAME)));
			model.setWeb(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.BRAND_WEB)));
			model.setLogo(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.BRAND_LOGO)));
			model.setFirstTel(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.BRAND_FIRST_TEL)));
			model.setFirstNum(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.BRAND_FIRST_NUMBER)));
			model.setIsFollow(cursor.getString(cursor
					.getColumnIndex(BrandDBHelper.BRAND_IS_FOLLOW)));
			list.add(model);
		}
		// The cursor passed in is closed here, so callers must not read or close it afterwards.
		cursor.close();
		return list;
	}

	/**
	 * 关注商户
	 */
	public static void addFollow(Context context, DetailModel model) {
		CategoryFollowDBHelper helper = new CategoryFollowDBHelper(context);
		helper.insert(model);
		helper.close();
	}

	/**
	 * 商户是否已关注
	 */
	public static boolean checkFollow(Context context, String shopId) {
		CategoryFollowDBHelper helper = new CategoryFollowDBHelper(context);
		boolean followed = helper.hasFollowed(shopId);
		helper.close();
		return followed;
	}

	/**
	 * 取消关注商户
	 */
	public static void deleteFollow(Context context, String shopId) {
		CategoryFollowDBHelper helper = new CategoryFollowDBHelper(context);
		helper.deleteFollow(shopId);
		helper.close();
	}

	/**
	 * 关注的商户
	 */
	public static List<DetailModel> getFollowList(Context context) {
		List<DetailModel> list = new ArrayList<DetailModel>();
		CategoryFollowDBHelper helper = new CategoryFollowDBHelper(context);
		Cursor cursor = helper.selectAllFollow();
		while (cursor.moveToNext()) {
			// Only the columns stored for followed shops are read; distance, pictures and
			// description are not set here.
			DetailModel model = new DetailModel();
			model.setId(cursor.getString(cursor
					.getColumnIndex(CategoryFollowDBHelper.SHOP_ID)));
			model.setName(cursor.getString(cursor
					.getColumnIndex(CategoryFollowDBHelper.NAME)));
			model.setAddress(cursor.getString(cursor
					.getColumnIndex(CategoryFollowDBHelper.ADDRESS)));
			model.setPhone(cursor.getString(cursor
					.getColumnIndex(CategoryFollowDBHelper.PHONE)));
			model.setIconUrl(cursor.getString(cursor
					.getColumnIndex(CategoryFollowDBHelper.IMG_URL)));
			model.setWebUrl(cursor.getString(cursor
					.getColumnIndex(CategoryFollowDBHelper.WEB_URL)));
			list.add(model);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/**
	 * 由品牌或商户（另一个传 null）生成一条未保存、未评分的评分记录
	 */
	public static ScoreModel modelToScoreModel(BrandModel brand,
			DetailModel detail) {
		ScoreModel model = new ScoreModel();
		// A non-null shop takes priority; when shop is null, brand must not be null or getId
		// throws.
		if (detail != null) {
			model.setItemID(detail.getId());
			model.setItemType(ITEM_TYPE_SHOP);
			model.setName(detail.getName());
			model.setImg(detail.getIconUrl());
			// The shop's phone becomes the record's number, which is what selectScoreByNumber
			// searches by.
			model.setNumber(detail.getPhone());
		} else {
			model.setItemID(brand.getId());
			model.setItemType(ITEM_TYPE_BRAND);
			model.setName(brand.getName());
			model.setImg(brand.getLogo());
			// Brands use their first number.
			model.setNumber(brand.getFirstNum());
		}
		// Star "0" marks the record as not yet rated; id and time are not set because nothing has
		// been saved.
		model.setStar("0");
		return model;
	}

	/**
	 * 按号码查评分记录（号码去掉 - 和空格），没有时返回 null
	 */
	public static ScoreModel selectScoreByNumber(Context context,
			String number) {
		ScoreModel model = null;
		ScoreDBHelper helper = new ScoreDBHelper(context);
		// Removes dashes and spaces, so "010-1234 5678" becomes "01012345678". Stored numbers must
		// be in the same stripped form to match, and number must not be null.
		Cursor cursor = helper.selectByNumber(number.replace("-", "")
				.replace(" ", ""));
		// If several rows share the number, only the first is used.
		if (cursor.moveToFirst()) {
			model = toScoreModel(cursor);
		}
		cursor.close();
		helper.close();
		return model;
	}

	/**
	 * 评分库当前行转成评分记录
	 */
	public static ScoreModel toScoreModel(Cursor cursor) {
		// Reads the cursor's current row without moving or closing it; the caller positions the
		// cursor and owns it.
		ScoreModel model = new ScoreModel();
		model.setId(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.ID)));
		model.setItemID(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.ITEM_ID)));
		model.setItemType(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.ITEM_TYPE)));
		model.setName(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.NAME)));
		model.setStar(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.STAR)));
		model.setImg(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.IMG)));
		model.setTime(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.TIME)));
		model.setNumber(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.NUMBER)));
		model.setComment(cursor.getString(cursor
				.getColumnIndex(ScoreDBHelper.COMMENT)));
		return model;
	}

	/**
	 * 保存评分和评论（评论为空时保留原来的评论）
	 */
	public static void updateScore(Context context, String id, String star,
			String comment) {
		ScoreDBHelper helper = new ScoreDBHelper(context);
		// id is the score row's id, as filled in by toScoreModel.
		helper.setStarAndComment(id, star, comment);
		helper.close();
	}
}
