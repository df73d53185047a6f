/*
 * Shows a city list in which entries also found in mCityTags are group headers. Headers use the
 * group layout and cannot be clicked. One view is cached per position, with its layout chosen when
 * it is first inflated. An empty name at position 1 shows a location error message instead.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 城市列表适配器
 * 
 * 
 */
public class CityAdapter extends BaseAdapter {
	/**
	 * 分类
	 */
	public List<String> mCityTags = new ArrayList<String>();
	/**
	 * 城市列表
	 */
	public List<String> mCityList = new ArrayList<String>();
	/**
	 * 缓存视图
	 */
	public WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();

	private Context mContext;

	public CityAdapter(Context context) {
		mContext = context;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// false makes ListView ask isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// With mCityTags ["A"] and mCityList ["A", "Anqing"], position 0 is disabled and position
		// 1 is enabled.
		return mCityTags.contains(getItem(position)) ? false : true;
	}

	@Override
	public int getCount() {
		return mCityList == null ? 0 : mCityList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position at or past the end.
		return position >= getCount() ? null : mCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// The layout is fixed when a position is first inflated. If the entry at a cached position
		// changes between header and city, mWeakHashMap must be cleared, or the old layout stays.
		view = mWeakHashMap.get(position);
		String name = getItem(position).toString();
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			if (mCityTags.contains(name)) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_city_change_group_item, null);
				viewHolder.textView = (TextView) view
						.findViewById(R.id.city_group_name);
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_city_change_item, null);
				viewHolder.textView = (TextView) view
						.findViewById(R.id.city_name);
			}

			view.setTag(viewHolder);
			mWeakHashMap.put(position, view);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.textView.setText(name);
		// Resetting the tag keeps a cached view from carrying over the error tag after its name
		// changes.
		viewHolder.textView.setTag("");
		
		// An empty name at position 1 shows the location error text, and the text view's tag is
		// set to that string's resource ID.
		if(position == 1 && name.equals("") )
		{	
			viewHolder.textView.setText(R.string.City_Location_Error);
			viewHolder.textView.setTag(R.string.City_Location_Error);
		}
		return view;
	}

	static class ViewHolder {
		TextView textView;
	}
}
