/*
 * App-wide constants: the server base address and the API URL built from it, local storage paths,
 * preference keys, activity result codes and image loader settings. MERCHANT_API_URL ends in
 * "&h=", so callers first append an endpoint path, which becomes the h value, and then add
 * "&name=value" pairs. For example, MERCHANT_API_URL + "api_user_cash/check" + "&mobile=..."
 * carries the path in h. The external storage paths are read from Environment when the class is
 * first initialized, and they chain from SDCARD: SDCARD_PATH is SDCARD plus "tczss/", and the
 * image and download folders sit under it.
 */
package com.pritero.android.ui.util;

import android.os.Environment;

import com.pritero.android.ui.util.image.AsynImageLoaderFactory;

public final class Constants
{
	/** 是否显示Log **/
	 public static final boolean SHOW_LOG = false;

	/** 语音识别appId **/
	public static final String MSC_APP_ID = "YOUR_MSC_APP_ID";
	
	// 正式环境
	public static final String WEB_OFFICIAL_URL = "http://www.shop-portal.example";
	
	/** 接口appkey **/
	public static final String API_APP_KEY = "YOUR_API_APP_KEY";
	/** 接口secret **/
	public static final String API_APP_SECRET = "YOUR_API_APP_SECRET";
	/** web 接口url **/
	public static final String MERCHANT_API_URL = WEB_OFFICIAL_URL + "/api.php?appkey=" + API_APP_KEY + "&secret=" + API_APP_SECRET + "&h=";

	/** 根目录 **/
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath() + "/";
	/** 目录 **/
	public static final String SDCARD_PATH = SDCARD + "tczss/";
	/** 图片下载目录 **/
	public static final String SDCARD_IMG_PATH = SDCARD_PATH+"images/";
	/** 图片处理临时文件 **/
	public static final String SDCARD_IMG_CUT_TEMP = SDCARD_IMG_PATH+"tmp.jpg";
	/** 文件下载目录 **/
	public static final String SDCARD_DOWNLOAD_PATH = SDCARD_PATH+"download/";
	/** APK下载到本地地址 **/
	public static final String SDCARD_DOWNLOAD_PATH_APK = SDCARD_DOWNLOAD_PATH+"tczss.apk";
	
	/** 数据库路径 **/
	public static final String DATA_DATABASE_PATH = "/data/data/com.pritero.android/databases/";
	/** 数据库存储位置 **/
	public static final String DATA_PATH = "/data/data/com.pritero.android/";
	/** 数据库名 **/
	public static final String DATABASE_NAME = "tczss.db";

	/** 图片下载目录 **/
	public static final String DATA_IMG_PATH = "/data/data/com.pritero.android/caches/img/";
	/** 文件下载目录 **/
	public static final String DATA_DOWNLOAD_PATH = "/data/data/com.pritero.android/caches/apk/";
	/** APK下载到本地地址 **/
	public static final String DATA_DOWNLOAD_PATH_APK = DATA_DOWNLOAD_PATH+"tczss.apk";
	
	public static final String STR_FINISH = "FINISH";
	
	public static final String PREFERENCE_CLEANCACHE = "CleanCache";// 清除缓存
	public static final String PREFERENCE_CLEAR = "Clear";// 一键清除
	public static final String PREFERENCE_FLASH = "Flash";// Flash启用设置
	public static final String PREFERENCE_JS = "Js";// 网页脚本、插件设置
	public static final String PREFERENCE_VERSIONSCHECKUP = "VersionsCheckUp";// 版本检查
	public static final String PREFERENCE_SUGGEST = "Suggest";// 意见反馈
	public static final String PREFERENCE_ABOUTUS = "AboutUs";// 关于我们
	public static final String PREFERENCE_IMAGE = "Image";// 图片
	public static final String PREFERENCE_MULTIPOINTTOUCH = "MultiPointTouch";// 多点触控
	public static final String PREFERENCE_EXITSOFTWARE = "ExitSoftWare";// 退出软件

