/*
 * Shows the signed-in user's lottery prizes in a paged list that a radio group switches between
 * two states. Each load passes the current page, page size, state and login key to a
 * UserLotteryPondRunnable on a new thread. Its refreshUI callback appends the rows to the
 * adapter's static list and uses msg.arg1 to decide whether the "more" footer stays visible. The
 * callback also releases a lock that keeps only one request running at a time. Switching state, or
 * coming back from the redeem screen with a non-zero result, resets to page one and reloads, and
 * tapping a row opens UserPersonalLotteryDuiJiangActivity for that item.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.UserLotteryPondAdapter;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserLotteryPondRunnable;

import java.util.List;

public class UserPersonalLotteryActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private ListView mListView = null;
	private TextView mNoInfoView = null;
	private View mFooter = null;
	private Button mButtonMore = null;
	private UserLotteryPondAdapter mUserLotteryPondAdapter = null;
	private UserLotteryPondRunnable mUserLotteryPondRunnable = null;
	private CustomProgressDialog mCustomProgressDialog = null;
	//每次检索默认只返回10条结果
	private int mPage = 1;
	private int mPageSize = 10;
	//默认未兑换状态，若要改变，则reset此状态
	private String mState = "0";
	/**
	 * Set when a request starts and cleared at the end of refreshUI, so taps on "more" or state
	 * changes during a load are dropped instead of starting a second thread.
	 */
	private boolean mUserLotteryPondRunnableLock = false;
	public final static int HAVE_TODO_DUIJIANG = 1;
	private Context mContext = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_lottery_list);
		fillData();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void fillData() {
		CustomProgressDialog.show(mCustomProgressDialog);
		initHead();
		initContent();
		startUserLotteryPondRunnable();
	}

	private void initHead() {
		Button mBackBtn = (Button) findViewById(R.id.user_lottery_list_back_btn);
		mBackBtn.setOnClickListener(onClick);
		
		RadioGroup mChangeDroup = (RadioGroup) findViewById(R.id.user_lottery_list_change_group);
		mChangeDroup.setOnCheckedChangeListener(this);
	}

	private void initContent() {
		
		// The footer holds the "more" button and stays hidden until a load reports further pages.
		mFooter = this.getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mFooter.setVisibility(View.GONE);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		
		mListView = (ListView) findViewById(R.id.user_lottery_list_view);
		mNoInfoView = (TextView) findViewById(R.id.user_lottery_no_info);
		mUserLotteryPondAdapter = new UserLotteryPondAdapter(this);
		
		// The footer is added before setAdapter is called, which older Android versions require
		// for footer views.
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mUserLotteryPondAdapter);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(onItemClick);

	}
	private void startUserLotteryPondRunnable() {
		if (mUserLotteryPondRunnableLock == false) {
			mUserLotteryPondRunnableLock = true;

			// The runnable and its callback are built once and reused; each call only rewrites the
			// request fields before starting a new thread on the same runnable.
			if (mUserLotteryPondRunnable == null) {
				mUserLotteryPondRunnable = new UserLotteryPondRunnable(new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						switch (msg.what) {
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							List<LotteryObject> mList = (List<LotteryObject>) msg.obj;
							if (mList != null) {
								// Rows are appended to the adapter's static list, which the whole
								// class shares, and then the received list is emptied.
								UserLotteryPondAdapter.mlist.addAll(mList);
								mList.clear();
							}
							mUserLotteryPondAdapter.notifyDataSetChanged();

							int visibMode;

							// msg.arg1 is compared with the page just loaded: when they match the
							// footer is hidden, otherwise mPage advances. For example, with arg1 =
							// 3, loading page 1 shows the footer and sets mPage to 2, and loading
							// page 3 hides it.
							if (mPage == msg.arg1) {
								visibMode = View.GONE;
							} else {
								visibMode = View.VISIBLE;
								mPage++;
							}
							mFooter.setVisibility(visibMode);
							mButtonMore.setVisibility(visibMode);

							break;
						// If code 999 arrives while mPage is still 1, the first page brought
						// nothing, so the empty-state text replaces the list; on later pages only
						// the footer is hidden.
						case 999:
							mFooter.setVisibility(View.GONE);
							if(mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							}
							break;
						// The footer reappears with the error text, and because mPage was not
						// advanced, the same button retries the same page.
						case 0:
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}
						// Every branch ends here, so the dialog is hidden and the lock released
						// whatever the message code.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mUserLotteryPondRunnableLock = false;
					}
				});
			}

			mUserLotteryPondRunnable.mPage = mPage;
			mUserLotteryPondRunnable.mPageSize = mPageSize;
			mUserLotteryPondRunnable.mState = mState;
			mUserLotteryPondRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mUserLotteryPondRunnable.mOperation = "list";
			new Thread(mUserLotteryPondRunnable).start();
		}
	}
	
	/**
	 * Resets to page 1 and empties the adapter cache and the shared list before reloading, and
	 * setting the adapter again rebinds the list view to the emptied data.
	 */
	private void clearListView() {
		mPage = 1;
		mUserLotteryPondAdapter.mWeakHashMap.clear();
		mListView.clearTextFilter();
		UserLotteryPondAdapter.mlist.clear();
		mListView.setAdapter(mUserLotteryPondAdapter);
		startUserLotteryPondRunnable();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {
		switch (checkedid) {
			case R.id.user_lottery_list_change_radio_button1:
				mState = "0";
				CustomProgressDialog.show(mCustomProgressDialog);
				clearListView();
				break;
			case R.id.user_lottery_list_change_radio_button2:
				mState = "1";
				CustomProgressDialog.show(mCustomProgressDialog);
				clearListView();
				break;
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_lottery_list_back_btn:
				finish();
				break;
			case R.id.nearby_more_btn:
				startUserLotteryPondRunnable();
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener () {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			LotteryObject item = (LotteryObject)UserPersonalLotteryActivity.this.mUserLotteryPondAdapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(mContext, UserPersonalLotteryDuiJiangActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("item", item);
            intent.putExtras(bundle);
    		startActivityForResult(intent, HAVE_TODO_DUIJIANG);
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 (RESULT_CANCELED, as when the redeem screen is left with back) skips the
		// reload. The redeem screen reports success with HAVE_TODO_DUIJIANG, which leads to a
		// fresh load from page one.
		if(resultCode!=0) {
			switch(requestCode) {
				case HAVE_TODO_DUIJIANG:
					if(requestCode!=RESULT_OK) {
						CustomProgressDialog.show(mCustomProgressDialog);
						clearListView();
					}
			}
		}
	}


	@Override
	protected void onDestroy() {
		// The adapter list is static, so it is emptied here to stop the next instance from
		// starting with stale rows.
		UserLotteryPondAdapter.mlist.clear();
		CustomProgressDialog.dismiss(mCustomProgressDialog);

		super.onDestroy();
	}
}
