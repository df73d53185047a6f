/*
 * Lists payment records (user name, amount, deal time) using the usual recycled row and view
 * holder. The data list is static, so every instance shows the same records. Callers fill it
 * directly, and the constructor leaves it as it is.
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

/**
 * 商家 收款信息适配器
 */
public class BusinessCollectAdapter extends BaseAdapter {
	/**
	 * Shared by all instances and kept between screens until a caller changes it.
	 */
	public static List<BusinessCollectObject> mBusinessCollectObjects = new ArrayList<BusinessCollectObject>();
	private Context mContext;
	/**
	 * Fields used only as scratch inside getView; they hold the last row drawn.
	 */
	private ViewHolder mViewHolder = null;

	public BusinessCollectAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public int getCount() {
		// Returns 0 when the static list has been set to null.
		return mBusinessCollectObjects == null ? 0
				: mBusinessCollectObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return position > getCount() ? null : mBusinessCollectObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private BusinessCollectObject item;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = mBusinessCollectObjects.get(position);
		if(convertView != null)
		{
			// The holder is stored as the plain tag when the row is first inflated.
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		else
		{	
			convertView  = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_business_collect_item, null);
			mViewHolder = new ViewHolder();
			
			mViewHolder.userName = (TextView) convertView.findViewById(R.id.business_collect_item_user_name);
			mViewHolder.money = (TextView) convertView.findViewById(R.id.business_collect_item_money);
			mViewHolder.dealTime = (TextView) convertView.findViewById(R.id.business_collect_item_deal_time);
			
			convertView.setTag(mViewHolder);
		}
		
		// All three texts are set on every call, because a recycled row still shows another
		// record.
		mViewHolder.userName.setText(item.sUserName);
		mViewHolder.money.setText(item.sMoney);
		mViewHolder.dealTime.setText(item.sDealTime);
		
		return convertView;
	}

	static class ViewHolder{
		TextView id;
		TextView userName;
		TextView money;
		TextView dealTime;
	}
}
