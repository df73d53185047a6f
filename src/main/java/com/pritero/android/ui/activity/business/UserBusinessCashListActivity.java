/*
 * Shows the merchant's own cash coupons as a paged list, split into tabs by a radio group that
 * sets choiceType, which is sent to the loader as the coupon state. onCreate builds the header,
 * tabs and list, then starts loading page 1. Each load runs one reused CashCouponRunnable on a new
 * thread, and its refreshUI callback appends the page, advances mPage and releases the locks.
 * Switching tabs goes through clearListView, which resets paging and reloads. Item taps and long
 * presses open view, edit or recommend actions; recommend runs through a second runnable with its
 * own lock.
 */
package com.pritero.android.ui.activity.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.CashCouponBusinessAdapter;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.util.Common;

import java.util.List;

public class UserBusinessCashListActivity extends BaseActivity {

	private CustomProgressDialog		mCustomProgressDialog;
	private PullToRefreshListView		mListView;
	private Button 						mButtonMore;
	private TextView                    mNoInfoView;
	private View						mFooter;
	private CashCouponBusinessAdapter	mCashCouponBusinessAdapter;
	
	/**
	 * Reused for every list load; its fields are overwritten before each start, and the callback
	 * reads mStateType and mPage back to tell whether a result is stale.
	 */
	private CashCouponRunnable		mCashCouponBusinessRunnable;
	/**
	 * True while a list load is in flight, so extra starts are ignored; cleared at the end of
	 * refreshUI or in its stale-result branch.
	 */
	private boolean					mCashCouponBusinessRunnableLock;
	
	/**
	 * Same guard for the recommend request, so repeated menu taps send only one request until its
	 * callback runs.
	 */
	private boolean                  mRecommmendCashCouponBusinessRunnableLock = false;
	private CashCouponRunnable           mRecommendCashCouponBusinessRunnable   = null;
	
