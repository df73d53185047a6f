/*
 * Shows cash coupons as rows, each with a shop price and a face value taken from the matching
 * CashCouponObject in the public mCashCouponObjects. getView reuses a recycled view only when its
 * stored position tag equals the requested position. Any other view is replaced by a newly
 * inflated row.
 */
package com.pritero.android.data.adapter.tradearea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CashCouponObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Desc：附近详情的现金券列表
 *
 */
public class NearbyContentCashCouponListAdapter extends BaseAdapter{

    public   List<CashCouponObject> mCashCouponObjects = new ArrayList<CashCouponObject>();
    private Context mContext;
    
    public NearbyContentCashCouponListAdapter(Context contex){
        mContext =contex;
        if(mCashCouponObjects != null) {
            mCashCouponObjects.clear();
        }
    }
    
    public int getCount() {
        return mCashCouponObjects.size();
    }

    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the coupon object. Callers that need the
        // coupon read it from mCashCouponObjects.
        return position > getCount() ? null :position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    private ViewHolder  mViewHolder;

    public View getView(int position, View convertView, ViewGroup parent) {
        mViewHolder = null;
        // Each new row stores its position under R.id.Adapter_Tag_Position, so this check can tell
        // whether a recycled view was built for the same row.
        if (convertView != null  && position == Integer.valueOf(convertView.getTag(R.id.Adapter_Tag_Position).toString()).intValue()) {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_nearby_content_cashcoupon_item, null);
            mViewHolder.cashConponPriceView = (TextView)convertView.findViewById(R.id.nearby_content_cash_cheap_price);
            mViewHolder.cashConponSalesPriceView = (TextView)convertView.findViewById(R.id.nearby_content_cash_old_price);
            convertView.setTag(mViewHolder);
            convertView.setTag(R.id.Adapter_Tag_Position,position);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder,mViewHolder);
        }
        // A null price becomes empty text. For sPrice "50" and sPriceToShop "45", the first view
        // shows the escaped symbol followed by 45, and the second reads 价值50元现金券.
        String  price = mCashCouponObjects.get(position).sPrice == null ? "" :mCashCouponObjects.get(position).sPrice;
        String  shopPrice = mCashCouponObjects.get(position).sPriceToShop == null ? "" : mCashCouponObjects.get(position).sPriceToShop;
        mViewHolder.cashConponPriceView.setText(String.format("\uffe5%s", shopPrice));
        mViewHolder.cashConponSalesPriceView.setText(String.format("价值%s元现金券", price));
        
        
        return convertView;
    }
    
    
    
    static class ViewHolder {
        TextView cashConponPriceView;
        TextView cashConponSalesPriceView;
    }
    

}
