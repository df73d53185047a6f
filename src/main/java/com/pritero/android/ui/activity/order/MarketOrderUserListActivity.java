/*
 * Shows the signed-in user's market orders in a paged list with two tabs, and lets the user cancel
 * an order by long-pressing it. Switching tabs or cancelling an order clears the adapter's static
 * list and fetches page 1 again. The "more" footer fetches the next page. Each network call runs
 * on a reused MarketOrderUserRunnable on a new thread and reports back through refreshUI. A
 * boolean lock per request type stops a second call from starting before the first reports back. A
 * counter in ManageData.mConfigObject.mFirstLong limits how often the long-press tip is shown.
 */
package com.pritero.android.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketOrderUserManagerAdapter;
import com.pritero.android.data.object.order.MarketOrderUserObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.MarketOrderUserRunnable;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.util.Common;

import java.util.ArrayList;

public class MarketOrderUserListActivity extends BaseActivity{

	/**
	 * Order type for the selected tab: 0 for the first radio button, 1 for the second. It is sent
	 * with every fetch and cancel, and long-press cancelling is offered only when it is not 1.
	 */
	private int mOrderType = 0;
	private Activity activity = this;
	private Context mContext = this;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order_user_list);
		// The progress dialog must exist and the views must be bound before the first fetch,
		// because the fetch shows the dialog and its callback writes to the list, footer and
		// empty-state views.
		setBaseData();
		setBaseView();
		startMarketOrderUserManagerRunnable();
	}
	
	/**
	 * 设置基础数据
	 */
	private void setBaseData(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	/**
	 * 设置基础布局
	 */
	private void setBaseView(){
		setHeader();
		mNoInfoView = (TextView)findViewById(R.id.order_user_list_text_noinfo);
		mListView = (ListView)findViewById(R.id.order_user_list_view);
		// The footer is inflated without a parent. Its "more" button stays hidden until a page
		// arrives and shows there are more pages.
		mFooter=getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button)mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);
		mMarketOrderUserManagerAdapter = new MarketOrderUserManagerAdapter(this);
		// ListView requires footers to be added before setAdapter on older platform versions, so
		// this order must stay.
		mListView.addFooterView(mFooter); 
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mMarketOrderUserManagerAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
		mListView.setOnItemLongClickListener(onLongClick);
		mFristUseLay = (LinearLayout)findViewById(R.id.common_content_show_layout);
		// The tip shows only while the counter is below 5. Tapping the tip and each long press
		// both raise it, capped at 5, so after five such actions the tip no longer appears.
		if(ManageData.mConfigObject.mFirstLong < 5){	
			mFristUseLay.setVisibility(View.VISIBLE);
			TextView st = (TextView) mFristUseLay.findViewById(R.id.common_content_show_textview);
			st.setText("小贴士：选中订单长按可进行取消操作");
			mFristUseLay.setOnClickListener(onClick);
		}
	}
	
	/**
	 * 设置头部信息
	 */
	private void setHeader(){
		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitleView = (TextView)findViewById(R.id.common_top_title);
		mTitleView.setText(R.string.Market_Order_User_List_Top_Title);
		RadioGroup mChangeDroup = (RadioGroup)findViewById(R.id.order_user_list_change_group);
		mChangeDroup.setOnCheckedChangeListener(onChange);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.nearby_more_btn:
				startMarketOrderUserManagerRunnable();
				break;
			case R.id.common_content_show_layout:
				mFristUseLay.setVisibility(View.GONE);
				// The counter stops at 5, so it never rises past the tip threshold.
				int count = ManageData.mConfigObject.mFirstLong;
				if(count < 5){
					ManageData.mConfigObject.mFirstLong = (count+1);
				}
				break;
			}
		}
	};
	

	protected boolean mChangedLock=false;			//防止切换列表时重复刷新
	private RadioGroup.OnCheckedChangeListener onChange = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The lock is cleared only by the fetch callback. A tab change that arrives while a
			// fetch is pending is ignored, and the radio button can then differ from mOrderType.
			if(!mChangedLock){
				mChangedLock = true;
				switch (checkedId) {
				case R.id.order_user_list_change_radio_button1:
					mOrderType = 0;
					clearListView();
					break;
				case R.id.order_user_list_change_radio_button2:
					// Long-press cancelling is disabled for type 1, so the tip about it is hidden
					// on that tab.
					mFristUseLay.setVisibility(View.GONE);
					mOrderType = 1;
					clearListView();
					break;
				}
			}
		}
	};
	
	/**
	 * Resets paging to page 1 and clears the adapter's static list, position list and time field,
	 * then refetches. Because these fields are static, any other instance of
	 * MarketOrderUserManagerAdapter loses its data too.
	 */
	protected void clearListView(){
		mPage = 1;
		mListView.clearTextFilter();   
		mButtonMore.setVisibility(View.GONE);
		MarketOrderUserManagerAdapter.mList.clear();
		if(MarketOrderUserManagerAdapter.mListPoistion.size() >0){
			MarketOrderUserManagerAdapter.mListPoistion.clear();
		}
		MarketOrderUserManagerAdapter.time = "";
		mListView.setAdapter(mMarketOrderUserManagerAdapter);			//重新回复列表
		startMarketOrderUserManagerRunnable();
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MarketOrderUserObject item=(MarketOrderUserObject)mMarketOrderUserManagerAdapter.getItem(position);
			Intent mIntent = new Intent(activity, MarketOrderContentActivity.class);
			// The detail screen receives the product id as a string, the business id, and the
			// "from_user" marker naming this screen.
			mIntent.putExtra("id", Common.objectToString(item.sOrdProId));
			mIntent.putExtra("mCid", item.sOrdBusId);
			mIntent.putExtra("from_user", "MarketOrderUserListActivity");
			startActivity(mIntent);
		}
	};
	
	private AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cancelling is offered only on tab type 0. On type 1 the long press is still consumed
			// but does nothing.
			if(mOrderType != 1){
				int count = ManageData.mConfigObject.mFirstLong;
				if(count < 5){
					ManageData.mConfigObject.mFirstLong = (count+1);
				}
				// Declared final so the dialog's confirm listener can capture it. The captured
				// order's sOrdId is what gets cancelled.
				final MarketOrderUserObject itemOrder=(MarketOrderUserObject)mMarketOrderUserManagerAdapter.getItem(position);
				DialogUtil.getINTERNAL().showYesNo(mContext, 0, R.string.Market_Order_User_List_Delete, R.string.Market_Order_User_List_Delete_Info, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startUserDeleteOrderRunnable(itemOrder.sOrdId);
					}
				});
			}
			// Returning true marks the long press as handled, so no item click follows it.
			return true;
		}
	};
	
	private View mFooter;
	private Button mButtonMore;
	private TextView mNoInfoView;
	private ListView mListView;
	private LinearLayout mFristUseLay;
	/**
	 * Next page to request, 1-based. It is advanced only after a successful page shows more
	 * remain, and reset by clearListView.
	 */
	private int mPage = 1;
	private int mPagesize = 10;
	private MarketOrderUserManagerAdapter mMarketOrderUserManagerAdapter;
	private CustomProgressDialog mCustomProgressDialog;
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	/**
	 * True while a list fetch is running. It is cleared at the end of every refreshUI call,
	 * whatever the result.
	 */
	private boolean mMarketOrderUserManagerRunLock = false;
	private MarketOrderUserRunnable mMarketOrderUserManagerRunnable;
	
	/**
	 * 开始获取订单列表
	 */
	private void startMarketOrderUserManagerRunnable(){
		if(!mMarketOrderUserManagerRunLock){
			mMarketOrderUserManagerRunLock=true;
			CustomProgressDialog.show(mCustomProgressDialog);
			// The runnable and its callback are built once and reused. The fields below are
			// overwritten before each new thread starts, so each run sends the current page and
			// tab.
			if(mMarketOrderUserManagerRunnable==null){
				mMarketOrderUserManagerRunnable=new MarketOrderUserRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						switch(msg.what){
						// A page of orders: it is appended to the shared list and the message's
						// own list is emptied after copying.
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							@SuppressWarnings("unchecked")
							ArrayList<MarketOrderUserObject> mlist =(ArrayList<MarketOrderUserObject>) msg.obj;
							if(mlist!=null){
								MarketOrderUserManagerAdapter.mList.addAll(mlist);
								mlist.clear();
							}
							mMarketOrderUserManagerAdapter.notifyDataSetChanged();
							mButtonMore.setVisibility(View.VISIBLE);
							// Example: if msg.arg1 is 3, loading page 1 moves mPage to 2 and
							// leaves "more" visible. After page 3 loads, mPage equals 3, so the
							// button hides and mPage stays put.
							if(mPage == msg.arg1){
								mButtonMore.setVisibility(View.GONE);
							}else{
								mPage++;
							}
							break;
						case 999:			//没有数据
							mListView.setVisibility(View.GONE);
							mNoInfoView.setVisibility(View.VISIBLE);
							break;
						// On load failure the footer button shows an error label; tapping it
						// retries the same page because mPage did not advance.
						case 0:
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mMarketOrderUserManagerRunLock=false;
						// Both locks are released here, so tab switching is possible again only
						// once a fetch has answered.
						mChangedLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mMarketOrderUserManagerRunnable.mPage=mPage;
			mMarketOrderUserManagerRunnable.mPageSize=mPagesize;
			mMarketOrderUserManagerRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;
			mMarketOrderUserManagerRunnable.mCaseType=3;
			mMarketOrderUserManagerRunnable.mOrderType = mOrderType;
			new Thread(mMarketOrderUserManagerRunnable).start();
		}
	}
	
	private boolean mUserDeleteOrderRunLock = false;
	private MarketOrderUserRunnable mUserDeleteOrderRunnable;
	
	/**
	 * 开始取消订单功能
	 */
	private void startUserDeleteOrderRunnable(String ordId){
		// Only one cancel request runs at a time. A second confirm while one is pending is
		// dropped.
		if(!mUserDeleteOrderRunLock){
			mUserDeleteOrderRunLock=true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if(mUserDeleteOrderRunnable==null){
				mUserDeleteOrderRunnable=new MarketOrderUserRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch(msg.what){
						case 1:
							mApplicationUtil.ToastShow(mContext, "操作成功");
							// After a successful cancel the whole list reloads from page 1, rather
							// than the single row being removed.
							clearListView();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mUserDeleteOrderRunLock=false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mUserDeleteOrderRunnable.mId = ordId;
			mUserDeleteOrderRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;
			mUserDeleteOrderRunnable.mCaseType=6;
			mUserDeleteOrderRunnable.mOrderType = mOrderType;
			new Thread(mUserDeleteOrderRunnable).start();
		}
	}
	
}
