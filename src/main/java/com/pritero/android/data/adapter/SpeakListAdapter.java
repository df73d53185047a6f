/*
 * Supplies rows for a list of user posts, each with avatar, nickname, time, optional title,
 * content, optional picture, place, type icon and view count. getView reuses the holder stored on
 * a recycled row and resets both images to placeholders. It then binds the SpeakObject at that
 * position and asks the shared asynchronous loader for the avatar, and for the picture when its
 * URL is long enough. mList is public and filled by callers.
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
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.SpeakObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微话适配器
 * 
 */
public class SpeakListAdapter extends BaseAdapter {
	private Context mContext;
	public List<SpeakObject> mList = new ArrayList<SpeakObject>();
	/**
	 * Stored by the constructor; binding reads ManageData's static config and the loader from
	 * ApplicationUtil instead.
	 */
	private ManageData mManageData;

	public SpeakListAdapter(Context context, ManageData mdata) {
		this.mContext = context;
		mManageData = mdata;
		mList.clear();
	}

	@Override
	public int getCount() {
		return (mList == null ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position at or beyond the size.
		return (position >= getCount() ? null : mList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpeakObject item = mList.get(position);

		ViewHolder viewHolder = null;
		if (convertView != null) {// 重绘调用
			viewHolder = (ViewHolder) convertView.getTag(R.id.Adapter_Tag_ViewHolder);
		} else {
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.adapter_home_speak_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.head = (ImageView) convertView.findViewById(R.id.speak_list_item_head);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.speak_list_item_nick_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.speak_list_item_time);
			viewHolder.type = (ImageView) convertView.findViewById(R.id.speak_list_item_type);
			viewHolder.title = (TextView) convertView.findViewById(R.id.speak_list_item_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.speak_list_item_content);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.speak_list_item_img);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.speak_list_item_distance);
			viewHolder.pv = (TextView) convertView.findViewById(R.id.speak_list_item_pv);
			convertView.setTag(R.id.Adapter_Tag_ViewHolder, viewHolder);
		}
		// Clear out any existing image in the view holder.
		clearHolderCache(viewHolder);
		// Record the image URL in the view for checking later.
		this.setImageView(item.sHead, viewHolder.head);
		// The current position is tagged on each bind, overwriting the value a recycled row
		// carried.
		convertView.setTag(R.id.Adapter_Tag_Position, position);
		// The picture stays hidden unless sImg is longer than the literal URL's length plus 4;
		// that literal has 20 characters, so sImg needs at least 25 characters to be loaded and
		// shown.
		viewHolder.img.setVisibility(View.GONE);
		if (item.sImg.length() > ("http://www.x.example".length() + 4)) {// 无图片路径返回，数据错误时
			this.setImageView(item.sImg, viewHolder.img);
			viewHolder.img.setVisibility(View.VISIBLE);
		}

		viewHolder.nickname.setText(item.sNickName);
		viewHolder.time.setText(item.sTime);
		viewHolder.title.setText(item.sTitle);
		// Visibility is reset before the check because a recycled row may have hidden the title
		// for an earlier item.
		viewHolder.title.setVisibility(View.VISIBLE);
		if (item.sTitle == null || item.sTitle.length() < 1) // 无标题时
		{
			viewHolder.title.setVisibility(View.GONE);
		}
		viewHolder.content.setText(item.sContent);
		String address;
		// An empty address falls back to the configured city name from ManageData's config.
		if( CommonUtil.strIsNull(item.sAddress)){
			address=ManageData.mConfigObject.sCity;
		}else{
		    address=item.sAddress;
		}
		viewHolder.distance.setText(address);
		// Type 1 hides the icon and types 2 and 3 set the gift and complaint backgrounds; any
		// other value leaves the icon visible with whatever background the row already had.
		viewHolder.type.setVisibility(View.VISIBLE);
		switch (item.sType) {
		case 1:
			viewHolder.type.setVisibility(View.GONE);
			break;
		case 2:
			viewHolder.type.setBackgroundResource(R.drawable.gift_ico);
			break;
		case 3:
			viewHolder.type.setBackgroundResource(R.drawable.complaints_ico);
			break;
		}
		// String.valueOf keeps this a text call; an int passed straight to setText would be taken
		// as a string resource id.
		viewHolder.pv.setText(String.valueOf(item.sPv));

		return convertView;
	}

	// 自定义viewHolder类
	public static class ViewHolder {
		public ImageView head;
		TextView nickname;
		TextView time;
		ImageView type;
		TextView title;
		TextView content;
		public ImageView img;
		TextView distance;
		TextView pv;
	}

	/**
	 * Records the URL on the view as its tag, then asks the shared asynchronous loader to fill the
	 * view from that URL.
	 */
	private void setImageView(String sImgUrl, ImageView mImageView) {
			mImageView.setTag(sImgUrl);
			ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mImageView, sImgUrl,-1);

	}
	 /**
	  * Clears both image tags and shows the nopic_fm and user_nopic placeholders, so a recycled
	  * row shows no image from a previous post while the new ones load.
	  */
	 private void clearHolderCache(ViewHolder mViewHolder)
     {
           mViewHolder.img.setTag(null);
           mViewHolder.img.setImageResource(R.drawable.nopic_fm);
           mViewHolder.head.setTag(null);
           mViewHolder.head.setImageResource(R.drawable.user_nopic);
     }
}
