/*
 * Gallery subclass that adds no behaviour of its own. It only forwards the constructor that layout
 * inflation uses, and CustomGalleryAdvert builds on it.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片画廊
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
