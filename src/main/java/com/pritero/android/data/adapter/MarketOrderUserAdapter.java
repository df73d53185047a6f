/*
 * Shows the users who ordered a group-buy item, one row per MarketOrderUserObject with nickname,
 * phone and order time. The owning screen fills the public mList and calls notifyDataSetChanged.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag under
 * R.id.Adapter_Tag_ViewHolder.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.order.MarketOrderUserObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 团购详情 下-已订购用户 适配器(姓名、手机、下单时间)
 */
public class MarketOrderUserAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Public so the owning screen can add or clear entries directly; the adapter keeps no copy, so
	 * changes show only after notifyDataSetChanged.
	 */
	public List<MarketOrderUserObject> mList = new ArrayList<MarketOrderUserObject>();

	private ViewHolder mViewHolder;

	private MarketOrderUserObject item;

	public MarketOrderUserAdapter(Context context) {
		this.mContext = context;
		mList.clear();
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions past the end, such as a list footer row, give null instead of throwing.
		return position >= getCount() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		item = mList.get(position);
		// Both shared fields are rewritten on every call, so they only describe the row currently
		// being bound.
		mViewHolder = null;

		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {

			// Inflated without a parent, so the ListView does not apply the item root's layout
			// parameters here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_order_content_user_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.name = (TextView) convertView.findViewById(R.id.market_order_content_user_item_name);
			mViewHolder.phone = (TextView) convertView.findViewById(R.id.market_order_content_user_item_phone);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.market_order_content_user_item_time);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		mViewHolder.name.setText(item.sOrdNickName);
		mViewHolder.phone.setText(item.sOrdPhone);
		mViewHolder.time.setText(item.sOrdTime);
		return convertView;
	}

	static class ViewHolder {

		TextView name, phone, time;
	}
}
