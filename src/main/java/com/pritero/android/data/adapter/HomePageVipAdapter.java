/*
 * Shows cash coupons as rows with a logo loaded by the shared async image loader and a title. Rows
 * are recycled, with the view holder stored under one tag ID and the current position under
 * another. The list is public and filled by callers.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;

public class HomePageVipAdapter extends BaseAdapter {
	public ArrayList<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	private Context mContext;

	public HomePageVipAdapter(Context context) {
		mContext = context;
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position at or past the end.
		return position >= getCount() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ViewHolder mViewHolder = null;
	private CashCouponObject item = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = mList.get(position);
		// Cleared so that a holder from the previous call cannot be used if the tag lookup fails.
		mViewHolder = null;

		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView
					.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_home_header_page_vip_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.title = (TextView) convertView
					.findViewById(R.id.header_frist_page_vip_tablerow_one_title);
			mViewHolder.marketLogo = (ImageView) convertView
					.findViewById(R.id.header_frist_page_vip_tablerow_one_image);

			convertView
					.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}

		// The return value is unused; the loader is read from ManageData's static field.
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(
				mViewHolder.marketLogo, item.sImg, -1);
		mViewHolder.title.setText(item.sTitle);

		// Updated on every call, so a recycled row always reports the position it now shows.
		convertView
				.setTag(R.id.Adapter_Tag_Position, position);

		return convertView;
	}

	private static class ViewHolder {
		ImageView marketLogo;
		TextView title;
	}
}
