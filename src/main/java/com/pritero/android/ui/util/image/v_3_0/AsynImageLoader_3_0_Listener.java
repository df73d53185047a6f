/*
 * Fades the target view in over half a second once the image loader reports a finished load.
 * Nothing happens when the view or the bitmap is null. The other loading callbacks keep
 * SimpleImageLoadingListener's empty behaviour.
 */
package com.pritero.android.ui.util.image.v_3_0;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 图片加载完成后淡入显示(showImageAsyn的animation为1时使用)
 */
public class AsynImageLoader_3_0_Listener extends SimpleImageLoadingListener {

	private static final long FADE_IN_MS = 500L;

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (view != null && loadedImage != null) {
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(FADE_IN_MS);
			view.startAnimation(fadeIn);
		}
	}
}
