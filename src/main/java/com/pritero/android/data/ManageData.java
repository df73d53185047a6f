/*
 * Keeps app-wide state in static fields (location, config, Msc object, image loader, Msc manager,
 * device ID) behind a lazily created singleton. The first access to the singleton runs the private
 * constructor, which starts ManageMemery on its own thread. getINTERNAL(Context) stores the
 * context that initData later passes to ConfigObject, so it must be called before initData.
 * Location data is written by setMapInfo or setMapGpsXY and read through the getters, which fall
 * back to "0" or wait briefly for a city.
 */
package com.pritero.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.location.BDLocation;
import com.pritero.android.data.object.ConfigObject;
import com.pritero.android.data.object.MapObject;
import com.pritero.android.data.object.MscObject;
import com.pritero.android.tools.msc.MscManage;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.image.AsynImageLoader;
import com.pritero.android.ui.util.image.AsynImageLoaderFactory;
import com.pritero.util.Common;

public class ManageData {

	public static MscManage mMscManage = null;
	private static Context mContext = null;
	/**
	 * Makes initData run its setup once per process; later calls do nothing.
	 */
	private static boolean mInitData = false;// 初始化数据
	
	public static MscObject mMscObject;
	/**
	 * 图片异步加载
	 */
	public static AsynImageLoader mAsynImageLoader = AsynImageLoaderFactory.createAsynImageLoader();

	public static ConfigObject mConfigObject;

	/**
	 * 地图
	 */
	private static MapObject mMapObject;
	
	/**
	 * 设备ID
	 */
	public static String mDeviceId = null;

	/**
	 * 内存管理
	 */
	private ManageData() {
		ManageMemery memManager = new ManageMemery();
		new Thread(memManager).start();
	}

	/**
	 * 设置上下文并获取单例
	 */
	public static ManageData getINTERNAL(Context context) {
		// The context is static and is replaced on every call. Reading ManageDataHoder.INTERNAL
		// creates the singleton on first use.
		mContext = context;
		return ManageDataHoder.INTERNAL;
	}

	public static ManageData getINTERNAL() {
		return ManageDataHoder.INTERNAL;
	}
	
	
	/**
	 * save map info
	 */
	public static void setMapInfo(BDLocation data) {
		// A null location is ignored, so the previous values stay.
		if (data != null) {
			if (mMapObject == null)
				mMapObject = new MapObject();

			mMapObject.city = data.getCity();
			mMapObject.address = data.getAddrStr();
			mMapObject.code = data.getCityCode();
			// Coordinates are stored as strings, the same form setMapGpsXY takes and the getters
			// return.
			mMapObject.longitude = Common.objectToString(data.getLongitude());
			mMapObject.latitude = Common.objectToString(data.getLatitude());
		}
	}

	public static void setMapGpsXY(String x, String y) {
		if (mMapObject == null)
			mMapObject = new MapObject();
		mMapObject.longitude = x;
		mMapObject.latitude = y;
	}

	/**
	 * get location x
	 * 
	 * @return String
	 */
	public static String getMapGpsX() {
		if (mMapObject != null && mMapObject.longitude != null)
			return mMapObject.longitude;

		// "0" is returned when no location or no longitude has been set yet.
		return "0";
	}

	/**
	 * get location y
	 * 
	 * @return String
	 */
	public static String getMapGpsY() {
		if (mMapObject != null && mMapObject.latitude != null)
			return mMapObject.latitude;

		return "0";
	}

	/**
	 * get map information
	 * 
	 * @return MapObject
	 */
	public static MapObject getMapInfo() {
		if (mMapObject == null)
			mMapObject = new MapObject();

		// Polls for a city. If city is null, each pass increments index and sleeps 1500 ms; at
		// index 3 the loop breaks. That is at most 4.5 s on the calling thread, and city may still
		// be null on return. index rises before the sleep, so an interrupt cannot loop forever.
		int index = 0;
		while (true) {
			try {
				if (mMapObject.city != null || index == 3)
					break;

				index++;
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		return mMapObject;
	}
	
	
	/**
	 * 初始化Msc服务
	 * 
	 * @param context
	 */
	public void initMsc(Context context) {
		// Created only once, and only when the network is open; otherwise the field stays null and
		// destory skips it.
		if (mMscManage == null && CommonUtil.isOpenNetwork(context))
			mMscManage = new MscManage(context);
	}

	/**
	 * 初始化系统数据
	 */
	public void initData() {
		if (!mInitData) {
			// Uses the static mContext, so getINTERNAL(Context) must have been called first.
			mConfigObject = new ConfigObject(mContext);
			mConfigObject.loadData();
			mMscObject = new MscObject();

			// Started here and stopped in destory.
			mAsynImageLoader.start();
			mInitData = true;
		}
	}

	/**
	 * open sqlite
	 */
	public void openSqlite() {
		// Opens again only when there is no handle or the last one was closed, so repeated calls
		// share one connection.
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase = SQLiteDatabase.openDatabase(
					"/data/data/com.pritero.android/databases/tczss.db",
					null, SQLiteDatabase.OPEN_READWRITE);
		}
	}

	/**
	 * close sqlite
	 */
	public void closeSqlite() {
		// The field is null until openSqlite has run, so this must follow openSqlite.
		mSQLiteDatabase.close();
	}

	public void destory() {
		mAsynImageLoader.stop();
		if (mMscManage != null)
			mMscManage.destroy();
	}

	/**
	 * The holder class is initialised by the JVM on first reference, so the instance is created
	 * lazily and exactly once.
	 */
	private static final class ManageDataHoder {
		private static final ManageData INTERNAL = new ManageData();
	}

	/**
	 * 数据库连接
	 */
	public SQLiteDatabase mSQLiteDatabase;

	public void startClientRunnable() {
	}

	public void destoryClientRunnable() {
	}
}
