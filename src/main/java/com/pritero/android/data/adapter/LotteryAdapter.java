/*
 * Binds a list of LotteryObject entries to list rows, using one inflated lottery item layout per
 * row. Callers fill the public mLotteryObjects list. getView reads each entry by position and
 * either reuses the ViewHolder cached in a recycled row's tag or creates one. It then resets the
 * image to a placeholder, starts an asynchronous load through the shared ManageData image loader
 * and fills the text fields. The holder lives in an instance field that every getView call
 * overwrites.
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
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖适配器
 */
public class LotteryAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Public and filled from outside. getView indexes it directly, so it must hold an entry for
     * every position below getCount. After changing it, callers should call notifyDataSetChanged
     * on this adapter.
     */
    public List<LotteryObject> mLotteryObjects = new ArrayList<LotteryObject>();
    ViewHolder mViewHolder;

    public LotteryAdapter(Context context)
    {
        this.mContext = context;
        mLotteryObjects.clear();
    }

    @Override
    public int getCount()
    {
        // The null check keeps the count at zero if a caller sets the public list to null. getView
        // has no such guard.
        return (mLotteryObjects == null) ? 0 : mLotteryObjects.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Positions at or past the end return null instead of throwing. A negative position still
        // reaches List.get and throws.
        return (position >= getCount()) ? null : mLotteryObjects.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LotteryObject item = mLotteryObjects.get(position);
        // The holder is a shared field, cleared at the start of each call so it refers only to the
        // row being built now.
        mViewHolder = null;
        if (null != convertView)
        {
            // A recycled row carries the holder stored under the Adapter_Tag_ViewHolder key when
            // it was first inflated, so no findViewById calls are repeated.
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else
        {
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // item layout's root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_lottery_item, null);
            mViewHolder = new ViewHolder();

            mViewHolder.img = (ImageView) convertView.findViewById(R.id.home_lottery_item_img);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.home_lottery_item_title);
            mViewHolder.distance = (TextView) convertView.findViewById(R.id.home_lottery_item_distance);
            mViewHolder.address = (TextView) convertView.findViewById(R.id.home_lottery_item_address);
            mViewHolder.price = (TextView) convertView.findViewById(R.id.home_lottery_item_price);
            mViewHolder.have = (TextView) convertView.findViewById(R.id.home_lottery_item_have_num);
            mViewHolder.total_num = (TextView) convertView.findViewById(R.id.home_lottery_item_total_num);
            mViewHolder.join_btn = (TextView) convertView.findViewById(R.id.home_lottery_item_join_btn);
            mViewHolder.join_num = (TextView) convertView.findViewById(R.id.home_lottery_item_join_num);

            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        // The placeholder is set before the new load starts, so a recycled row does not keep the
        // previous item's picture while the new one is requested.
        clearHolderCache(mViewHolder);
        // 图片
        setImageView(item.sImage, mViewHolder.img);
        mViewHolder.title.setText(item.sTitle);
        mViewHolder.address.setText(item.sAddress);
        // The distance block below overwrites this text whenever sDistance is not null.
        mViewHolder.distance.setText(item.sDistance);
        mViewHolder.price.setText(item.sPrice);
        // The remaining and total counts both go through CommonUtil.showIntNumber before display.
        mViewHolder.have.setText(CommonUtil.showIntNumber(item.sLeftNum));
        String str = CommonUtil.showIntNumber(item.sNum);
        mViewHolder.total_num.setText(str);
        // A distance of "-1" is shown as the unknown text and null hides the view. A non-null
        // distance makes the view visible again for recycled rows.
        if (item.sDistance != null)
        {
            mViewHolder.distance.setVisibility(View.VISIBLE);
            if (item.sDistance.equals("-1"))
            {
                mViewHolder.distance.setText(R.string.Merchants_Text_Unknown);
            } else
            {
                mViewHolder.distance.setText(item.sDistance);
            }
        } else
        {
            mViewHolder.distance.setVisibility(View.GONE);
        }
        mViewHolder.join_num.setText(item.sJoinNum);
        return convertView;
    }

    /**
     * 设置图片
     * 
     * @param sChannelFace
     * @param img
     */
    private void setImageView(String sChannelFace, ImageView img)
    {
        // The URL is stored as the view's tag first and then passed to showImageAsyn with -1 as
        // the third argument. clearHolderCache resets this tag to null before each rebind.
        img.setTag(sChannelFace);
        ManageData mManageData = ApplicationUtil.getManageData();
        mManageData.mAsynImageLoader.showImageAsyn(img, sChannelFace, -1);
    }

    private void clearHolderCache(ViewHolder mViewHolder)
    {
        mViewHolder.img.setTag(null);
        mViewHolder.img.setImageResource(R.drawable.nopic_fm);
    }

    /**
     * Holds references to the row's child views, looked up once when the row is inflated and
     * reused for every later binding of that row.
     */
    static class ViewHolder
    {
        // 图片
        ImageView img;
        // 标题
        TextView title;
        // 距离
        TextView distance;
        // 地址
        TextView address;
        // 剩余数量
        TextView have;
        // 奖品描述
        TextView price;
        // 总数
        TextView total_num;
        // 参加
        TextView join_btn;
        // 参加人数
        TextView join_num;
    }
}
