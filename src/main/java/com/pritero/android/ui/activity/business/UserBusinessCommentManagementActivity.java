/*
 * Shows a merchant's comments in a paged pull-to-refresh list, split into two tabs by comment type
 * and fetched one page at a time through CommentRunnable on background threads. A load starts from
 * onResume when the static mNeedRefush flag is set, from a tab change through clearListView, from
 * the footer button, or automatically when the last row becomes visible. Each reset returns to
 * page 1 and empties the adapter. If a request is already in flight, mReloadPending makes its
 * callback drop the stale result and fetch again with the new settings. The callback appends a
 * page, advances mPage, and stops further loading after the last page or an empty first page.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.CommentAdapter;
import com.pritero.android.data.object.tradearea.CommentObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CommentRunnable;
import com.pritero.util.Common;

import java.util.List;

/**
 * 评论管理
 */
public class UserBusinessCommentManagementActivity extends BaseActivity {

	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	private PullToRefreshListView mListView;
	private Button mButtonMore;
	private View mFooter;
	private TextView mNoInfoView;

	/**
	 * Set while a tab change is handled and cleared at the end of clearListView, so check events
	 * raised during the reset are ignored.
	 */
	protected boolean mChangedLock;

	private CommentAdapter mCommentAdapter; // 适配器

	private CommentRunnable mCommentRunnable; // 线程

	/**
	 * Static so that other screens can request a reload. It starts true for the first onResume, is
	 * cleared after each reload, and is set again on destroy and by the reply screen after a
	 * successful reply.
	 */
	public static boolean mNeedRefush = true;

	/**
	 * 前往处理线程的状态
	 */
	private boolean mCommentRunnableLock; // 展示处理线程

	/**
	 * 列表已重置，进行中的结果需丢弃并重新加载
	 */
	private boolean mReloadPending;

	/**
	 * Sent as mCommentType with every request; a tab change switches it before the list is reset.
	 */
	private int mCommentType = 4; // 4 未回复 5 已回复

	/**
	 * The next page to request, counted from 1; it advances only after a page that is not the last
	 * has been appended.
	 */
	private int mPage = 1;
	private int mPageSize = 10;

	/**
	 * 是否已没有更多数据可加载
	 */
	private boolean noLoadMore;

