/*
 * Shows a paged list of business collection records, filtered by an optional start and end date,
 * with two total figures above it. Each page loads on a new background thread that runs one reused
 * runnable, and its refreshUI callback updates the list, the totals and the footer. Loads start
 * from onCreate, the pull-from-end gesture, the last-item-visible listener, the footer's more
 * button and the search button, which resets paging first. A boolean lock, set when a load starts
 * and cleared at the end of refreshUI, drops any request made while one is running. The rows live
 * in the adapter's static list, which search and onDestroy clear.
 */
package com.pritero.android.ui.activity.lottery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.BusinessCollectAdapter;
import com.pritero.android.data.object.BusinessCollectObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessCollectRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.List;

public class UserBusinessCollectActivity extends BaseActivity {
	/**
	 * Ids passed to showDialog; onCreateDialog builds the same date dialog for both, bound to the
	 * view held in timeView.
	 */
	private static final int DATE_DIALOG_START = 0;
	private static final int DATE_DIALOG_END = 1;
	private LinearLayout mSearchLineyout;
	private TextView mStartTime;
	private TextView mEndTime;
	private TextView mTotalNum;
	private TextView mTotalNumber;
	private String mStartTimeText = null;
	private String mEndTimeText = null;
	/**
	 * True from the start of a load until the end of refreshUI; while set,
	 * startBusinessCollectRunnable and the search button do nothing.
	 */
	private boolean mUserBusinessCollectRunnableLock = false;
	/**
	 * The date field the next dialog writes to, set just before showDialog.
	 */
	private TextView timeView = null;
	private UserBusinessCollectRunnable mUserBusinessCollectRunnable;
	/**
	 * Next page to request, starting at 1; it advances after each successful page unless it equals
	 * msg.arg1.
	 */
	private int mPage = 1;
	private int mPageSize = 15;
	private TextView mButtonMore;
	private PullToRefreshListView mListView;
	private View mFooter;
	private TextView mNoInfoTextView;
	private BusinessCollectAdapter mBusinessCollectAdapter;
	private Context mContext = this;
	/**
	 * Set when the last page, or an empty first page, arrives, so scrolling to the end stops
	 * loading.
	 */
	private boolean noLoadMore = false;
	private CustomProgressDialog mCustomProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_collect);
		fillData();
		// This first load sends null dates, because getContent has not yet read the date fields.
		startBusinessCollectRunnable();
	}

	private void initVar() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void fillData() {
		initTitle();
		initHead();
		initContent();
	}

	/**
	 * 初始化Title
	 */
	private void initTitle() {
		TextView mTitleText = (TextView) findViewById(R.id.common_top_title);
		mTitleText.setText(R.string.Business_Collect_List);
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		Button mSearchBtn = (Button) findViewById(R.id.common_top_post_btn);
		mSearchBtn.setOnClickListener(onClick);
		mSearchBtn.setBackgroundResource(R.drawable.search_btn);
		mSearchBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化查询条件
	 */
	private void initHead() {
		mSearchLineyout = (LinearLayout) findViewById(R.id.business_collect_layout);
		mStartTime = (TextView) findViewById(R.id.business_collect_start_time);
		mStartTime.setOnClickListener(onClick);
		mEndTime = (TextView) findViewById(R.id.business_collect_end_time);
		mEndTime.setOnClickListener(onClick);
		Button mSearchBtn = (Button) findViewById(R.id.business_collect_search_btn);
		mSearchBtn.setOnClickListener(onClick);
		mTotalNum = (TextView) findViewById(R.id.business_collect_total_num);
		mTotalNumber = (TextView) findViewById(R.id.business_collect_total_number);
	}

	/**
	 * 初始化Content项目
	 */
	private void initContent() {
		mListView = (PullToRefreshListView) findViewById(R.id.common_list_view_show);
		// The footer holds the more button and stays hidden until a result shows whether more
		// pages exist.
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mFooter.setVisibility(View.GONE);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mBusinessCollectAdapter = new BusinessCollectAdapter(this);
		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mBusinessCollectAdapter);
		mListView.setFocusable(false);
		// Pulling up from the end loads the next page; the mode becomes DISABLED at the last page,
		// and search sets it back.
		mListView.setMode(Mode.PULL_FROM_END);
		mListView.setOnLastItemVisibleListener(onLastItem);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startBusinessCollectRunnable();
			}
		});
		mNoInfoTextView = (TextView) findViewById(R.id.common_list_view_text_noinfo);
	}

	private OnLastItemVisibleListener onLastItem = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Auto-loads only when the config enables it and pages remain; otherwise the footer
			// button is the way to load more.
			if (ManageData.mConfigObject.iAutoLoad && !noLoadMore) {
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				startBusinessCollectRunnable();
			}
		}
	};

	/**
	 * 获取数据
	 */
	private void getContent() {
		// Trimmed date texts become the range that every later request sends, until the next
		// search reads them again.
		mStartTimeText = Common.strTrim(mStartTime.getText().toString());
		mEndTimeText = Common.strTrim(mEndTime.getText().toString());
	}

	@Override
	protected void onDestroy() {
		// The adapter's item list is static, so it outlives this activity unless cleared here.
		if (null != BusinessCollectAdapter.mBusinessCollectObjects)
			BusinessCollectAdapter.mBusinessCollectObjects.clear();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.business_collect_start_time:
				timeView = mStartTime;
				showDialog(DATE_DIALOG_START);
				break;
			case R.id.business_collect_end_time:
				timeView = mEndTime;
				showDialog(DATE_DIALOG_END);
				break;
			case R.id.business_collect_search_btn:
				// Ignored while a load is running, so the list is not reset while a page is still
				// arriving.
				if (mUserBusinessCollectRunnableLock)
					break;
				getContent();
				// Only a range that checkTime accepts starts a new search: the list is emptied,
				// paging returns to page 1, and pulling and auto-load are enabled again.
				if (checkTime(mStartTimeText, mEndTimeText)) {
					BusinessCollectAdapter.mBusinessCollectObjects.clear();
					((ListView) mListView.getRefreshableView()).clearTextFilter();
					mPage = 1;
					mListView.setMode(Mode.PULL_FROM_END);
					noLoadMore = false;
					getContent();
					startBusinessCollectRunnable();
				}
				break;
			// Loads the next page with the same dates; after a load error this button acts as the
			// retry.
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startBusinessCollectRunnable();
				break;
			case R.id.common_top_post_btn:
				mSearchLineyout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_START:
		case DATE_DIALOG_END:
			// showDialog caches a dialog per id, so each id's dialog is built once with the view
			// timeView held at that moment.
			dialog = CommonUtil.createDialog(mContext, timeView);
			break;
		}
		return dialog;
	}

	private void startBusinessCollectRunnable() {
		if (!mUserBusinessCollectRunnableLock) {
			mUserBusinessCollectRunnableLock = true;

			// The runnable and its callback are created once; each load overwrites the request
			// fields before starting a thread.
			if (null == mUserBusinessCollectRunnable) {
				mUserBusinessCollectRunnable = new UserBusinessCollectRunnable(new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						// A failed load: the footer button shows the error text so the user can
						// tap it to retry, and the message is toasted.
						case 0:
							mListView.setVisibility(View.VISIBLE);
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						case 1:
							mNoInfoTextView.setVisibility(View.GONE);
							List<Object> arrayObject = (List<Object>) msg.obj;
							// obj must be a list whose item 0 is the page's records and items 1
							// and 2 are the two total strings; a shorter list changes nothing but
							// the shared cleanup at the end.
							if (null != arrayObject && arrayObject.size() >= 3) {
								List<BusinessCollectObject> mlist = (List<BusinessCollectObject>) arrayObject.get(0);
								mTotalNum.setText((String) arrayObject.get(1));
								mTotalNumber.setText((String) arrayObject.get(2));
								mButtonMore.setText(R.string.Merchants_Text_More);
								if (null != mlist) {
									BusinessCollectAdapter.mBusinessCollectObjects.addAll(mlist);
									// The received list is emptied once its records are copied
									// into the adapter's list.
									mlist.clear();
								}
								mBusinessCollectAdapter.notifyDataSetChanged();
								mListView.setVisibility(View.VISIBLE);
								if (mPage == 1) {
									((ListView) mListView.getRefreshableView()).setSelection(0);
								}
								// If arg1 = 3 and mPage = 3, the footer hides and pulling is
								// disabled; if mPage = 1, it becomes 2 for the next request.
								if (mPage == msg.arg1) {
									mFooter.setVisibility(View.GONE);
									mButtonMore.setVisibility(View.GONE);
									mListView.setMode(Mode.DISABLED);
									noLoadMore = true;
								} else {
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mPage += 1;
								}
							}
							break;
						// No data: both totals become "0"; on page 1 the list gives way to the
						// no-info text and loading stops, while on later pages only the footer
						// hides.
						case 999:
							mFooter.setVisibility(View.GONE);
							mTotalNum.setText("0");
							mTotalNumber.setText("0");
							if (mPage == 1) {
								mButtonMore.setVisibility(View.GONE);
								mListView.setVisibility(View.GONE);
								mNoInfoTextView.setVisibility(View.VISIBLE);
								mListView.setMode(Mode.DISABLED);
								noLoadMore = true;
							}
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}

						// Runs after every case: it hides the progress dialog, ends the pull
						// animation and releases the lock so the next load can start.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mListView.onRefreshComplete();
						mUserBusinessCollectRunnableLock = false;
					}
				});
			}
			// The progress dialog shows only for page 1; later pages show the loading text in the
			// footer instead.
			if (mPage == 1)
				CustomProgressDialog.show(mCustomProgressDialog);
			// Set on every request because the runnable is reused; the login key is read from the
			// config each time.
			mUserBusinessCollectRunnable.mOperation = "alllist";
			mUserBusinessCollectRunnable.mPage = mPage;
			mUserBusinessCollectRunnable.mPageSize = mPageSize;
			mUserBusinessCollectRunnable.mStartTime = mStartTimeText;
			mUserBusinessCollectRunnable.mEndTime = mEndTimeText;
			mUserBusinessCollectRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			// Each load starts a new thread on the same runnable, and the lock holds off the next
			// thread until refreshUI has run.
			new Thread(mUserBusinessCollectRunnable).start();
		}
	}

}