	//分页
	private int		mPage = 1;
	//每一页的条数
	private int		mPageSize = 10;
	//已选择的状态类型
	private int		choiceType = 1;
	//切换控件锁
	protected boolean mChangedLock;
	/**
	 * Held so the anonymous listeners below can reach the activity, since inside them this is the
	 * listener object.
	 */
	private Context mContext = this;
	//没有更多数据时不再自动加载
	private boolean noLoadMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_cash_coupon_list);
		
		// Views, the adapter and the progress dialog must exist before the first load, because
		// startCashCouponBusinessRunnable uses all three.
		fillData();
		startCashCouponBusinessRunnable();
	}
	
	private void fillData(){
		initHeader();
		initChangeRoid();
		initContent();
	}

	private void initHeader(){
		Button mBackBtn		= (Button)findViewById(R.id.common_top_back_btn);
		TextView mTopTitle	= (TextView)findViewById(R.id.common_top_title);
		mTopTitle.setText("当前现金券");
		Button mPostBtn     = (Button)findViewById(R.id.common_top_post_btn);
		
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText(getString(R.string.Business_Cash_Coupon_Now));
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setVisibility(View.INVISIBLE);
		mPostBtn.setBackgroundResource(R.drawable.add_btn);
	}
	
	private void initChangeRoid(){
		RadioGroup mChangeDroup = (RadioGroup)findViewById(R.id.common_radio_group_change);
		mChangeDroup.setOnCheckedChangeListener(onChange);

		// Buttons 1, 2 and 3 map to choiceType 1, 0 and 2 in onChange, so the first visible tab is
		// state 1.
		RadioButton mRadioButton1	= (RadioButton)findViewById(R.id.common_radio_group_change_button1);
		RadioButton mRadioButton2	= (RadioButton)findViewById(R.id.common_radio_group_change_button2);
		RadioButton mRadioButton3	= (RadioButton)findViewById(R.id.common_radio_group_change_button3);
		//设置正常按钮的名称
		mRadioButton1.setText(getString(R.string.Business_Cash_Coupon_List_RadioButton1));
		mRadioButton2.setText(getString(R.string.Business_Cash_Coupon_List_RadioButton2));
		mRadioButton3.setText(getString(R.string.Business_Cash_Coupon_List_RadioButton3));
		//隐藏第三个按钮
		mRadioButton3.setVisibility(View.GONE);
	}
	
	private void initContent(){
		mCustomProgressDialog	= CustomProgressDialog.createDialog(this);
		mListView				= (PullToRefreshListView)findViewById(R.id.common_list_view_show);
		mFooter					= getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore				= (Button)mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);
		
		mCashCouponBusinessAdapter	= new CashCouponBusinessAdapter(this);
		// The footer holding the more button is added before setAdapter, the order plain ListView
		// needs on older Android versions.
		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mCashCouponBusinessAdapter);
		//设置点击事件
		mListView.setOnItemClickListener(onItemClick);
		//设置长按事件
		mListView.getRefreshableView().setOnItemLongClickListener(onItemLongClick);
		mListView.setFocusable(false);
		// Only pulling at the bottom is enabled; together with onLastItem this drives loading the
		// next page.
		mListView.setMode(Mode.PULL_FROM_END);
		mListView.setOnLastItemVisibleListener(onLastItem);
		mNoInfoView             = (TextView)findViewById(R.id.common_list_view_text_noinfo);
	}
	
	/**
	 * Called on a tab change after choiceType is set. If a load is still running, the start at the
	 * end is ignored, and the stale-result check in refreshUI then reloads page 1 of the new tab.
	 */
	private void clearListView(){
		mListView.setMode(Mode.PULL_FROM_END);
		noLoadMore = false;
		mPage					= 1;
		mListView.getRefreshableView().clearTextFilter();
		mCashCouponBusinessAdapter.mList.clear();
		mCashCouponBusinessAdapter.notifyDataSetChanged();
		mListView.setAdapter(mCashCouponBusinessAdapter);
		mButtonMore.setVisibility(View.GONE);
		startCashCouponBusinessRunnable();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not outlive its window.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	private PullToRefreshBase.OnLastItemVisibleListener onLastItem	= new PullToRefreshBase.OnLastItemVisibleListener(){
		@Override
		public void onLastItemVisible() {
			// Auto-loading needs the config switch on and the last page not yet reached;
			// noLoadMore is set when the last page or an empty first page arrives.
			if(ManageData.mConfigObject.iAutoLoad && !noLoadMore){
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);//使下拉刷新上拉刷新的图片不显示出来
				startCashCouponBusinessRunnable();
			}
		}
	};

	private OnClickListener onClick	= new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.common_top_back_btn:
					finish();
					break;
				case R.id.nearby_more_btn:
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					// mPage already points at the next page (or at the failed page after an
					// error), so this loads or retries that page.
					startCashCouponBusinessRunnable();
					break;
				case R.id.common_top_post_btn:
					startActivity(new Intent(mContext, UserBusinessCashAddActivity.class));//发布现金券
				    break;	
			}
		}
	};
	
	/**
	 * 长按事件
	 */
	private android.widget.AdapterView.OnItemLongClickListener onItemLongClick = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			//通过适配器得到所要查看的对象
			final CashCouponObject item = (CashCouponObject) ((Adapter) parent.getAdapter()).getItem(position);
			// Long press offers actions only on the choiceType 0 tab and consumes the event there;
			// elsewhere returning false leaves the event unconsumed, so the short-click handler may also fire.
			if(choiceType == 0){
				new AlertDialog.Builder(mContext)
					.setTitle("操作").setItems(new String[] {"推荐", "查看" }, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		// Recommend is sent only for a positive sId; the id goes to the
				    		// separate recommend runnable.
				    		if(which == 0 && item.sId > 0){
				    			//设置推荐
				    			startRecommendCashCouponBusinessRunnable(item.sId);
				    		}
				    		if(which == 1){
				    			//查看现金券信息
				    			Intent intent = new Intent(mContext,CashCouponShowActivity.class);
				    			// The id is passed as a string made by Common.objectToString.
				    			intent.putExtra("id", Common.objectToString(item.sId));
				    			startActivity(intent);
				    		}
				    	}
				    }).show();
				return true;
			}
			return false;
		}
	};
	/**
	 * 短按事件
	 */
	private android.widget.AdapterView.OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//通过适配器得到所要查看的对象
			final CashCouponObject item = (CashCouponObject) ((Adapter) parent.getAdapter()).getItem(position);
			// Null items are ignored before any action.
			if(item != null){
				if(choiceType == 0){
					//查看现金券信息
					Intent intent = new Intent(mContext,CashCouponShowActivity.class);
					intent.putExtra("id", Common.objectToString(item.sId));
					startActivity(intent);
					
				}else if(choiceType == 1){
					new AlertDialog.Builder(mContext)
					.setTitle("操作").setItems(new String[] {"查看", "编辑" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(which == 0){
				    			//查看现金券信息
				    			Intent intent = new Intent(mContext,CashCouponShowActivity.class);
				    			intent.putExtra("id", Common.objectToString(item.sId));
				    			startActivity(intent);
				    		}
							if(which == 1){
								Intent intent = new Intent(mContext,UserBusinessCashAddActivity.class);
								intent.putExtra("cashEdit",true);
								// The whole coupon goes to the edit screen as an extra, so
								// CashCouponObject must be Serializable or Parcelable for putExtra
								// to accept it.
								intent.putExtra("cashObj",item);
								startActivity(intent);
							}
						}
					}).show();
				}
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener onChange = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// While mChangedLock is set, further tab changes are ignored; refreshUI clears it once
			// a load for the current tab and page finishes.
			if(!mChangedLock){
				mChangedLock = true;
				switch(checkedId){
					case R.id.common_radio_group_change_button1:
					    choiceType = 1;
				    	clearListView();
						break;
					case R.id.common_radio_group_change_button2:
						choiceType = 0;
					    clearListView();
						break;
					case R.id.common_radio_group_change_button3:
						choiceType = 2;
					    clearListView();
						break;
				}
			}
		}
	};
	
	
	private void startCashCouponBusinessRunnable(){
		if(!mCashCouponBusinessRunnableLock){
			// Page 1 means a fresh list: the progress dialog is shown and old rows are dropped.
			// Later pages append without the dialog.
			if(mPage == 1){
				CustomProgressDialog.show(mCustomProgressDialog);
				mCashCouponBusinessAdapter.mList.clear();
			}
			
			mCashCouponBusinessRunnableLock	= true;
			// The runnable and its callback are created once; later calls only refill the request
			// fields.
			if (mCashCouponBusinessRunnable == null) {
				mCashCouponBusinessRunnable = new CashCouponRunnable(new IRefreshUIContainer(){
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						// Example: on tab 1 the user has page 2 loading and switches to tab 0;
						// clearListView sets mPage to 1, but its start is blocked. When the tab 1
						// result arrives, mStateType 1 differs from choiceType 0, so it is dropped
						// and page 1 of tab 0 is requested.
						if(mCashCouponBusinessRunnable.mStateType != choiceType || mCashCouponBusinessRunnable.mPage != mPage){
							// Result belongs to a tab or page that is no longer current; load the current one instead.
							mCashCouponBusinessRunnableLock = false;
							startCashCouponBusinessRunnable();
							return;
						}
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						switch(msg.what){
							// Result code 1 carries a page of coupons in msg.obj.
							case 1:
								mButtonMore.setText(R.string.Merchants_Text_More);
								List<CashCouponObject> mlist	= (List<CashCouponObject>)msg.obj;
								if(mlist != null){
									mCashCouponBusinessAdapter.mList.addAll(mlist);
									// The rows were copied into the adapter's list, so emptying
									// the received list does not remove them.
									mlist.clear();
								}
								mCashCouponBusinessAdapter.notifyDataSetChanged();
								// arg1 is compared as the last page number: with arg1 3 and mPage
								// 3 loading stops; with mPage 2 the more button is shown and mPage
								// becomes 3.
								if(mPage == msg.arg1){
									mFooter.setVisibility(View.GONE);
									mButtonMore.setVisibility(View.GONE);
									mListView.setMode(Mode.DISABLED);
									noLoadMore = true;
								}else{
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mPage++;
								}
								break;
							// Code 999 means no rows. On page 1 the empty-state text replaces the
							// list; on a later page only the footer is hidden.
							case 999:
								mFooter.setVisibility(View.GONE);
								//没有信息内容
								if(mPage == 1){
									mListView.setVisibility(View.GONE);
									mNoInfoView.setVisibility(View.VISIBLE);
									mListView.setMode(Mode.DISABLED);
									noLoadMore = true;
								}
								break;
							// Code 0 shows an error on the more button; mPage is unchanged, so
							// pressing it retries the same page.
							case 0:
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mButtonMore.setText(R.string.Merchants_Text_LoadError);
								break;
							default:
								// Any other code toasts msg.obj as text.
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						
						// Reached after every handled code; only the stale branch above returns
						// early, and it keeps mChangedLock set for the reload it starts.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mChangedLock = false;
						mCashCouponBusinessRunnableLock = false;
					}
				});
			}
			// The case type and state type are set on every call because the runnable is shared
			// across loads.
			mCashCouponBusinessRunnable.mCaseType		= 4;
			mCashCouponBusinessRunnable.mStateType		= choiceType;
			// The login key is read from config on each call, not cached in the runnable.
			mCashCouponBusinessRunnable.mLoginKey		= ManageData.mConfigObject.sLoginKey;
			mCashCouponBusinessRunnable.mPage			= mPage;
			mCashCouponBusinessRunnable.mPageSize		= mPageSize;
			// A new thread per request runs the same runnable; the lock keeps two threads from
			// using it at once.
			new Thread(mCashCouponBusinessRunnable).start();
		}
	}
	
	/**
	 * gid is the coupon sId chosen in the long-press menu; the dialog stays up until the callback
	 * hides it.
	 */
	private void startRecommendCashCouponBusinessRunnable(int gid) {
		if (!mRecommmendCashCouponBusinessRunnableLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mRecommmendCashCouponBusinessRunnableLock = true;
			if (mRecommendCashCouponBusinessRunnable == null) {
				mRecommendCashCouponBusinessRunnable = new CashCouponRunnable(new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								// Code 0 shows no message; the dialog is still hidden and the lock
								// released below.
								case 0:
									break;
								case 1:
									mApplicationUtil.ToastShow(mContext,"恭喜您，设置推荐成功！");
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								CustomProgressDialog.hide(mCustomProgressDialog);
								mRecommmendCashCouponBusinessRunnableLock = false;
							}
						});
			}
			mRecommendCashCouponBusinessRunnable.mCaseType = 10;// 设置推荐
			mRecommendCashCouponBusinessRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mRecommendCashCouponBusinessRunnable.mGid = gid;
			new Thread(mRecommendCashCouponBusinessRunnable).start();
		}
	}
}
