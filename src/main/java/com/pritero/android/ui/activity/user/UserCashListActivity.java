/*
 * Shows the user's cash coupons in a paged pull-to-refresh list with three radio tabs, each tab
 * selecting an mOrderState of 0, 1 or 2 that is sent with the request. startCashCouponUserRunnable
 * starts one fetch at a time on a background thread through a single reused CashCouponRunnable.
 * Its callback appends the page to the adapter and then either advances mPage or stops further
 * loading. Tab changes and a non-cancelled return from the detail screen go through clearListView,
 * which resets paging and asks for page 1. If a fetch is already running, mReloadPending makes its
 * result be thrown away and page 1 be requested again.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.CashCouponUserAdapter;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.util.Common;

import java.util.List;

public class UserCashListActivity extends BaseActivity {
	/**
	 * Next page to request; it starts at 1, clearListView sets it back to 1, and it only advances
	 * after a successful page that is not the last.
	 */
	private int mPage = 1;

	private int mPageSize = 10;

	/**
	 * Tab filter sent as mUserState; states 0 and 1 open the detail screen for a result, and state
	 * 2 opens the coupon show screen.
	 */
	private int mOrderState = 0;

	private Context mContext = this;
	
	/**
	 * Set once the last page or an empty first page is reached, which stops auto-loading on the
	 * last item until clearListView clears it.
	 */
	private boolean noLoadMore = false;

	private View mFooter; // look more

	private Button mButtonMore; // look more name

	private TextView mNoInfoView;

	private PullToRefreshListView mListView;

	private CashCouponUserAdapter mCashCouponUserAdapter;

	private CashCouponRunnable mCashCouponUserRunnable;

	private CustomProgressDialog mCustomProgressDialog; // load

	/**
	 * True from the start of a fetch until its callback applies a result; while it is set,
	 * startCashCouponUserRunnable does nothing, so at most one request is in flight.
	 */
	private boolean mCashCouponUserRunnableLock; // thread lock

	/**
	 * Set when the list is reset while a fetch is in flight; that fetch's result is dropped and
	 * page 1 is loaded again.
	 */
	private boolean mReloadPending;

	/**
	 * Set when a tab change is accepted and cleared only when a fetch result is applied, so later
	 * tab changes are ignored until then.
	 */
	protected boolean mChangedLock; // radio lock

	/**
	 * ACTIVITY function
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_cash_coupon_list);
		fillData();
		// The first load uses mPage 1 and mOrderState 0, which matches the first tab.
		startCashCouponUserRunnable();
	}

	/**
	 * 描绘部分
	 */
	private void fillData() {
		initHeader();
		initChangeRoid();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTile = (TextView) findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		mTopTile.setText(getString(R.string.User_Cash_Coupon_List_Top_Title));
	}

	private void initChangeRoid() {
		RadioGroup mChangeDroup = (RadioGroup) findViewById(R.id.common_radio_group_change);
		mChangeDroup.setOnCheckedChangeListener(onChange);
		RadioButton mRadioButton1 = (RadioButton) findViewById(R.id.common_radio_group_change_button1);
		RadioButton mRadioButton2 = (RadioButton) findViewById(R.id.common_radio_group_change_button2);
		RadioButton mRadioButton3 = (RadioButton) findViewById(R.id.common_radio_group_change_button3);
		mRadioButton1.setText(getString(R.string.User_Cash_Coupon_List_RadioButton1));
		mRadioButton2.setText(getString(R.string.User_Cash_Coupon_List_RadioButton2));
		mRadioButton3.setText(getString(R.string.User_Cash_Coupon_List_RadioButton3));
	}

	private void initContent() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mListView = (PullToRefreshListView) findViewById(R.id.common_list_view_show);
		mFooter = getLayoutInflater().inflate(
				R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		// default footer gone
		mButtonMore.setVisibility(View.GONE);
		mCashCouponUserAdapter = new CashCouponUserAdapter(this);
		// The footer with the more button is added to the inner ListView before an adapter is set,
		// which older ListView versions require.
		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mCashCouponUserAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
		// Only pull-from-end is allowed, since paging only moves forward; the callback switches to
		// DISABLED once no pages remain.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnLastItemVisibleListener(onLastItem);
		// empty list text view
		mNoInfoView = (TextView) findViewById(R.id.common_list_view_text_noinfo);
	}

	/**
	 * 点击事件，列表翻页
	 */
	private PullToRefreshBase.OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Auto paging depends on the config flag and stops once noLoadMore is set; repeated
			// calls during a load are absorbed by the lock in startCashCouponUserRunnable.
			if (ManageData.mConfigObject.iAutoLoad && !noLoadMore) {
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				startCashCouponUserRunnable();
			}
		}
	};
	/**
	 * 点击事件，单击
	 */
	private android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			// After a load error the button shows the error text, and a tap here retries the same
			// mPage because mPage was not advanced.
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startCashCouponUserRunnable();
				break;
			}
		}
	};

	/**
	 * Resets paging, empties the adapter's list and map, hides the more button and asks for page 1
	 * with the current mOrderState.
	 */
	private void clearListView() {
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		noLoadMore=false;
		mPage = 1;
		mListView.getRefreshableView().clearTextFilter();
		mCashCouponUserAdapter.mList.clear();
		mCashCouponUserAdapter.mWeakHashMap.clear();
		mCashCouponUserAdapter.notifyDataSetChanged();
		mListView.setAdapter(mCashCouponUserAdapter);
		mButtonMore.setVisibility(View.GONE);
		// If a fetch is running, the start call below is refused by the lock; recording that here
		// makes the callback discard the old result and fetch page 1 for the new state.
		mReloadPending = mCashCouponUserRunnableLock;
		startCashCouponUserRunnable();
	}

	/**
	 * 点击每项跳转
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Items are looked up through the view's own adapter; a position with no coupon object
			// yields null, which the check below skips.
			CashCouponObject sObject = (CashCouponObject) parent.getAdapter()
					.getItem(position);
			if (sObject != null) {
				Intent intents = null;
				switch (mOrderState) {
				case 0:
				case 1:
					intents = new Intent(mContext, UserCashContentActivity.class);
					intents.putExtra("item", sObject);
					// Request code 85 is matched in onActivityResult, which reloads the list when
					// the detail screen returns anything but RESULT_CANCELED.
					startActivityForResult(intents, 85);
					break;
				case 2:
					intents = new Intent(mContext, CashCouponShowActivity.class);
					intents.putExtra("id",
							Common.objectToString(sObject.sGid));
					startActivity(intents);
					break;
				}
			}
		}
	};

	/**
	 * RADIO GROUP 改变
	 */
	private RadioGroup.OnCheckedChangeListener onChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A change that arrives while an earlier tab's load is pending is dropped, and
			// mOrderState keeps its old value.
			if (!mChangedLock) {
				mChangedLock = true;
				switch (checkedId) {
				case R.id.common_radio_group_change_button1:
					mOrderState = 0;
					clearListView();
					break;
				case R.id.common_radio_group_change_button2:
					mOrderState = 1;
					clearListView();
					break;
				case R.id.common_radio_group_change_button3:
					mOrderState = 2;
					clearListView();
					break;
				}
			}
		}
	};

	/**
	 * 返回刷新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 85:
				clearListView();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/**
	 * 开始列表装载
	 */
	private void startCashCouponUserRunnable() {
		if (!mCashCouponUserRunnableLock) {
			// Page 1 means a fresh list, so the progress dialog is shown and old rows are dropped
			// before the request.
			if (mPage == 1) {
				CustomProgressDialog.show(mCustomProgressDialog);
				mCashCouponUserAdapter.mList.clear();
			}
			mCashCouponUserRunnableLock = true;
			// The runnable and its callback are built once and reused; each call only rewrites the
			// request fields below and runs the runnable on a new Thread.
			if (mCashCouponUserRunnable == null) {
				mCashCouponUserRunnable = new CashCouponRunnable(
						new IRefreshUIContainer() {
							@SuppressWarnings("unchecked")
							@Override
							public void refreshUI(Message msg) {
								// Result from before a reset: the received page is emptied instead
								// of shown, and the lock is released so the restart is not
								// blocked. mChangedLock and the progress dialog stay as they are
								// until the new page-1 fetch reports.
								if (mReloadPending) {
									mReloadPending = false;
									if (msg.what == 1 && msg.obj != null) {
										((List<CashCouponObject>) msg.obj).clear();
									}
									mCashCouponUserRunnableLock = false;
									startCashCouponUserRunnable();
									return;
								}
								mListView.setVisibility(View.VISIBLE);
								mNoInfoView.setVisibility(View.GONE);
								switch (msg.what) {
								case 1:
									mButtonMore
											.setText(R.string.Merchants_Text_More);
									List<CashCouponObject> mlist = (List<CashCouponObject>) msg.obj;
									if (mlist != null) {
										mCashCouponUserAdapter.mList
												.addAll(mlist);
										mlist.clear();
									}
									mCashCouponUserAdapter
											.notifyDataSetChanged();
									// msg.arg1 is treated as the last page number. With arg1 3,
									// pages 1 and 2 move mPage to 2 and 3, and page 3 hides the
									// footer, disables pulling and sets noLoadMore.
									if (mPage >= msg.arg1) {
										mFooter.setVisibility(View.GONE);
										mButtonMore
												.setVisibility(View.GONE);
										mListView.setMode(PullToRefreshBase.Mode.DISABLED);
										noLoadMore = true;
									} else {
										mFooter.setVisibility(View.VISIBLE);
										mButtonMore
												.setVisibility(View.VISIBLE);
										mPage++;
									}
									break;
								// Load failure: mPage is kept, so the next tap on the button
								// requests the same page again.
								case 0:
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mButtonMore
											.setText(R.string.Merchants_Text_LoadError);
									break;
								// Code 999 is handled as an empty result. Only on page 1 does it
								// swap the list for the no-info text and stop loading; on later
								// pages it only hides the footer.
								case 999:
									mFooter.setVisibility(View.GONE);
									if (mPage == 1) {
										mListView.setVisibility(View.GONE);
										mNoInfoView
												.setVisibility(View.VISIBLE);
										mListView.setMode(PullToRefreshBase.Mode.DISABLED);
										noLoadMore = true;
									}
									break;
								// Any other code shows msg.obj's text as a toast.
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// Every code except the stale-result path reaches this point, so
								// the dialog is hidden and both locks are released after each
								// applied result.
								CustomProgressDialog
										.hide(mCustomProgressDialog);
								mChangedLock = false;
								mCashCouponUserRunnableLock = false;
							}
						});
			}
			// Request parameters are copied into the shared runnable just before each start, so a
			// tab change only affects fetches started after it.
			mCashCouponUserRunnable.mCaseType = 7;
			mCashCouponUserRunnable.mUserState = mOrderState;
			mCashCouponUserRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mCashCouponUserRunnable.mPage = mPage;
			mCashCouponUserRunnable.mPageSize = mPageSize;
			new Thread(mCashCouponUserRunnable).start();
		}
	}

}
