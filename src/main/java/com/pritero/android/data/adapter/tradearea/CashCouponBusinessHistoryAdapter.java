/*
 * Lists a business's past coupons with prices, remaining count, a status label and a clone action.
 * Rows are recycled through a ViewHolder kept under the Adapter_Tag_ViewHolder tag key, as in the
 * sibling adapters. Each bind also gives the clone text a click listener that opens
 * UserBusinessCashAddActivity with that row's CashCouponObject under the "cashObj" extra. The add
 * screen therefore receives the coupon that is shown in the row when it is tapped.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.business.UserBusinessCashAddActivity;

import java.util.ArrayList;
import java.util.List;

public class CashCouponBusinessHistoryAdapter extends BaseAdapter {

	public List<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	private Context mContext;

	public CashCouponBusinessHistoryAdapter(Context mContext) {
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
		// A position at or past the end gives null; negative positions still reach List.get.
		return (position >= getCount()) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener created below can capture it.
		final CashCouponObject cashCouponObject=mList.get(position);
		mViewHolder = null;
		if (convertView != null) {
			// A recycled row keeps its holder, so only getView's first pass over a view does the
			// lookups.
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cash_coupon_business_history_list_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.oldprice = (TextView) convertView.findViewById(R.id.cash_coupon_business_history_item_old_price);
			mViewHolder.newprice = (TextView) convertView.findViewById(R.id.cash_coupon_business_history_item_new_price);
			mViewHolder.num = (TextView) convertView.findViewById(R.id.cash_coupon_business_history_item_num);
			mViewHolder.statestr = (TextView) convertView.findViewById(R.id.cash_coupon_business_history_item_statestr);
			mViewHolder.clone = (TextView) convertView.findViewById(R.id.cash_coupon_business_history_item_clone);

			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		
		// Bound on every call so a recycled row clones its current coupon
		mViewHolder.clone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, UserBusinessCashAddActivity.class);
				// Passing the object as an extra needs CashCouponObject to be Serializable or
				// Parcelable; the started activity reads it back under "cashObj".
				intent.putExtra("cashObj", cashCouponObject);
				// The Intent is built first, and the activity starts only when the constructor
				// received a context.
				if (mContext != null) {
					mContext.startActivity(intent);
				}
			}
		});
		
		mViewHolder.oldprice.setText("￥"+String.valueOf(cashCouponObject.sPrice));
		mViewHolder.newprice.setText("实际售价：￥"+String.valueOf(cashCouponObject.sPriceToShop));
		mViewHolder.num.setText("还剩 "+String.valueOf(cashCouponObject.sNum)+"张");
		// "已结束" means ended.
		String state="已结束";
		// sState is text, so state 3 is compared as "3"; any other state shows the ended label.
		if ("3".equals(cashCouponObject.sState)){
			// "未通过审核" means it failed review.
			state="未通过审核";
		}
		mViewHolder.statestr.setText(state);
		
		// Visibility is set on every bind, so the clone action shows on each row even if a
		// recycled view had it hidden.
		mViewHolder.clone.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	ViewHolder mViewHolder;

	static class ViewHolder {
		TextView oldprice,newprice,num,statestr,clone;
	}

}
