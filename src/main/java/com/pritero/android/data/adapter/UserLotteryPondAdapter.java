/*
 * Binds lottery entries from the static mlist to rows showing an image, title, address, price,
 * counts and dates. getView fetches or inflates the row for its position from mWeakHashMap, starts
 * an asynchronous image load, then fills every text field from the item. The item's sState picks
 * either the end-time label with sEndTime and a visible join button, or the deal-time label with
 * sDealTime and a hidden button.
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
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 用户奖池列表
 */
public class UserLotteryPondAdapter extends BaseAdapter {
    
    private Context mContext;
    /**
     * Static, so the list is shared by every instance. The constructor clears the cached views but
     * not the list.
     */
    public static List<LotteryObject>             mlist         = new ArrayList<LotteryObject>();
    /**
     * Row views are cached by position and convertView is ignored. A cached view is reused for
     * whatever item now sits at that position. Each adapter keeps its own, so no row view (and
     * through it the screen) outlives the screen.
     */
    public WeakHashMap<Integer, View>             mWeakHashMap = new WeakHashMap<Integer, View>();
    
    public UserLotteryPondAdapter(Context pContext) {
        mContext = pContext;
        mWeakHashMap.clear();
    }
    
    @Override
    public int getCount() {
        // Reads the shared static list, so the count changes whenever any code edits mlist.
        return mlist.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null; a negative position still reaches List.get and
        // throws.
        return (position >= getCount()) ? null : mlist.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must be below the list size, since the item is read before any row is found
        // or built.
        LotteryObject item = mlist.get(position);
        ViewHolder mViewHolder = null;
        View itemView = mWeakHashMap.get(position);
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_lottery_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.img = (ImageView) itemView.findViewById(R.id.user_lottery_item_img);
            mViewHolder.title = (TextView) itemView.findViewById(R.id.user_lottery_item_title);
            mViewHolder.address = (TextView) itemView.findViewById(R.id.user_lottery_item_address);
            mViewHolder.price = (TextView) itemView.findViewById(R.id.user_lottery_item_price);
            mViewHolder.have = (TextView) itemView.findViewById(R.id.user_lottery_item_have_num);
            mViewHolder.join_num = (TextView) itemView.findViewById(R.id.user_lottery_item_join_num);
            mViewHolder.join_btn = (TextView) itemView.findViewById(R.id.user_lottery_item_join_btn);
            mViewHolder.get_day = (TextView) itemView.findViewById(R.id.user_lottery_item_get_day);
            mViewHolder.end_day = (TextView) itemView.findViewById(R.id.user_lottery_item_end_day);
            mViewHolder.end_day_state = (TextView) itemView.findViewById(R.id.user_lottery_item_time_for_state);
            // Storing the holder as the tag lets a cached row be rebound without looking its views
            // up again.
            itemView.setTag(mViewHolder);
            mWeakHashMap.put(position, itemView);
        } else {
            mViewHolder = (ViewHolder) itemView.getTag();
        }
        // Each bind starts a load for the row's image view, so a row reused for another item is
        // pointed at that item's sImage.
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.img, item.sImage, -1);
        mViewHolder.title.setText(item.sTitle);
        mViewHolder.address.setText(item.sAddress);
        mViewHolder.price.setText(item.sPrice);
        mViewHolder.have.setText(item.sNum);
        mViewHolder.join_num.setText(item.sJoinNum);
        mViewHolder.get_day.setText(item.sTime);
        // The button starts hidden and is shown only in the state "0" branch; "0".equals also
        // treats a null sState as not "0".
        int visibMode = View.GONE;
        // 仅状态为"0"时显示结束时间和参与按钮
        if ("0".equals(item.sState)) {
            mViewHolder.end_day_state.setText(R.string.Lottery_Content_User_End_Time);
            mViewHolder.end_day.setText(item.sEndTime);
            visibMode = View.VISIBLE;
        } else {
            // Setting both the label and the date in each branch overwrites whatever a reused row
            // showed before: state "2" gives the deal-time label, sDealTime and a hidden button.
            mViewHolder.end_day_state.setText(R.string.Lottery_Content_User_Deal_Time);
            mViewHolder.end_day.setText(item.sDealTime);
        }
        mViewHolder.join_btn.setVisibility(visibMode);
        return itemView;
    }
    
    /**
     * Holds the row's ten views, found once when the row is inflated.
     */
    static class ViewHolder {
        
        ImageView img;
        TextView  title;
        TextView  address;
        TextView  price;
        TextView  have;
        TextView  join_btn;
        TextView  join_num;
        TextView  get_day;
        TextView  end_day;
        public TextView  end_day_state;
    }
}
