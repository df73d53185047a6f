/*
 * Defines the contract for asynchronous image loaders: a thread group that is started and stopped,
 * an in-memory cache of soft-referenced bitmaps keyed by path, and showImageAsyn variants that
 * fill an ImageView from a path with optional default and error resources.
 */
package com.pritero.android.ui.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * 异步加载图片的基类。
 * */
public abstract class AsynImageLoader {

	protected final static int mStartThreadNumber = 3;
	protected final static String mTag = "AsynImageLoader";
	/**
	 * getCacheDir returns this fixed name unless a subclass overrides it.
	 */
	protected final static String CACHE_DIR = "imgCache";
	public String getCacheDir()
	{
		return CACHE_DIR;
	}
	
	/**
	 * 启动异步加载线程组。
	 * */
	public abstract void start();
	public abstract int getMemroySize();
	public abstract void stop();
	/**
	 * 清除所有参数。
	 * */
	public abstract void clearAll();
	public abstract void clearMemroy();
	public abstract void removeMemroyItem(String aPath);
	public abstract SoftReference<Bitmap>getMemroyItem(String aPath);
	/**
	 * 异步显示图片。
	 * */
	public abstract void showImageAsyn(ImageView aImageView, String aPath);
	public abstract void showImageAsyn(ImageView aImageView, String aPath, int resId);
	public abstract void showImageAsyn(ImageView aImageView, String aPath, int aDefaultResId, int aErrorResID);
}
