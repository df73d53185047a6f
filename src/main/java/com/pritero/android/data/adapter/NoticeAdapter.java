/*
 * Shows activity notices, each a title and a time, from the static mList shared by every instance.
 * getView ignores the view the list offers for recycling and instead keeps one row per position in
 * the static mWeakHashMap, inflating a new row only when that position has no entry, and rebinds
 * both texts on every call.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.user.NoticeObject;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 活动通知 适配器
 * 
 */
public class NoticeAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Static, so the list and the view cache are shared across all NoticeAdapter instances; the
	 * constructor clears both.
	 */
	public static List<NoticeObject> mList = new ArrayList<NoticeObject>();

	/**
	 * Keys are boxed positions held weakly, so an entry lasts only while its Integer key stays
	 * strongly reachable; after that the position's row is inflated again.
	 */
	public static WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();

	public NoticeAdapter(Context context) {
		this.mContext = context;
		mList.clear();
		mWeakHashMap.clear();
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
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

		NoticeObject item = mList.get(position);
		ViewHolder mViewHolder;
		// Overwrites the passed convertView, so rows the list recycles are never reused here.
		convertView = mWeakHashMap.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_busienss_notice_item, null);
			mViewHolder = new ViewHolder();
			mViewHolder.title = (TextView) convertView.findViewById(R.id.busienss_notice_title);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.busienss_notice_time);
			convertView.setTag(mViewHolder);
			mWeakHashMap.put(position, convertView);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.title.setText(item.sTitle);
		mViewHolder.time.setText(item.sTime);
		return convertView;
	}

	static class ViewHolder {

		TextView title, time;

	}
}
