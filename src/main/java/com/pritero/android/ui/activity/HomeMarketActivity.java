/*
 * Lists the merchants of one category page by page; the category comes as a MarketHotObject under
 * the "item" extra. onCreate builds the list with a hidden "more" footer and starts the first
 * load. startMarketRunnable sets up a reused MarketRunnable and runs it on a new thread. Its
 * refreshUI callback appends the results, moves mPage on and sets footer and empty-view
 * visibility. mMarketRunnableLock allows one load at a time and is released only by that callback.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketAdapter;
import com.pritero.android.data.object.MarketHotObject;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MarketRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;

/**
 * 分类商家列表：market/HomeMainHotActivity（二级分类）或HomeHotActivity传入的"item"（MarketHotObject），
 * 按其ID（spreadid）分页列出商家，点击进入商家详细。
 */
public class HomeMarketActivity extends BaseActivity {
	private Context mContext = this;
	private MarketHotObject mItem;

	private ListView mListView;
	private TextView mNoInfoView;
	private View mFooter;
	private Button mButtonMore;
	private MarketAdapter mMarketAdapter;
	private CustomProgressDialog mCustomProgressDialog;

	private MarketRunnable mMarketRunnable;
	/**
	 * Set when a load starts and cleared only at the end of refreshUI, so taps on "more" or on the
	 * empty view during a load are ignored.
	 */
	private boolean mMarketRunnableLock = false;
	/**
	 * The next page to request, starting at 1. It only moves on after a page loads and more pages
	 * remain.
	 */
	private int mPage = 1;
	private int mPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_market);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mItem = (MarketHotObject) extras.getSerializable("item");
		}
		// Without an item there is no category ID to query, so the screen closes; returning skips
		// building the UI.
		if (mItem == null) {
			finish();
			return;
		}
		builderUI();
		startMarketRunnable();
	}

	private void builderUI() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText(mItem.sTitle);

		mNoInfoView = (TextView) findViewById(R.id.home_market_no_info);
		mNoInfoView.setOnClickListener(onClick);

		mListView = (ListView) findViewById(R.id.home_market_list);
		mMarketAdapter = new MarketAdapter(this);
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		// The footer is added before setAdapter and stays hidden until the first page reports more
		// pages.
		mListView.addFooterView(mFooter);
		mListView.setAdapter(mMarketAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mFooter.setVisibility(View.GONE);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_top_back_btn:
					finish();
					break;
				case R.id.home_market_no_info:
					// Tapping the empty view retries from the first page, which also clears the
					// list.
					mPage = 1;
					startMarketRunnable();
					break;
				case R.id.nearby_more_btn:
					// The button shows loading text until refreshUI sets it back to "more" or to
					// the error text.
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					startMarketRunnable();
					break;
				default:
					break;
			}
		}
	};

	//点击进入商家详细信息
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 表尾（更多）的数据为null
			MarketObject item = (MarketObject) parent.getAdapter().getItem(position);
			if (item != null) {
				Intent intent = new Intent(mContext, HomeNearbyContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	//加载商家列表（首页或更多）
	private void startMarketRunnable() {
		// Ignores calls while a load is running, such as repeated taps on "more".
		if (mMarketRunnableLock) {
			return;
		}
		mMarketRunnableLock = true;
		// Only a first-page load shows the progress dialog and empties the list; later pages
		// append to what is already shown.
		if (mPage == 1) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mMarketAdapter.mList.clear();
			mMarketAdapter.notifyDataSetChanged();
		}
		// Created once and reused. Its request fields are overwritten below before every start,
		// and each load runs on a new Thread.
		if (mMarketRunnable == null) {
			mMarketRunnable = new MarketRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					mListView.setVisibility(View.VISIBLE);
					mNoInfoView.setVisibility(View.GONE);
					switch (msg.what) {
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							ArrayList<MarketObject> mlist = (ArrayList<MarketObject>) msg.obj;
							if (mlist != null) {
								mMarketAdapter.mList.addAll(mlist);
								// The received list is emptied once its items have been copied
								// into the adapter.
								mlist.clear();
							}
							mMarketAdapter.notifyDataSetChanged();
							// msg.arg1为总页数
							if (mPage >= msg.arg1) {
								// Example: with arg1 = 3, loading page 1 shows the footer and sets
								// mPage to 2, and page 2 moves it to 3. Page 3 then hides the
								// footer and leaves mPage at 3.
								mFooter.setVisibility(View.GONE);
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						case 999://没有数据
							// An empty result on a later page only removes the footer; on page 1
							// the empty view takes the list's place.
							mFooter.setVisibility(View.GONE);
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							}
							break;
						default:
							// A failed first page shows the tappable empty view. A later page
							// keeps its items and shows the error on "more", which can be tapped
							// to retry the same page. msg.obj becomes the toast text, with
							// String.valueOf giving "null" if it is missing.
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							} else {
								mButtonMore.setText(R.string.Merchants_Text_LoadError);
							}
							mApplicationUtil.ToastShow(mContext, String.valueOf(msg.obj));
							break;
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
					// Released after every outcome, so the next tap can start another load.
					mMarketRunnableLock = false;
				}
			});
		}
		// Every request field is set on each call because the runnable is shared between loads;
		// operation "list" with mSpreadId selects this category.
		mMarketRunnable.mOperation = "list";
		mMarketRunnable.mSpreadId = mItem.sId;
		mMarketRunnable.mCity = ManageData.mConfigObject.sCity;
		mMarketRunnable.mCoord_x = "0";
		mMarketRunnable.mCoord_y = "0";
		// 只有所选城市即定位城市时才按当前位置计算距离
		if (!CommonUtil.strIsNull(ManageData.mConfigObject.sCity)
				&& ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)) {
			// Longitude goes into mCoord_x and latitude into mCoord_y; otherwise both stay "0".
			mMarketRunnable.mCoord_x = ManageData.mConfigObject.longitude;
			mMarketRunnable.mCoord_y = ManageData.mConfigObject.latitude;
		}
		mMarketRunnable.mPage = mPage;
		mMarketRunnable.mPageSize = mPageSize;
		new Thread(mMarketRunnable).start();
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		if (mMarketAdapter != null) {
			// The null check covers an onCreate that finished early, before the adapter was built.
			mMarketAdapter.mList.clear();
		}
		super.onDestroy();
	}
}
