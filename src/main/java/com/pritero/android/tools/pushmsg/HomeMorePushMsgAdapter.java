/*
 * Binds MsgObject rows to the push message layout, keeping a ViewHolder in each inflated row's tag
 * so recycled views skip findViewById. Its public mList is filled and cleared directly by the
 * owning activity, which then calls notifyDataSetChanged. getView picks a type label from sType, a
 * read or unread colour from sIsNew, and shows sTime as a date through getStrTime.
 */
package com.pritero.android.tools.pushmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritero.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeMorePushMsgAdapter extends BaseAdapter {
    /**
     * Element most recently bound by getView; every call overwrites it.
     */
    MsgObject item;
	public List<MsgObject> mList = new ArrayList<MsgObject>();
    private LayoutInflater inflater;
    private Context mContext;
    public HomeMorePushMsgAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		mList.clear();
	}
    @Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
    @Override
	public Object getItem(int position) {
		return (position >= getCount()) ? null : mList.get(position);
	}
    @Override
	public long getItemId(int position) {
		// Row ids are positions, not message ids, so click handlers read the message from mList.
		return position;
	}
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item = mList.get(position);

		if (item == null) {
			return null;
		}

		ViewHolder mViewHolder;

		// A recycled view already carries the holder stored in its tag below.
		if (convertView != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.adapter_home_more_push_msg,null);
			mViewHolder = new ViewHolder();
			mViewHolder.typetitle = (TextView) convertView.findViewById(R.id.push_msg_type_title);
			mViewHolder.title = (TextView) convertView.findViewById(R.id.push_msg_title);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.push_msg_time);
			convertView.setTag(mViewHolder);
		}

		// Types 1 to 8 each get their own label; any other value gets the default label.
		switch (item.sType) {
		case 1:
			mViewHolder.typetitle.setText("\u3010\u6447\u5956\u3011");
			break;
		case 2:
			mViewHolder.typetitle.setText("\u3010\u4ea7\u54c1\u3011");
			break;
		case 3:
			mViewHolder.typetitle.setText("\u3010\u8bc4\u4ef7\u3011");
			break;
		case 4:
			mViewHolder.typetitle.setText("\u3010\u516c\u544a\u3011");
			break;
		case 5:
			mViewHolder.typetitle.setText("\u3010\u8ba2\u8d2d\u3011");
			break;
		case 6:
			mViewHolder.typetitle.setText("\u3010\u4ea4\u6613\u3011");
			break;
		case 7:
			mViewHolder.typetitle.setText("\u3010\u5546\u6237\u3011");
			break;
		case 8:
			mViewHolder.typetitle.setText("\u3010\u57ce\u5e02\u3011");
			break;
		default:
			mViewHolder.typetitle.setText("\u3010\u6d88\u606f\u3011");
			break;
		}
         
		// sIsNew is a string parsed to an int: 0 picks the unread colour and 1 the read colour.
		switch (Integer.valueOf(item.sIsNew)) {
		case 0:
			mViewHolder.typetitle.setTextColor(mContext.getResources().getColor(R.color.push_msg_no_read));
			mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.push_msg_no_read));
			break;
		case 1:
			mViewHolder.typetitle.setTextColor(mContext.getResources().getColor(R.color.push_msg_have_read));
			mViewHolder.title.setTextColor(mContext.getResources().getColor(R.color.push_msg_have_read));
			break;
		}
		
		mViewHolder.title.setText(item.sTitle);
		mViewHolder.time.setText(getStrTime(item.sTime));
		return convertView;
	}
	 public static class ViewHolder {
		TextView typetitle;
		TextView title;
		TextView time;
	 }
	 /*获取标准日期*/
		public static String getStandardDate(String timeStr) {
			StringBuffer sb = new StringBuffer();
			long t = Long.parseLong(timeStr);
			// timeStr holds Unix seconds, so time is the milliseconds elapsed since then.
			long time = System.currentTimeMillis() - (t * 1000);
			long mill = (long) Math.ceil(time / 1000);// 秒前
			long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
			long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
			long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
			// Units are checked from days down and the first whose rounded-up count exceeds 1
			// wins. Example: 90000 ms gives day 1 and hour 1, so the minute branch runs with
			// ceil(1500 / 1000.0) = 2.
			if (day - 1 > 0) {
				sb.append(day + "\u5929");
			} else if (hour - 1 > 0) {
				// Counts at a boundary roll up to one of the larger unit: 24 hours, 60 minutes or
				// 60 seconds.
				if (hour >= 24) {
					sb.append("1\u5929");
				} else {
					sb.append(hour + "\u5c0f\u65f6");
				}
			} else if (minute - 1 > 0) {
				if (minute == 60) {
					sb.append("1\u5c0f\u65f6");
				} else {
					sb.append(minute + "\u5206\u949f");
				}
			} else if (mill - 1 > 0) {
				if (mill == 60) {
					sb.append("1\u5206\u949f");
				} else {
					sb.append(mill + "\u79d2");
				}
			} else {
				sb.append("\u521a\u521a");
			}
			// Every result except the one from the final branch gets the trailing suffix.
			if (!sb.toString().equals("\u521a\u521a")) {
				sb.append("\u524d");
			}
			return sb.toString();
		}
		
		/*获取时间戳所属的时间 */
		public static String getStrTime(String time){
			String re_StrTime = "";
			// An empty string yields an empty result; otherwise the value is Unix seconds, scaled
			// by 1000 and formatted as year-month-day in the default time zone.
			if(time.equals("")){
				re_StrTime ="";
			}else{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				long loc_time = Long.valueOf(time);
				re_StrTime = sdf.format(new Date(loc_time*1000l));
			}
			return re_StrTime;
		}
}