	/**
	 * 滑动到底部时自动加载
	 */
	private OnLastItemVisibleListener onLastItem = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Skipped once noLoadMore is set or auto-loading is off in the config, which leaves
			// the footer button as the only way to load more.
			if (ManageData.mConfigObject.iAutoLoad && !noLoadMore) { // 判断
																		// +
																		// 开关
				mButtonMore.setText(R.string.Merchants_Text_Loading); // 设置加载中
				// Clears the pull indicator's image while the footer button shows the loading
				// text.
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				startCommentRunnable(); // 启动处理线程
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_cash_coupon_list);
		fillData();
	}

	private void fillData() {
		initHeader();
		initChangeRoid();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText("评论管理");
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		// The add button is registered for clicks but kept invisible on this screen.
		mPostBtn.setVisibility(View.INVISIBLE);
		mPostBtn.setBackgroundResource(R.drawable.add_btn);
	}

	private void initChangeRoid() {
		RadioGroup mChangeDroup = (RadioGroup) findViewById(R.id.common_radio_group_change);
		mChangeDroup.setOnCheckedChangeListener(onChange);
		RadioButton mRadioButton1 = (RadioButton) findViewById(R.id.common_radio_group_change_button1);
		mRadioButton1.setText("未回复");
		RadioButton mRadioButton2 = (RadioButton) findViewById(R.id.common_radio_group_change_button2);
		mRadioButton2.setText("已回复");
		RadioButton mRadioButton3 = (RadioButton) findViewById(R.id.common_radio_group_change_button3);
		mRadioButton3.setText("");
		// Only two tabs are shown; the third button is hidden, and its case in onChange does
		// nothing.
		mRadioButton3.setVisibility(View.GONE);
	}

	/**
	 * 初始化内容
	 */
	private void initContent() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mListView = (PullToRefreshListView) findViewById(R.id.common_list_view_show);
		mFooter = this.getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer,null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);
		mCommentAdapter = new CommentAdapter(this);
		mCommentAdapter.isShowAnswerBtn = true;
		// The footer that holds the more button is added to the inner ListView before the adapter
		// is set.
		mListView.getRefreshableView().addFooterView(mFooter); // 添加
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setHeaderDividersEnabled(false);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mCommentAdapter);
		mListView.setFocusable(false);
		// PULL_FROM_END allows pulling at the bottom. A reset restores this mode after a last page
		// has switched it to DISABLED.
		mListView.setMode(Mode.PULL_FROM_END);
		mListView.setOnLastItemVisibleListener(onLastItem);
		mNoInfoView = (TextView) findViewById(R.id.common_list_view_text_noinfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mNeedRefush) {
			mListView.setMode(Mode.PULL_FROM_END);// 设置拉动加载
			noLoadMore = false;
			mPage = 1;
			// Clearing the adapter list here removes old pages before the first page of the reload
			// arrives.
			mCommentAdapter.mList.clear();
			mCommentAdapter.notifyDataSetChanged();
			// If a request is still running, the lock turns the next call into a no-op. This flag
			// asks that request's callback to restart with page 1 instead.
			mReloadPending = mCommentRunnableLock;
			startCommentRunnable();
			// Cleared so that returning from another screen does not reload again unless some
			// screen sets the flag.
			mNeedRefush = false;
		}
	}

	/**
	 * 清空展示结果列表
	 */
	private void clearListView() {
		mListView.setMode(Mode.PULL_FROM_END);// 设置拉动加载
		noLoadMore = false;
		mPage = 1;
		mListView.getRefreshableView().clearTextFilter();
		mCommentAdapter.mList.clear();
		mCommentAdapter.notifyDataSetChanged();
		// Setting the adapter again rebinds the now empty list, which also scrolls the list back
		// to its top.
		mListView.setAdapter(mCommentAdapter);
		mButtonMore.setVisibility(View.GONE);
		// Same stale-request handling as in onResume. For example, switching tabs while page 2 of
		// the old tab loads sets the flag, so the old result is discarded and page 1 of the new
		// type is requested.
		mReloadPending = mCommentRunnableLock;
		startCommentRunnable();
		mChangedLock = false;
	}

	private OnCheckedChangeListener onChange = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!mChangedLock) {
				mChangedLock = true;
				switch (checkedId) {
				case R.id.common_radio_group_change_button1:
					mCommentType = 4;
					clearListView();
					break;
				case R.id.common_radio_group_change_button2:
					mCommentType = 5;
					clearListView();
					break;
				case R.id.common_radio_group_change_button3:
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 返回、更多 与 发布
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn: // 返回按钮
				finish();
				break;
			case R.id.nearby_more_btn: // 更多
				mButtonMore.setText(R.string.Merchants_Text_Loading); // 设置加载中
				startCommentRunnable();
				break;
			case R.id.common_top_post_btn: // 发布
				Intent intent = new Intent(mContext, UserBusinessCashAddActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		// Setting the static flag here makes the next instance of this screen load on its first
		// onResume.
		mNeedRefush = true;
		super.onDestroy();
	}

	/**
	 * 获取评论列表处理线程
	 */
	private void startCommentRunnable() {
		// mCommentRunnableLock is set while a request is in flight, so overlapping loads from
		// scroll, the more button and tab changes are blocked by it.
		if (!mCommentRunnableLock) { // 判断是否已启动
			CustomProgressDialog.show(mCustomProgressDialog); // 打开等待
			if (mCommentRunnable == null) {
				mCommentRunnable = new CommentRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						// The lock is released before the pending check so that the restarted call
						// is not blocked by it.
						mCommentRunnableLock = false;
						if (mReloadPending) {
							mReloadPending = false;
							// The stale result is dropped without touching the list. The dialog
							// stays up because the restarted request shows it again and hides it
							// in its own callback.
							startCommentRunnable();
							return;
						}
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						switch (msg.what) {
						// what 0 is shown as a load error on the footer button, which stays
						// visible so the user can tap it to retry the same page.
						case 0:
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							@SuppressWarnings("unchecked")
							List<CommentObject> mlist = (List<CommentObject>) msg.obj;
							if (mlist != null) {
								mCommentAdapter.mList.addAll(mlist);
								// The received list is emptied after its items are copied into the
								// adapter.
								mlist.clear();
							}
							mCommentAdapter.notifyDataSetChanged();
							// 判断是否为最后一页
							if (mPage == msg.arg1) {
								mFooter.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
								mListView.setMode(Mode.DISABLED);// 禁止拉动加载
								noLoadMore = true;
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						case 999:
							mFooter.setVisibility(View.GONE);
							// A 999 on page 1 swaps the list for the no-info text and stops
							// loading; on a later page only the footer is hidden.
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
								mListView.setMode(Mode.DISABLED);// 禁止拉动加载
								noLoadMore = true;
							}
							break;
						default:
							// Other codes show the text carried in msg.obj as a toast and leave
							// paging unchanged.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}

			mCommentRunnable.mCaseType = 1;
			mCommentRunnable.mCid = Common.objectToInteger(ManageData.mConfigObject.sLoginId);
			mCommentRunnable.mPage = mPage;
			mCommentRunnable.mPageSize = mPageSize;
			mCommentRunnable.mCommentType = mCommentType;
			mCommentRunnable.mGetType = 1;
			// The lock is set right before the thread starts, and every callback path clears it
			// first, so only one request is in flight at a time.
			mCommentRunnableLock = true;
			new Thread(mCommentRunnable).start();
		}
	}

}
