/*
 * Shows one notice per row, with name and time taken from the public mList that callers fill. Rows
 * are recycled through convertView, and the looked-up text views are kept in a holder tagged on
 * the row. There is a single row layout, so any recycled view can be rebound.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.TradeareaNoticeObject;

import java.util.ArrayList;
import java.util.List;

public class TradeareaNoticeAdapter extends BaseAdapter {

	public List<TradeareaNoticeObject> mList = new ArrayList<TradeareaNoticeObject>();
	private Context				mContext;
	/**
	 * Replaced on every getView call and only valid for the row being bound.
	 */
	ViewHolder mViewHolder;
	
	public TradeareaNoticeAdapter(Context context){
		mContext = context;
		mList.clear();
	}
	
	@Override
	public int getCount() {
		return ( mList == null ? 0 : mList.size() );
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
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
		// The item is fetched before recycling, so a position outside mList throws from List.get.
		TradeareaNoticeObject object = mList.get( position );
		
		mViewHolder = null;
		if ( convertView != null ){
			// This relies on every convertView being a row inflated below, which carries the
			// holder under this tag key.
			mViewHolder = ( ViewHolder )convertView.getTag( R.id.Adapter_Tag_ViewHolder );
		}
		else {
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.adapter_tradearea_notice_item, null );
			mViewHolder = new ViewHolder();
			mViewHolder.title = ( TextView )convertView.findViewById( R.id.tradearea_notice_title );
			mViewHolder.time = ( TextView )convertView.findViewById( R.id.tradearea_time );
			convertView.setTag( R.id.Adapter_Tag_ViewHolder, mViewHolder );
		}
		
		
		
        // Both fields are rebound on every call so recycled rows never keep the text of an earlier
        // item.
        mViewHolder.title.setText( object.sName );
        mViewHolder.time.setText( object.sTime );
		
		return convertView;
	}

	
	
	
	static class ViewHolder {
		TextView title;
		TextView time;
	}

}
