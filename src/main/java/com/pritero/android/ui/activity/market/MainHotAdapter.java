/*
 * Adapter for the first-level category list. HomeMainHotActivity appends categories to the public
 * mList and sets the selected position, and getView draws each row with an image, title and
 * description, highlighting the selected row.
 */
package com.pritero.android.ui.activity.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketHotCatObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;

public class MainHotAdapter extends BaseAdapter
{
    private Context mContext;
    public ArrayList<MarketHotCatObject> mList = new ArrayList<MarketHotCatObject>();
    /**
     * Position drawn with the hover background; -1 means no row is highlighted.
     */
    private int currenSelectItemTag = -1;

    public MainHotAdapter(Context _context)
    {
        mContext = _context;
        mList.clear();
    }

    @Override
    public int getCount()
    {
        // Returns 0 for an empty list.
        return (mList != null && mList.size() >= 1) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Positions past the end return null instead of throwing.
        return position >= getCount() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MarketHotCatObject item = mList.get(position);
        ViewHolder mViewHolder = null;

        // Recycled rows reuse the ViewHolder stored under the Adapter_Tag_ViewHolder key, so
        // findViewById runs only when a row is inflated.
        if (convertView != null)
        {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        }
        else
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_hot_main, null);
            mViewHolder = new ViewHolder();
            mViewHolder.img = (ImageView) convertView.findViewById(R.id.hot_main_img);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.hot_main_title);
            mViewHolder.discrip = (TextView) convertView.findViewById(R.id.hot_main_discrip);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        ApplicationUtil.getManageData();
        ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.img, item.sImg, -1);
        mViewHolder.title.setText(item.sTitle);
        // Each run of spaces becomes one slash; for example, "Fruit  Vegetables Meat" is shown as
        // "Fruit/Vegetables/Meat".
        mViewHolder.discrip.setText(item.sDiscript.replaceAll(" +", "/"));
        // Both branches set the background because a recycled row may still carry the other state.
        if(currenSelectItemTag == position){
            convertView.setBackgroundResource(R.drawable.hot_cat_item_hover);
        }else{
            convertView.setBackgroundResource(R.drawable.hot_cat_item);
        }
        return convertView;
    }

    private class ViewHolder
    {
        TextView id;
        ImageView img;
        TextView title;
        TextView discrip;
    }

    public int getCurrenSelectItemTag()
    {
        return currenSelectItemTag;
    }

    public void setCurrenSelectItemTag(int currenSelectItemTag)
    {
        this.currenSelectItemTag = currenSelectItemTag;
    }
}
