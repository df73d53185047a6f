/*
 * Shows labelled user fields from mDatas, where each map's "name" is the label and "type" decides
 * whether "content" is set as text ("0") or handed to the shared asynchronous image loader. Row
 * views are kept per position in mWeakHashMap instead of using convertView.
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
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 个人信息列表
 */
public class UserInfoAdapter extends BaseAdapter {
    
    private Context                               mContext;
    public List<HashMap<String, String>>          mDatas      = new ArrayList<HashMap<String, String>>();
    /**
     * Caches each inflated row by its position; getView reuses the cached row for whatever map is
     * at that position now and ignores convertView.
     */
    WeakHashMap<Integer, View>                    mWeakHashMap = new WeakHashMap<Integer, View>();
    
    public UserInfoAdapter(Context pContext) {
        mContext = pContext;
    }
    
    @Override
    public int getCount() {
        // A null mDatas counts as empty.
        return (mDatas == null) ? 0 : mDatas.size();
    }
    
    @Override
    public Object getItem(int position) {
        return (position >= getCount()) ? null : mDatas.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int positon, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        View itemView = mWeakHashMap.get(positon);
        if (itemView == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_info_item, null);
            viewHolder.name = (TextView) itemView.findViewById(R.id.user_info_title);
            viewHolder.content = (TextView) itemView.findViewById(R.id.user_info_content);
            viewHolder.img = (ImageView) itemView.findViewById(R.id.user_info_img);
            // The holder is stored as the row's tag so a cached row can be rebound without further
            // findViewById calls.
            itemView.setTag(viewHolder);
            mWeakHashMap.put(positon, itemView);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }
        HashMap<String, String> hashMap = mDatas.get(positon);
        viewHolder.name.setText(hashMap.get("name"));
        // Every map needs a "type" entry; any value other than "0", such as "1", sends "content"
        // to the image view as its source.
        if (hashMap.get("type").equals("0")) {//文字
            viewHolder.content.setText(hashMap.get("content"));
        } else {//照片
            ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(viewHolder.img, hashMap.get("content"), -1);
        }
        return itemView;
    }
    
    static class ViewHolder {
        
        TextView  name;
        TextView  content;
        ImageView img;
    }
}
