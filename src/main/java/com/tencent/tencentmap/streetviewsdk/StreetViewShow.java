/*
 * Serves as the process-wide entry point for showing street view: a lazily created singleton
 * stores the caller's context and listener, collects app name, device id and the manifest key,
 * then runs an authorization check before loading a scene. Results reach the listener through the
 * callback methods here, each of which locks the instance and skips work once destory has cleared
 * the listener. packageUrl must run after a showStreetView call, because it reads the context and
 * the stored key, app name and device id.
 */
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

import java.io.InputStream;

public class StreetViewShow implements ad, as.a {

	/**
	 * Shared instance; destory resets it so the next getInstance builds a fresh object.
	 */
	private static StreetViewShow mSelf;

	private Context mContext;

	private StreetViewListener mListener;

	private static final String VER = "1.0.5";

	private static final String SDK_NAME = "ASvSdk";

	private String mKey;

	private String mAppName;

	private String mDeviceId;

	private static final int DATA_OK = 0;

	private static final int DATA_NET_ERROR = 1;

	private static final int DATA_PARSE_ERROR = 2;

	public static StreetViewShow getInstance() {
		// The check is not synchronized, so two threads calling this at the same moment could each
		// create an instance.
		if (mSelf == null)
			mSelf = new StreetViewShow();
		return mSelf;
	}

	/**
	 * 　打包URL
	 */
	public String packageUrl(String src) {
		// Every value below is added as given, so a null field shows up as the text "null" in the
		// query.
		String FROM = "from=" + mAppName;
		String KEY = "key=" + mKey;
		String UUID = "suid=" + mDeviceId;
		String NETTYPE = "nt=" + bb.a(mContext);
		String ANDROID_INFO = "os=" + Build.VERSION.RELEASE;
		String PACAKAGE_ID = "pid=" + mContext.getPackageName();
		String PHONE_TYPE = "hm=" + bd.b(Build.MODEL);
		// The caller's string must already hold a query part, because each parameter is added with
		// a leading "&"; for example "x?a=1" becomes "x?a=1&pf=ASvSdk&from=...".
		StringBuilder sb = new StringBuilder(src);
		sb.append("&").append("pf=" + SDK_NAME);
		sb.append("&").append(FROM);
		sb.append("&").append(KEY);
		sb.append("&").append(UUID);
		sb.append("&").append("ver=" + VER);
		sb.append("&").append(NETTYPE);
		sb.append("&").append(ANDROID_INFO);
		sb.append("&").append(PACAKAGE_ID);
		sb.append("&").append(PHONE_TYPE);
		return sb.toString();
	}

	@Override
	public synchronized void onStreetViewSearchResult(int errCode, aq poi) {
		if (mListener != null) {
			// Error codes other than 0, 1 and 2 are dropped without telling the listener.
			switch (errCode) {
			case DATA_OK:
				// The id passed on is the field a of the result object.
				mListener.onViewReturn(new af(mContext, poi.a, this));
				break;
			case DATA_NET_ERROR:
				mListener.onNetError();
				break;
			case DATA_PARSE_ERROR:
				mListener.onDataError();
				break;
			}
		}
	}

	/**
	 * 展示街景视图
	 * 
	 * @param ctx
	 *            应用上下文
	 * @param geopoint
	 *            地理坐标
	 * @param raidus
	 *            寻景半径
	 * @param listener
	 *            数据回调接口
	 * @param setViewYaw
	 *            初始偏航角
	 * @param setViewPicth
	 *            初始俯视角
	 */
	public synchronized void showStreetView(final Context ctx,
			GeoPoint geopoint, int raidus, StreetViewListener listener,
			final float setViewYaw, final float setViewPicth) {
		mContext = ctx;
		// The key read here is needed by the authorization call below, so this step must come
		// first.
		getStatInfo();
		mListener = listener;
		final ao sp = new ao();
		sp.h = geopoint;
		// The radius is stored in the nested field n.e, not directly on the request object.
		sp.n.e = raidus;
		a user = new a();
		user.a(ctx, mKey, new Handler.Callback() {

			public boolean handleMessage(Message msg) {

				// arg1: 0 = authorized, 1 = authorization failed
				switch (msg.arg1) {
				case 0:
					// The search is started before the initial yaw and pitch are stored.
					as.b().a(ctx, sp, StreetViewShow.this);
					g.a().b(setViewYaw);
					g.a().c(setViewPicth);
					break;
				case 1:
					synchronized (StreetViewShow.this) {
						if (mListener != null) {
							mListener.onAuthFail();
						}
					}
					break;
				}
				// Returning false reports the message as not handled by this callback.
				return false;
			}
		});
	}

