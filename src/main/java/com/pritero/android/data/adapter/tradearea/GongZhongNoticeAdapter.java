/*
 * Shows a public account's notices, one row per NoticeObject with its content and time. The owning
 * screen fills the public mList and notifies. Rows are recycled with a ViewHolder stored in the
 * view tag under R.id.Adapter_Tag_ViewHolder.
 */
package com.pritero.android.data.adapter.tradearea;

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

/**
 * 公众账号公告列表适配器：公告内容和时间(公告没有标题，内容显示在标题位置)
 */
public class GongZhongNoticeAdapter extends BaseAdapter {

	/**
	 * Filled and cleared by the owning screen directly; the constructor's clear only empties the
	 * list it has just created.
	 */
	public List<NoticeObject> mList = new ArrayList<NoticeObject>();
	private Context				mContext;
	ViewHolder mViewHolder;
	
	public GongZhongNoticeAdapter(Context context){
		mContext = context;
		mList.clear();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, such as a footer row, return null instead of throwing.
		if ( position >= getCount() ){
			return null;
		}
		return mList.get( position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeObject object = mList.get( position );
		
		// Reset first, so a recycled row takes its holder from the tag and a newly inflated row
		// gets a fresh holder.
		mViewHolder = null;
		if ( convertView != null ){
			mViewHolder = ( ViewHolder )convertView.getTag( R.id.Adapter_Tag_ViewHolder );
		}
		else {
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.adapter_tradearea_notice_item, null );
			mViewHolder = new ViewHolder();
			mViewHolder.title = ( TextView )convertView.findViewById( R.id.tradearea_notice_title );
			mViewHolder.time = ( TextView )convertView.findViewById( R.id.tradearea_time );
			convertView.setTag( R.id.Adapter_Tag_ViewHolder, mViewHolder );
		}
		
		mViewHolder.title.setText( object.sContent );
		mViewHolder.time.setText( object.sTime );
		
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView time;
	}

}
