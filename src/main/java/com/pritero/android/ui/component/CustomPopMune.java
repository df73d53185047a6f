/*
 * Shows a list of strings as a pop-up menu inside a PopupWindow. Each constructor first stores the
 * context and the two layout ids, then sets any size, margin or offsets, and then calls
 * initCntent. initCntent inflates the list layout, binds a PopAdapter that reads itemList
 * directly, and creates the window with a width chosen by type. Items and the highlighted position
 * are set afterwards, and one of the show methods displays the window.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.util.Common;

import java.util.ArrayList;

public class CustomPopMune {
	private Context context;
	private ListView listView;
	// 菜单数据源
	private ArrayList<String> itemList;

	private PopAdapter popAdapter;
	/**
	 * -1 matches no row, so no item is highlighted until setPosition is called.
	 */
	private int selectPosition = -1;
	private android.widget.PopupWindow popupWindow;
	
	
	// 添加可以自己定义样式
	int listxml;
	int adapterxml;
	int mSize = 16;// 设置文字默认大小是16
	/**
	 * Left padding in pixels for the position image, applied in initCntent, so it must be set
	 * before that call.
	 */
	int mMarginLeft = 30;
	// 弹出位置偏移
	private int x, y;

	public CustomPopMune(Context context, int listxml, int adapterxml) {
		setCustomPopMune(context, listxml, adapterxml);
		initCntent(1);
	}

	public CustomPopMune(Context context, int listxml, int adapterxml, int type) {
		setCustomPopMune(context, listxml, adapterxml);
		initCntent(type);
	}

	public CustomPopMune(Context context, int listxml, int adapterxml, int type, int size) {
		setCustomPopMune(context, listxml, adapterxml);
		mSize = Common.objectToInteger(size);
		initCntent(type);
	}

	public CustomPopMune(Context context, int listxml, int adapterxml, int type, int size, int marginleft) {
		setCustomPopMune(context, listxml, adapterxml);
		mSize = Common.objectToInteger(size);
		// Set before initCntent, which reads it while building the view.
		mMarginLeft = marginleft;
		initCntent(type);
	}

	/**
	 * CustomPopMune(android自定义popmune styles).
	 * 
	 * @param context上下文
	 * @param listxml布局
	 * @param adapterxml布局
	 * @param x偏移
	 * @param y偏移
	 * @param type类型
	 * @param size文字大小
	 */
	public CustomPopMune(Context context, int listxml, int adapterxml, int x, int y, int type, int size) {
		setCustomPopMune(context, listxml, adapterxml);
		this.x = x;
		this.y = y;
		mSize = Common.objectToInteger(size);
		initCntent(type);
	}

	/**
	 * CustomPopMune(设置上下文和布局).
	 * 
	 * @param context上下文
	 * @param listxml布局
	 * @param adapterxml布局
	 */
	private void setCustomPopMune(Context context, int listxml, int adapterxml) {
		this.context = context;
		this.listxml = listxml;
		this.adapterxml = adapterxml;
	}

	/*
	 * 自定义元素,填充pop
	 */
	private void initCntent(int type) {
		itemList = new ArrayList<String>();
		View popView = (View) LayoutInflater.from(context).inflate(listxml, null);
		listView = (ListView) popView.findViewById(R.id.listView);// 加载popmunelist布局
		ImageView mPostionView = (ImageView) popView.findViewById(R.id.postion_img);
		mPostionView.setPadding(mMarginLeft, 0, 0, 0);
		popAdapter = new PopAdapter(adapterxml);
		listView.setAdapter(popAdapter);
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);

		// Type picks the window size: 1 fills both ways, 3 fills the width with content height,
		// and 2 and 4 use a fixed dimension width with content height.
		switch (type) {
		case 1:
			popupWindow = new android.widget.PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			break;
		case 2:
			popupWindow = new android.widget.PopupWindow(popView, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width), LayoutParams.WRAP_CONTENT);
			break;
		case 3:
			popupWindow = new android.widget.PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			break;
		case 4:
			popupWindow = new android.widget.PopupWindow(popView, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width_weburl), LayoutParams.WRAP_CONTENT);
			break;

		default:
			break;
		}
		// A background drawable lets the window be dismissed by touches outside once
		// setOutsideTouchable is on.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	// 供外部调用
	// 外部通过set来对此类做的属性进行配置
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setPosition(int position) {
		selectPosition = position;
	}

	/**
	 * Items are appended after any already present; duplicates are kept as separate rows.
	 */
	public void addItems(String[] items) {
		for (String s : items)
			itemList.add(s);
	}

	/**
	 * addItem(addItem(type为字符.
	 * 
	 * @param s
	 */
	public void addItem(String s) {
		itemList.add(s);
	}

	// pop的一些属性
	public void showAsDropDown(View parent) {
		// 通过其父控件弹出pop
		if (x == 0 && y == 0) {
			popupWindow.showAsDropDown(parent, 10, context.getResources().getDimensionPixelSize(
					R.dimen.popmenu_yoff));
		} else {
			popupWindow.showAsDropDown(parent, x, y);
		}
		// Focus and outside touch are set after showing, and update applies them to the visible
		// window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * show在activit任意一个位置.
	 * 
	 * @param parent
	 * @param gravity
	 * @param x
	 * @param y
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The window is widened to the anchor's width plus 10 px before it is shown.
		popupWindow.setWidth(parent.getWidth() + 10);// 获取控件宽度
		popupWindow.showAtLocation(parent, gravity, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	public void setOnDismissListener(android.widget.PopupWindow.OnDismissListener ondis) {
		popupWindow.setOnDismissListener(ondis);
	}

	// 自定义数据适配器
	private final class PopAdapter extends BaseAdapter {
			
		int mAdapterxml;
		public PopAdapter(int adapterxml)

		{
			mAdapterxml = adapterxml;
		}

		private final class ViewHolder {
			public TextView groupItem;
			public TextView groupId;
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and tagged with a holder; recycled rows reuse that holder, so
			// the text size is set only once per row view.
			if (convertView == null) {
				convertView = (View) LayoutInflater.from(context).inflate(mAdapterxml, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(R.id.textView);
				holder.groupItem.setTextSize(mSize);
				holder.groupId = (TextView) convertView.findViewById(R.id.textView_Id);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 先把背景设置为白色
			cleanCache(holder);
			// 当前选择的变色
			if (selectPosition == position) {
				holder.groupItem.setBackgroundResource(R.color.blue);
			}
			holder.groupItem.setText(itemList.get(position));
			return convertView;
		}

		// 把背景恢复到白色
		public void cleanCache(ViewHolder holder) {
			holder.groupItem.setBackgroundResource(R.color.white);
		}
	}
	
}
