/*
 * Pages through the membership card balance change log. The header balance starts from the cached
 * sUserCash and is replaced by sCashTotalNow of the first row of each non-empty page.
 * startUserCostVipRunnable configures one reusable UserCostVipRunnable with the case type, login
 * key and page, then runs it on a new Thread. Its refreshUI appends rows to the adapter, moves
 * mPage forward when more pages remain and releases mUserCostVipRunnableLock. The footer's "more"
 * button fetches the next page. A load error leaves mPage unchanged, so tapping it retries.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.VipCostAdapter;
import com.pritero.android.data.object.tradearea.CostVipObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserCostVipRunnable;

import java.util.List;

/**
 * 会员卡余额变更明细（分页）
 * 来源：我的（UserHomeNewActivity）的变更明细行、会员卡余额页面
 */
public class UserVipMoneyChangeActivity extends BaseActivity {

	private Context mContext = this;
	private TextView mCashView;
	private ListView mListView;
	private TextView mNoInfoView;
	private View mFooter;
	private Button mButtonMore;
	private VipCostAdapter mVipCostAdapter;
	private CustomProgressDialog mCustomProgressDialog;
	private UserCostVipRunnable mUserCostVipRunnable;
	/**
	 * True while a request is pending. Taps on "more" during that time do nothing.
	 */
	private boolean mUserCostVipRunnableLock = false;
	private int mPage = 1, mPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_vip_money_change);
		fillData();
	}

	private void initVar() {
		// Back-key cancelling is turned off through a static call before this screen's dialog is
		// created.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void fillData() {
		initHeader();
		initContent();
		startUserCostVipRunnable();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(R.string.User_Vip_Money_Change_Top_Title);
	}

	private void initContent() {
		mCashView = (TextView) findViewById(R.id.user_vip_money_change_cash);
		// The cached balance is shown until the first page arrives.
		setCash(ManageData.mConfigObject.sUserCash);
		mNoInfoView = (TextView) findViewById(R.id.user_vip_money_change_no_info);
		mListView = (ListView) findViewById(R.id.user_vip_money_change_list);

		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		// Hidden until a loaded page reports more pages remain.
		mFooter.setVisibility(View.GONE);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);

		mVipCostAdapter = new VipCostAdapter(this);
		mListView.addFooterView(mFooter);
		mListView.setAdapter(mVipCostAdapter);
	}

	private void setCash(String cash) {
		mCashView.setText(getString(R.string.User_Vip_Money_Change_Cash, cash == null ? "0" : cash));
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startUserCostVipRunnable();
				break;
			}
		}
	};

	/**
	 * 变更明细列表（api_user_cash/log_list）
	 */
	private void startUserCostVipRunnable() {
		if (!mUserCostVipRunnableLock) {
			mUserCostVipRunnableLock = true;
			if (mPage == 1) {
				// Only the first page shows the progress dialog. Later pages show a loading label
				// on the footer button instead.
				CustomProgressDialog.show(mCustomProgressDialog);
			}
			if (mUserCostVipRunnable == null) {
				mUserCostVipRunnable = new UserCostVipRunnable(new IRefreshUIContainer() {

					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mListView.setVisibility(View.VISIBLE);
							mNoInfoView.setVisibility(View.GONE);
							mButtonMore.setText(R.string.Merchants_Text_More);
							List<CostVipObject> mlist = (List<CostVipObject>) msg.obj;
							// Every non-empty page overwrites the header balance, so the last page
							// loaded decides the value shown.
							if (mlist != null && mlist.size() > 0) {
								// 列表头返回当前余额
								setCash(mlist.get(0).sCashTotalNow);
								mVipCostAdapter.mList.addAll(mlist);
								// 线程的列表每页累加，取出后清空
								mlist.clear();
							}
							mVipCostAdapter.notifyDataSetChanged();
							// An adapter that is still empty after the first page swaps the list
							// for the empty-state view.
							if (mVipCostAdapter.getCount() == 0) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							}
							// Example: arg1 = 4 after page 1 shows the footer and moves mPage to
							// 2. After page 4 loads, 4 >= 4 hides it.
							if (mPage >= msg.arg1) {
								mFooter.setVisibility(View.GONE);
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						case 0:
							// The footer stays visible with an error label and mPage is unchanged,
							// so the next tap requests the same page.
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						case 999:
							mFooter.setVisibility(View.GONE);
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							}
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mUserCostVipRunnableLock = false;
					}
				});
			}
			// The runnable instance is reused, so the case type, login key and page are set on
			// every call.
			mUserCostVipRunnable.mCaseType = 1;
			mUserCostVipRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mUserCostVipRunnable.mPage = mPage;
			mUserCostVipRunnable.mPageSize = mPageSize;
			new Thread(mUserCostVipRunnable).start();
		}
	}

	@Override
	protected void onDestroy() {
		// The accumulated rows are cleared and the dialog dismissed, so neither outlives the
		// screen.
		mVipCostAdapter.mList.clear();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
