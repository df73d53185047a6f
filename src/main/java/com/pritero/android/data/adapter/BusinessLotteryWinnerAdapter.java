/*
 * Lists lottery winners with user name, phone and deal time. Instead of the recycled convertView
 * it caches one inflated row per position in a static weak map. A new instance empties both the
 * shared list and the map.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.BusinessCollectObject;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 摇奖中奖者列表
 */
public class BusinessLotteryWinnerAdapter extends BaseAdapter {
	/**
	 * The list and the view cache are static. The constructor empties both the list and the cache,
	 * so views built by earlier instances are not reused.
	 */
	public static List<BusinessCollectObject> mList = new ArrayList<BusinessCollectObject>();
	public static WeakHashMap<Integer,View> mWeakHashMap = new WeakHashMap<Integer, View>();

	private Context mContext;
	private ViewHolder mViewHolder = null;

	public BusinessLotteryWinnerAdapter(Context context){
		mContext = context;
		mList.clear();
		mWeakHashMap.clear();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end, except that position == getCount reaches get.
		return position > getCount() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private BusinessCollectObject item;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The framework's convertView is discarded and replaced with this position's cached row,
		// or null.
		convertView = mWeakHashMap.get(position);
		item = mList.get(position);
		if(convertView == null)
		{	
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_business_lottery_winner_item, null);
			mViewHolder = new ViewHolder();
			
			mViewHolder.userName = (TextView) convertView.findViewById(R.id.user_business_lottery_winner_uname);
			mViewHolder.phone = (TextView) convertView.findViewById(R.id.user_business_lottery_winner_phone);
			mViewHolder.dealTime =  (TextView) convertView.findViewById(R.id.user_business_lottery_winner_del_time);

			convertView.setTag(mViewHolder);
			
			// The row is stored under its position, so later calls for that position return the
			// same view.
			mWeakHashMap.put(position, convertView);
		}
		else
		{
			// The cached row carries its holder as its plain tag.
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Texts are set again on every call, so a cached row shows the current list entry for its
		// position.
		mViewHolder.userName.setText(item.sUserName);
		mViewHolder.phone.setText(item.sPhone);
		mViewHolder.dealTime.setText(item.sDealTime);
		
		return convertView;
	}

	static class ViewHolder{
		TextView userName;
		TextView phone;
		TextView dealTime;
	}
}
