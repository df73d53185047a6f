/*
 * Shows orders that users have placed with a merchant as list rows, one MarketOrderUserObject per
 * row from the public mList. getView inflates a row only when no recycled view is given, keeps its
 * TextViews in a ViewHolder stored under the R.id.Adapter_Tag_ViewHolder tag, and fills every
 * field on each call, so a reused row never keeps old text. Tapping the phone view dials the
 * number it currently displays.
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
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户-商户 已被订 的订单管理适配器
 */
public class MarketOrderHaveAdapter extends BaseAdapter {

	private Context mContext;

	public List<MarketOrderUserObject> mList = new ArrayList<MarketOrderUserObject>();

	private ViewHolder mViewHolder = null;

	private MarketOrderUserObject item = null;

	public MarketOrderHaveAdapter(Context context) {
		this.mContext = context;
		mList.clear();
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions at or past the list size give null; negative positions are not checked and
		// reach mList.get.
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
			// The key must match the one used in setTag below, or this lookup returns null.
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_order_business_have_user_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.name = (TextView) convertView.findViewById(R.id.market_order_have_username);
			mViewHolder.phone = (TextView) convertView.findViewById(R.id.market_order_have_userphone);
			// The listener is attached once per inflated row and reads the text at click time, so
			// after recycling it dials whichever number was bound last.
			mViewHolder.phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String phonenun = ((TextView) (v)).getText().toString();
					if (!CommonUtil.strIsNull(phonenun))
						CommonUtil.startPhoneDial(mContext, phonenun);
				}
			});
			mViewHolder.title = (TextView) convertView.findViewById(R.id.market_order_have_usertitle);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.market_order_have_userprice);
			mViewHolder.num = (TextView) convertView.findViewById(R.id.market_order_have_usernum);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.market_order_have_usertime);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		mViewHolder.name.setText(item.sOrdNickName);
		mViewHolder.phone.setText(item.sOrdPhone);
		mViewHolder.title.setText(item.sOrdTitle);
		// The total gets a fallback text through Common.objectToString, while the name and phone
		// above are set without one.
		mViewHolder.price.setText("￥" + Common.objectToString(item.sOrdTatolMoney, "未知"));
		mViewHolder.num.setText("数量：" + Common.objectToString(item.sOrdNum, "未知"));
		mViewHolder.time.setText(CommonUtil.getStrTimeToData(item.sOrdTime));
		return convertView;
	}

	private static class ViewHolder {

		TextView name, phone, title, price, num, time;
	}
}
