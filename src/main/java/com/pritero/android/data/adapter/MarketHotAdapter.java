/*
 * Lays out hot market titles as tiles whose size comes from the mWidth and mHeight fields, each
 * with a randomly chosen background shape. getView ignores the list's convertView. Instead it
 * keeps a per-position cache of row views in a WeakHashMap and inflates and styles a tile only
 * when no cached view exists for that position. The shape is picked when the tile is created, so a
 * position keeps its background while its view stays cached and may get a different one once the
 * entry is gone.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketHotObject;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 热门列表
 */
public class MarketHotAdapter extends BaseAdapter
{
    public List<MarketHotObject> mList = new ArrayList<MarketHotObject>();
    /**
     * mWidth and mHeight must be set before the first getView. At their default of 0 the tile size
     * is (0 - 50) / 4 = -12 wide.
     */
    public int mWidth = 0;
    public int mHeight = 0;
    private ViewHolder mViewHolder = null;
    // 缓存
    WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();
    private MarketHotObject item;

    // 在方格中显示的颜色值
    private Integer colors[] =
    { Color.rgb(134, 193, 20), Color.rgb(236, 68, 163), Color.rgb(255, 187, 0), Color.rgb(239, 53, 101),
            Color.rgb(255, 132, 32), Color.rgb(31, 112, 194) };

    private Integer shapes[] =
    { R.drawable.common_shape0, R.drawable.common_shape1, R.drawable.common_shape2, R.drawable.common_shape3,
            R.drawable.common_shape4, R.drawable.common_shape5 };

    private Context mContext;

    public MarketHotAdapter(Context context)
    {
        this.mContext = context;
        mList.clear();
    }

    @Override
    public int getCount()
    {
        return this.mList.size();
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
        // The cached view for this position is reused if the map still holds it.
        View view = mWeakHashMap.get(position);
        item = mList.get(position);
        if (view == null)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_market_hot_item, null);
            // Width is a quarter, and height a sixth, of the space left after subtracting 50. For
            // example, mWidth 1050 and mHeight 650 give tiles 250 wide and 100 high.
            int w = (mWidth - 50) / 4;
            int h = (mHeight - 50) / 6;
            mViewHolder = new ViewHolder();
            mViewHolder.title = (TextView) view.findViewById(R.id.market_title);
            mViewHolder.title.setWidth(w);
            mViewHolder.title.setHeight(h);
            // 随机选一种背景
            Integer i = new Double(Math.random() * 6).intValue();
            mViewHolder.title.setBackgroundResource(shapes[i]);
            view.setTag(mViewHolder);

            mWeakHashMap.put(position, view);
        } else
        {
            mViewHolder = (ViewHolder) view.getTag();
        }
        mViewHolder.title.setText(item.sTitle);
        return view;
    }

    static class ViewHolder
    {
        TextView title;
    }

    /**
     * 添加项
     * 
     * @param e
     */
    public void addMarketHotItem(MarketHotObject e)
    {
        // Only appends to mList. The list does not refresh until notifyDataSetChanged is called.
        mList.add(e);
    }
}
