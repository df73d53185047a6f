/*
 * Shows a paged list of lottery entries for the selected city. Each page is fetched on a
 * background LotteryRunnable and appended to a LotteryAdapter. onCreate shows a progress dialog,
 * reads the city and coordinates, builds the list with a hidden "more" footer, then starts the
 * first fetch; the footer button fetches later pages. One callback reacts to the reply code, and
 * LotteryRunnableLock blocks a new fetch until that callback has run. onResume restarts from page
 * one when the shared city has changed.
 */
package com.pritero.android.ui.activity.lottery;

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
import com.pritero.android.data.adapter.LotteryAdapter;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.LotteryRunnable;

import java.util.List;

/**
 * 抽奖列表
 * 
 */
public class HomeLotteryActivity extends BaseActivity {
	// 当前页
	private int mPage = 1;
	// 页面容量
	private int mPageSize = 10;
	// 当前城市和经纬度
	private String mCity, mLatitude, mLongitude;
	// 进度对话框
	private CustomProgressDialog mCustomProgressDialog;
	private ListView mListView;
	private LotteryAdapter mLotteryAdapter;

	// 底部更多按钮
	private View mFooter;
	private Button mButtonMore;
	// Lottery后台线程
	private LotteryRunnable mLotteryRunnable;
	/**
	 * Set when a fetch starts and cleared at the end of every callback branch. While it is true,
	 * startLotteryRunnable does nothing, so repeated taps on the more button send only one
	 * request.
	 */
	private boolean LotteryRunnableLock = false;
	private Context mContext = this;
	private TextView mLotteryNoInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar runs before super.onCreate, so the progress dialog is created and shown before
		// the layout is set.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_lottery);
		fillData();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(true);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.show(mCustomProgressDialog);
	}

	private void fillData() {
		initHeader();
		startData();
		initContent();
		startLotteryRunnable();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView t = (TextView) findViewById(R.id.common_top_title);
		t.setText(R.string.Lottery_Content_Top_Title);
	}

	private void startData() {
		// 当前城市 和 经纬度
		mCity = ManageData.mConfigObject.sCity;
		// Coordinates stay "0" when the selected city differs from the GPS city. Otherwise the
		// config coordinates are used, replaced by map GPS values that are not "0", and those
		// values are written back to the shared config.
		mLatitude = "0";
		mLongitude = "0";
		if (mCity.equals(ManageData.mConfigObject.gpsCity)) {
			mLatitude = ManageData.mConfigObject.latitude;
			mLongitude = ManageData.mConfigObject.longitude;
			// 重新设置经纬度
			if (!ManageData.getMapGpsX().equals("0")) {
				mLongitude = ManageData.getMapGpsX();
				ManageData.mConfigObject.longitude = mLongitude;
			}
			if (!ManageData.getMapGpsY().equals("0")) {
				mLatitude = ManageData.getMapGpsY();
				ManageData.mConfigObject.latitude = mLatitude;
			}
		}
	}

	private void initContent() {

		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		// Stays hidden until a page reply shows that more pages remain.
		mFooter.setVisibility(View.GONE);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);

		mListView = (ListView) findViewById(R.id.home_lottery_list);
		mLotteryAdapter = new LotteryAdapter(this);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mLotteryAdapter);
		mListView.setFocusable(false);

		mListView.setOnItemClickListener(this.onItemClick);
		mLotteryNoInfo = (TextView) findViewById(R.id.home_lottery_no_info);
	}

	private void startLotteryRunnable() {
		// 线程锁
		if (!LotteryRunnableLock) {
			// A first-page fetch clears old entries and shows the dialog; later pages append to
			// what is already listed.
			if (mPage == 1) {
				// 显示进度对话框
				CustomProgressDialog.show(mCustomProgressDialog);
				mLotteryAdapter.mLotteryObjects.clear();
			}

			LotteryRunnableLock = true;
			mListView.setVisibility(ListView.VISIBLE);
			mLotteryNoInfo.setVisibility(View.GONE);
			// The runnable and its callback are built once and reused. Each fetch copies the
			// current paging and location fields into it, then runs it on a new Thread.
			if (mLotteryRunnable == null) {
				mLotteryRunnable = new LotteryRunnable(new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							 mButtonMore.setText(R.string.Merchants_Text_More);
							List<LotteryObject> mlist = (List<LotteryObject>) msg.obj;
							if (mlist != null) {
								mLotteryAdapter.mLotteryObjects.addAll(mlist);
								mlist.clear();
							} 
							mLotteryAdapter.notifyDataSetChanged();
							// arg1 is compared with the page just requested, and equal means the
							// last page. For example, with arg1 = 3 the replies for pages 1 and 2
							// show the footer and raise mPage, and the reply for page 3 hides it.
							if (mPage == msg.arg1) {
								mFooter.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						// On page one this swaps the list for the no-info text. On later pages
						// only the footer is hidden.
						case 999:
							mFooter.setVisibility(View.GONE);
							if (mPage == 1) {
								mListView.setVisibility(ListView.GONE);
								mLotteryNoInfo.setVisibility(View.VISIBLE);
							}
							break;
						// mPage is not advanced here, so tapping the button labelled with the load
						// error asks for the same page again.
						case 0:
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						default:
							// Any other code shows the text of msg.obj as a toast.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// 关闭进度对话框
						CustomProgressDialog.hide(mCustomProgressDialog);
						// Released after every reply code, which lets the next fetch start.
						LotteryRunnableLock = false;
					}
				});
			}
			mLotteryRunnable.mPage = mPage;
			mLotteryRunnable.mPageSize = mPageSize;
			mLotteryRunnable.mDistance = 40.0;
			mLotteryRunnable.mKey = "";
			mLotteryRunnable.mCity = mCity;
			mLotteryRunnable.mCoord_x = mLongitude;
			mLotteryRunnable.mCoord_y = mLatitude;
			mLotteryRunnable.mOperation = "list";
			// 执行 线程处理方法
			new Thread(mLotteryRunnable).start();
		}
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 当前位置对象
			LotteryObject object = (LotteryObject) mLotteryAdapter.getItem(position);
			Intent intent = new Intent(mContext, HomeLotteryContentActivity.class);
			// The detail screen receives the entry's sId under the "id" extra.
			intent.putExtra("id", object.sId);
			startActivity(intent);
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				// 返回键,返回到 上一个activity
				HomeLotteryActivity.this.finish();
				break;
			case R.id.nearby_more_btn:
				// 加载更多
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				// Requests mPage, which the last successful reply has already advanced to the next
				// page.
				startLotteryRunnable();
				break;
			default:
				break;
			}
		}
	};

	protected void onDestroy() {
		if (mLotteryRunnable != null) {
			// Clears pending posts of the runnable from its handler before the list and dialog are
			// released.
			mLotteryRunnable.myHandler.removeCallbacks(mLotteryRunnable);
		}
		mLotteryAdapter.mLotteryObjects.clear();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		onClick = null;
		super.onDestroy();
		System.gc();
	}

	protected void onResume() {
		// 当前城市 change
		if (ManageData.mConfigObject.sCity != null && !ManageData.mConfigObject.sCity.equals(mCity)) {
			resetData();
			super.onResume();
		} else {
			super.onResume();
		}
	}

	private void resetData() {
		// Paging restarts at one and the coordinates follow the same rules as startData before the
		// list is cleared and fetched again.
		mPage = 1;
		// 当前城市 和 经纬度
		mCity = ManageData.mConfigObject.sCity;
		mLatitude = "0";
		mLongitude = "0";
		if (mCity.equals(ManageData.mConfigObject.gpsCity)) {
			mLatitude = ManageData.mConfigObject.latitude;
			mLongitude = ManageData.mConfigObject.longitude;
			// 重新设置经纬度
			if (!ManageData.getMapGpsX().equals("0")) {
				mLongitude = ManageData.getMapGpsX();
				ManageData.mConfigObject.longitude = mLongitude;
			}
			if (!ManageData.getMapGpsY().equals("0")) {
				mLatitude = ManageData.getMapGpsY();
				ManageData.mConfigObject.latitude = mLatitude;
			}
		}
		// 清空 搜索过滤 文本显示
		mListView.clearTextFilter();
		mLotteryAdapter.mLotteryObjects.clear();
		// Setting the adapter again after clearing makes the list redraw with no entries until the
		// new reply arrives.
		mListView.setAdapter(mLotteryAdapter);
		// 隐藏底部加载更多
		mFooter.setVisibility(View.GONE);
		// 执行服务器处理
		startLotteryRunnable();
	}
}
