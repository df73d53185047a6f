/*
 * Subclass of CustomGallery that only forwards the inflation constructor, so it behaves exactly
 * like its parent.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 广告画廊：与CustomGallery相同，一次滑动只翻一张广告
 */
public class CustomGalleryAdvert extends CustomGallery {

	public CustomGalleryAdvert(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
