/*
 * Binds merchant entries to the nearby merchant row layout. Each row shows a name, product,
 * address, formatted discount, info, distance, a phone button and badge images. getView reuses the
 * holder stored in a recycled row's tag or inflates a new row, resets the logo to a placeholder
 * and requests the logo asynchronously. It then sets each field and badge visibility from the
 * current MarketObject. Both the holder and the current item are instance fields that every
 * getView call overwrites.
 */
package com.pritero.android.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;

public class MarketAdapter extends BaseAdapter
{
    public ArrayList<MarketObject> mList = new ArrayList<MarketObject>();
    private ViewHolder mViewHolder = null;
    /**
     * Overwritten at the start of each getView call, so it refers only to the entry of the row
     * most recently bound.
     */
    private MarketObject item = null;
    private Context mContext;

    public MarketAdapter(Context context)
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_home_nearby_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.title = (TextView) convertView.findViewById(R.id.nearby_title);
            mViewHolder.type = (TextView) convertView.findViewById(R.id.nearby_type);
            mViewHolder.address = (TextView) convertView.findViewById(R.id.nearby_address);
            mViewHolder.distance = (TextView) convertView.findViewById(R.id.nearby_distance);
            mViewHolder.down = (TextView) convertView.findViewById(R.id.nearby_down);
            mViewHolder.info = (TextView) convertView.findViewById(R.id.nearby_info);
            mViewHolder.mobile = (Button) convertView.findViewById(R.id.nearby_mobile);
            // The listener is attached once, when the row is inflated, and reads the button's own
            // text at click time. Because getView writes sMobile into that text on every bind, a
            // recycled row dials its current item's number, not the number it was created with.
            mViewHolder.mobile.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TextView view = (TextView) v;
                        // The clicked view is cast to TextView, which works because Button extends
                        // TextView.
                        CommonUtil.startPhoneCall(mContext, view.getText().toString());

                    }
                });
            mViewHolder.logo = (ImageView) convertView.findViewById(R.id.nearby_img);
            mViewHolder.top_no = (ImageView) convertView.findViewById(R.id.nearby_img_top_no);
            mViewHolder.job = (ImageView) convertView.findViewById(R.id.nearby_img_job);
            mViewHolder.cash = (ImageView) convertView.findViewById(R.id.nearby_img_cash);
            convertView.setTag(R.id.Adapter_Tag_ViewHolder, mViewHolder);
        }
        // The placeholder is set first and the asynchronous request follows, so a reused row does
        // not keep the previous merchant's logo.
        clearHolderCache(mViewHolder);
        setImageView(item.sLogo, mViewHolder.logo);
        mViewHolder.title.setText(item.sTitle);
        mViewHolder.address.setText(item.sAddress);
        mViewHolder.type.setText(item.sProduct);
        // The discount value is formatted by CommonUtil.changShowHui before display.
        mViewHolder.down.setText(CommonUtil.changShowHui(item.sDown));
        mViewHolder.info.setText(item.sInfo);
        if (item.sDistance != null)
        {
            mViewHolder.distance.setVisibility(View.VISIBLE);
            if (item.sDistance.equals("-1"))
            {
                mViewHolder.distance.setText(R.string.Merchants_Text_Unknown);
            } else
            {
                // A known distance gets a leading less-than sign, so a value of 800 is shown as
                // <800.
                mViewHolder.distance.setText("<" + item.sDistance);
            }
        } else
        {
            // Hidden for a null distance; a reused row with a distance makes it visible again
            // above.
            mViewHolder.distance.setVisibility(View.GONE);
        }

        // sTop_no must be non-null because equals is called on it. Only the exact string 1 shows
        // the top badge, and any other value hides it.
        if (item.sTop_no.equals("1"))
        {
            mViewHolder.top_no.setVisibility(View.VISIBLE);
        } else
        {
            mViewHolder.top_no.setVisibility(View.GONE);
        }
        if (item.sJob.equals("1"))
        {
            mViewHolder.job.setVisibility(View.GONE);
        } else
        {
            mViewHolder.job.setVisibility(View.GONE);
        }
        // The cash badge is shown only when sCash is exactly 1. A value of 0 or any other value
        // hides it.
        if (item.sCash == 1)
        {
            mViewHolder.cash.setVisibility(View.VISIBLE);
        } else
        {
            mViewHolder.cash.setVisibility(View.GONE);
        }
        mViewHolder.mobile.setText(item.sMobile);
        // The position tag is refreshed on every bind, so a recycled row always reports the index
        // of the item it now shows.
        convertView.setTag(R.id.Adapter_Tag_Position, position);
        return convertView;
    }

    /**
     * 显示图片
     * 
     * @param sLogo
     *            : 图片url
     * @param img
     *            ：ImageView
     */
    private void setImageView(String sLogo, ImageView img)
    {
        img.setTag(sLogo);
        ManageData mManageData = ApplicationUtil.getManageData();
        mManageData.mAsynImageLoader.showImageAsyn(img, sLogo, -1);
    }

    private void clearHolderCache(ViewHolder mViewHolder)
    {
        // Clears the tag and shows the no-picture placeholder. setImageView stores the new URL
        // right after this.
        mViewHolder.logo.setTag(null);
        mViewHolder.logo.setImageResource(R.drawable.nopic_fm);
    }

    public static class ViewHolder
    {
        TextView title;
        TextView address;
        TextView distance;
        Button mobile;

        public ImageView logo;
        ImageView job;
        ImageView top_no;
        ImageView cash;
        TextView type;
        TextView down;
        TextView info;
    }

}
