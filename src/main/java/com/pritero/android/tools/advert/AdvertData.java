/*
 * An immutable pair of image URL and title for one rotating advert, set once in the constructor.
 */
package com.pritero.android.tools.advert;

/**
 * 一条滚动广告：图片地址和标题
 */
public class AdvertData {

	private String mUrl;
	private String mTitle;

	public AdvertData(String url, String title) {
		this.mUrl = url;
		this.mTitle = title;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() {
		return mTitle;
	}
}
