/*
 * Shows a trade area's notices as a paged list. Page 1 is requested on create, and later pages
 * come from the footer's "more" button. Each request shows the wait dialog, sets the runnable's
 * fields and runs it on a new thread. The callback appends items, uses msg.arg1 to decide whether
 * more pages remain, advances mPage and releases the lock. Tapping a row opens that notice's
 * content by its id.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.adapter.tradearea.TradeareaNoticeAdapter;
import com.pritero.android.data.object.tradearea.TradeareaNoticeObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.business.UserBusinessNoticeContentActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.TradeareaNoticeRunable;

import java.util.List;

/**
 * 商圈公告列表
 */
public class TradeareaNoticeActivity extends BaseActivity{

	private ListView mNoticeListView;
	private TradeareaNoticeAdapter mNoticeAdapter;
	
	private TradeareaNoticeRunable mNoticeRunable;
	
	private View mFooter;
	private Button mButtonMore;
	private CustomProgressDialog mWaitDialog;
	
	// 导航
	private Button mBackBtn;
	private TextView mTopTitleView;
	/**
	 * The next page to request, starting at 1. It advances only after a successful page that is
	 * not the last.
	 */
	private int mPage = 1;
	private int mPagesize = 20;

	private int mTradeareaId = 0;
	
	/**
	 * Blocks overlapping requests. Every callback clears it at the end, so the "more" button works
	 * again.
	 */
	private boolean mTradeareaNoticeRunableLock = false;

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nearby_more_btn:
				startTradeareaNoticeListRunable();
				break;
			case R.id.common_top_back_btn:
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradearea_notice);
		
		setNav();
		initView();
		startTradeareaNoticeListRunable();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it does not outlive the activity.
		CustomProgressDialog.dismiss(mWaitDialog);
		super.onDestroy();
	}

	private void setNav() {
		mWaitDialog = CustomProgressDialog
				.createDialog(this, CustomProgressDialog.ModelType.Default);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Unboxing the Integer throws a NullPointerException if extras exist without
			// "tradeId".
			mTradeareaId = (Integer) bundle.get("tradeId");
		}
		View header = (View) findViewById(R.id.header);
		mBackBtn = (Button) header.findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		mTopTitleView = (TextView) header.findViewById(R.id.common_top_title);
		mTopTitleView.setText("商圈公告");
	}
	
	private void initView(){
		mFooter = getLayoutInflater().inflate(
				R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		// The footer stays hidden until a response shows more pages or an error.
		mFooter.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		
		mNoticeListView = (ListView) findViewById(R.id.tradearea_notice_listview);
		mNoticeAdapter = new TradeareaNoticeAdapter(this);
		
		// Older Android versions require footers to be added before setAdapter, which is why this
		// comes first.
		mNoticeListView.addFooterView(mFooter);

		mNoticeListView.setDivider(null);
		mNoticeListView.setDividerHeight(0);
		mNoticeListView.setAdapter(mNoticeAdapter);
		mNoticeListView.setOnItemClickListener(onItemClick);
		mNoticeListView.setFocusable(false);
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(TradeareaNoticeActivity.this,
					UserBusinessNoticeContentActivity.class);
			Bundle bundle = new Bundle();
			// Uses the row position to pick the notice from the adapter's list. The fromActivity
			// tag tells the content screen where it was opened from.
			bundle.putInt("noticeId", mNoticeAdapter.mList.get(position).sId);
			bundle.putString("fromActivity", "TradeareaNoticeActivity");
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};
	
	private void startTradeareaNoticeListRunable(){
		if(!mTradeareaNoticeRunableLock){
			mTradeareaNoticeRunableLock = true;
			CustomProgressDialog.show(mWaitDialog);
			
			if (mNoticeRunable == null) {
				mNoticeRunable = new TradeareaNoticeRunable(
						new IRefreshUIContainer() {
							
							@Override
							public void refreshUI(Message msg) {
								CustomProgressDialog
										.hide(mWaitDialog);

								// msg.arg1 is treated as the last page number. With arg1 3 and
								// mPage 1, the footer is shown and mPage becomes 2; when mPage
								// equals arg1, the footer is hidden.
								switch (msg.what) {
								case 1:
									mButtonMore.setText(R.string.Merchants_Text_More);
									List<TradeareaNoticeObject> mlist = (List<TradeareaNoticeObject>) msg.obj;
									if (mlist != null) {
										mNoticeAdapter.mList.addAll(mlist);
										mlist.clear();
									}
									mNoticeAdapter.notifyDataSetChanged();//通知数据源更新列表
									if (mPage == msg.arg1) {
										mFooter.setVisibility(View.GONE);
										mButtonMore.setVisibility(View.GONE);
									} else {
										mFooter.setVisibility(View.VISIBLE);
										mButtonMore.setVisibility(View.VISIBLE);
										mPage++;
									}
									break;
								// On error the footer shows the error text. mPage is unchanged, so
								// "more" retries the same page.
								case 0:
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mButtonMore.setText(R.string.Merchants_Text_LoadError);
									break;
								// Code 999 hides the footer, and on the first page hides the whole
								// list.
								case 999:
									mFooter.setVisibility(View.GONE);
									if (mPage == 1) {
										mNoticeListView.setVisibility(View.GONE);
									}
									break;
								// Any other code toasts msg.obj.
								default:
									mApplicationUtil.ToastShow(
											TradeareaNoticeActivity.this,
											msg.obj.toString());
									break;
								}
								CustomProgressDialog
										.hide(mWaitDialog);
								// Clearing the lock last lets the next request start only after
								// this response is handled.
								mTradeareaNoticeRunableLock = false;
							}
						});
			}
			mNoticeRunable.mRequestType = 1;
			mNoticeRunable.mTradeareaId = mTradeareaId;
			// Sends the current mPage, which the callback advances only after a successful page.
			mNoticeRunable.mPage = mPage;
			mNoticeRunable.mPagesize = mPagesize;
			new Thread(mNoticeRunable).start();
		}
	}
}
