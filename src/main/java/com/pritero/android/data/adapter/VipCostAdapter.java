/*
 * Lists account records, each row showing a type, time, balance after the change and the amount.
 * mList belongs to this instance, and getView reuses any convertView by reading the ViewHolder
 * stored on it.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CostVipObject;

import java.util.ArrayList;

/**
 * VIP  信息列表
 */
public class VipCostAdapter extends BaseAdapter {
    
    private Context                               mContext;
    public ArrayList<CostVipObject>                        mList       = new ArrayList<CostVipObject>();
    /**
     * Scratch state replaced on every getView call; valid only while one row is bound.
     */
    private ViewHolder                            mViewHolder = null;
    private CostVipObject                                  item        = null;
    
    public VipCostAdapter(Context pContext) {
        mContext = pContext;
        mList.clear();
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null.
        return (position >= getCount()) ? null : mList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        item = mList.get(position);
        mViewHolder = null;
        // Any non-null convertView is taken to be a row from this adapter carrying a ViewHolder
        // tag; its views are then rebound rather than inflated again.
        if (convertView != null) {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_vip_cost_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.typeStr = (TextView) convertView.findViewById(R.id.vip_cost_item_type_str);
            mViewHolder.costTime = (TextView) convertView.findViewById(R.id.vip_cost_item_time);
            mViewHolder.haveMoney = (TextView) convertView.findViewById(R.id.vip_cost_item_have_money);
            mViewHolder.numMoney = (TextView) convertView.findViewById(R.id.vip_cost_item_num_money);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        mViewHolder.typeStr.setText(item.sType);
        mViewHolder.costTime.setText(item.sTime);
        // The balance text is "余额" followed by sCashAfter, so "100" becomes "余额100"; sCash is
        // shown as given.
        mViewHolder.haveMoney.setText("余额" + item.sCashAfter);
        mViewHolder.numMoney.setText(item.sCash);
        // Records the position last bound on the row; nothing in this class reads it back.
        convertView.setTag(R.id.Adapter_Tag_Position, position);
        return convertView;
    }
    
    private static class ViewHolder {
        
        TextView typeStr;
        TextView costTime;
        TextView haveMoney;
        TextView numMoney;
    }
    
}
