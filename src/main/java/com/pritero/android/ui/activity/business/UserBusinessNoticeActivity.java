/*
 * Lists business notices in two tabs, mType 0 and 1, chosen through a RadioGroup and loaded one
 * page at a time. Rows live in NoticeAdapter's static mList and mWeakHashMap, which are cleared on
 * a tab switch, on each page-1 load and in onDestroy. startNoticeRunnable is guarded by
 * mNoticeRunnableLock and reuses one NoticeRunnable with operation "list" and a page size of 10.
 * refreshUI appends rows and advances or ends paging, or shows the error footer or the empty view.
 * A tapped row opens UserBusinessNoticeContentActivity with request 85, and onActivityResult may
 * reload the first tab.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.NoticeAdapter;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.NoticeRunnable;

import java.util.List;

public class UserBusinessNoticeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	private PullToRefreshListView mListView;
	private NoticeAdapter mNoticeAdapter;

	private NoticeRunnable mNoticeRunnable;

	private int mPage = 1;
	private int mPageSize = 10;
	private boolean mNoticeRunnableLock = false;
	private TextView mNoticeNoInfo;
	private View mFooter = null;
	private RadioGroup mChangeDroup;
	/**
	 * Set by a tab change and cleared at the end of a handled result, so further checked changes
	 * are ignored while a tab's load is pending.
	 */
	protected boolean mChangedLock = false;
	private Button mButtonMore;
	private boolean noLoadMore = false;
	/**
	 * Selected tab: 0 for the first radio button, 1 for the second; it is copied into the runnable
	 * and compared again in refreshUI.
	 */
	private int mType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_notic) ;
        fillData();
	}
	private void fillData() {
		CustomProgressDialog.setBackCanncel(true) ;
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// The dialog is shown before the views exist; startNoticeRunnable shows it again for page
		// 1.
		CustomProgressDialog.show(mCustomProgressDialog);
		initHeader();
		initContent();
		startNoticeRunnable();
	}

    private void initHeader(){
    	Button mBackBtn = (Button) findViewById(R.id.business_notice_back_btn);
    	mBackBtn.setOnClickListener(onClick);
    	mChangeDroup = (RadioGroup)findViewById(R.id.business_notice_list_change_group);
    	mChangeDroup.setOnCheckedChangeListener(this);
    }
    
    private void initContent() {
    	mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null) ;
    	mFooter.setVisibility(View.GONE);
    	mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
    	mButtonMore.setOnClickListener(onClick);
       	
		mListView = (PullToRefreshListView)findViewById(R.id.common_list_view_show);
		mNoticeAdapter = new NoticeAdapter(this);
		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mNoticeAdapter);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnLastItemVisibleListener(onLastItem);
		mNoticeNoInfo = (TextView)findViewById(R.id.common_list_view_text_noinfo);
    }
    /**
     * Resets paging to page 1 with pulling enabled, empties the static row data, re-sets the
     * adapter and starts a load. If a load is already running, that start is skipped by the lock
     * and the type check in refreshUI reloads instead.
     */
    private void clearListView() {
    	mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    	noLoadMore = false;
    	mPage = 1;
    	NoticeAdapter.mWeakHashMap.clear();
    	mListView.getRefreshableView().clearTextFilter();
        NoticeAdapter.mList.clear(); 
        mListView.setAdapter(mNoticeAdapter);
        startNoticeRunnable();
    }
    private void startNoticeRunnable(){
    	if(!mNoticeRunnableLock){
    		// A page-1 load empties the shared list first, so a reload never duplicates rows.
    		if(mPage==1){
    			CustomProgressDialog.show(mCustomProgressDialog);
    			NoticeAdapter.mList.clear(); 
    		}
    		mNoticeRunnableLock = true ;
    		// Before each request the list is shown and the no-info text and footer are hidden;
    		// refreshUI decides what reappears.
    		mListView.setVisibility(View.VISIBLE);
    		mNoticeNoInfo.setVisibility(View.GONE);
    		mFooter.setVisibility(View.GONE);
    		if(mNoticeRunnable == null){
    			mNoticeRunnable = new NoticeRunnable(new IRefreshUIContainer(){
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						// A result loaded for the other tab is dropped and the current tab reloads.
						if(mNoticeRunnable.mType != mType){
							// Trace: switching to tab 1 during a tab-0 load sets mType to 1 while
							// the runnable still holds 0, so this branch releases the lock and
							// clearListView starts the tab-1 load. The dialog and mChangedLock are
							// left for that load's result to reset.
							mNoticeRunnableLock = false;
							clearListView();
							return;
						}
						switch (msg.what) {
						case 0:
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);							
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							List<NoticeObject> mlist = (List<NoticeObject>) msg.obj;
							if (mlist != null) {
								NoticeAdapter.mList.addAll(mlist) ;
								mlist.clear();
							}
							mNoticeAdapter.notifyDataSetChanged() ;
														
							// arg1 acts as the total page count: with arg1 2, page 1 moves mPage
							// to 2 and the page-2 result stops paging.
							if(mPage == msg.arg1){
								mFooter.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
								noLoadMore = true;
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage ++;
							}
							break;
						// Empty result: the no-info view replaces the list only on page 1; later
						// pages just hide the footer.
						case 999:
							mFooter.setVisibility(View.GONE);
							if(mPage == 1){
        	            		mListView.setVisibility(View.GONE);
        	            		mNoticeNoInfo.setVisibility(View.VISIBLE);                		
        	               		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
								noLoadMore = true;
        	             	}
							break;
						default:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						}
						// Reached for every result of the current tab, so the dialog hides and
						// both tab switching and loading are unlocked.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mNoticeRunnableLock = false;
						mChangedLock = false;						
					}
    		    });
    		}
    		// Request fields are reassigned on each start because one runnable object serves every
    		// page and both tabs.
    		mNoticeRunnable.mPage = mPage;
    		mNoticeRunnable.mPageSize = mPageSize;
    		mNoticeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey ;
    		mNoticeRunnable.mType = mType ;
    		mNoticeRunnable.mOperation = "list" ;
    		new Thread(mNoticeRunnable).start();
    	}
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedid) {
    	if(!mChangedLock){
    		mChangedLock = true;
			switch (checkedid) {
			case R.id.business_notice_list_change_radio_button1:
				mType = 0 ;
				clearListView() ;
				break ;
			case R.id.business_notice_list_change_radio_button2:
				mType = 1 ;
				clearListView();
				break ;
			}
    	}
    }
    private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		switch(v.getId()){
    		case R.id.business_notice_back_btn:
    			finish() ; 
    			break ;
    		case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startNoticeRunnable();
    			break ;
    		}
		}
    };
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			NoticeObject item = (NoticeObject) ((Adapter) parent.getAdapter()).getItem(position);
			Intent intent = new Intent(mContext,UserBusinessNoticeContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item) ;
			intent.putExtras(bundle);
			// Request 85 is the code matched in onActivityResult.
			startActivityForResult(intent, 85);
		}
	};
    private PullToRefreshBase.OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
    		if((ManageData.mConfigObject.iAutoLoad) && (!noLoadMore)){
    	      	mButtonMore.setText(R.string.Merchants_Text_Loading);
    	      	mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
    	      	startNoticeRunnable();
    		}
		}
    };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode!=RESULT_CANCELED){
    		switch(requestCode){
    		case 85 :
    			// For request 85 with a non-cancelled result, the comparison with RESULT_OK holds
    			// because 85 differs from that constant, so only mType decides: the first tab
    			// reloads from page 1.
    			if ((requestCode != RESULT_OK) && (mType == 0)) {
    				CustomProgressDialog.show(mCustomProgressDialog);
    				clearListView() ;
    			}
    			break;
    		}
    	}	
	}
	@Override
	protected void onDestroy() {
		// The row data are static and outlive this activity, so they are emptied here before the
		// dialog is dismissed.
		NoticeAdapter.mList.clear() ;
		NoticeAdapter.mWeakHashMap.clear() ;
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}	
}
