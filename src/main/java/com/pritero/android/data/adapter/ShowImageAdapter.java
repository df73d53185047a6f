/*
 * Supplies image views for a Gallery of pictures listed in mShowImageObjects. Both that list and
 * the per-position view cache are static, shared by every instance and cleared by each constructor
 * call, so the latest adapter owns them. Each getView takes the cached view for the position or
 * creates one showing a placeholder. It then asks the shared asynchronous loader to load the
 * item's image into that view.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.pritero.android.R;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.ui.activity.lottery.ShowImageActivity;
import com.pritero.android.ui.component.CustomImageView;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class ShowImageAdapter extends BaseAdapter
{
    public static List<ShowImageObject> mShowImageObjects = new ArrayList<ShowImageObject>();
    public static WeakHashMap<Integer, CustomImageView> mWeakHashMap = new WeakHashMap<Integer, CustomImageView>();
    private Context mContext;
    /**
     * Created once, by the first constructor call; its width is that call's num, and later
     * instances reuse it and ignore their own num.
     */
    private static Gallery.LayoutParams layout = null;
    private int mImgWidth;
    private int mImgHeight;

    private CustomImageView imgView = null;
    private ShowImageActivity act;

    public ShowImageAdapter(Context context,int num)
    {
        mContext = context;
        if (layout == null)
        {
            layout = new Gallery.LayoutParams(num,
                    Gallery.LayoutParams.FILL_PARENT);
        }
        mImgHeight = layout.height;
        mImgWidth = layout.width;
        // The context must be a ShowImageActivity, or this cast throws ClassCastException.
        act=(ShowImageActivity)mContext;
        mShowImageObjects.clear();
        mWeakHashMap.clear();
    }

    @Override
    public int getCount()
    {
        // Same result as size(): a size below 1 can only be 0.
        return mShowImageObjects.size()<1 ? 0 : mShowImageObjects.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position > getCount() ? null : mShowImageObjects.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    { 
        imgView = mWeakHashMap.get(position);
        if (imgView == null)//遍历寻找，速度变慢，减少读取
        {
          imgView = new CustomImageView(mContext,mImgWidth,mImgHeight);
          imgView.setImageBitmap(BitmapFactory.decodeResource(act.getResources(),R.drawable.mr_pic));
          imgView.setLayoutParams(layout);
          mWeakHashMap.put(position, imgView);
        }//给图片
        // The load is requested on every call, also for a view taken from the cache.
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(imgView,mShowImageObjects.get(position).sImg,-1);
        return imgView;
    }
}
