/*
 * Lists the merchant's market orders page by page, filtered by one of three modes chosen with a
 * radio group, and lets the user edit an item or switch its recommendation on or off. onCreate
 * builds the views and starts the first load. Each load or recommend request fills a reused
 * MarketOrderRunnable with the login key and parameters, then runs it on a new thread. Its
 * refreshUI callback updates the adapter, the paging state and the shared progress dialog. Boolean
 * locks stop a second request of the same kind until that callback clears them, and clearListView
 * resets to page one and reloads after a mode switch, an edit result or a successful recommend
 * change.
 */
package com.pritero.android.ui.activity.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pritero.android.data.adapter.MarketOrderAdapter;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.MarketOrderRunnable;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.util.Common;

import java.util.ArrayList;

public class MarketOrderBusinessManageListActivity extends BaseActivity  {
	
	// other
	private int mPage=1;
	/**
	 * Page size sent with every list request; mPage above is the page the next request asks for,
	 * and it only moves forward after a successful load.
	 */
	private int mPagesize=10;
	/**
	 * type keeps the topic of the latest recommend request so its callback can pick the toast
	 * text; choiceType is the list mode, 1 to 3, sent with each load and used to decide what an
	 * item tap does.
	 */
	private int type, choiceType=1;
	private Context mContext = this;
	
