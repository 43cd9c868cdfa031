package com.welnelio.esearch.util;

/**
 * 常量
 * 
 */
public class Constants {

	/** Flurry appKey */
	public static final String FLURRY_CODE = "YOUR_FLURRY_API_KEY";

	/** 网络不可用 */
	public static final int NO_NETWORK = 0;
	/** 未查到结果 */
	public static final int NO_RESULT = 1;
	/** 查询成功 */
	public static final int SEARCH_SUCCESS = 2;
	/** 查询出错 */
	public static final int SEARCH_ERROR = 3;
	/** 地图页面加载成功 */
	public static final int LOAD_PAGE_SUCCESS = 4;
	/** 网络不可用 */
	public static final int NETWORK_UNAVAILABLE = 1501;
	/** 检查网站升级 */
	public static final int UPGRADE_APP = 1500;
	/** 应用程序升级 */
	public static final int UPGRADE = 1502;

	/** 软件包名 */
	public static final String QAS = "ESearch";
	/** 产品序列号 */
	public static final String SERIAL_NUMBER_KEY = "产品序列号";
	/** 名片信息 */
	public static final String NAME_CARD_KEY = "QYMP";
	/** 地址 */
	public static final String ADDRESS_KEY = "地址";
	/** 是否显示图标 */
	public static String ICON_FLAG = "0";
	/** 电话 */
	public static final String CALL_KEY = "首查电话";
	/** 公司名称 */
	public static final String NAME_KEY = "公司名称";
	/** 地址值 */
	public static final String MAP_KEY = "DITU";
	/** 经度 */
	public static final String MAP_X_KEY = "GPSX";
	/** 纬度 */
	public static final String MAP_Y_KEY = "GPSY";

	/** 默认城市 */
	public static String DEFAULT_CITY = "上海市";
	/** 判断是否更新数据库城市列表 */
	public static boolean UPDATE_CITY_DB = true;

	/** 页面进入action */
	public static String ACTION_TYPE_ENTER = "PageEnter";
	/** 页面退出action */
	public static String ACTION_TYPE_EXIT = "PageExit";
	/** 热门城市 */
	public static String[] HOT_CITY = { "北京市", "上海市", "广州市", "南京市", "杭州市",
			"天津市", "成都市", "重庆市", "深圳市", "武汉市", "长沙市" };
}
