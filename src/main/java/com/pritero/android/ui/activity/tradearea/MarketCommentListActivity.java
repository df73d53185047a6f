/*
 * Shows a paged list of comments for the item whose id arrives in the "id" extra, above a header
 * with good, medium and poor counts and bars taken from the "item" extra. onCreate reads the
 * extras and builds the views, then requests page 1. Each page load runs a shared CommentRunnable
 * on a new thread, and its refreshUI callback appends the rows and advances mPage. The type tabs
 * and a successful post both reset the list through clearListView. The post path also refreshes
 * the counts through a second runnable that has its own lock.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.CommentAdapter;
import com.pritero.android.data.object.tradearea.CommentObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.user.UserCashSpeakAddActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomProgressDialog.ModelType;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CommentRunnable;
import com.pritero.util.Common;

import java.io.Serializable;
import java.util.List;

//商家评价
public class MarketCommentListActivity extends BaseActivity{
	/**
	 * Shown when either request starts and hidden in each callback; onDestroy dismisses it so it
	 * does not outlive the screen.
	 */
	private CustomProgressDialog mCustomProgressDialog;
	//分页
	private int mPage = 1;
	/**
	 * Sent as the page size; mPage is the next page to request and grows only after a page arrives
	 * that is not the last one.
	 */
	private int mPagesize = 10;
	//提示
	private Context mContext = this;
	// 商品标识
	private String mCid; 
	/**
	 * 0 means all comments and 1 to 3 match the tabs type_1 to type_3; it is sent with each
	 * request and checked again when the result comes back.
	 */
	private int mCommentType = 0; // 评论类型
	

	//list
	private PullToRefreshListView mListView;
	private TextView mNoInfoView;
	private View mFooter;	
	private View mHeader;
	private Button mButtonMore;
	private CommentAdapter mCommentAdapter;
	//忙碌锁
	private boolean mCommentRunnableLock; 
	/**
	 * Kept apart from mCommentRunnableLock so a count refresh can run while a page is loading.
	 */
	private boolean mCommentNumRunnableLock; 
	/**
	 * Set once the last page or an empty first page has loaded, which stops scroll-triggered
	 * loads; clearListView sets it back to false.
	 */
	private boolean noLoadMore = false;
	//固定
	private CommentRunnable mCommentRunnable;  // 评论列表
	private CommentRunnable mCommentNumRunnable; // 获取评论总数
	/**
	 * Comes from the "item" extra and may be null, in which case setHeadContent leaves the header
	 * at its layout defaults.
	 */
	private CommentObject mCommentNumObject; // 评论总数
	//顶部
	private LinearLayout mTypeLayout;
	private LinearLayout mTypeAll, mType1, mType2, mType3;
	private TextView mTypeNum1, mTypeNum2, mTypeNum3; // 评论个数
	private TextView mBarGoodPJ;
	private ProgressBar barChart1, barChart2, barChart3 ;
	
	//底部监听
	private OnLastItemVisibleListener onLastItem = new OnLastItemVisibleListener(){
		@Override
		public void onLastItemVisible() {
			//自动读取且还有更多时
			if(ManageData.mConfigObject.iAutoLoad && !noLoadMore ){
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				startCommentRunnable();
			}
		}
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_comment_list);
		
		fillData();
		// fillData may have called finish() because the id was missing or not positive, so no load
		// starts.
		if (!isFinishing()) {
			startCommentRunnable();
		}
	}

	//填充数据
	private void fillData(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this,ModelType.Default);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle !=null){
			mCid = bundle.getString("id");//商品标识
			// Anything under "item" other than a CommentObject or null throws ClassCastException
			// here.
			mCommentNumObject =(CommentObject)bundle.get("item"); //加载头部数据		
		}
		
		// Without a positive numeric id there is nothing to query, so the screen closes before any
		// view setup, and onCreate starts no load.
		if(Common.objectToInteger(mCid)<1){
			this.finish();
			return;
		}
		initHeader();
		initSelect();
		initBarChart();
		initContent();
		setHeadContent(mCommentNumObject);
	}
	
	/**
	 * 初始化头部
	 */
	private void initHeader(){
		Button mBackBtn = (Button) this.findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) this.findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("商铺评价");
	
		//评价按钮
		if(ManageData.mConfigObject.iLoginType == 1 && ManageData.mConfigObject.bIsLogin){
			Button mPostBtn = (Button) this.findViewById(R.id.common_top_post_btn);
			mPostBtn.setText("评价");
			mPostBtn.setBackgroundResource(R.drawable.ts_btnbj);
			mPostBtn.setOnClickListener(onClick);
			mPostBtn.setVisibility(View.VISIBLE);
		}	
		
		//头部
		mHeader = this.getLayoutInflater().inflate(R.layout.common_show_bar_chart, null);
		mTypeLayout =( LinearLayout)mHeader.findViewById(R.id.show_bar_chart_header_layout);
		
	}
	
	/**
	 * 初始化选择
	 */
	private void initSelect(){
		//评论类型
		mTypeAll = (LinearLayout) this.findViewById(R.id.common_comments_type_all);
		mType1 = (LinearLayout) this.findViewById(R.id.common_comments_type_1);
		mType2= (LinearLayout) this.findViewById(R.id.common_comments_type_2);
		mType3= (LinearLayout) this.findViewById(R.id.common_comments_type_3);	
		mTypeAll.setOnClickListener(onClick);
		mType1.setOnClickListener(onClick);
		mType2.setOnClickListener(onClick);
		mType3.setOnClickListener(onClick);
		//评论文字
		TextView type1Str = (TextView) this.findViewById(R.id.common_comments_type_1_str);
		TextView type2Str = (TextView) this.findViewById(R.id.common_comments_type_2_str);
		TextView type3Str = (TextView) this.findViewById(R.id.common_comments_type_3_str);
		//评论数量
		mTypeNum1 = (TextView) this.findViewById(R.id.common_comments_type_1_num);
		mTypeNum2 = (TextView) this.findViewById(R.id.common_comments_type_2_num);
		mTypeNum3 = (TextView) this.findViewById(R.id.common_comments_type_3_num);
	}
	
	//统计图
	private void initBarChart(){
		mBarGoodPJ =(TextView) mHeader.findViewById(R.id.show_bar_chart_all_about); 
		barChart1 = (ProgressBar) mHeader.findViewById(R.id.show_bar_chart_type_1);
		barChart2 = (ProgressBar) mHeader.findViewById(R.id.show_bar_chart_type_2);
		barChart3 = (ProgressBar) mHeader.findViewById(R.id.show_bar_chart_type_3);
	}
	
	
	/**
	 * 初始化内容
	 */
	private void initContent(){
		mListView =(PullToRefreshListView) this.findViewById(R.id.common_list_view_show);
		
			/** 下面加载 */
		mFooter = this.getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer,null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		// Stays hidden until a page result or an error shows it.
		mButtonMore.setVisibility(View.GONE); //下一步加载时显示
		
		mCommentAdapter = new CommentAdapter(this);
		mCommentAdapter.isShowAnswerBtn =false;
		//添加 上部  展示样式
		mListView.getRefreshableView().addHeaderView(mHeader);
		//添加下部 更多按钮
		mListView.getRefreshableView().addFooterView(mFooter);
		// 去掉分隔线
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setHeaderDividersEnabled(false);
		mListView.getRefreshableView().setDividerHeight(0);
		
		// Header and footer are added before setAdapter, which older Android versions require.
		mListView.setAdapter(mCommentAdapter);
		mListView.setFocusable(false);
	
		mListView.setMode(Mode.PULL_FROM_END);
		//上下拉动监视器
		mListView.setOnLastItemVisibleListener(onLastItem);		
		// 没有数据显示
		mNoInfoView = (TextView) this.findViewById(R.id.common_list_view_text_noinfo);
	}
	
	//设置head数据
	private void setHeadContent(CommentObject mCommentNumObject){
		if(mCommentNumObject != null){
			mTypeNum1.setText(new StringBuilder(String.valueOf(mCommentNumObject.sNumGood)).toString());
			mTypeNum2.setText(new StringBuilder(String.valueOf(mCommentNumObject.sNumMedium)).toString());
			mTypeNum3.setText(new StringBuilder(String.valueOf(mCommentNumObject.sNumPoor)).toString());
			
			// All three bars share the total as their maximum, so each one shows its share of all
			// comments.
			barChart1.setMax(mCommentNumObject.sNumCount);
			barChart2.setMax(mCommentNumObject.sNumCount);
			barChart3.setMax(mCommentNumObject.sNumCount);
			barChart1.setProgress(mCommentNumObject.sNumGood);
			barChart2.setProgress(mCommentNumObject.sNumMedium);
			barChart3.setProgress(mCommentNumObject.sNumPoor);
			
			// Good-comment percentage, truncated: 7 good out of 9 gives 77.77, shown as 77; a
			// total of 0 skips the division and shows 0.
			float goodPJ = 0;
			if(mCommentNumObject.sNumCount>0){
				goodPJ = ((float)mCommentNumObject.sNumGood / mCommentNumObject.sNumCount)*100 ;
			}
			mBarGoodPJ.setText(String.format("%d",(int)goodPJ));
		}
	}
	
	
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is 0, so any other result code counts as success.
		if(resultCode!=0){
			switch(requestCode){
				// Matches the request code used when the post button opens the add screen.
				case 87: //评论成功
					setUnderLine(mTypeAll);
					mCommentType = 0;
					mHeader.setVisibility(View.VISIBLE);
					mTypeLayout.setVisibility(View.VISIBLE); // 设置评论个数布局显示
					// Reloads page 1 of all comments, then refreshes the header counts with a
					// separate request.
					clearListView();
					// 重新加载评论总数
					this.startCommentNumRunnable();
					break;
			}
		}
	}

	//监听
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.common_top_back_btn:
					finish();
					break;
				case R.id.common_top_post_btn:
					Intent intent = new Intent(mContext,UserCashSpeakAddActivity.class);
					intent.putExtra("item",(Serializable)null); 
					intent.putExtra("cid", mCid);					
					startActivityForResult(intent, 87);
					break;
				case R.id.nearby_more_btn: //加载更多
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					startCommentRunnable();
					break;
				// Only the "all" tab shows the header and counts; the filtered tabs hide them.
				case R.id.common_comments_type_all: //所有
					setUnderLine(mTypeAll);					
					mCommentType = 0;
					
					mHeader.setVisibility(View.VISIBLE);
					mTypeLayout.setVisibility(View.VISIBLE); // 设置评论个数布局显示
					
					clearListView();
					break;	
				case R.id.common_comments_type_1: //推荐
					setUnderLine(mType1);
					mCommentType = 1;
					mHeader.setVisibility(View.GONE);
					mTypeLayout.setVisibility(View.GONE); // 隐藏评论个数布局
					
					clearListView();
					break;
				case R.id.common_comments_type_2: //中评
					setUnderLine(mType2);
					mCommentType = 2;
					
					mHeader.setVisibility(View.GONE);
					mTypeLayout.setVisibility(View.GONE); // 隐藏评论个数布局
					
					clearListView();
					break;
				case R.id.common_comments_type_3: //差评
					setUnderLine(mType3);
					mCommentType = 3;
					
					mHeader.setVisibility(View.GONE);
					mTypeLayout.setVisibility(View.GONE); // 隐藏评论个数布局
					
					clearListView();
					break;
			}
		}
	};
	
	
	/**
	 * 切换
	 */
	private void setUnderLine(LinearLayout selected){
		// Clears every tab back to the normal background first, so only the selected tab ends up
		// highlighted.
		mTypeAll.setBackgroundResource(R.drawable.tab_bj);
		mType1.setBackgroundResource(R.drawable.tab_bj);
		mType2.setBackgroundResource(R.drawable.tab_bj);		
		mType3.setBackgroundResource(R.drawable.tab_bj);
		
		switch (selected.getId()) {
			case R.id.common_comments_type_all:
				mTypeAll.setBackgroundResource(R.drawable.tab_bj_hover);
				break;
			case R.id.common_comments_type_1:
				mType1.setBackgroundResource(R.drawable.tab_bj_hover);
				break;
			case R.id.common_comments_type_2:
				mType2.setBackgroundResource(R.drawable.tab_bj_hover);
				break;
			case R.id.common_comments_type_3:
				mType3.setBackgroundResource(R.drawable.tab_bj_hover);
				break;
		}	
	}
	
	/**
	 * 清理记录
	 */
	private void clearListView(){
		// Turns pull-from-end back on, since reaching the last page or an empty first page sets
		// the mode to DISABLED.
		mListView.setMode(Mode.PULL_FROM_END); // 更多模式
		
		noLoadMore = false;
		mPage = 1;
		mListView.getRefreshableView().clearTextFilter(); //清空当前
		mCommentAdapter.mList.clear();
		mCommentAdapter.notifyDataSetChanged();
		mListView.setAdapter(mCommentAdapter); //再次设置加载
		mButtonMore.setVisibility(View.GONE);				
		// If a page is still loading, the lock drops this call; the pending callback then sees
		// that the page or type changed and starts the reload itself.
		startCommentRunnable();
	}
	
	
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	
	/**************************
     ******  Comment  ******
     **************************/
	private void startCommentRunnable() {
		// The lock lets one page load at a time on the shared runnable; a scroll or tap while a
		// page is in flight is dropped.
		if(!mCommentRunnableLock){
			mCommentRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			// new
			if (mCommentRunnable == null)  {	
				mCommentRunnable = new CommentRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						mCommentRunnableLock = false;
						// 加载中切换了筛选：丢弃这页（清空 runnable 复用的列表），按当前筛选重新加载
						if (mCommentRunnable.mCommentType != mCommentType || mCommentRunnable.mPage != mPage) {
							if (msg.what == 1 && msg.obj != null) {
								((List<?>) msg.obj).clear();
							}
							startCommentRunnable();
							return;
						}
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						switch(msg.what){
							case 0://异常
								// The error text appears on the more button, and mPage is
								// unchanged, so tapping it retries the same page.
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mButtonMore.setText(R.string.Merchants_Text_LoadError);			
								break;							
							case 1: // 评论列表
								mButtonMore.setText(R.string.Merchants_Text_More);
								@SuppressWarnings("unchecked")
							    List<CommentObject> mlist =  (List<CommentObject>)msg.obj;
								//评论					
								if(mlist != null){
									mCommentAdapter.mList.addAll(mlist);
									// Emptied after its items are copied into the adapter, in the
									// same way as the discard path above.
									mlist.clear();
								}
								mCommentAdapter.notifyDataSetChanged();
								// msg.arg1 is taken as the last page number. With 3 pages, results
								// for pages 1 and 2 move mPage up, and the result for page 3
								// matches and ends paging.
								if(mPage == msg.arg1){ // 加载的最大页数等于当前页
									mFooter.setVisibility(View.GONE);
									mButtonMore.setVisibility(View.GONE);
									mListView.setMode(Mode.DISABLED); // 关闭自动加载
									noLoadMore = true;
								}else{
									mFooter.setVisibility(View.VISIBLE);				
									mButtonMore.setVisibility(View.VISIBLE);
									mPage ++;
								}
								break;
							case 999:  //没有数据
								mFooter.setVisibility(View.GONE);
								// An empty result replaces the list with the no-info text only on
								// the first page; on a later page it just hides the footer.
								if(mPage == 1){
									mListView.setVisibility(View.GONE);
									mNoInfoView.setVisibility(View.VISIBLE);
									mListView.setMode(Mode.DISABLED); // 关闭自动加载
									noLoadMore = true;
								}					 
								break;
								
							default:
								// Any other code shows msg.obj's text, so such messages must carry
								// a non-null obj.
								mApplicationUtil.ToastShow(mContext,msg.obj.toString());
								break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// Case type 1 requests the comment list; the count request uses 2 on the other
			// runnable.
			mCommentRunnable.mCaseType = 1; // 类型  
			mCommentRunnable.mCid = Common.objectToInteger(mCid);
			mCommentRunnable.mPage = mPage;
			mCommentRunnable.mPageSize = mPagesize;
			mCommentRunnable.mCommentType = mCommentType;
			mCommentRunnable.mGetType = 1;
			// Each load starts a new Thread on the same runnable instance, so its fields are set
			// just before start, and the lock keeps two loads from sharing it.
			new Thread(mCommentRunnable).start();	
		}
	}
	
	//获取评论总数
	private void startCommentNumRunnable()
	{
		if(!mCommentNumRunnableLock)
		{
			mCommentNumRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mCommentNumRunnable == null) {
				mCommentNumRunnable = new CommentRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {						
						switch (msg.what) {
							case 1: //获取指定的评论总数
								// The count arrives as a single CommentObject, and a null one
								// leaves the header unchanged.
								CommentObject mCommentObject = (CommentObject) msg.obj;
								if(mCommentObject !=null){
									//设置评论个数
									setHeadContent(mCommentObject);
								}
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						// Unlike the list callback, which frees its lock first, this lock is freed
						// only after the header is updated.
						mCommentNumRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// Only the id and case type are set; page and type fields belong to the list runnable
			// and are not touched here.
			mCommentNumRunnable.mCid = Common.objectToInteger(mCid);
			mCommentNumRunnable.mCaseType = 2;
			new Thread(mCommentNumRunnable).start();	
		}
	}

}
