package com.pritero.android.ui.boradcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Set;

/**
 * 总广播，广播的注册，发送，取消注册
 * 
 * 
 */
public abstract class Boradcast {
	/**
	 * 广播包名前缀
	 */
	private final static String sBoradcastPack = "com.pritero.android.ui.boradcast.Boradcast%s";

	/**
	 * 广播字典
	 */
	private static HashMap<String, HashMap<String, BoradcastBase>> data = new HashMap<String, HashMap<String, BoradcastBase>>();

	/**
	 * 注册广播，监听器
	 * 
	 * @param mContext
	 *            首字母m
	 * @param name
	 *            名称
	 * @param listen
	 *            返回信息
	 */
	public static void register(Context mContext, BoradcastName name,
			IBoradcastListen listen) {
		// Receivers are grouped per context instance, so two live instances of the same activity
		// class each get their own slot.
		if (mContext != null && name != null) {
			String key0 = mContext.getClass().toString() + "@" + System.identityHashCode(mContext);
			String key1 = name.toString();
			// 如果没有这个key值，则放进去
			if (!data.containsKey(key0)) {
				data.put(key0, new HashMap<String, BoradcastBase>());
			}

			// 如果没有这个key值，则注册
			if (!data.get(key0).containsKey(key1)) {
				// The action string equals the enum value, and it also picks the receiver class
				// through createBroadcastReceiver.
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction(name.toString());
				BoradcastBase mBoradcastBase = createBroadcastReceiver(name,
						listen);
				// If reflection failed, mBoradcastBase is null at this point and is still passed
				// to registerReceiver.
				mContext.registerReceiver(mBoradcastBase, myIntentFilter);
				data.get(key0).put(key1, mBoradcastBase);
			}
		}
	}

	/**
	 * 注册广播，无监听器
	 * 
	 * @param mContext
	 *            首字母m
	 * @param name
	 *            名称
	 */
	public static void register(Context mContext, BoradcastName name) {
		register(mContext, name, null);
	}

	/**
	 * 注销广播
	 * 
	 * @param mContext
	 *            首字母m
	 * @param name
	 *            名称
	 */
	public static void unregisterByKey(Context mContext, BoradcastName name) {
		if (mContext != null && name != null) {
			String key0 = mContext.getClass().toString() + "@" + System.identityHashCode(mContext);
			String key1 = name.toString();
			if (data.containsKey(key0)) {
				if (data.get(key0).containsKey(key1)) {
					// The map entry is removed on unregistering, so a later register for the same
					// name registers again.
					mContext.unregisterReceiver(data.get(key0).remove(key1));
				}
			}
		}
	}

	public static void unregisterByKey(Context mContext) {
		if (mContext != null) {
			String key0 = mContext.getClass().toString() + "@" + System.identityHashCode(mContext);
			if (data.containsKey(key0)) {
				HashMap<String, BoradcastBase> mHashMap = data.get(key0);
				// The outer entry is removed only when it holds at least one receiver; an empty
				// map stays in data.
				if (mHashMap.size() >= 1) {
					Set<String> arr = mHashMap.keySet();
					for (String str : arr) {
						mContext.unregisterReceiver(mHashMap.get(str));
					}
					data.remove(key0);
				}
			}
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param mContext
	 *            首字母m
	 * @param intent
	 *            意图
	 */
	public static void sendBroadcast(Context mContext, Intent intent) {
		mContext.sendBroadcast(intent);
	}

	public static void sendBroadcast(Context mContext, BoradcastName name) {
		if (mContext != null && name != null) {
			Intent intent = new Intent(name.toString());
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 根据传的枚举项值，创建响应的BroadcastReceiver
	 * 
	 * @param name
	 *            名称
	 * @param listen
	 *            返回信息
	 * @return
	 */
	private static BoradcastBase createBroadcastReceiver(BoradcastName name,
			IBoradcastListen listen) {
		BoradcastBase obj = null;
		try {
			// For example, UserInfoUpdate gives
			// "com.pritero.android.ui.boradcast.BoradcastUserInfoUpdate"; each enum value needs a
			// subclass named this way with a public no-argument constructor.
			String className = String.format(sBoradcastPack, name.toString());
			obj = (BoradcastBase) Class.forName(className).newInstance();
			// With no listener, the receiver still acts on its own; for example,
			// BoradcastUserRegisterClose still finishes the activity.
			if (listen != null) {
				obj.listen = listen;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Returns null if the class is missing or cannot be instantiated.
		return obj;
	}

	/**
	 * 广播枚举项
	 */
	public enum BoradcastName {
		UserRegisterClose("UserRegisterClose"), UserInfoUpdate(
				"UserInfoUpdate"), BusinessInfoUpdate("BusinessInfoUpdate"), GongZhongNoticeListUpdate(
				"GongZhongNoticeListUpdate"), MapPerimeterClick(
				"MapPerimeterClick"), ;

		private String val;

		private BoradcastName(String name) {
			val = name;
		}

		@Override
		public String toString() {
			return val;
		}
	}
}
