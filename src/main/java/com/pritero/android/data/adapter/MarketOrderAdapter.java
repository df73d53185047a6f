/*
 * Binds orders to the order management row layout, showing an image, title, price, quantity, end
 * date and a badge icon. getView reuses the holder tagged on a recycled row or inflates and tags a
 * new one, resets the image to a placeholder and starts the asynchronous image load. It then fills
 * the text fields behind fixed Chinese labels. The badge is hidden first and shown only for one
 * combination of type and pass state.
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
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.util.Common;

import java.util.ArrayList;

public class MarketOrderAdapter extends BaseAdapter {
	public ArrayList<MarketOrderObject> mList = new ArrayList<MarketOrderObject>();
    private ViewHolder mViewHolder = null;
    private MarketOrderObject item = null;
    private Context mContext;

    public MarketOrderAdapter(Context context)
    {
        this.mContext = context;
        mList.clear();
    }

    @Override
    public int getCount()
    {
        return this.mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return (position >= getCount()) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = mList.get(position);
        mViewHolder = null;
        if (null != convertView)
        {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else
        {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_market_order_business_manage_order_item, null);
            mViewHolder = new ViewHolder();
            // 标题
            mViewHolder.title = (TextView) convertView.findViewById(R.id.market_order_title);
            mViewHolder.num = (TextView) convertView.findViewById(R.id.market_order_num);
            mViewHolder.price = (TextView) convertView.findViewById(R.id.market_order_price);
            mViewHolder.endtime = (TextView) convertView.findViewById(R.id.market_order_end_time);
            mViewHolder.img = (ImageView) convertView.findViewById(R.id.market_order_img);
            mViewHolder.imgtop = (ImageView) convertView.findViewById(R.id.market_order_img_top_no);
            
        	convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        
        this.clearHolderCache(mViewHolder);
        this.setImageView(item.sImage, mViewHolder.img);
        mViewHolder.title.setText(item.sTitle);
        // Price, quantity and end date each go through Common.objectToString with 未知 as the second
        // argument. The result is placed after a fixed label, such as ￥ for the price.
        mViewHolder.price.setText("￥"+Common.objectToString(item.sNewPrice, "未知"));
        mViewHolder.num.setText("数量："+Common.objectToString(Integer.valueOf(item.sNum), "未知"));
        mViewHolder.endtime.setText("截止日期："+Common.objectToString(item.sEndTime, "未知"));
        // Hidden first on every bind, so a recycled row does not keep the badge from an earlier
        // order.
        mViewHolder.imgtop.setVisibility(View.GONE);
        // Shown only when sType is 1 and sIsPass is anything but the string 1. For example, sType
        // 1 with sIsPass 0 shows it. An sType other than 1 never reaches the sIsPass check, so
        // sIsPass needs to be non-null only when sType is 1.
        if (item.sType == 1 && !item.sIsPass.equals("1"))
        {
            mViewHolder.imgtop.setVisibility(View.VISIBLE);
        }
        // Refreshed on every bind, so the row always reports the position of the order it
        // currently shows.
        convertView.setTag(R.id.Adapter_Tag_Position, position);
		return convertView;
	}
	
	private void setImageView(String sLogo, ImageView view)
    {
        view.setTag(sLogo);
        ManageData mManageData = ApplicationUtil.getManageData();
        mManageData.mAsynImageLoader.showImageAsyn(view, sLogo, -1);
    }
	
	/**
	 * Clears the URL tag and shows the nopic_fm placeholder. setImageView then stores the new URL
	 * and requests the image.
	 */
	private void clearHolderCache(ViewHolder mViewHolder) {
		mViewHolder.img.setTag(null);
		mViewHolder.img.setImageResource(R.drawable.nopic_fm);
	}

	public static class ViewHolder
    {
        public ImageView img;
        TextView title;
        TextView num;
        TextView price;
        TextView endtime;
        ImageView imgtop;
    }
}
