/*
 * Binds newly registered merchants to the trade area row layout. Each row shows a logo, name,
 * address, main product, star rating, distance, and icons for cash coupons, wifi and VIP status.
 * getView reuses the holder kept in a recycled row's tag or inflates a new row. It then resets the
 * logo placeholder, starts the asynchronous logo load and rebuilds every field from the current
 * MarketObject. Every visibility is set in both directions and the star row is emptied and rebuilt
 * on each bind, so a recycled row keeps none of the previous item's state.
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
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;

/**
 * 最新注册
 */
public class MarketNewAdapter extends BaseAdapter
{
    public ArrayList<MarketObject> mList = new ArrayList<MarketObject>();
    private ViewHolder mViewHolder = null;
    /**
     * Overwritten on each getView call, so it is meaningful only during the bind in progress.
     */
    private MarketObject item = null;
    private Context mContext;

    public MarketNewAdapter(Context context)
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
        item = mList.get(position);
        mViewHolder = null;
        if (null != convertView)
        {
            mViewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
        } else
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_tradearea_home_item, null);
            mViewHolder = new ViewHolder();
            // 商家名称
            mViewHolder.title = (TextView) convertView.findViewById(R.id.tradearea_market_list_title);
            // 距离
            mViewHolder.distance = (TextView) convertView.findViewById(R.id.tradearea_market_list_distance);
            // 商家地址
            mViewHolder.address = (TextView) convertView.findViewById(R.id.tradearea_market_list_address);

            // 商家logo
            mViewHolder.marketLogo = (ImageView) convertView.findViewById(R.id.tradearea_market_logo);

            // 现金券图标、星级、主营产品
            mViewHolder.marketIco = (ImageView) convertView.findViewById(R.id.tradearea_market_cashcoupon_ico);
            mViewHolder.mStarLayout = (LinearLayout) convertView.findViewById(R.id.tradearea_market_star_ico);
            mViewHolder.mMainProduct = (TextView) convertView.findViewById(R.id.tradearea_market_main_product);

            // 是否有无线网络
            mViewHolder.havewifi = (ImageView) convertView.findViewById(R.id.tradearea_market_have_wifi);
            // 是否vip会员
            mViewHolder.isvip = (ImageView) convertView.findViewById(R.id.tradearea_market_is_vip);

            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        clearHolderCache(mViewHolder);

        // 商家logo
        setImageView(item.sLogo, mViewHolder.marketLogo);
        // 商家标题
        mViewHolder.title.setText(item.sTitle);

        // 商家地址
        mViewHolder.address.setText(item.sAddress);

        // 主营产品
        mViewHolder.mMainProduct.setText(item.sProduct);

        // 是否是现金券
        mViewHolder.marketIco.setVisibility((item.sCash == 0) ? View.GONE : View.VISIBLE);
        // The star images are created anew on each bind, so the old ones are removed first.
        // Without this a recycled row would gain five more stars every time.
        mViewHolder.mStarLayout.removeAllViewsInLayout();

        // 显示星级
        for (int i = 1; i < 6; i++)
        {
            ImageView line = new ImageView(mContext);
            line.setImageResource(R.drawable.orange_star_back);
            if (i <= item.sStars)
                line.setImageResource(R.drawable.orange_star);
            mViewHolder.mStarLayout.addView(line);
        }

        if (item.sDistance != null)
        {
            mViewHolder.distance.setVisibility(View.VISIBLE);
            if (item.sDistance.equals("-1"))
            {
                mViewHolder.distance.setText(R.string.Merchants_Text_Unknown);
            } else
            {
                String distancestr = "<" + item.sDistance;
                // A value that already contains < is shown unchanged, so the sign is never
                // doubled. For example, 300 becomes <300, while <300 stays <300.
                if (item.sDistance.contains("<"))
                {
                    distancestr = item.sDistance;
                }
                mViewHolder.distance.setText(distancestr);
            }
        } else
        {
            // A distance view hidden here is shown again when the row is reused for an item with a distance.
            mViewHolder.distance.setVisibility(View.GONE);
        }

        // 是否提供wifi
        int havewifi = item.sHaveWifi;

        // Only the value 1 shows the wifi icon. 0 and every other value hide it.
        switch (havewifi)
        {
        case 1:
            mViewHolder.havewifi.setVisibility(View.VISIBLE);
            break;
        default:
            mViewHolder.havewifi.setVisibility(View.GONE);
            break;
        }

        // 是否vip会员
        mViewHolder.isvip.setVisibility((item.sIsVip == 0) ? View.GONE : View.VISIBLE);

        // Stored under Adapter_Tag_Position on every bind, so code holding the row can read the
        // index of the item it currently shows.
        convertView.setTag(R.id.Adapter_Tag_Position, position);
        return convertView;
    }

    /**
     * 显示图片
     * 
     * @param sLogo
     *            : 图片url
     * @param view
     *            ：ImageView
     */
    private void setImageView(String sLogo, ImageView view)
    {
        view.setTag(sLogo);
        ManageData mManageData = ApplicationUtil.getManageData();
        mManageData.mAsynImageLoader.showImageAsyn(view, sLogo, -1);
    }

    private void clearHolderCache(ViewHolder mViewHolder)
    {
        // Resets the tag and shows nopic_fm, so the logo area shows the placeholder until the new
        // image is set.
        mViewHolder.marketLogo.setTag(null);
        mViewHolder.marketLogo.setImageResource(R.drawable.nopic_fm);
    }

    private static class ViewHolder
    {
        TextView title;
        TextView address;
        TextView distance;
        ImageView marketLogo;
        ImageView marketIco;

        LinearLayout mStarLayout;
        TextView mMainProduct;

        ImageView havewifi;
        ImageView isvip;
    }
}
