/*
 * Binds group-buy offers from the public mList into home-page rows with an image, title, new and
 * struck-through old price, quantity and a marker image. Unlike the other order adapters, the
 * ViewHolder sits in the row's untagged setTag slot, while the image view's own tag holds its URL.
 * Each bind first resets the image to the nopic_fm placeholder and clears that tag, then asks the
 * shared ManageData.mAsynImageLoader to load the new URL, so a recycled row does not keep the
 * previous offer's picture.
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
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.util.Common;

import java.util.ArrayList;

/**
 * 首页 蛇形展示类型 适配器
 * 
 */
public class MarketOrderShowAdapter extends BaseAdapter {

	private Context mContext;

	public ArrayList<MarketOrderObject> mList = new ArrayList<MarketOrderObject>();

	private ViewHolder mViewHolder = null;

	private MarketOrderObject item = null;

	public MarketOrderShowAdapter(Context context) {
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

		item = mList.get(position);
		mViewHolder = null;
		if (convertView != null) {
			// Both this read and setTag below use the untagged slot, so they must change together.
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_order_list_show_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.title = (TextView) convertView.findViewById(R.id.market_order_show_title);
			mViewHolder.num = (TextView) convertView.findViewById(R.id.market_order_show_num);
			mViewHolder.newprice = (TextView) convertView.findViewById(R.id.market_order_show_new_price);
			mViewHolder.oldprice = (TextView) convertView.findViewById(R.id.market_order_show_old_price);
			mViewHolder.img = (ImageView) convertView.findViewById(R.id.market_order_show_img);
			mViewHolder.imgtop = (ImageView) convertView.findViewById(R.id.market_order_img_top_no);
			convertView.setTag(mViewHolder);
		}
		clearHolderCache(mViewHolder);
		setImageView(item.sImage, mViewHolder.img);
		mViewHolder.title.setText(item.sTitle);
		mViewHolder.newprice.setText("￥" + Common.objectToString(item.sNewPrice, "未知"));
		mViewHolder.oldprice.setText("￥" + Common.objectToString(item.sOldPrice, "未知"));
		// The strike-through is set on every bind because the old-price view may come from any
		// recycled row.
		mViewHolder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mViewHolder.num.setText("数量：" + Common.objectToString(item.sNum, "未知"));
		// Hidden first and shown only for sType 1, so a reused row never keeps the marker from an
		// earlier item.
		mViewHolder.imgtop.setVisibility(View.GONE);
		if (item.sType == 1) {
			mViewHolder.imgtop.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void setImageView(String imageUrl, ImageView img) {

		// The URL is stored on the image view before the asynchronous load starts;
		// clearHolderCache resets it to null on the next bind.
		img.setTag(imageUrl);
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(img, imageUrl, -1);
	}

	private void clearHolderCache(ViewHolder mViewHolder) {

		mViewHolder.img.setTag(null);
		mViewHolder.img.setImageResource( R.drawable.nopic_fm);
	}

	public static class ViewHolder {

		public ImageView img = null;

		ImageView imgtop;

		TextView title, num;

		public TextView newprice, oldprice;
	}
}
