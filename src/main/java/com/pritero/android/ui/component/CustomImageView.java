/*
 * Image view built in code for gallery items: a fixed width and height set as Gallery layout
 * params, with the image scaled to fit and centred.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 画廊中的图片：按给定宽高占位，图片等比缩放居中
 */
@SuppressWarnings("deprecation")
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, int width, int height) {
		super(context);
		setLayoutParams(new Gallery.LayoutParams(width, height));
		setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
