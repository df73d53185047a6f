/*
 * Lists further group-buy offers as rows showing a price and a title from the public mList of
 * MarketOrderObject entries. getView inflates a row only when no recycled view is given, caches
 * the two TextViews in a ViewHolder stored under the R.id.Adapter_Tag_ViewHolder tag, and rebinds
 * both on every call. Positions at or past the list size make getItem return null.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购 蛇形展示类型 下-更多团购 适配器
 * 
 */
public class MarketOrderMoreAdapter extends BaseAdapter {

	private Context mContext;

	public List<MarketOrderObject> mList = new ArrayList<MarketOrderObject>();

	private ViewHolder mViewHolder;

	private MarketOrderObject item;

	public MarketOrderMoreAdapter(Context context) {
		this.mContext = context;
		mList.clear();
	}

	@Override
	public int getCount() {

		return mList.size();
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

		// item and mViewHolder are fields overwritten on each call, so their values only hold for
		// the row currently being bound.
		item = mList.get(position);
		mViewHolder = null;

		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_order_content_more_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.price = (TextView) convertView.findViewById(R.id.market_order_content_more_item_price);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.market_order_content_more_item_title);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		// The price gets a fallback text through Common.objectToString; the title is set as is.
		mViewHolder.price.setText("￥" + Common.objectToString(item.sNewPrice, "未知"));
		mViewHolder.title.setText(item.sTitle);
		return convertView;
	}

	static class ViewHolder {

		TextView price, title;
	}
}
