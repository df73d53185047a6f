/*
 * Spreads a category list over ViewPager pages, each holding a grid of at most mPagesize items
 * backed by its own GongZhongCatAdapter. setListarr cuts mList into chunks and builds every page's
 * views at once, storing the views in mPageItems and the chunk in mHash under the same page index.
 * instantiateItem and destroyItem only add or remove those stored views, while setPrimaryItem
 * loads a page's chunk into its grid the first time that page becomes primary. A tap on a cell
 * either opens GongZhongListActivity with the item and trade id (type 1) or sets static fields on
 * HomeYouHuiActivity and switches the home tab host to tab 1 (type 2).
 */
package com.pritero.android.tools.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.ui.activity.HomeMainActivity;
import com.pritero.android.ui.activity.tradearea.GongZhongListActivity;
import com.pritero.android.ui.activity.tradearea.HomeYouHuiActivity;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Pager of category grids with mPagesize items per page; pages are built lazily on the first
 * getCount or setPrimaryItem.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<GongZhongCatObject> mList;
	private List<GongZhongCatObject> mListarr;
	private int mType;
	private int mTradeId;
	private int mPagesize = 4;
	
	/**
	 * Page index as a string, mapped to the seven-element list from createViewPage; the casts
	 * elsewhere rely on those element positions.
	 */
	private Hashtable<String, List<Object>> mPageItems = new Hashtable<String, List<Object>>();
	/**
	 * Page index mapped to the items that page shows; an empty table is the signal to build the
	 * pages.
	 */
	private Hashtable<Integer, List<GongZhongCatObject>> mHash = new Hashtable<Integer, List<GongZhongCatObject>>();
	
	/**
	 * Uses type 2.
	 * @param context
	 * @param list
	 * @param pagsize
	 */
	public ViewPagerAdapter(Context context, List<GongZhongCatObject> list, int pagsize) {
		this.mContext = context;
		this.mList = list;
		// A non-positive page size falls back to 4, as in the other constructors.
		this.mPagesize = pagsize <= 0 ? 4 : pagsize;
		this.mType = 2;
	}
	
	/**
	 * @param context
	 * @param list
	 * @param type	1  opens GongZhongListActivity
	 * 				2  switches to the HomeYouHuiActivity tab
	 * @param pagesize
	 */
	public ViewPagerAdapter(Context context, List<GongZhongCatObject> list, int type ,int pagesize) {
		this.mContext = context;
		this.mList = list;
		this.mPagesize = pagesize <= 0 ? 4 : pagesize;
		this.mType = type;
	}
	
	/**
	 * @param context
	 * @param list
	 * @param type	1  opens GongZhongListActivity
	 * 				2  switches to the HomeYouHuiActivity tab
	 * @param pagesize
	 * @param tradeid
	 */
	public ViewPagerAdapter(Context context, List<GongZhongCatObject> list, int type ,int pagesize, int tradeid) {
		this.mContext = context;
		this.mList = list;
		this.mPagesize = pagesize <= 0 ? 4 : pagesize;
		this.mType = type;
		this.mTradeId = tradeid;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {

		if(mHash == null || mHash.size() < 1) setListarr();

		String curror = String.valueOf(position);
		List<Object> item = mPageItems.get(curror);
		if(item != null){
			// page data is filled in the first time the page becomes primary
			if(item.get(3).toString().equals("false")){
				((GridView)item.get(1)).setVisibility(View.VISIBLE);
				((Button)item.get(5)).setVisibility(View.GONE);
				((ProgressBar)item.get(4)).setVisibility(View.GONE);
				((GongZhongCatAdapter)item.get(2)).mList.addAll(mHash.get(position));
				((GongZhongCatAdapter)item.get(2)).notifyDataSetChanged();
				// Setting the flag to true keeps later setPrimaryItem calls for this page from
				// appending the same items again.
				item.set(3, true);
			}
		}
	}
	
	private void setListarr(){
		int n = mList.size();
		int num = 0;
		// Example: 10 items with page size 4 give pages 0, 1 and 2 holding 4, 4 and 2 items, the
		// inner bound n - i stopping the last chunk early. An empty list builds no pages, so mHash
		// stays empty and every getCount retries the build.
		for (int i = 0; i < n; i+=mPagesize) {
			mListarr = new ArrayList<GongZhongCatObject>();
			for (int j = 0; j < mPagesize && j < n - i; j++) {
				mListarr.add(j, mList.get(i + j));
			}
			List<Object> item = createViewPage(mContext);
			mPageItems.put(String.valueOf(num), item);
			mHash.put(num, mListarr);
			num++;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every object as gone makes notifyDataSetChanged drop and re-instantiate all
		// pages, which re-adds the stored views.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		// Builds the pages on first use so the count is stable before the first setPrimaryItem.
		if(mHash == null || mHash.size() < 1) setListarr();
		return mPageItems.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// A position without a built page returns null and adds nothing to the container.
		if (mPageItems.size() >= position && mPageItems.containsKey(String.valueOf(position))) {
			view = (View) mPageItems.get(String.valueOf(position)).get(0);
			((ViewPager) container).addView(view, 0);
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// getCount here also triggers the page build if it has not happened yet.
		if (getCount() >= 1)
			((ViewPager) container).removeView((View) mPageItems.get(String
					.valueOf(position)).get(0));
	}
	
	/**
	 * Builds one page: layout, grid, adapter, loaded flag, progress bar, refresh button, no-info text.
	 */
	@SuppressLint("InflateParams")
	private List<Object> createViewPage(final Context context) {
		
		final GongZhongCatAdapter mGongZhongCatAdapter = new GongZhongCatAdapter(context);
		LinearLayout trade_area_layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.adapter_home_market_hot_group_item,null);
		GridView gridView = (GridView) trade_area_layout.findViewById(R.id.market_hot_group_gridview);
		gridView.setAdapter(mGongZhongCatAdapter);
		gridView.isInTouchMode();
		// A transparent selector hides the pressed highlight on cells.
		gridView.setSelector(new ColorDrawable(0));
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("ShowToast")
			public void onItemClick(AdapterView<?> arg0, View arg1,int prositon, long id) {
				// getItemAtPosition goes through the adapter's getItem, which yields null for
				// positions past the list end.
				GongZhongCatObject item = (GongZhongCatObject)arg0.getItemAtPosition(prositon);
				if(item != null){
					switch(mType){
						case 1:
							Intent intent = new Intent(mContext, GongZhongListActivity.class);	
							Bundle bundle = new Bundle();
							bundle.putSerializable("item", item);
							bundle.putString("tradeid", Common.objectToString(mTradeId));
							intent.putExtras(bundle);
							mContext.startActivity(intent);	
						break;
						case 2:
							HomeYouHuiActivity.bTypeSkip = true;
							HomeYouHuiActivity.iTypeCatVal = item.sId;
							// A name equal to one fixed label is replaced by another fixed label
							// as the category name.
							HomeYouHuiActivity.sTypeCatName = item.sName.equals("\u66f4\u591a") ? "\u7c7b\u578b" : item.sName;
							HomeMainActivity.mTabHost.setCurrentTab(1);
						break;
						default:
						break;
					}
				}
			}
		});
		
		Button btnRefresh = (Button)trade_area_layout.findViewById(R.id.market_hot_group_refresh_btn);
		ProgressBar mProgressBar = (ProgressBar)trade_area_layout.findViewById(R.id.market_hot_group_progress_bar);
		TextView mNoInfoView = (TextView)trade_area_layout.findViewById(R.id.market_hot_group_text_noinfo);
		// Stored as a boxed Boolean at index 3; setPrimaryItem compares its string form with
		// "false" and then replaces it with true.
		boolean requestFlag = false;
		
		// The add order fixes the indices 0 to 6 that setPrimaryItem, instantiateItem and
		// destroyItem read back, so it must not change.
		List<Object> obj = new ArrayList<Object>();
		obj.add(trade_area_layout);
		obj.add(gridView);
		obj.add(mGongZhongCatAdapter);
		obj.add(requestFlag);
		obj.add(mProgressBar);
		obj.add(btnRefresh);	
		obj.add(mNoInfoView);
		
		return obj;
	}

}
