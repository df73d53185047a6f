/*
 * Shows the first-page coupon list with an image, title, prices, distance, address and read count
 * for each coupon. Rows are recycled through a ViewHolder kept under the Adapter_Tag_ViewHolder
 * tag key. Each bind first calls clearHolderCache, which clears the image tag and puts a
 * placeholder picture in place. It then hands the coupon's sImg URL to ManageData.mAsynImageLoader
 * through setImageView.
 */
package com.pritero.android.data.adapter.tradearea;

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
import java.util.List;

public class CashFristPageAdapter extends BaseAdapter {

	public List<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	private Context mContext;

	public CashFristPageAdapter(Context mContext) {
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
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_cash_frist_page_list_item, null);
			mViewHolder = new ViewHolder();

			mViewHolder.title = (TextView) convertView.findViewById(R.id.cash_frist_page_title);
			mViewHolder.img = (ImageView) convertView.findViewById(R.id.cash_frist_page_img);
			mViewHolder.distance = (TextView) convertView.findViewById(R.id.cash_frist_page_distance);
			mViewHolder.oldprice = (TextView) convertView.findViewById(R.id.cash_frist_page_old_price);
			mViewHolder.newprice = (TextView) convertView.findViewById(R.id.cash_frist_page_new_price);
			mViewHolder.address = (TextView) convertView.findViewById(R.id.cash_frist_page_address);
			mViewHolder.numread = (TextView) convertView.findViewById(R.id.cash_frist_page_num_read);

			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		// This must run before setImageView, so a recycled row does not keep the previous coupon's
		// picture until the loader sets a new one.
		clearHolderCache(mViewHolder);
		
		setImageView(cashCouponObject.sImg, mViewHolder.img);
		mViewHolder.title.setText(cashCouponObject.sTitle);
		// For sPriceToShop 15 and sPrice 20 this shows "￥15" and "价值：20元" (value: 20 yuan).
		mViewHolder.newprice.setText("￥"+String.valueOf(cashCouponObject.sPriceToShop));
		mViewHolder.oldprice.setText("价值："+String.valueOf(cashCouponObject.sPrice)+"元");
		mViewHolder.distance.setText(cashCouponObject.sDistance);
		mViewHolder.address.setText(cashCouponObject.sAddress);
		// The read count is followed by "人", people, as in "12人".
		mViewHolder.numread.setText(String.valueOf(cashCouponObject.sNumRead)+"人");
		
		return convertView;
	}

	ViewHolder mViewHolder;
	
	/**
	 * The tag records the URL this ImageView was last given, and clearHolderCache sets it back to
	 * null on each bind.
	 */
	private void setImageView(String imgUrl, ImageView img) {
		img.setTag(imgUrl);
		// Called before the static loader field is read; its return value is not used.
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(img, imgUrl, -1);
	}

	/**
	 * Resets the image before new data is bound: the tag goes back to null and the nopic_fm
	 * drawable is shown.
	 */
	private void clearHolderCache(ViewHolder mViewHolder) {
		mViewHolder.img.setTag(null);
		mViewHolder.img.setImageResource(R.drawable.nopic_fm);
	}

	static class ViewHolder {
		TextView title;
		ImageView img;
		TextView distance,oldprice,newprice,address,numread;
	}

}
