/*
 * Lists AskPhoneObject entries, where isTagBar entries are letter section headers and the rest
 * show name and phone. Header rows are disabled for clicks. The list must be supplied through
 * setListData before rows are drawn, and addPhoneCatItem appends to that same list. The view
 * holder and position are stored on each row under separate tag IDs.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.user.AskPhoneObject;

import java.util.ArrayList;

public class AskPhoneAdapter extends BaseAdapter{

	public Context mContext;
	public ArrayList<AskPhoneObject> mList;
	/**
	 * Only value 1 changes the label, to "转账"; other values leave the layout's text.
	 */
	private int phoneType;
	
	
	/**
	 * Scratch fields shared across calls, overwritten by isEnabled and getView.
	 */
	AskPhoneObject po;
	String initials ;
	String number;
	public AskPhoneAdapter(Context context)
	{
		mContext = context;
	}
	
	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public void setListData(ArrayList<AskPhoneObject> list)
	{
		// null becomes an empty list, so getCount returns 0 and addPhoneCatItem has a list to add
		// to.
		mList = list == null?new ArrayList<AskPhoneObject>():list;
	}
	
	@Override
	public int getCount() {
		return mList == null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position > getCount()?null:mList.get(position);
	}
	
	@Override
	public boolean isEnabled(int position) {
		// A null item is treated as enabled.
		po = (AskPhoneObject) getItem(position);
		if(po == null )
			return true;
		// Section header rows cannot be clicked.
		return po.isTagBar?false:true;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AskPhoneObject item = mList.get(position);
		initials = item.CharIndex;
		number = item.mPhone ;
		ViewHolder mViewHolder ;
		if(convertView != null)
		{
			// The holder is stored under a tag ID so that the position tag can sit beside it.
			mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		}
		else
		{	
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.adapter_user_ask_get_book_item, null);
			mViewHolder.contentll = (LinearLayout) convertView.findViewById(R.id.contentll);
			mViewHolder.initialsll = (LinearLayout) convertView.findViewById(R.id.initialsll);
			mViewHolder.initials = (TextView) convertView.findViewById(R.id.initials);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.ask_book_name);
			mViewHolder.phone = (TextView) convertView.findViewById(R.id.ask_book_phone);
			mViewHolder.phoneType = (TextView) convertView.findViewById(R.id.ask_book_phone_type);
			
			convertView.setTag(R.id.Adapter_Tag_Position,position);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
		}
		
		// A recycled row may come from either row kind, so each branch sets the visibility of both
		// bars.
		mViewHolder.initialsll.setVisibility(View.GONE);
		if(item.isTagBar)
		{
			mViewHolder.initials.setText(initials);
			mViewHolder.initialsll.setVisibility(View.VISIBLE);
			mViewHolder.contentll.setVisibility(View.GONE);
		}
		else
		{
			mViewHolder.initials.setText(initials);
			mViewHolder.initialsll.setVisibility(View.GONE);
			mViewHolder.contentll.setVisibility(View.VISIBLE);
			// null name or phone is shown as empty text.
			mViewHolder.name.setText(item.mName != null ? item.mName : "");
			mViewHolder.phone.setText(item.mPhone != null ? item.mPhone : "");
			if(phoneType == 1){
				mViewHolder.phoneType.setText("转账");
			}
		}
	
		return  convertView;
	}
	
	public void addPhoneCatItem(AskPhoneObject item) {
		// Requires setListData first, since mList is null until then. It does not call
		// notifyDataSetChanged.
		mList.add(item);
	}
	
	static class ViewHolder {
		LinearLayout contentll;
		LinearLayout initialsll;
		TextView initials;
		TextView name;
		TextView phone;
		TextView phoneType;
	}
}
