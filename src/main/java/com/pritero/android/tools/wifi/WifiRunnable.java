/*
 * Fetches a URL on a background thread and leaves the body in the static mContent, where
 * WifiService reads it. mRunLock is true while a fetch is in progress.
 */
package com.pritero.android.tools.wifi;

import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

/**
 * 获取wifi链接url
 * 
 * 
 */
public class WifiRunnable implements Runnable
{
	private static final String mTag = "WifiRunnable";
	public static boolean mRunLock = false;
	public static String mContent;

	public String mUrl;
	public String mOperation = "";

	public void run()
	{
		this.getWifi();
	}

	private void getWifi()
	{
		mRunLock = true;
		final String url = mUrl;
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		mContent = HttpUrl.Accept(url, url, 5000,null);
		mRunLock = false;
	}

}
