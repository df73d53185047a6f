/*
 * Delegates image loading to the Universal Image Loader library, set up once as a static
 * ImageLoader that caches in memory and on disk under IMG_CACHE_PATH. The constructor runs
 * initConfig only while no instance exists, and after that every method works through the shared
 * instance and option builder. showImageAsyn adjusts the empty-url image on the shared builder and
 * builds options on each call. The library's own threads do the loading, so start and stop have
 * nothing to do.
 */
package com.pritero.android.ui.util.image.v_3_0;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pritero.android.R;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.android.ui.util.image.AsynImageLoader;

import java.io.File;
import java.lang.ref.SoftReference;

public class AsynImageLoader_3_0 extends AsynImageLoader {

	private static ImageLoader instance = null;
	private static DisplayImageOptions.Builder optionsBuilder = null;
	private static AsynImageLoader_3_0_Listener listener = null;

	public AsynImageLoader_3_0() {
		if (instance == null) {
			initConfig();
		}
	}

	private synchronized void initConfig() {
		listener = new AsynImageLoader_3_0_Listener();

		optionsBuilder = new DisplayImageOptions.Builder();

		// RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888.
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisc(true);
		optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);

		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(ApplicationUtil.getApplicationContextObj());

		// Three worker threads, LIFO order so the latest requests run first, and MD5 file names so
		// each url maps to one file in IMG_CACHE_PATH.
		configBuilder.threadPoolSize(3); // 工作线程数
		configBuilder.denyCacheImageMultipleSizesInMemory();

		configBuilder.discCacheFileCount(1000);
		configBuilder.discCacheFileNameGenerator(new Md5FileNameGenerator());
		configBuilder.discCache(new UnlimitedDiscCache(new File(Constants.IMG_CACHE_PATH)));
		configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);

		instance = ImageLoader.getInstance();// 初始化ImageLoader
		instance.init(configBuilder.build());
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void clearAll() {
		instance.clearDiscCache();
		instance.clearMemoryCache();
	}

	@Override
	public void clearMemroy() {
		instance.clearMemoryCache();
	}

	@Override
	public int getMemroySize() {
		return instance.getMemoryCache().keys().size();
	}

	@Override
	public SoftReference<Bitmap> getMemroyItem(String key) {
		SoftReference<Bitmap> bitmap = null;
		// Reads the disk cache rather than memory: the url's cached file is decoded into a new
		// bitmap, and a null or empty key or a missing file gives null.
		if (key != null && key.length() >= 1) {
			File file = instance.getDiscCache().get(key);
			if (file != null) {
				bitmap = new SoftReference<Bitmap>(ImgGetUtil.getCdcardImage(file.toString()));
			}
		}
		return bitmap;
	}

	@Override
	public void removeMemroyItem(String key) {
		instance.getMemoryCache().remove(key);
	}

	@Override
	public void showImageAsyn(ImageView imageView, String url, int dftRid, int animation) {

		if (imageView == null || (CommonUtil.strIsNull(url)) || url.equalsIgnoreCase("false")) {

			if (imageView != null)
				imageView.setTag(R.id.image_load_helper, -1);
			return;
		}

		imageView.setVisibility(ImageView.VISIBLE);

		// A dftRid of zero or less clears the empty-url image left on the shared builder by an
		// earlier call.
		if (dftRid > 0)
			optionsBuilder.showImageForEmptyUri(dftRid);
		else
			optionsBuilder.showImageForEmptyUri(0);

		// Only animation 1 attaches the listener.
		if (animation != 1)
			instance.displayImage(url, imageView, optionsBuilder.build());
		else
			instance.displayImage(url, imageView, optionsBuilder.build(), listener);
	}

	@Override
	public void showImageAsyn(ImageView imageView, String url, int dftRid) {
		showImageAsyn(imageView, url, dftRid, 0);
	}

	@Override
	public void showImageAsyn(ImageView imageView, String url) {
		showImageAsyn(imageView, url, 0, 0);
	}

}
