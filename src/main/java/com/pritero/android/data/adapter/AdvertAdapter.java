/*
 * Supplies advert images to a Gallery. Each position gets one ImageView, kept in a weak map and
 * sized to the width and height given to the constructor. It shows the advload placeholder until
 * the shared async loader fills in the advert's sImg.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.AdvertObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 首页广告适配器
 */
public class AdvertAdapter extends BaseAdapter {
	private int mWidthPixels, mHeightPixels;

	public List<AdvertObject> mAdvertObject = new ArrayList<AdvertObject>();
	public Context mContext;
	/**
	 * Keyed by position. Entries are built in getView.
	 */
	public WeakHashMap<Integer, ImageView> mWeakHashMap = new WeakHashMap<Integer, ImageView>();// 广告缓存信息

	public AdvertAdapter(Context context, int widthPixels, int heightPixels) {
		mContext = context;
		mWidthPixels = widthPixels;
		mHeightPixels = heightPixels;
		mAdvertObject.clear();
		mWeakHashMap.clear();
	}

	public int getCount() {
		return mAdvertObject.size();
	}

	public Object getItem(int position) {
		return position > getCount() ? null : mAdvertObject.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each position reuses its own cached ImageView, or a new one is
		// built.
		ImageView imgView = mWeakHashMap.get(position);
		if (imgView == null) {
			imgView = new ImageView(mContext);
			imgView.setImageResource(R.drawable.advload);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setLayoutParams(new Gallery.LayoutParams(mWidthPixels,
					mHeightPixels));

			mWeakHashMap.put(position, imgView);
		}

		// The return value is unused; the loader is read from ManageData's static field.
		ApplicationUtil.getManageData();
		// A load is requested on every call, even when the view came from the cache.
		ManageData.mAsynImageLoader.showImageAsyn(imgView,
				mAdvertObject.get(position).sImg, -1);

		return imgView;
	}
}