	/**
	 * 根据svid展示街景视图
	 */
	public synchronized void showStreetView(final Context ctx,
			final String svid, StreetViewListener listener,
			final float setViewYaw, final float setViewPicth) {
		mContext = ctx;
		getStatInfo();
		mListener = listener;
		a user = new a();
		user.a(ctx, mKey, new Handler.Callback() {

			public boolean handleMessage(Message msg) {

				// arg1: 0 = authorized, 1 = authorization failed
				switch (msg.arg1) {
				case 0:
					g.a().b(setViewYaw);
					g.a().c(setViewPicth);
					synchronized (StreetViewShow.this) {
						if (mListener != null) {
							// No search runs on this path; the given svid goes straight to the
							// view object.
							mListener.onViewReturn(new af(mContext, svid, StreetViewShow.this));
						}
					}
					break;
				case 1:
					synchronized (StreetViewShow.this) {
						if (mListener != null) {
							mListener.onAuthFail();
						}
					}
					break;
				}
				return false;
			}
		});
	}

	private void getStatInfo() {
		mAppName = getApplicationName();
		mDeviceId = getDeviceId(mContext);
		getSdkKey();
	}

	private String getDeviceId(Context ctx) {
		// Stays empty if the telephony lookup throws, for example when the permission is missing.
		String deviceId = "";
		try {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
		}
		return deviceId;
	}

	/**
	 * 获取应用程序名称
	 */
	private String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = mContext.getApplicationContext()
					.getPackageManager();
			// The label comes from the application info of the caller's own package.
			applicationInfo = packageManager.getApplicationInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	private void getSdkKey() {
		ApplicationInfo info = null;
		if (mContext != null) {
			try {
				info = mContext.getPackageManager().getApplicationInfo(
						mContext.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {

			}
			if (info != null && info.metaData != null) {
				// If the meta-data holds no such entry, getString returns null; if there is no
				// meta-data at all, the key keeps its earlier value.
				mKey = info.metaData.getString("TencentMapSDK");
			}

		}

	}

	/**
	 * 获取制定点街景图Thumb
	 * 
	 * @param listener
	 *            响应事件监听器
	 */
	public void requestStreetThumb(final String svid,
			final StreetThumbListener listener) {
		// Work runs on a new thread, so the listener methods are called on that worker thread and
		// not on the thread that asked.
		new Thread() {
			public void run() {
				u.a().c(svid, new t() {

					public boolean a(InputStream inputStream) {
						// Returning false declines the stream form, so the image is handled in the
						// byte-array form below.
						return false;
					}

					public void a(Exception e) {
						listener.onGetThumbFail();
					}

					public boolean a(byte[] data) {
						Bitmap scaledImage = r.a(data);
						// Image data that r.a cannot turn into a bitmap is reported as a failure,
						// the same as a load error.
						if (scaledImage == null) {
							listener.onGetThumbFail();
						} else {
							listener.onGetThumb(scaledImage);
						}
						return true;
					}

				});
			}
		}.start();
	}

	public StreetViewStatus getStreetStatus() {
		StreetViewStatus status = new StreetViewStatus();
		// The angles come from the shared g.a() object, where showStreetView stored the starting
		// yaw and pitch.
		status.yawAngle = g.a().e();
		status.pitchAngle = g.a().f();
		StreetInfo info = ac.a().f();
		// With no current street info, latitude and longitude keep the defaults of a new status
		// object.
		if (null != info) {
			// The stored coordinates are cut to int before conversion, so any fraction is dropped.
			GeoPoint geopoint = av.a((int) info.orix, (int) info.oriy);
			status.latitudeE6 = geopoint.getLatitudeE6();
			status.longitudeE6 = geopoint.getLongitudeE6();
		}
		status.svid = af.e();
		return status;
	}

	@Override
	public synchronized boolean onNetException() {
		if (mListener != null) {
			mListener.onNetError();
		}
		return false;
	}

	@Override
	public synchronized boolean onParserException() {
		if (mListener != null) {
			mListener.onDataError();
		}
		return false;
	}

	@Override
	public synchronized void onLoadOverlay(com.tencent.tencentmap.streetviewsdk.overlay.f markMgr) {
		if (mListener != null) {
			com.tencent.tencentmap.streetviewsdk.overlay.d overlay = mListener.getOverlay();
			// A null overlay from the listener means nothing is added.
			if (overlay != null)
				markMgr.a(overlay);
		}
	}

	@Override
	public synchronized void onStreetLoaded() {
		if (mListener != null)
			mListener.onLoaded();
	}

	/**
	 * 销毁运行时资源
	 */
	public synchronized void destory() {
		// Clearing the listener makes every later callback a no-op; clearing the context means
		// packageUrl can't be used until showStreetView runs again.
		mListener = null;
		mContext = null;
		mSelf = null;

	}

}
