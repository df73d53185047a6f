/*
 * Shows second-level hot-word categories as rows with one title each, read from the public
 * secondHotList. getView inflates a row only when no recycled view is given and keeps its TextView
 * in a ViewHolder stored with the untagged setTag, rebinding the title on every call.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketHotObject;

import java.util.ArrayList;

/**
 * 首页，热词二级分类展示适配器
 * 
 */
public class MarketSecondHotAdapter extends BaseAdapter {

	public ArrayList<MarketHotObject> secondHotList = new ArrayList<MarketHotObject>();

	public Context mContext;

	public MarketSecondHotAdapter(Context context) {
		this.mContext = context;
		if (null != secondHotList)
			secondHotList.clear();
	}

	@Override
	public int getCount() {

		// Gives the list size, or 0 when the field has been set to null; getView itself does not
		// check for null.
		return (null != secondHotList && secondHotList.size() >= 1) ? secondHotList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// Null for a null list or a position at or past the size.
		return (null != secondHotList && position < getCount()) ? secondHotList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A local holder is used here, unlike the field-based holders in the order adapters.
		MarketHotObject hotItem =secondHotList.get(position);
		ViewHolder mViewHolder;
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_hot_second_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.title = (TextView) convertView.findViewById(R.id.home_hot_second_cat_titleview);
			convertView.setTag(mViewHolder);
		}
		mViewHolder.title.setText(hotItem.sTitle);
		return convertView;
	}

	private class ViewHolder {

		TextView title;
	}
}
