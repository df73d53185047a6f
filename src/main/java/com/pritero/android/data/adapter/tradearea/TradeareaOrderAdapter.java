/*
 * Shows market orders as rows of title, distance and address, read from the public mList that
 * callers fill. Rows follow the usual recycling pattern: inflate and tag a holder once, then
 * rebind its text views on every getView call. Every field is shown exactly as stored.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.order.MarketOrderObject;

import java.util.ArrayList;
import java.util.List;

public class TradeareaOrderAdapter extends BaseAdapter {

	public List<MarketOrderObject> mList = new ArrayList<MarketOrderObject>();
	private Context				mContext;
	/**
	 * Shared across calls and overwritten each time getView runs.
	 */
	ViewHolder mViewHolder;
	
	public TradeareaOrderAdapter(Context context){
		mContext = context;
		mList.clear();
	}
	
	@Override
	public int getCount() {
		return ( mList == null ? 0 : mList.size() );
	}

	@Override
	public Object getItem(int position) {
		// Only positions at or past the end give null; getView reads mList directly and skips this
		// check.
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
		// Read first so that a bad position fails before any view is inflated or rebound.
		MarketOrderObject object = mList.get( position );
		
		mViewHolder = null;
		if ( convertView != null ){
			// Any recycled view comes from the single row layout below, so its tag always holds a
			// holder of this type.
			mViewHolder = ( ViewHolder )convertView.getTag( R.id.Adapter_Tag_ViewHolder );
		}
		else {
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.adapter_tradearea_order_list_item, null );
			mViewHolder = new ViewHolder();
			mViewHolder.title = ( TextView )convertView.findViewById( R.id.tradearea_order_list_title );
			mViewHolder.distance = ( TextView )convertView.findViewById( R.id.tradearea_order_list_distance );
			mViewHolder.address = ( TextView )convertView.findViewById( R.id.tradearea_order_list_address );
			// The holder is stored under a resource-id key, leaving the view's plain tag free.
			convertView.setTag( R.id.Adapter_Tag_ViewHolder, mViewHolder );
		}
		
        mViewHolder.title.setText( object.sTitle );
        // Unlike the trade-area list, a "-1" distance is not replaced here and shows as is.
        mViewHolder.distance.setText( object.sDistance );
        mViewHolder.address.setText( object.sAddress );
		
		return convertView;
	}

	
	
	
	static class ViewHolder {
		TextView 			title;
		TextView 			distance;
		TextView			address;
	}

}
