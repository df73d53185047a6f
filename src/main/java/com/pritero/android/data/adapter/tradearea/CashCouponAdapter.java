/*
 * Binds a list of CashCouponObject items to list rows that show a title, a distance and an
 * end-of-use time. Callers fill the public mList directly, and getCount, getItem and getView read
 * it on each call. getView inflates a row only when no recycled view is given, and keeps the row's
 * TextViews in a ViewHolder stored in the view's tag.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CashCouponObject;

import java.util.ArrayList;
import java.util.List;

public class CashCouponAdapter extends BaseAdapter {

	/**
	 * Public so callers can fill or replace it; getCount treats a null list as empty.
	 */
	public List<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	private Context mContext;

	public CashCouponAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mList.clear();
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of an exception, but a negative
		// position still reaches List.get.
		return (position >= getCount()) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CashCouponObject cashCouponObject=mList.get(position);
		mViewHolder = null;
		if (convertView != null) {
			// A recycled row already carries its holder under the Adapter_Tag_ViewHolder key, so
			// the findViewById lookups run once per inflated row.
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			// With a null parent the inflater does not apply the layout root's layout params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cash_coupon_list_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.title = (TextView) convertView.findViewById(R.id.cash_coupon_item_title);
			mViewHolder.distance = (TextView) convertView.findViewById(R.id.cash_coupon_item_distance);
			mViewHolder.endusetime = (TextView) convertView.findViewById(R.id.cash_coupon_item_end_use_time);

			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		
		mViewHolder.title.setText(cashCouponObject.sTitle);
		mViewHolder.distance.setText(cashCouponObject.sDistance);
		mViewHolder.endusetime.setText(cashCouponObject.sEndUseTime);
		
		return convertView;
	}

	/**
	 * Shared by every getView call; it holds the holder of the row bound last.
	 */
	ViewHolder mViewHolder;

	static class ViewHolder {
		TextView title;
		TextView distance;
		TextView endusetime;
	}

}
