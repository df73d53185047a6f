/*
 * Lists cash coupons under two tabs, mOrderState 3 or 4 with the third radio button hidden, in a
 * paged pull-to-refresh list. Pages are fetched one at a time on a background thread by a single
 * reused CashCouponRunnable. startCashCouponUserRunnable refuses overlapping requests and records
 * which list generation a fetch belongs to, and the callback appends the page and then advances
 * mPage or ends paging. clearListView bumps mListGeneration, so a fetch started before a reset is
 * recognised when it reports and triggers a new reset and page-1 load instead of being shown. Tab
 * changes and a non-cancelled return from the add screen both reset the list.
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
import com.pritero.android.data.adapter.tradearea.CashCouponUserSpeakAdapter;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.util.Common;

import java.util.List;

public class UserCashListSpeakActivity extends BaseActivity{
	/**
	 * Next page to request; clearListView sets it back to 1, and the callback only advances it
	 * after a successful page that is not the last.
	 */
	private int mPage = 1;

	private int mPageSize = 10;

	/**
	 * Starts at 3, the first tab's state; state 3 opens the add screen for result 87, and state 4
	 * opens the coupon show screen.
	 */
	private int mOrderState = 3;

	private Context mContext = this;
	
	/**
	 * Set after the last page or an empty first page, which blocks auto-loading until
	 * clearListView clears it.
	 */
	private boolean noLoadMore = false;

	private View mFooter; // look more

	private Button mButtonMore; // look more name

	private TextView mNoInfoView;

	private PullToRefreshListView mListView;

	private CashCouponUserSpeakAdapter mCashCouponUserSpeakAdapter;

	private CashCouponRunnable mCashCouponUserRunnable;

	private CustomProgressDialog mCustomProgressDialog; // load

	/**
	 * Set while a fetch is in flight; startCashCouponUserRunnable returns without doing anything
	 * while it is true.
	 */
	private boolean mCashCouponUserRunnableLock; // thread lock

	private int mListGeneration; // bumped whenever the list is reset

	private int mLoadingGeneration; // generation of the fetch in flight

	/**
	 * ACTIVITY function
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_cash_coupon_list);
		fillData();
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
		mRadioButton1.setText(getString(R.string.User_Cash_Coupon_List_RadioButton4));
		mRadioButton2.setText(getString(R.string.User_Cash_Coupon_List_RadioButton5));
		// Only two tabs are used here, so button3 is hidden and onChange has no case for it.
		mRadioButton3.setVisibility(View.GONE);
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
		mCashCouponUserSpeakAdapter = new CashCouponUserSpeakAdapter(this);
		// The footer is added before the adapter is set, as older ListView versions require.
		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mCashCouponUserSpeakAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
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
			// Auto paging needs the config flag and stops once noLoadMore is set; calls made
			// during a load are refused by the fetch lock.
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
			// After an error mPage is unchanged, so a tap here requests the failed page again.
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startCashCouponUserRunnable();
				break;
			}
		}
	};

	/**
	 * Resets paging and the adapter list, then starts page 1. If a fetch is already running, the
	 * start is refused by the lock, and the bumped generation makes that fetch's callback repeat
	 * this reset when it returns.
	 */
	private void clearListView() {
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		noLoadMore=false;
		mPage = 1;
		mListView.getRefreshableView().clearTextFilter();
		mCashCouponUserSpeakAdapter.mList.clear();
		mCashCouponUserSpeakAdapter.notifyDataSetChanged();
		mListView.setAdapter(mCashCouponUserSpeakAdapter);
		mButtonMore.setVisibility(View.GONE);
		mListGeneration++;
		startCashCouponUserRunnable();
	}

	/**
	 * 点击每项跳转
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CashCouponObject sObject = (CashCouponObject) parent.getAdapter()
					.getItem(position);
			if (sObject != null) {
				Intent intents = null;
				switch (mOrderState) {
				case 3:
					intents = new Intent(mContext,
							UserCashSpeakAddActivity.class);
					intents.putExtra("item", sObject);
					// Request code 87 is matched in onActivityResult, which reloads the list
					// unless the add screen returns RESULT_CANCELED.
					startActivityForResult(intents,
							87);
					break;
				case 4:
					intents = new Intent(mContext,
							CashCouponShowActivity.class);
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
			// There is no lock here, so each change resets at once. Several changes during one
			// fetch fold into a single reset when it returns, using the latest mOrderState.
			switch (checkedId) {
			case R.id.common_radio_group_change_button1:
				mOrderState = 3;
				clearListView();
				break;
			case R.id.common_radio_group_change_button2:
				mOrderState = 4;
				clearListView();
				break;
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
			case 87:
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
			if (mPage == 1) {
				CustomProgressDialog.show(mCustomProgressDialog);
				mCashCouponUserSpeakAdapter.mList.clear();
			}
			mCashCouponUserRunnableLock = true;
			// Tags this fetch with the current generation; a clearListView call during the fetch
			// makes the two values differ when the callback runs.
			mLoadingGeneration = mListGeneration;
			if (mCashCouponUserRunnable == null) {
				mCashCouponUserRunnable = new CashCouponRunnable(
						new IRefreshUIContainer() {
							@SuppressWarnings("unchecked")
							@Override
							public void refreshUI(Message msg) {
								// Stale fetch: its page is not shown. The lock is released first
								// so clearListView can start page 1, and the new fetch takes on
								// the generation that reset creates.
								if (mLoadingGeneration != mListGeneration) {
									mCashCouponUserRunnableLock = false;
									clearListView();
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
										mCashCouponUserSpeakAdapter.mList
												.addAll(mlist);
										mlist.clear();
									}
									mCashCouponUserSpeakAdapter
											.notifyDataSetChanged();
									// Paging ends only when mPage equals msg.arg1. With arg1 2,
									// page 1 moves mPage to 2 and page 2 ends paging.
									if (mPage == msg.arg1) {
										mFooter.setVisibility(View.GONE);
										mButtonMore.setVisibility(View.GONE);
										mListView
												.setMode(PullToRefreshBase.Mode.DISABLED);
										noLoadMore = true;
									} else {
										mFooter.setVisibility(View.VISIBLE);
										mButtonMore.setVisibility(View.VISIBLE);
										mPage++;
									}
									break;
								// Load failure shows the error text on the visible more button;
								// mPage is not advanced.
								case 0:
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mButtonMore
											.setText(R.string.Merchants_Text_LoadError);
									break;
								// Code 999 counts as empty. Only on page 1 does it show the
								// no-info text and stop loading; on later pages it only hides the
								// footer.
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
								CustomProgressDialog
										.hide(mCustomProgressDialog);
								// The lock is released whatever the result, allowing the next page
								// request.
								mCashCouponUserRunnableLock = false;
							}
						});
			}
			// Parameters are written into the shared runnable just before each new Thread, so a
			// fetch always carries the mOrderState and mPage current when it started.
			mCashCouponUserRunnable.mCaseType = 7;
			mCashCouponUserRunnable.mUserState = mOrderState;
			mCashCouponUserRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mCashCouponUserRunnable.mPage = mPage;
			mCashCouponUserRunnable.mPageSize = mPageSize;
			new Thread(mCashCouponUserRunnable).start();
		}
	}

}