	// container
	private MarketOrderAdapter mMarketOrderAdapter;
	/**
	 * Both runnables are created on first use and then reused, with their fields overwritten
	 * before each new thread; list loads use caseType 1 and recommend changes use caseType 6.
	 */
	private MarketOrderRunnable mMarketOrderRunnable;
	private MarketOrderRunnable mSetTopicRunnable;
	// view
	private TextView mNoInfoView;
	private ListView mListView;
	private View mFooter;
	private Button mButtonMore;
	private CustomProgressDialog mCustomProgressDialog;
	// lock
	private boolean mMarketOrderRunLock;
	/**
	 * Set when the radio selection changes and cleared by the list-load callback, so further mode
	 * switches are ignored until the reload answers.
	 */
	protected boolean mChangedLock;
	private boolean mSetTopicRunnableLock=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	       
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order_business_manage_list);				
		// Must run before the first load, because startMarketOrderRunnable shows
		// mCustomProgressDialog and touches the list views.
		setBaseData();
		setBaseView();
		startMarketOrderRunnable();
	}
	
	private void setBaseData(){		
		// The static back-cancel flag is set to false before the dialog shared by all requests is
		// created.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	private void setBaseView() {		
		setHeader();
		
		mNoInfoView = (TextView) findViewById(R.id.order_business_list_text_noinfo);
		mListView = (ListView) findViewById(R.id.order_business_list_list);		
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);		
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);
		
		mMarketOrderAdapter = new MarketOrderAdapter(this);
		
		// The footer holding the More button is added before setAdapter, which older ListView
		// versions require.
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mMarketOrderAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);	
		
	}
	
	private void setHeader(){
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		
		TextView mTitleTxt = (TextView) findViewById(R.id.common_top_title);
		mTitleTxt.setText(R.string.User_Menu_ManageProduct);
		
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setVisibility(View.VISIBLE);
		mPostBtn.setOnClickListener(onClick);
		
		RadioGroup mChangeDroup = (RadioGroup) findViewById(R.id.order_business_list_change_group);		
		mChangeDroup.setOnCheckedChangeListener(onChange);
	}
	
	//OnCheckedChangeListener.
	private RadioGroup.OnCheckedChangeListener onChange = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A switch made while the previous reload is pending returns here, leaving choiceType
			// unchanged.
			if(mChangedLock){
				return;
			}
			mChangedLock = true;
			switch (checkedId) {
			case R.id.order_business_list_change_radio_button1:
				choiceType =1;
				clearListView();
				break;
			case R.id.order_business_list_change_radio_button2:
				choiceType =2;
				clearListView();
				break;
			case R.id.order_business_list_change_radio_button3:
				choiceType =3;
				clearListView();
				break;
			}
			
		}
	};
	
	// OnClickListener.
	private View.OnClickListener onClick=new View.OnClickListener() {
		
		@Override		
		public void onClick(View v) {			
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();		
				break;
			case R.id.common_top_post_btn:				
				startActivity(new Intent(mContext, MarketOrderAddActivity.class));
				break;
			// The same button serves as "more" and as retry after an error, because a failed load
			// leaves mPage unchanged and this asks for the same page again.
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startMarketOrderRunnable();
			break;
			default:
				break;
			}
		}
	};
	
	// OnItemClickListener.
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final MarketOrderObject item = (MarketOrderObject)mMarketOrderAdapter.getItem(position);
			
			Intent intent = null;
			Bundle bundle;
			
			// Mode 1 has no case, so tapping an item in that mode does nothing.
			switch (choiceType) {
					
			case 2:				
				popDialog(item);
				
				break;	
			case 3:
				intent = new Intent(mContext, MarketOrderBusinessEditActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10);
				break;
			}
			
		}

	};
	
	private void popDialog(final MarketOrderObject item){
		if(item !=null){
			// Entry 0 of this array opens the editor and entry 1 opens the recommend prompt; other
			// indexes do nothing.
			String [] lineAry=getResources().getStringArray(R.array.BusinessOrderManageMentTypeList);
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.Nearby_Text_Product_SaleType)				
			.setItems(lineAry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = null;
					Bundle bundle;
					switch (which) {
					case 0://编辑						
						intent = new Intent(mContext, MarketOrderBusinessEditActivity.class);
						bundle = new Bundle();
						bundle.putSerializable("item", item);
						intent.putExtras(bundle);
						startActivityForResult(intent, 10);
						break;
					case 1://推荐						
						showTiJian(item);
						break;										
					}
				}
			})				
			.setNegativeButton(R.string.Dialog_Button_Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					dialog.dismiss();
				}
			})
			.create().show();			
		}	
	}
	
	
	private void showTiJian(final MarketOrderObject item){
		if(item== null){
			return;
		}
		String til="确认提示",msg="确认推荐”"+item.sTitle+"”";
		// An sType of 1 switches the prompt to the cancel wording, and the confirm handler then
		// sends topic 0; any other value sends topic 1.
		if(item.sType==1){
			til="取消提示";
			msg ="取消推荐”"+item.sTitle+"”";
		}		
		
		DialogUtil.getINTERNAL().showTowButton(
				mContext, til,msg, "确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();						
				int topic =1;
				// Example: sType 1 gives topic 0, which removes the recommendation; sType 0 gives
				// topic 1, which sets it.
				topic =Common.objectToInteger(item.sType)==1?0:1;
				startSetTopicRunnable(item.sId,topic);
			}
		},"取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				dialog.dismiss();
			}
		});
	}
	

	private void clearListView(){
		mPage=1;
		//清空
		mListView.clearTextFilter();
		// Emptying the adapter's list and setting the adapter again clears the rows at once,
		// before the page-one request answers.
		mMarketOrderAdapter.mList.clear();		
		mListView.setAdapter(mMarketOrderAdapter);
		
		mButtonMore.setVisibility(View.GONE);		
		startMarketOrderRunnable();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 (RESULT_CANCELED) skips the reload; for request 10, any other result code
		// shows the progress dialog and reloads from page one.
		if(resultCode!=0){
			switch (requestCode) {
			case 10:
				if(requestCode!=RESULT_OK){
					CustomProgressDialog.show(mCustomProgressDialog);
					clearListView();				
				}			
				break;
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}



	private void startMarketOrderRunnable() {
		// While a load is pending, further calls do nothing, including those from clearListView,
		// so at most one list thread runs at a time.
		if(!mMarketOrderRunLock){
			mMarketOrderRunLock = true;
			
			CustomProgressDialog.show(mCustomProgressDialog);
			mListView.setVisibility(View.VISIBLE);
			mNoInfoView.setVisibility(View.GONE);			
			if(mMarketOrderRunnable == null){				
				mMarketOrderRunnable = new MarketOrderRunnable(new IRefreshUIContainer() {
					@Override					
					public void refreshUI(Message msg) {
						
						switch (msg.what) {
						// What 1 is a page of results, 0 a load error shown on the More button,
						// and 999 an empty result that swaps the list for the no-info text; any
						// other value toasts msg.obj.
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							ArrayList<MarketOrderObject> mlist= (ArrayList<MarketOrderObject>) msg.obj;
							if(mlist != null){
								mMarketOrderAdapter.mList.addAll(mlist);													
								// The received list is emptied after its items are copied into the
								// adapter's list.
								mlist.clear();
							}
							mMarketOrderAdapter.notifyDataSetChanged();
									
							mButtonMore.setVisibility(View.VISIBLE);
							
							// msg.arg1 marks the last page: with mPage 1 and arg1 3, mPage becomes
							// 2 and More stays visible; with mPage 3 and arg1 3, More is hidden.
							if (mPage == msg.arg1) {
								mButtonMore.setVisibility(View.GONE);
							}else {
								mPage++;
							}
							break;
						case 0:
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
							break;
						case 999:
							mListView.setVisibility(View.GONE);
							mNoInfoView.setVisibility(View.VISIBLE);
							break;

						default:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						}			
						// Every outcome releases both locks and hides the dialog, so an error or
						// empty result still allows the next request.
						mMarketOrderRunLock = false;
						mChangedLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}			
			// The login key is read again on every request, so a key changed during the session is
			// picked up.
			mMarketOrderRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mMarketOrderRunnable.mPage = mPage;
			mMarketOrderRunnable.mPageSize = mPagesize;
			mMarketOrderRunnable.mChoiceType = choiceType;
			mMarketOrderRunnable.caseType = 1;
			new Thread(mMarketOrderRunnable).start();	
		}
	}
	
	
	/***
	 * @function : 设置和取消 设置推荐
	 * @param id
	 * @param topic
	 */
	private void startSetTopicRunnable(int id, int topic) {
		if (!mSetTopicRunnableLock) {				
			// Stored in a field because the callback is created once and cannot see later
			// arguments.
			this.type=topic;
			mSetTopicRunnableLock = true;

			CustomProgressDialog.show(mCustomProgressDialog);
			if (mSetTopicRunnable== null) {

				mSetTopicRunnable = new MarketOrderRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								
								switch (msg.what) {
								case 1: //处理子线程返回数据
									String str="取消推荐成功";
									// type 1 means a recommendation was set; otherwise it was
									// cancelled. Either way the list reloads from page one to show
									// the new state.
									if(type==1){
										str="设置推荐成功";
									}									
									mApplicationUtil.ToastShow(mContext, str);
									clearListView();
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								// Released only when the callback runs, so the lock stays held
								// until the recommend request answers.
								mSetTopicRunnableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
			}
			mSetTopicRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;			
			mSetTopicRunnable.mId = Common.objectToString(id);
			mSetTopicRunnable.mTopic = Common.objectToString(topic);
			mSetTopicRunnable.caseType = 6;							
			new Thread(mSetTopicRunnable).start();			
		}
	}
}
