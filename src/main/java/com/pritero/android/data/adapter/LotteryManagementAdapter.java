/*
 * Binds lottery entries to rows of the business lottery list layout. It uses the same recycling
 * and image handling as the home lottery list: the holder is kept in the row's tag, and a
 * placeholder is shown while the image loads asynchronously. Unlike that adapter, the backing list
 * is a static field, so every instance and any code writing LotteryManagementAdapter.mList share
 * one list. Each row also records its position in a tag. The remaining count is computed here from
 * the total and won counts rather than read from the entry.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

public class LotteryManagementAdapter extends BaseAdapter
{
    private ViewHolder mViewHolder;
    private Context mContext;
    /**
     * Static and public, so all instances read the same list and it outlives any single adapter.
     */
    public static List<LotteryObject> mList = new ArrayList<LotteryObject>();

    public LotteryManagementAdapter(Context context)
    {
        this.mContext = context;
    }

    @Override
    public int getCount()
    {
        // There is no null guard here, so mList must never be set to null.
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return (position >= getCount()) ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LotteryObject item = mList.get(position);
        mViewHolder = null;
        if (null != convertView)
        {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_business_lottery_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.img = (ImageView) convertView.findViewById(R.id.business_lottery_item_img);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.business_lottery_item_title);
            mViewHolder.address = (TextView) convertView.findViewById(R.id.business_lottery_item_address);
            mViewHolder.price = (TextView) convertView.findViewById(R.id.business_lottery_item_price);
            mViewHolder.have = (TextView) convertView.findViewById(R.id.business_lottery_item_have_num);
            mViewHolder.total = (TextView) convertView.findViewById(R.id.business_lottery_item_total_num);
            mViewHolder.join_num = (TextView) convertView.findViewById(R.id.business_lottery_item_join_num);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        clearHolderCache(mViewHolder);
        setImageView(item.sImage, mViewHolder.img);
        // The current position is stored under Adapter_Tag_Position and replaced on every rebind,
        // so code holding the row view can map it back to mList.
        convertView.setTag(R.id.Adapter_Tag_Position, position);
        mViewHolder.title.setText(item.sTitle);
        mViewHolder.address.setText(item.sAddress);

        mViewHolder.price.setText(item.sPrice);
        // The remaining count is the total minus the won count, both converted with
        // Common.objectToInteger. For sNum 10 and sWinNum 3 the row shows 7.
        String leftnum = Common.objectToString(Common.objectToInteger(item.sNum) - Common.objectToInteger(item.sWinNum));

        mViewHolder.have.setText(leftnum);
        // For sNum 10 the text reads 共：10份.
        mViewHolder.total.setText("共：" + Common.objectToString(item.sNum) + "份");
        mViewHolder.join_num.setText(item.sJoinNum);
        return convertView;
    }

    public static class ViewHolder
    {
        public ImageView img;
        TextView title;
        TextView address;
        TextView have;
        TextView total;
        TextView price;
        TextView join_num;
    }

    private void setImageView(String sImage, ImageView img)
    {
        // The tag is set to the image URL just before the loader is called. clearHolderCache set
        // it to null moments earlier in getView.
        img.setTag(sImage);
        ManageData mManageData = ApplicationUtil.getManageData();
        mManageData.mAsynImageLoader.showImageAsyn(img, sImage, -1);
    }

    private void clearHolderCache(ViewHolder mViewHolder)
    {
        mViewHolder.img.setTag(null);
        mViewHolder.img.setImageResource(R.drawable.nopic_fm);
    }

}
