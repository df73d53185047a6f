/*
 * Lists cash coupons, one per row, from the public mList. Each row's background and avatar rotate
 * through three pairs by position. Its picture is reset to a placeholder and then loaded
 * asynchronously from the item's image URL through the shared loader on ManageData. Price, title,
 * address, distance and product are bound on every call. A usage-time line is shown only when the
 * item has one, so recycled rows never carry stale values.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class YouHuiAdapter extends BaseAdapter {

	public List<CashCouponObject> mList = new ArrayList<CashCouponObject>();
	private Context				mContext;
	/**
	 * Holder of the row being bound; replaced on each getView call.
	 */
	ViewHolder mViewHolder;
	
	public YouHuiAdapter(Context context){
		mContext = context;
		mList.clear();
	}
	
	@Override
	public int getCount() {
		return ( mList == null ? 0 : mList.size() );
	}

	@Override
	public Object getItem(int position) {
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
		// A position outside mList throws here, before the row is touched.
		CashCouponObject object = mList.get( position );
		
		mViewHolder = null;
		if ( convertView != null ){
			mViewHolder = ( ViewHolder )convertView.getTag( R.id.Adapter_Tag_ViewHolder );
		}
		else {
			convertView = LayoutInflater.from( mContext ).inflate( R.layout.adapter_you_hui_list_item, null );
			mViewHolder = new ViewHolder();
			mViewHolder.layout =(LinearLayout)convertView.findViewById(R.id.you_hui_item_layout);
			mViewHolder.layout_img=(ImageView)convertView.findViewById(R.id.you_hui_item_layout_img);
			mViewHolder.img = ( ImageView )convertView.findViewById( R.id.you_hui_item_img );
			mViewHolder.oldprice = ( TextView )convertView.findViewById( R.id.you_hui_item_old_price );
			mViewHolder.newprice = ( TextView )convertView.findViewById( R.id.you_hui_item_new_price );
			mViewHolder.title = ( TextView )convertView.findViewById( R.id.you_hui_item_title );
			mViewHolder.address = ( TextView )convertView.findViewById( R.id.you_hui_item_address );
			mViewHolder.distance = ( TextView )convertView.findViewById( R.id.you_hui_item_distance );
			mViewHolder.useTimeSegment = ( TextView )convertView.findViewById( R.id.you_hui_use_time_segment );
			mViewHolder.prodouct = ( TextView )convertView.findViewById( R.id.you_hui_item_prodouct );
			// The holder is stored under a resource-id key and read back from the same key when
			// the row is recycled.
			convertView.setTag( R.id.Adapter_Tag_ViewHolder, mViewHolder );
		}
		
		 // Position 0 gives 1 (bj1, c_avatar), 1 gives 2 (bj2, avatar1), 2 gives 0 (bj3, avatar2)
		 // and 3 gives 1 again. Positions are non-negative, so one case always runs and recycled
		 // rows get their backgrounds reset.
		 switch ((position+1)%3)
		  {
		  case 0:
		   mViewHolder.layout.setBackgroundResource(R.drawable.coupon_bj3);
		   mViewHolder.layout_img.setBackgroundResource(R.drawable.c_avatar2);
		   break;
		  case 1:
		   mViewHolder.layout.setBackgroundResource(R.drawable.coupon_bj1);
		   mViewHolder.layout_img.setBackgroundResource(R.drawable.c_avatar);
		   break;
		  case 2:
		   mViewHolder.layout.setBackgroundResource(R.drawable.coupon_bj2);
		   mViewHolder.layout_img.setBackgroundResource(R.drawable.c_avatar1);
		   break;
		  }
		
		// The old picture and tag are cleared before the new load starts, so a recycled row shows
		// the placeholder until its own image arrives.
		clearHolderCache( mViewHolder );
		setImageView( object.sImg , mViewHolder.img );
		// Concatenating with an empty string turns sPrice into text whatever its type.
		mViewHolder.oldprice.setText(object.sPrice+"");
		// A value strIsNull rejects counts as 0 and a non-numeric one throws
		// NumberFormatException. "0" shows the free label, while "12.5" shows the sale-price label
		// followed by the raw string, not the parsed float.
		float salePrice = CommonUtil.strIsNull(object.sPriceToShop) ? 0 : Float.parseFloat(object.sPriceToShop) ;
		mViewHolder.newprice.setText( salePrice > 0 ? "售价:￥" + object.sPriceToShop : "免费");
        mViewHolder.title.setText( object.sTitle );
        mViewHolder.address.setText( object.sAddress );
        mViewHolder.distance.setText( object.sDistance );
        // Hidden first, so a row recycled from a coupon with a usage time does not keep showing
        // it.
        mViewHolder.useTimeSegment.setVisibility( View.GONE );
        if(!CommonUtil.strIsNull(object.sUseEnableTime)){
        	mViewHolder.useTimeSegment.setVisibility( View.VISIBLE );
        	mViewHolder.useTimeSegment.setText("使用时段:" + object.sUseEnableTime );
        }
        mViewHolder.prodouct.setText( object.sProdouct );
		
		return convertView;
	}
	
	/**
	 * Tags the view with the URL before handing the view and URL to the shared asynchronous
	 * loader.
	 */
	private void setImageView(String imageurl, ImageView image){
		image.setTag( imageurl );
        ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn( image , imageurl , -1 );
		
	}
	
	/**
	 * Clears the image tag and puts the placeholder drawable back; getView calls this before each
	 * new image load.
	 */
	private void clearHolderCache(ViewHolder holder){
		holder.img.setTag( null );
		holder.img.setImageResource( R.drawable.nopic_fm );
	}

	
	
	/**
	 * Looked up once per inflated row and reused for every later bind of that row.
	 */
	static class ViewHolder {
		LinearLayout layout;
		ImageView layout_img;
		ImageView img;
		TextView oldprice;
		TextView newprice;
		TextView title;
		TextView address;
		TextView distance;
		TextView useTimeSegment;
		TextView prodouct;
	}

}
