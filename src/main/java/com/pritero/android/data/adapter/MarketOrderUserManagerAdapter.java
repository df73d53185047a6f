/*
 * Lists a user's orders with image, title, prices, order count and a coupon code whose background
 * depends on sOrdType, showing a date header on only some rows. mList, mListPoistion and time are
 * static, so every instance shares them; the constructor clears the list and the map. getView
 * binds the row and then calls setTime, which reads the mViewHolder field and so must run after
 * the holder is assigned. setTime keeps one order id per formatted date in mListPoistion and uses
 * it to decide which rows hide the date.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.order.MarketOrderUserObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketOrderUserManagerAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * 订单数据集合
	 */
	public static List<MarketOrderUserObject> mList = new ArrayList<MarketOrderUserObject>();

	/**
	 * 时间存储相同者 集合
	 */
	public static HashMap<String, String> mListPoistion = new HashMap<String, String>();
	/**
	 * 根据时间记录此条订单是否是第一次显示
	 */
	public static String time = "";

	private ViewHolder mViewHolder;

	private MarketOrderUserObject item;

	public MarketOrderUserManagerAdapter(Context context) {
		this.mContext = context;
		mList.clear();
		mListPoistion.clear();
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

		item = mList.get(position);
		mViewHolder = null;
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_order_user_list_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.time = (TextView) convertView.findViewById(R.id.market_order_user_manage_time);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.market_order_user_manage_title);
			mViewHolder.img = (ImageView) convertView.findViewById(R.id.market_order_user_manage_img);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.market_order_user_manage_newprice);
			mViewHolder.oldprice = (TextView) convertView.findViewById(R.id.market_order_user_manage_oldprice);
			mViewHolder.num = (TextView) convertView.findViewById(R.id.market_order_user_manage_num);
			mViewHolder.code = (TextView) convertView.findViewById(R.id.market_order_user_manage_code);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		clearHolderCache(mViewHolder);
		setImageView(item.sOrdImg, mViewHolder.img);
		// This local time shadows the static field; setTime below still reads the static one.
		final String time = CommonUtil.getStrTimeToData(item.sOrdTime, "yyyy-MM-dd");
		setTime(time, item.sOrdId);
		mViewHolder.title.setText(item.sOrdTitle);
		// No fallback here: a null price is concatenated as the text null.
		mViewHolder.price.setText("￥" + item.sOrdPrice);
		mViewHolder.oldprice.setText("￥" + item.sOrdOldPrice);
		mViewHolder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mViewHolder.num.setText("订单量：" + item.sOrdNum);
		mViewHolder.code.setText("优惠码：" + item.sOrdCode);
		// a recycled row may have hidden the code view
		mViewHolder.code.setVisibility(View.VISIBLE);
		switch (item.sOrdType) {
			case 0:
				mViewHolder.code.setBackgroundResource(R.drawable.yhm_bj);
				break;
			case 1:
				mViewHolder.code.setBackgroundResource(R.drawable.yhm_success_bj);
				break;
			default:
				mViewHolder.code.setVisibility(View.GONE);
				break;
		}
		return convertView;
	}

	private void setImageView(String imageUrl, ImageView img) {

		img.setTag(imageUrl);
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(img, imageUrl, -1);
	}

	private void clearHolderCache(ViewHolder mViewHolder) {

		mViewHolder.img.setTag(null);
		mViewHolder.img.setImageResource(R.drawable.nopic_fm);
	}

	public static class ViewHolder {

		public ImageView img;

		TextView time, title, price, oldprice, num, code;
	}

	/**
	 * 设置相同时间 没有显示的 时间隐藏
	 * 
	 * @param stime
	 * @param cId
	 */
	private void setTime(final String stime, final String cId) {

		// Example with an empty map: ids 5 then 3 on the same date show the date on 5 only; 3 then
		// 5 show it on both, after which 3 hides it when bound again.
		mViewHolder.time.setText(stime);
		mViewHolder.time.setVisibility(View.VISIBLE);

		// Raises the stored id for this date to cId when cId is larger, so the date ends up kept
		// for the highest id seen.
		if (mListPoistion.containsKey(stime))
			if (Common.objectToInteger(mListPoistion.get(stime)) < Common.objectToInteger(cId))
				mListPoistion.put(stime, cId);
		// The date stays visible when cId is already stored and the date has an entry;
		// containsValue checks every date's id, not just this one.
		if (!mListPoistion.containsValue(cId) || !mListPoistion.containsKey(stime)) {

			// Another id is stored for this date, so this row hides it.
			if (mListPoistion.containsKey(stime))
				mViewHolder.time.setVisibility(View.GONE);
			else {
				// A date with no entry is hidden if it equals the last date recorded in the static
				// time; otherwise it is recorded with cId and shown.
				if (time.equals(stime)) {
					mViewHolder.time.setVisibility(View.GONE);
				} else {
					time = stime;
					mListPoistion.put(stime, cId);
				}
			}
		}

	}
}
