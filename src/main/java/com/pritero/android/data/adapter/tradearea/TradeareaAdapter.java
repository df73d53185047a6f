/*
 * Feeds a list with trade-area entries from mList, drawing any entry whose title appears in
 * mGroupTags as a non-selectable group header and every other entry as a row with title, distance
 * and address. Callers fill the public lists directly. areAllItemsEnabled and isEnabled use the
 * same title test so the list skips header rows. getView keeps one view per position in a weak map
 * instead of relying on convertView. The row kind of a cached view is read back from its holder.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.TradeareaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class TradeareaAdapter extends BaseAdapter {
	
	/**
	 * Titles that mark header rows, matched by exact string equality, so any entry whose title
	 * equals a tag is drawn as a header.
	 */
	public List<String> mGroupTags = new ArrayList<String>();
	public List<TradeareaObject> mList = new ArrayList<TradeareaObject>();
    /**
     * Row views are cached per position and reused regardless of the convertView passed in, so a
     * position keeps the layout it was first inflated with unless its row kind changes.
     */
    public WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();
    
	private Context				mContext;
	/**
	 * Overwritten on every getView call; it only holds the holder of the row most recently bound.
	 */
	ViewHolder mViewHolder;
	
	public TradeareaAdapter(Context context){
		mContext = context;
		mList.clear();
	}

	@Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // group header rows are identified by their title
        TradeareaObject item = getItem(position);
        // A null item, which getItem returns for positions at or past the end, counts as enabled.
        return (item == null || mGroupTags.contains(item.sTitle) == false);
    }
	
	@Override
	public int getCount() {
		return ( mList == null ? 0 : mList.size() );
	}

	@Override
	public TradeareaObject getItem(int position) {
		if ( position >= getCount() ){
			return null;
		}
		return mList.get( position );
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If mList or mGroupTags change after a position is cached, a cached view whose layout no
		// longer matches the row kind is dropped and inflated again.
		View view = mWeakHashMap.get( position );
        String title = getItem( position ).sTitle;
		// Header holders never set distance, so a null distance marks a header view; for example,
		// a view cached as a normal row whose title is later added to mGroupTags gives false !=
		// true and is discarded.
		if ( view != null && ( ( ( ViewHolder )view.getTag( R.id.Adapter_Tag_ViewHolder ) ).distance == null ) != mGroupTags.contains( title ) ){
			view = null;
		}
		TradeareaObject tradeArea = mList.get( position );
		
		mViewHolder = null;
		if ( view != null ){
			mViewHolder = ( ViewHolder )view.getTag( R.id.Adapter_Tag_ViewHolder );
		}
		else {
			mViewHolder = new ViewHolder();
	        if ( mGroupTags.contains( title ) ) {
	        	view = LayoutInflater.from( mContext ).inflate( R.layout.adapter_city_change_group_item, null );
	            mViewHolder.title = ( TextView )view.findViewById( R.id.city_group_name );
	        }
	        else {
	        	view = LayoutInflater.from( mContext ).inflate( R.layout.adapter_tradearea_select_item, null );
	            mViewHolder.title = ( TextView )view.findViewById( R.id.tradearea_select_title );
	            mViewHolder.distance = ( TextView )view.findViewById( R.id.tradearea_select_distance );
	            mViewHolder.address = ( TextView )view.findViewById( R.id.tradearea_select_address );
	        }
			
			view.setTag( R.id.Adapter_Tag_ViewHolder, mViewHolder );
			// Only freshly inflated views are stored; a reused view keeps its existing entry.
			mWeakHashMap.put( position, view );
		}
		
        mViewHolder.title.setText( tradeArea.sTitle );
        // Header holders have only title set, so distance and address are bound for normal rows
        // only.
        if ( mGroupTags.contains( title ) == false ) {
        	// A distance of exactly "-1" is replaced by a fixed placeholder label; any other value
        	// is shown unchanged.
        	mViewHolder.distance.setText( ( tradeArea.sDistance.equals( "-1" ) ) ? "未知" : tradeArea.sDistance );
        	mViewHolder.address.setText( tradeArea.sAddress );
        }
		
		return view;
	}

	
	
	
	/**
	 * For header rows distance and address stay null.
	 */
	static class ViewHolder {
		TextView 			title;
		TextView 			distance;
		TextView			address;
	}

}