	/** 内存缓存配置 (单位：M) **/
	public static final double IMG_CACHE_MAXSIZE = 10;

	/** SD卡配置 (单位：M) **/
	public static final double IMG_CDCARD_MINSIZE = 40;
	/** SD卡根目录 **/
	public static final String IMG_CDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
	/**
	 * This cache folder is the base for the QR-code temp folder and the contacts file below, so
	 * moving it moves both.
	 */
	public static final String IMG_CACHE_PATH = SDCARD_PATH+"cache/";
	/** 二维码临时目录 **/
	public static final String SDCARD_IMG_2VM_TEMP = IMG_CACHE_PATH + "vmcode/";
	
	/** 图片裁减常量 **/
	public static final int CUT_PIC_WITHD = 0;
	public static final int CUT_PIC_HEIGHT = 0;

	public static final String CAMERA_PIC_TMP = "camera_pic_tmp.jpg";

	/**
	 * The result codes 82 to 99 are all distinct, and a new code must avoid these values so
	 * results from different screens are not mixed up.
	 */
	public static final int RESULT_PIC_CUT_SAVE = 97;// 图片裁减保存
	public static final int RESULT_CAMERA = 98;// 来自拍照片结果值
	public static final int RESULT_ALBUM = 99;// 来自选择相册片结果值
	public static final int RESULT_CASH_BUSINESS_USE = 82;//现金商家使用
	public static final int RESULT_CASH_HAVE_ORDER = 83;//现金商家使用（从我的订单过来）
	public static final int RESULT_GET_BOOK_NUM = 84;
	public static final int RESULT_READ_INFO = 85;//公告详情
	public static final int RESULT_ADD_INFO = 86;// 添加公告
	public static final int RESULT_UPDATE_INFO = 87;// 修改公告	
	public static final int RESULT_REGIST_TOW = 88;// 注册第二步	
	public static final int RESULT_REGIST_ONE = 89;// 注册第一步

	public static final AsynImageLoaderFactory.AsynImageLoaderVersion eAsynImageLoaderDefVersion = AsynImageLoaderFactory.AsynImageLoaderVersion.V_3_0;
	/** 图片缓存数**/
	public static final int AsynImageLoaderCacheNumber = 1000;
	/** 加载图片过程或状态  图片**/
	public static final int AsynImageLoaderDefForErrorImg = 0;
	public static final int AsynImageLoaderDefForEmptyImg = 0;
	/** 联系人中存放本地路径 **/
	public static final String IMG_CONTACTS_PATH = IMG_CACHE_PATH + "contact.cts";
	/**
	 * These page addresses are built from WEB_OFFICIAL_URL, so changing the base changes every one
	 * of them together with the API URL.
	 */
	public static final String USER_REGISTER_TREATY = WEB_OFFICIAL_URL + "/index/duty";// 用户注册条款
	public static final String Business_Lottery_TREATY = WEB_OFFICIAL_URL + "/index/active";//商家后台抽奖
	/**
	 * String.format template: the first %s takes the city and the second the keywords. format
	 * inserts them verbatim, so any URL encoding is up to the caller.
	 */
	public static final String WEB_OFFICIAL_SEARCH = WEB_OFFICIAL_URL + "/index/search?type=mobile&city=%s&kws=%s";// 现金搜索
	/**
	 * Relative to the packaged assets, not to WEB_OFFICIAL_URL.
	 */
	public static final String NAVIGATION_PATH = "/android_asset/web_navigation/";
	
 	/*** wifi临时域名 ***/  
 	public static String WIFI_URL = "http://%s:2060/wifidog/auth?token=YOUR_WIFI_TOKEN";
 	
 	/********** 临时地址***********/
 	public static final String WEB_BLACK_HOUSE_TREATY = WEB_OFFICIAL_URL+"/waphtml/close_home";// 黑屋规则
 	public static final String Marker_Order_TREATY = WEB_OFFICIAL_URL+"/index/goods";// 商品购买内容
}// Constants end
