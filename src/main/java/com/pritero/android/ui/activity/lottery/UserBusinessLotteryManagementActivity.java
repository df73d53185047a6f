/*
 * Shows a merchant's lottery entries in a paged list filtered by one of three tabs, whose value is
 * held in mCmd. Each page loads on a new thread through a reused LotteryEditRunnable. Its callback
 * appends rows to the static LotteryManagementAdapter.mList and decides whether the "more" footer
 * stays visible. Tapping a row opens a winner screen on tab "2", or on other tabs an edit/delete
 * menu; a delete runs a second runnable and on success reloads from page one. Boolean locks drop a
 * load, delete or tab change that arrives while a matching request is still running.
 */
package com.pritero.android.ui.activity.lottery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.LotteryManagementAdapter;
import com.pritero.android.data.adapter.LotteryManagementAdapter.ViewHolder;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.LotteryEditRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.util.Common;

import java.util.List;

public class UserBusinessLotteryManagementActivity extends BaseActivity
		implements OnCheckedChangeListener {
	/**
	 * Request code shared by the add and edit screens, so onActivityResult handles a return from
	 * either with one case.
	 */
	private static final int UPDATE_LOTTERY = 1;
	private ListView mListView;
	private View mFooter;
	private TextView mNoInfoView;
	private LotteryManagementAdapter mLotteryManagementAdapter;
	/**
	 * Built lazily on first use and reused afterwards; each run gets its parameters set again just
	 * before its thread starts.
	 */
	private LotteryEditRunnable mLotteryManagementRunnable;
	private LotteryEditRunnable mLotteryDelRunnable;

	private Button mButtonMore;
	private CustomProgressDialog mCustomProgressDialog;

	// ////加载数据设置//////////
	private int mPage = 1;// 读取页码
	/**
	 * Besides the request size, this bounds which rows showImage loads pictures for.
	 */
	private int mPageSize = 10;// 读取数量
	/**
	 * Sent with every list request; onItemClick also checks it, and only "2" opens the winner
	 * screen instead of the menu.
	 */
	private String mCmd = "1";// 1表示未开，2表示已开，3是草稿

	// ///控制使用//////////
	private boolean mLotteryManagementRunnableLock = false;// 是否锁定Runnable
	private boolean mLotteryDelRunnableLock = false;// 是否锁定Runnable
	/**
	 * Set when a tab change is accepted and cleared only in the list callback, so further tab
	 * changes are ignored until that load finishes.
	 */
	protected boolean mChangedLock = false;

	// ////私有变量////////
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress dialog is created before the layout is set, so fillData can show it
		// straight away.
		initVar();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_business_lottery_list);
		fillData();
		// 第一次加载列表
		startLotteryManagementRunnable();
	}

	/**
	 * @Title: initVar ;
	 * @Description: 初始化数据 ;
	 */
	private void initVar() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.setBackCanncel(false);
	}

	/**
	 * @Title: fillData ;
	 * @Description: 填充数据 ;
	 */
	private void fillData() {
		// 显示等待框
		CustomProgressDialog.show(mCustomProgressDialog);
		initHead();
		initContent();
	}

	/**
	 * @Title: initHead ;
	 * @Description: 初始化头部 ;
	 */
	private void initHead() {
		// 返回按钮
		Button mBackBtn = (Button) this
				.findViewById(R.id.business_lottery_list_back_btn);
		mBackBtn.setOnClickListener(onClick);

		// 新加一个抽奖
		Button mAddBtn = (Button) this
				.findViewById(R.id.business_lottery_list_add_btn);
		mAddBtn.setOnClickListener(onClick);

		// 更改未开奖和已开奖按钮
		RadioGroup mChangeDroup = (RadioGroup) this
				.findViewById(R.id.business_lottery_list_change_group);
		mChangeDroup.setOnCheckedChangeListener(this);
	};

	/**
	 * @Title: initContent ;
	 * @Description: 初始化内容 ;
	 */
	private void initContent() {
		// 添加查看更多按钮LitView
		LayoutInflater mInflater = this.getLayoutInflater();
		// Inflated without a parent and kept hidden until a page result or a load error makes it
		// visible.
		mFooter = mInflater.inflate(R.layout.adapter_home_nearby_footer, null);
		mFooter.setVisibility(View.GONE);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);

		mListView = (ListView) this
				.findViewById(R.id.user_business_lottery_list_view);
		mNoInfoView = (TextView) this
				.findViewById(R.id.user_business_lottery_no_info);

		mLotteryManagementAdapter = new LotteryManagementAdapter(this);
		// The footer is added before setAdapter, which ListView required on older platform
		// versions.
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mLotteryManagementAdapter);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setOnScrollListener(onScroll);
	}

	/**
	 * @Title: clearListView ;
	 * @Description: 清除之前的列表信息 ;
	 */
	private void clearListView() {
		// Back to page 1, so the next callback treats its result as the first page, including the
		// empty-list message on code 999.
		mPage = 1;
		mListView.clearTextFilter();
		LotteryManagementAdapter.mList.clear();
		// Setting the adapter again makes the list redraw from the emptied shared list.
		mListView.setAdapter(mLotteryManagementAdapter);
		// If a load is still running, the lock makes this call do nothing, so no reload happens
		// for this change.
		startLotteryManagementRunnable();
	}

	/**
	 * @Title: startLotteryManagementRunnable ;
	 * @Description: 加载列表 ;
	 */
	private void startLotteryManagementRunnable() {
		// The lock is set here and cleared only at the end of the callback; requests arriving
		// meanwhile are dropped, not queued.
		if (!mLotteryManagementRunnableLock) {
			mLotteryManagementRunnableLock = true;
			mFooter.setVisibility(View.GONE);
			if (mLotteryManagementRunnable == null) {

				mLotteryManagementRunnable = new LotteryEditRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {

								mListView.setVisibility(View.VISIBLE);
								mNoInfoView.setVisibility(View.GONE);

								switch (msg.what) {
								case 999:
									// Code 999 means no rows; only on the first page does it swap
									// the list for the message, while on later pages the rows
									// already shown stay.
									if (mPage == 1) {
										mListView.setVisibility(View.GONE);
										mNoInfoView
												.setText(R.string.Common_Text_No_Info);
										mNoInfoView.setVisibility(View.VISIBLE);
									}
									break;
								// A load error shows the footer with an error text; mPage is not
								// advanced, so tapping the button retries the same page.
								case 0:
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mButtonMore
											.setText(R.string.Merchants_Text_LoadError);
									break;
								case 1:
									List<LotteryObject> mList = (List<LotteryObject>) msg.obj;
									if (mList != null) {
										LotteryManagementAdapter.mList
												.addAll((List<LotteryObject>) msg.obj);
										// The rows are copied into the adapter list first, then
										// the message's list is emptied.
										mList.clear();
									}
									mLotteryManagementAdapter
											.notifyDataSetChanged();
									mButtonMore
											.setText(R.string.Merchants_Text_More);
									// arg1 is compared with mPage as the last page number: with
									// arg1 = 3, pages 1 and 2 each show the footer and advance
									// mPage, and after page 3 mPage equals 3, so the footer hides
									// and mPage stays 3.
									if (mPage == msg.arg1) {
										mFooter.setVisibility(View.GONE);
										mButtonMore
												.setVisibility(View.GONE);
									} else {
										mFooter.setVisibility(View.VISIBLE);
										mButtonMore
												.setVisibility(View.VISIBLE);
										mPage++;
									}
									break;
								default:
									// Any other code is shown as a toast of msg.obj's text.
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// 隐藏等待框
								CustomProgressDialog
										.hide(mCustomProgressDialog);
								// Both locks are released whatever the result, letting loads and
								// tab changes start again.
								mChangedLock = false;
								mLotteryManagementRunnableLock = false;
							}
						});
			}
			CustomProgressDialog.show(mCustomProgressDialog);

			mLotteryManagementRunnable.mPage = mPage;
			mLotteryManagementRunnable.mPageSize = mPageSize;
			mLotteryManagementRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mLotteryManagementRunnable.mCmd = mCmd;
			mLotteryManagementRunnable.mOperation = "list";

			// A fresh Thread runs the same runnable instance each time; the lock keeps at most one
			// load running.
			new Thread(mLotteryManagementRunnable).start();
		}
	}

	/**
	 * @Title: startLotteryDelRunnable ;
	 * @Description: 删除夺宝 ;
	 */
	public void startLotteryDelRunnable(String id) {
		// While one delete is pending, further delete requests are ignored.
		if (!mLotteryDelRunnableLock) {
			mLotteryDelRunnableLock = true;
			if (mLotteryDelRunnable == null) {

				mLotteryDelRunnable = new LotteryEditRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {

								switch (msg.what) {
								case 1:
									mApplicationUtil
											.ToastShow(
													mContext,
													getString(R.string.Business_Lottery_List_Delete_Success));
									// After a successful delete, the list reloads from page 1,
									// unless a load is already running.
									clearListView();
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// Released on success and failure alike, so a failed delete can be
								// retried.
								mLotteryDelRunnableLock = false;
							}
						});
			}
			// Only operation, login key and id are set for a delete; the paging fields are left as
			// they were.
			mLotteryDelRunnable.mOperation = "delete";
			mLotteryDelRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mLotteryDelRunnable.mId = id;
			new Thread(mLotteryDelRunnable).start();
		}
	}

	/**
	 * @Title: popDialog ;
	 * @Description: 弹出选择夺宝操作菜单 ;
	 */
	private void popDialog(final LotteryObject item) {
		if (item != null) {
			String[] lineAry = getResources().getStringArray(
					R.array.LotteryManageMentTypeList);
			// Drafts (sCmd "3") use another menu array, but positions 0 and 1 still mean edit and
			// delete; any other position does nothing.
			if (item.sCmd.equals("3")) {
				lineAry = getResources().getStringArray(
						R.array.LotteryManageMentTypeListTow);
			}
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.Nearby_Text_Product_SaleType)
					.setItems(lineAry,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent mEditIntent = new Intent(
												mContext,
												UserBusinessLotteryEditActivity.class);
										Bundle mBundle = new Bundle();
										mBundle.putSerializable("item", item);
										mEditIntent.putExtras(mBundle);
										startActivityForResult(mEditIntent,
												UPDATE_LOTTERY);
										break;
									case 1:
										// The confirmation text is formatted with the item title,
										// and confirming deletes by the item's sId.
										String msg = getString(R.string.Business_Lottery_List_Delete_Confirm_Message);
										msg = String
												.format(msg, item.sTitle);
										AlertDialog mDeleteAlert = DialogUtil
												.getINTERNAL()
												.showChangeCancel(
														mContext,
														R.string.Business_Lottery_List_Delete_Confirm,
														msg,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																startLotteryDelRunnable(item.sId);
															}
														},
														R.string.Dialog_Button_Ok);
										mDeleteAlert.show();
										break;
									}
								}
							})
					.setNegativeButton(R.string.Dialog_Button_Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.business_lottery_list_back_btn:
				finish();
				break;
			case R.id.business_lottery_list_add_btn:
				Intent mAddIntent = new Intent(mContext,
						UserBusinessLotteryAddActivity.class);
				// Uses the same request code as edit, so returning from either screen reloads the
				// list.
				startActivityForResult(mAddIntent, UPDATE_LOTTERY);
				break;
			case R.id.nearby_more_btn:
				// The callback replaces this text once a page arrives.
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				// 加载更多
				startLotteryManagementRunnable();
				break;
			}
		}

	};

	private OnItemClickListener onItemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row comes from the adapter by list position.
			final LotteryObject item = (LotteryObject) mLotteryManagementAdapter
					.getItem(position);
			if (mCmd.equals("2")) {
				Intent mWinner = new Intent(mContext,
						UserBusinessLotteryWinnerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				mWinner.putExtras(bundle);
				startActivity(mWinner);
			}else{
				popDialog(item);				
			}
		}
	};

	// 用户列表滑动控制
	private OnScrollListener onScroll = new OnScrollListener() {
		// 整型变量firstVisibleItem：表示在当前屏幕显示的第一个listItem在整个listView里面的位置（下标从0开始）
		// 整型变量visibleItemCount：表示在现时屏幕可以见到的ListItem总数。
		// 整型变量totalItemCount：表示ListView的ListItem总数
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// ListIsScroll is true in every scroll state except idle.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				ListIsScroll = true;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				ListIsScroll = false;
				// Pictures are requested only once scrolling stops.
				showImage(view);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ListIsScroll = true;
				break;
			default:
				ListIsScroll = true;
				break;
			}
		}

		// Walks the visible rows and stops at the first one without a ViewHolder or position tag,
		// or at a position beyond the loaded pages; with mPage = 2 and mPageSize = 10, positions 0
		// to 19 qualify. Each row's picture address is read from the image view's tag and loaded
		// asynchronously.
		private void showImage(AbsListView view) {
			int count = view.getChildCount();
			for (int i = 0; i < count; i++) {
				ViewHolder mViewHolder = (ViewHolder) view.getChildAt(i)
						.getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder == null) {
					break;
				}
				Object positionObj = view.getChildAt(i).getTag(
						R.id.Adapter_Tag_Position);
				if (positionObj == null) {
					break;
				}
				int position = Common.objectToInteger(positionObj);
				if (position >= mPage * mPageSize) {
					break;
				}
				Object picObj = mViewHolder.img.getTag();
				if (picObj != null) {
					String pic = (String) picObj;
					ApplicationUtil.getManageData();
					ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.img,
							pic, -1);
				}
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {
		// A change arriving during a load is ignored here, although the radio button itself still
		// shows the new choice.
		if (!mChangedLock) {
			mChangedLock = true;
			switch (checkedid) {
			case R.id.business_lottery_list_change_radio_button1:
				mCmd = "1";
				clearListView();
				break;
			case R.id.business_lottery_list_change_radio_button2:
				mCmd = "2";
				clearListView();
				break;
			case R.id.business_lottery_list_change_radio_button3:
				mCmd = "3";
				clearListView();
				break;
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled add or edit leaves the list unchanged.
		if (resultCode == Activity.RESULT_CANCELED) {

		} else
			switch (requestCode) {
			// Any other result from add or edit shows the dialog and reloads from page 1.
			case UPDATE_LOTTERY:
				if (requestCode != Activity.RESULT_OK) {
					// 显示等待框
					CustomProgressDialog.show(mCustomProgressDialog);
					clearListView();
				}
				break;
			}
	}

	@Override
	protected void onDestroy() {
		// The adapter's list is static, so it is emptied here, and the next instance of this
		// screen starts with no rows.
		LotteryManagementAdapter.mList.clear();
		// 隐藏等待框
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
