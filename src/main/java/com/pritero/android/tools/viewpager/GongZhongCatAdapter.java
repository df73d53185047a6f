/*
 * Supplies grid cells for category items, each showing an asynchronously loaded icon and the item
 * name. getView ignores the recycled convertView and instead keeps one inflated view per position
 * in a WeakHashMap, with a ViewHolder in its tag. The public mList is filled through
 * addPhoneCatItem or directly by ViewPagerAdapter, and the caller must call notifyDataSetChanged
 * itself.
 */
package com.pritero.android.tools.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class GongZhongCatAdapter extends BaseAdapter {
	
	private Context mContext;
	private GongZhongCatObject item;
	public List<GongZhongCatObject> mList = new ArrayList<GongZhongCatObject>();
	public int mWidth = 0;
	public int mHeight = 0;
	/**
	 * Keys are boxed positions held only weakly, so an entry can vanish after garbage collection;
	 * getView then inflates a fresh view for that position.
	 */
	WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();
	private ViewHolder mViewHolder = null;
	
	public GongZhongCatAdapter(Context context){
		mContext = context;
		mList.clear();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View convertView1 = mWeakHashMap.get(position);
		item = mList.get(position);
		if(convertView1 == null){
			convertView1 = LayoutInflater.from(mContext).inflate(R.layout.adapter_phone_cat_item,null);
			// The int cast applies before the division, so with mUseDP 2.0 the minimums are
			// (800-50)/4 = 187 wide and (388-20)/2 = 184 high.
			int elementWidth = (int) (BaseActivity.mUseDP*400-50)/4;
			int elementHeight = (int) (BaseActivity.mUseDP*194-20)/2;
			mViewHolder = new ViewHolder();
			mViewHolder.layout = (LinearLayout) convertView1.findViewById(R.id.phone_cat_layout);
			mViewHolder.layout.setMinimumWidth(elementWidth);
			mViewHolder.layout.setMinimumHeight(elementHeight);
			mViewHolder.title = (TextView) convertView1.findViewById(R.id.phone_cat_title);
			mViewHolder.pic = (ImageView) convertView1.findViewById(R.id.phone_cat_pic);
			convertView1.setTag(mViewHolder);
			// views are cached per position
			mWeakHashMap.put(position, convertView1);
		}else{
			// Views enter the map only after setTag, so a cached view always carries its holder.
			mViewHolder = (ViewHolder) convertView1.getTag();
		}
		
		ImageView imgView = mViewHolder.pic;
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(imgView, item.sIcon, -2);
		
		mViewHolder.title.setText(item.sName);
		
		return convertView1;
	}
	
	/**
	 * Add Item
	 */
	public void addPhoneCatItem(GongZhongCatObject item) {
		mList.add(item);
	}
	
	static class ViewHolder {
		LinearLayout layout;
		TextView title;
		ImageView pic;
	}

}
