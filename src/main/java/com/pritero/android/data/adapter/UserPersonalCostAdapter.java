/*
 * Lists personal spending records from the static mList, which every instance shares and each
 * constructor empties, showing each item's name, price with a yuan sign and time. getView reuses a
 * row only when it was built for the same position.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.UserPersonalCostObject;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人消费记录
 */
public class UserPersonalCostAdapter extends BaseAdapter {
    
    private Context     mContext;
    /**
     * Scratch state reset on each getView call; it describes only the row being bound.
     */
    private ViewHolder  mViewHolder;
    private UserPersonalCostObject item;
    
    public static List<UserPersonalCostObject> mList = new ArrayList<UserPersonalCostObject>();
    
    public UserPersonalCostAdapter(Context pContext) {
        mContext = pContext;
        mList.clear();
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return (position >= getCount()) ? null : mList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Counts getView calls on this instance and is printed on each call.
     */
    int count = 0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	System.out.println("dev count = "+ (++count));
        item = mList.get(position);
        mViewHolder = null;
        // -1 stands for no usable convertView and never equals a real position, so a new row is
        // built.
        int cacheposition  = -1;
        if (convertView!=null) {
        	cacheposition = Common.objectToInteger(convertView.getTag(R.id.Adapter_Tag_Position));
        }
        
        // A recycled row is kept only if its stored position matches: a row built for 3 and
        // offered for 5 is replaced by a new inflation.
        if (position == cacheposition) {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_cost_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.title = (TextView) convertView.findViewById(R.id.user_cost_list_title);
            mViewHolder.price = (TextView) convertView.findViewById(R.id.user_cost_list_pirce);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.user_cost_list_time);
            convertView.setTag(R.id.Adapter_Tag_Position, position);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        mViewHolder.title.setText(item.sCmp_name);
        // The price is shown as "￥" followed by sDis_price, so "12.5" becomes "￥12.5".
        mViewHolder.price.setText("￥"+item.sDis_price);
        mViewHolder.time.setText(item.sTime);
        return convertView;
    }
    
    static class ViewHolder {
        
        TextView title;
        TextView price;
        TextView time;
        
    }
    
}
