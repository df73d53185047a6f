/*
 * Supplies rows for the search history list, each with a title, a URL and an icon chosen by entry
 * type. Rows are cached per position in mWeakHashMap and taken from there instead of from the
 * recycled convertView. mSearchHistoryObject is public and filled by callers.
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
import com.pritero.android.data.object.SearchHistoryObject;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

//搜索历史
public class SearchHistoryAdapter extends BaseAdapter
{
    private Context mContext;
    public List<SearchHistoryObject> mSearchHistoryObject = new ArrayList<SearchHistoryObject>();
    private ViewHolder mViewHolder = null;
    WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();
    
    static class ViewHolder {
        TextView  title;
        TextView  url;
        ImageView icon;
    }
    private SearchHistoryObject item;

    public SearchHistoryAdapter(Context context)
    {
        this.mContext = context;
        mSearchHistoryObject.clear();
    }

    @Override
    public int getCount()
    {
        return mSearchHistoryObject.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position > getCount() ? null : mSearchHistoryObject.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        // The framework's convertView is discarded; a miss in the position cache inflates a new
        // row and stores it under this position.
        convertView = mWeakHashMap.get(position);
        this.item=this.mSearchHistoryObject.get(position);
        if(convertView == null)
        {
          mViewHolder = new ViewHolder();
          LayoutInflater mInflater = LayoutInflater.from(mContext);
          convertView = mInflater.inflate(R.layout.adapter_home_main_search_history_item, null);
          mViewHolder.title = (TextView) convertView.findViewById(R.id.search_history_title);
          mViewHolder.url = (TextView) convertView.findViewById(R.id.search_history_url);
          mViewHolder.icon = (ImageView) convertView.findViewById(R.id.search_history_icon);
          convertView.setTag(mViewHolder);
          mWeakHashMap.put(position, convertView);
        }else{
          mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Text and icon are rebound on every call, including for rows taken from the cache.
        mViewHolder.title.setText(this.item.sTitle);
        mViewHolder.url.setText(this.item.sUrl);
        // Type "0" gets the history icon and any other value the search icon; sType must be
        // non-null here.
        if (this.item.sType.equals("0"))
        mViewHolder.icon.setImageResource(R.drawable.history_ico);
        else
        mViewHolder.icon.setImageResource(R.drawable.search_ico);
        return convertView;
    }

}
