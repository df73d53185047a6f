/*
 * Shows coupons on the business side as rows of original price, actual selling price, remaining
 * count, use-day text and expiry date. Callers fill the public mList, and the adapter reads it on
 * each call. Rows are recycled through a ViewHolder kept under the Adapter_Tag_ViewHolder tag key,
 * and the shared mViewHolder field points at the holder of the row bound last.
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

public class CashCouponBusinessAdapter extends BaseAdapter {

	public List<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	private Context mContext;

	public CashCouponBusinessAdapter(Context mContext) {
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
		// Returns null for a position at or past the end; negative positions still go to List.get.
		return (position >= getCount()) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CashCouponObject cashCouponObject=mList.get(position);
		mViewHolder = null;
		if (convertView != null) {
			// The recycled view's holder is reused, so this view's TextViews are looked up only
			// when it is first inflated.
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cash_coupon_business_list_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.oldprice = (TextView) convertView.findViewById(R.id.cash_coupon_business_item_old_price);
			mViewHolder.newprice = (TextView) convertView.findViewById(R.id.cash_coupon_business_item_new_price);
			mViewHolder.num = (TextView) convertView.findViewById(R.id.cash_coupon_business_item_num);
			mViewHolder.day = (TextView) convertView.findViewById(R.id.cash_coupon_business_item_useday);
			mViewHolder.endtime = (TextView) convertView.findViewById(R.id.cash_coupon_business_item_use_endtime);

			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		
		// Both prices get a yuan sign; for sPrice 20 and sPriceToShop 15 the row reads "￥20" and
		// "实际售价：￥15" (actual selling price).
		mViewHolder.oldprice.setText("￥"+String.valueOf(cashCouponObject.sPrice));
		mViewHolder.newprice.setText("实际售价：￥"+String.valueOf(cashCouponObject.sPriceToShop));
		// For sNum 5 this reads "还剩 5张", meaning five left.
		mViewHolder.num.setText("还剩 "+String.valueOf(cashCouponObject.sNum)+"张");
		mViewHolder.day.setText(cashCouponObject.sEndUseDay);
		// The expiry text is shown as given, after the "有效期至 " (valid until) prefix.
		mViewHolder.endtime.setText("有效期至 "+cashCouponObject.sEndUseTimeStr);
		
		return convertView;
	}

	ViewHolder mViewHolder;

	static class ViewHolder {
		TextView oldprice,newprice,num,day,endtime;
	}

}
