/*
 * Supplies grid cells for phone categories, each showing a title and a picture loaded by the
 * shared asynchronous image loader. Cells are cached per position in mWeakHashMap and reused from
 * there instead of from the list's convertView. Callers set mWidth and mHeight, then fill mList
 * through addPhoneCatItem.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.PhoneCatObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class PhoneCatAdapter extends BaseAdapter
{
    private Context mContext;
    public List<PhoneCatObject> mList = new ArrayList<PhoneCatObject>();
    /**
     * Container size used to size cells; both start at 0 and must be set before a cell is first
     * built, because minimum sizes are fixed only at inflation.
     */
    public int mWidth = 0;
    public int mHeight = 0;
    WeakHashMap<Integer, View> mWeakHashMap = new WeakHashMap<Integer, View>();
    static class ViewHolder
    {
        LinearLayout layout;
        ImageView pic;
        TextView title;
    }
    private ViewHolder mViewHolder = null;

    private PhoneCatObject item;

    public PhoneCatAdapter(Context context)
    {
        this.mContext = context;
        mList.clear();
    }

    @Override
    public int getCount()
    {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position > getCount() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The passed convertView is replaced by the view cached for this exact position, so a cell
        // is only ever reused for the same position.
        convertView = mWeakHashMap.get(position);
        this.item= this.mList.get(position);
        if (convertView == null)
        {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(R.layout.adapter_phone_cat_item, null);
            int w;
            int h;
            // Four cells share the space left after a 50-pixel margin: with mWidth 450 and mHeight
            // 450, w and h are both 100, and the picture gets at least 70 wide and 40 high.
            w=(mWidth-50)/4;
            h=(mHeight-50)/4;
            mViewHolder = new ViewHolder();
            mViewHolder.layout=(LinearLayout)convertView.findViewById(R.id.phone_cat_layout);
            mViewHolder.layout.setMinimumWidth(w);
            mViewHolder.layout.setMinimumHeight(h);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.phone_cat_title);
            mViewHolder.pic = (ImageView) convertView.findViewById(R.id.phone_cat_pic);
            mViewHolder.pic.setMinimumHeight(h-60);
            mViewHolder.pic.setMinimumWidth(w-30);
            convertView.setTag(mViewHolder);
            mWeakHashMap.put(position, convertView);
        }else{
        	mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Picture and title are set on every call, including for a cell taken from the cache.
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.pic, this.item.cPic, -1);

        mViewHolder.title.setText(this.item.cTitle);

        return convertView;
    }

    public void addPhoneCatItem(PhoneCatObject cObject)
    {
        this.mList.add(cObject);
    }

}
