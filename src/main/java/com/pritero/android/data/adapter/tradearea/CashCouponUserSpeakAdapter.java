/*
 * Shows a user's coupon orders with price, payment kind, title, total, quantity, address and a
 * speak view whose visibility follows the order state. Callers fill the public mList, and getView
 * reads it on each call. Rows are recycled through a ViewHolder kept under the
 * Adapter_Tag_ViewHolder tag key. The shared mViewHolder field points at the holder of the row
 * bound last.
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
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

public class CashCouponUserSpeakAdapter extends BaseAdapter {

	public List<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	private Context mContext;

	public CashCouponUserSpeakAdapter(Context mContext) {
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
		CashCouponObject cashCouponObject=mList.get(position);
		mViewHolder = null;
		if (convertView != null) {
			// Reusing the tagged holder skips the findViewById lookups for a recycled row.
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cash_coupon_user_speak_list_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.oldprice = (TextView) convertView.findViewById(R.id.cash_coupon_user_item_old_price);
			mViewHolder.paystate = (TextView) convertView.findViewById(R.id.cash_coupon_user_item_pay_state);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.cash_coupon_user_item_title);
			mViewHolder.total = (TextView) convertView.findViewById(R.id.cash_coupon_user_item_total);
			mViewHolder.num = (TextView) convertView.findViewById(R.id.cash_coupon_user_item_num);
			mViewHolder.address = (TextView) convertView.findViewById(R.id.cash_coupon_user_item_address);
			mViewHolder.speak = (TextView) convertView.findViewById(R.id.cash_coupon_user_item_speak_view);
			
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		
		mViewHolder.oldprice.setText("￥"+String.valueOf(cashCouponObject.sPrice));
		
		// Only sBuyState 0 (pay in store) and 1 (cash) set the label; any other value leaves
		// whatever text the recycled row last showed.
		if (cashCouponObject.sBuyState==0) {
			mViewHolder.paystate.setText("到店支付");
		}
		if (cashCouponObject.sBuyState==1) {
			mViewHolder.paystate.setText("现金支付");
		}
		
		mViewHolder.title.setText(cashCouponObject.sTitle);
		
		// Fallback total is the integer price-to-shop times the quantity, for example 10 times 2
		// giving "20". It is shown only when CommonUtil.strIsNull reports sTotals as empty.
		String totals=Common.objectToString(Common.objectToInteger(cashCouponObject.sPriceToShop) * cashCouponObject.sNum);
		mViewHolder.total.setText("总价：￥"+(!CommonUtil.strIsNull(cashCouponObject.sTotals)?cashCouponObject.sTotals:totals));
		mViewHolder.num.setText("数量："+String.valueOf(cashCouponObject.sNum));
		mViewHolder.address.setText(cashCouponObject.sAddress);
		
		// State 3 shows the speak view and state 4 hides it. Other states keep the visibility left
		// on the recycled view.
		if (cashCouponObject.sOrderState==3) {
			mViewHolder.speak.setVisibility(View.VISIBLE);
		}
		if (cashCouponObject.sOrderState==4) {
			mViewHolder.speak.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	ViewHolder mViewHolder;

	static class ViewHolder {
		TextView oldprice, paystate, title, total, num, address ,speak;
	}

}
