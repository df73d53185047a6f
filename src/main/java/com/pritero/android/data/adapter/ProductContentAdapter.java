/*
 * Supplies a Gallery with one fixed-width image view per ProductObject in mProductObjects, a list
 * that callers fill directly after construction. For each position, getView first looks for a view
 * it built earlier in a weak map. If there is none, it builds one showing a placeholder picture.
 * Either way, it then asks the shared async loader to load that product's sImg into the view.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pritero.android.R;
import com.pritero.android.data.object.ProductObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**   
 * @Description 商品图片列表适配器
 */

public class ProductContentAdapter extends BaseAdapter {

	private Context mContext;

	private int mImgWidth;
	
	public List<ProductObject> mProductObjects;
	
	/**
	 * Holds views by position. Garbage collection can clear these entries, and getView then builds
	 * a fresh view for that position.
	 */
	private WeakHashMap<Integer, ImageView> mWeakHashMap = new WeakHashMap<Integer, ImageView>();

	
	public ProductContentAdapter(Context c, int imgWidth) {
		mContext = c;
		mImgWidth = imgWidth;
		mProductObjects = new ArrayList<ProductObject>();
	}

	@Override
	public int getCount() {
		return mProductObjects.size() < 1 ? 0 : mProductObjects.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing, but a negative position
		// still reaches List.get.
		return position >= getCount() ? null : mProductObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ImageView img;
		ImageView imgView = mWeakHashMap.get(position);
		if(imgView == null)
		{
			imgView = new ImageView(mContext);
			imgView.setImageResource(R.drawable.mr_pic);
			imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The width comes from the constructor, and the height fills the parent.
			imgView.setLayoutParams(new Gallery.LayoutParams(mImgWidth, ViewGroup.LayoutParams.FILL_PARENT));
			mWeakHashMap.put(position, imgView);
		}
		img = imgView;
		
		// Starts a load on every call, even for a cached view. The image may arrive after the
		// view has been reused elsewhere.
		ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(
				img, mProductObjects.get(position).sImg, -1);
		return img;
	}
}
