/*
 * Supplies image tiles for a product list, each showing the product thumbnail through the shared
 * asynchronous image loader plus a sale-type badge. A recycled view is reused only when it was
 * built for the same position; otherwise a fresh tile is inflated. mProductObject is public and
 * filled by callers.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritero.android.R;
import com.pritero.android.data.object.ProductObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter
{
    private Context mContext;
    public List<ProductObject> mProductObject = new ArrayList<ProductObject>();
    private ViewHolder mViewHolder;

    public ProductAdapter(Context context)
    {
        this.mContext = context;
        mProductObject.clear();
    }

    @Override
    public int getCount()
    {
        return mProductObject.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position > getCount() ? null : mProductObject.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        mViewHolder=null;
        // Reuse needs the view's Adapter_Tag_Position tag to equal position, so convertView is
        // expected to be a view built here. For example, a view built for position 3 offered for
        // position 7 is dropped and a new one inflated.
        if(convertView!=null&& position==Integer.valueOf(
                convertView.getTag(R.id.Adapter_Tag_Position).toString()
              ).intValue()
              )//检查id合法性
        {
            mViewHolder = (ViewHolder) convertView
                    .getTag(R.id.Adapter_Tag_ViewHolder);
        }
        else{
          mViewHolder = new ViewHolder();
          LayoutInflater mInflater = LayoutInflater.from(mContext);
          convertView = mInflater.inflate(R.layout.adapter_home_nearby_content_item, null);
          mViewHolder.picView = (ImageView) convertView.findViewById(R.id.nearby_content_item_img);
          mViewHolder.picViewType = (ImageView) convertView.findViewById(R.id.nearby_content_item_img_type);
          // The holder is stored both as the plain tag and under Adapter_Tag_ViewHolder; the reuse
          // branch reads only the keyed tag.
          convertView.setTag(mViewHolder);//加入容器，传递
          convertView.setTag(R.id.Adapter_Tag_Position, position); //view绑定标记和数据
          convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        
        // Trigger the download of the URL asynchronously into the image view.
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.picView,
               mProductObject.get(position).sThumb,-1);
        // Any sale type other than "0" shows the badge; both branches set visibility on every
        // bind, so the badge never keeps a state from an earlier call.
        if(!mProductObject.get(position).sSale_type.equals("0"))
           mViewHolder.picViewType.setVisibility(View.VISIBLE);
        else
           mViewHolder.picViewType.setVisibility(View.GONE);
        return convertView;//生成显示
    }

    //缓存对象
    static class ViewHolder {
        ImageView picView;
        ImageView picViewType;
    }
}
