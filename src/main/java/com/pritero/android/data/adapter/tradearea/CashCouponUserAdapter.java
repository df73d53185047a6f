/*
 * Shows a user's bought coupons with price, payment kind, title, total, quantity, address and a
 * usage-time line that depends on order state. Unlike its sibling adapters, getView ignores
 * convertView and keeps each inflated row in mWeakHashMap under its position. A later call for the
 * same position reuses that row and its holder from the plain view tag. For order state 1, setTime
 * turns the gap between sBuyTime and sNowTime into countdown text through CountDownTimerView.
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
import com.pritero.android.tools.CountDownTimerView;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class CashCouponUserAdapter extends BaseAdapter {

	public List<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	private Context mContext;
	/**
	 * Filled only by getView; when a position has no entry, getView inflates a new row and stores
	 * it here.
	 */
	public WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();

	public CashCouponUserAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mList.clear();
		mWeakHashMap.clear();
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for positions at or past the end; negative positions reach List.get.
		return (position >= getCount()) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are cached per position instead of recycling convertView
		View view = mWeakHashMap.get(position);
		CashCouponObject cashCouponObject=mList.get(position);
		if (view != null) {
			// This adapter stores its holder with the plain setTag rather than the keyed tag its
			// siblings use, and reads it back the same way.
			mViewHolder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_cash_coupon_user_list_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.oldprice = (TextView) view.findViewById(R.id.cash_coupon_user_item_old_price);
			mViewHolder.paystate = (TextView) view.findViewById(R.id.cash_coupon_user_item_pay_state);
			mViewHolder.title = (TextView) view.findViewById(R.id.cash_coupon_user_item_title);
			mViewHolder.total = (TextView) view.findViewById(R.id.cash_coupon_user_item_total);
			mViewHolder.num = (TextView) view.findViewById(R.id.cash_coupon_user_item_num);
			mViewHolder.address = (TextView) view.findViewById(R.id.cash_coupon_user_item_address);
			mViewHolder.canusetime = (TextView) view.findViewById(R.id.cash_coupon_user_item_can_use_time);
			mViewHolder.endusetime = (TextView) view.findViewById(R.id.cash_coupon_user_item_end_use_time);

			view.setTag(mViewHolder);
			mWeakHashMap.put(position, view);
		}
		
		mViewHolder.oldprice.setText("￥"+String.valueOf(cashCouponObject.sPrice));
		
		// Any sBuyState other than 0, 1 or 2 keeps this default "现金支付" (cash payment) label; 0
		// means pay in store and 2 means claimed free.
		String strpay="现金支付";
		switch (cashCouponObject.sBuyState) {
		case 0:
			strpay="到店支付";
			break;
		case 1:
			strpay="现金支付";
			break;
		case 2:
			strpay="免费领取";
			break;
		}
		mViewHolder.paystate.setText(strpay);
		mViewHolder.title.setText(cashCouponObject.sTitle);
		
		// Fallback total is the integer price-to-shop times the quantity, so sPriceToShop 8 and
		// sNum 3 give "24". It is shown only when CommonUtil.strIsNull reports sTotals as empty.
		String totals=Common.objectToString(Common.objectToInteger(cashCouponObject.sPriceToShop) * cashCouponObject.sNum);
		mViewHolder.total.setText("总价：￥"+(!CommonUtil.strIsNull(cashCouponObject.sTotals)?cashCouponObject.sTotals:totals));
		mViewHolder.num.setText("数量："+String.valueOf(cashCouponObject.sNum));
		mViewHolder.address.setText(cashCouponObject.sAddress);
		
		// States 0, 1 and 2 each set this line. Any other state leaves the text the cached row
		// showed before for that position.
		if (cashCouponObject.sOrderState==1) {
			// sBuyTime is passed as the end of the countdown and sNowTime as its start.
			setTime(mViewHolder.canusetime, Long.valueOf(cashCouponObject.sBuyTime), Long.valueOf(cashCouponObject.sNowTime));
		}
		if (cashCouponObject.sOrderState==0) {
			// For sEndUseDay 7 this reads "7天内可使用", usable within seven days.
			mViewHolder.canusetime.setText(String.valueOf(cashCouponObject.sEndUseDay)+"天内可使用");
		}
		if (cashCouponObject.sOrderState==2) {
			mViewHolder.canusetime.setText("已过期");
		}
		mViewHolder.endusetime.setText(cashCouponObject.sEndUseTimeStr);
		
		return view;
	}

	ViewHolder mViewHolder;

	/**
	 * The second gap is scaled by 1000 before getCountdown. For example, endTime 1000 and nowTime
	 * 400 pass 600000, and the text becomes that countdown followed by "后可用" (usable after).
	 */
	private void setTime(TextView view, Long endTime, Long nowTime) {
		String leavetime = CountDownTimerView.getCountdown((endTime - nowTime) * 1000, 3);
		view.setText(String.valueOf(leavetime) + "后可用");
	}

	private static class ViewHolder {
		TextView oldprice, paystate, title, total, num, address, canusetime, endusetime;
	}

}
