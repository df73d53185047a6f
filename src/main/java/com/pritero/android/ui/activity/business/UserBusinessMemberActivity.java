/*
 * Shows the member list of the user's business one page at a time, starting with page 1 in
 * onCreate. Further pages come from the footer button, or from the last-item listener when the
 * config's iAutoLoad is set and noLoadMore is false. startMemberRunnable is guarded by
 * mMemberRunnableLock and reuses one UserBusinessesInfoRunnable with operation "member", the
 * current mPage and a page size of 15, each run on a new thread. refreshUI then appends the rows
 * and advances or ends paging, or shows the load-error footer or the empty view, and then releases
 * the lock.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.MemberAdapter;
import com.pritero.android.data.object.tradearea.MemberObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;

import java.util.List;

public class UserBusinessMemberActivity extends BaseActivity{
	private Context mContext = this ;
	private CustomProgressDialog mCustomProgressDialog ; 
	private PullToRefreshListView mListView ;
	private MemberAdapter mMemberAdapter ;
	private View mFooter ;
	private TextView mNoInfoView ;
	private UserBusinessesInfoRunnable mMemberRunable ;
	/**
	 * Next page to request, counting from 1; it advances only after a page loads that is not the
	 * last.
	 */
	private int mPage = 1 ;
	private int mPagesize = 15;
	private Button mButtonMore;
	/**
	 * Set once the last page or an empty first page is reached; nothing here resets it, so
	 * auto-load stays off for this activity.
	 */
	private boolean noLoadMore = false;
	/**
	 * Held from thread start until refreshUI finishes, so the footer button and auto-load cannot
	 * fire overlapping requests.
	 */
	private boolean mMemberRunnableLock= false ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_member);
		fillData();
		startMemberRunnable();
	}
	private void fillData(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		initHeader() ;
		initContent() ;
	}
    private void initHeader(){  	
  	  	Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
  	  	mBackBtn.setOnClickListener(onClick);
	  	TextView mTitle = (TextView) findViewById(R.id.common_top_title);
	  	mTitle.setText("会员列表");
    }
    private void initContent(){
		// The footer holds the more/error button and starts with that button hidden until the
		// first result decides what it shows.
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);
		mMemberAdapter = new MemberAdapter(this);
    	mListView = (PullToRefreshListView)findViewById(R.id.common_list_view_show);
    	mListView.setAdapter(mMemberAdapter);
    	mListView.getRefreshableView().addFooterView(mFooter) ;
    	mListView.getRefreshableView().setDivider(null);
    	mListView.getRefreshableView().setDividerHeight(0);
    	mListView.setFocusable(false);
    	// Pulling at the end of the list is allowed until paging ends, when the mode switches to
    	// DISABLED.
    	mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    	mListView.setOnLastItemVisibleListener(onLastItem);
    	mNoInfoView = (TextView) findViewById(R.id.common_list_view_text_noinfo);
    }
    private PullToRefreshBase.OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			if((ManageData.mConfigObject.iAutoLoad) && (!noLoadMore)){
    	      	mButtonMore.setText(R.string.Merchants_Text_Loading);
    	      	mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
    	      	startMemberRunnable();
    		}			
		}
	};
    private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.common_top_back_btn:
    			finish();
    			break;
    		case R.id.nearby_more_btn:
    	        mButtonMore.setText(R.string.Merchants_Text_Loading);
 	    		startMemberRunnable();	  
 	    		break;
    		default:
    			break;
    		}
    	}
	}; 
    @Override
    protected void onDestroy() {
    	CustomProgressDialog.dismiss(mCustomProgressDialog);
    	super.onDestroy();
    }
    private void startMemberRunnable(){
    	if(!mMemberRunnableLock){
    		CustomProgressDialog.show(mCustomProgressDialog);
    		mMemberRunnableLock = true ;
    		if(mMemberRunable == null){
    			mMemberRunable = new UserBusinessesInfoRunnable(new IRefreshUIContainer(){
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						// Every result first restores the list and hides the no-info text; the 999
						// case may switch them back.
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						CustomProgressDialog.hide(mCustomProgressDialog);
						switch(msg.what){
						// Load error: the button shows the error text, and since mPage is
						// unchanged a tap retries the same page.
						case 0:
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							List<MemberObject> mlist = (List<MemberObject>) msg.obj;
							// Received rows are appended to the adapter's list, then the received
							// list is cleared.
							if(mlist != null){
								mMemberAdapter.mList.addAll(mlist);
								mlist.clear();
							}
							mMemberAdapter.notifyDataSetChanged();
							// arg1 is treated as the total page count: with arg1 3, pages 1 and 2
							// move mPage to 2 and 3, and the page-3 result matches, so the footer
							// hides and paging stops.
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
						// No data: only an empty first page shows the no-info view; on later pages
						// the footer is just hidden.
						case 999:
							mFooter.setVisibility(View.GONE);
							if(mPage == 1){
        	            		mListView.setVisibility(View.GONE);
        	            		mNoInfoView.setVisibility(View.VISIBLE);                		
        	               		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
								noLoadMore = true;
        	             	}
							break;
						default:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						}
						mMemberRunnableLock = false ;
					}
    	    	 });
    		}
    		// Request fields are reassigned on every call because the same runnable object serves
    		// every page.
    		mMemberRunable.mOperation ="member" ;
    		mMemberRunable.mLoginKey = ManageData.mConfigObject.sLoginKey ;
    		mMemberRunable.mPage = mPage ;
    		mMemberRunable.mPagesize = mPagesize ;
    		new Thread(mMemberRunable).start() ;
    	}
    }
}
