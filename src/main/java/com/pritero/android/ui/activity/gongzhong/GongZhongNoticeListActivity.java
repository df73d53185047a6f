/*
 * Lists a publisher's notices page by page in a pull-to-refresh list, and lets a logged-in account
 * of login type 3 edit or delete them from a long-press menu. Pages load in the background with
 * case type 1. The footer button, pulling from the end and, when auto-load is on, reaching the
 * last row all call the same loader, and a lock flag keeps it to one request at a time. Tapping a
 * row opens the notice's detail screen. A delete (case type 4) and the list-update broadcast both
 * reset the list to page 1 and reload it.
 */
package com.pritero.android.ui.activity.gongzhong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.GongZhongNoticeAdapter;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.boradcast.IBoradcastListen;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.GongZhongNoticeRunnable;
import com.pritero.util.Common;

import java.util.List;

public class GongZhongNoticeListActivity extends BaseActivity {
	/**
	 * Next page to request, starting at 1. It rises by one after each successful page that is not
	 * the last, and clearListView resets it to 1.
	 */
	private int mPage = 1;
	private int mPagesize = 10;
	/**
	 * Held while a page load runs, so the footer button, pull-from-end and auto-load cannot start
	 * overlapping loads; cleared at the end of refreshUI.
	 */
	private boolean mGongZhongNoticeRunnableLock;
	private GongZhongNoticeRunnable mGongZhongNoticeRunnable;
	
	
	private GongZhongNoticeRunnable mGongZhongNoticeDeleteRunnable;
	/**
	 * Separate from the page lock, so a delete can run while a page is loading.
	 */
	private boolean mGongZhongNoticeDeleteRunnableLock;

	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;

	private PullToRefreshListView mListView;
	private TextView mNoInfoView;
	private GongZhongNoticeAdapter mGongZhongNoticeAdapter;
	private View mFooter;
	private Button mButtonMore;
	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;
	/**
	 * Row id of the row whose context menu was last used, taken as an index into the adapter's
	 * list.
	 */
	private long mCurrorMenuItem = 0;

	private int mId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_coupon_list_pull);

		fillData();
		startGongZhongNoticeRunnable();
	}

	private void fillData() {
		
		mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.Default);
		
		// 头部赋值
		initHeader();
		initContent();
	}

	private void initHeader() {
		// 头部标题
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("公众公告");
	}

	private void initContent() {

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mId = Common.objectToInteger(extra.get("id").toString());
		}
		// 公众账号登录时显示自己的公告
		if (ManageData.mConfigObject.bIsLogin  && ManageData.mConfigObject.iLoginType==3 ) {
			// The logged-in id wins over whatever id the extras passed.
			mId = ManageData.mConfigObject.sLoginId;
		}

		// Registered under this context so onDestroy can remove it with unregisterByKey; each
		// received update restarts the list from page 1.
		Boradcast.register(mContext, Boradcast.BoradcastName.GongZhongNoticeListUpdate, new IBoradcastListen() {
			public void onReceiveListen(Intent arg1) {
				clearListView();
			}
		});
		LinearLayout mSelectLayout = (LinearLayout) findViewById(R.id.type_select);
		mSelectLayout.setVisibility(View.GONE);

		mListView = (PullToRefreshListView) findViewById(R.id.common_list_view_show);

		// The footer starts with its button hidden; refreshUI shows it when more pages remain or a
		// load failed.
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);

		mGongZhongNoticeAdapter = new GongZhongNoticeAdapter(this);

		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mGongZhongNoticeAdapter);
		mListView.setOnItemClickListener(onItemClick);
		// 仅公众账号可修改、删除公告
		if (ManageData.mConfigObject.bIsLogin  && ManageData.mConfigObject.iLoginType==3 ) {
			mListView.setOnCreateContextMenuListener(onCreateMenu);
		}
		mListView.setFocusable(false);

		// Only pulling from the end is enabled, and it loads the next page rather than reloading
		// from the top. The mode becomes DISABLED once the last page or an empty first page
		// arrives.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnLastItemVisibleListener(onLastItem);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startGongZhongNoticeRunnable();
			}
		});

		mNoInfoView = (TextView) findViewById(R.id.common_list_view_text_noinfo);
	}

	private View.OnCreateContextMenuListener onCreateMenu = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle(getString(R.string.Gong_Zhong_Notice_List_Mune));
			menu.add(0, ITEM1, 0, R.string.Gong_Zhong_Notice_List_Mune_One);
			menu.add(0, ITEM2, 0, R.string.Gong_Zhong_Notice_List_Mune_Tow);
		}

	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		mCurrorMenuItem = info.id;

		// info.id is used as a position in the adapter's list to find the notice the menu was
		// opened on.
		NoticeObject mNoticeObject = (NoticeObject) mGongZhongNoticeAdapter.mList.get((int) mCurrorMenuItem);
		if (mNoticeObject == null) {
			return false;
		}
		switch (item.getItemId()) {
		case ITEM1:
			// Edit passes the notice id as a string extra, which GongZhongNoticeAddActivity reads
			// to enter edit mode.
			Intent intent = new Intent(mContext, GongZhongNoticeAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", Common.objectToString(mNoticeObject.sId));

			intent.putExtras(bundle);

			startActivity(intent);

			break;
		case ITEM2:
			// Delete starts at once from the menu, with no confirmation step here.
			startGongZhongNoticeDeleteRunnable(Common.objectToString(mNoticeObject.sId));
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adaper, View view, int position, long id) {
			Adapter mAdapter = adaper.getAdapter();
			// A null item does nothing; otherwise the notice id is passed to
			// GongZhongNoticeShowActivity.
			NoticeObject item = (NoticeObject) mAdapter.getItem(position);
			if (item != null) {

				Intent intent = new Intent(mContext, GongZhongNoticeShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", Common.objectToString(item.sId));

				intent.putExtras(bundle);

				startActivity(intent);
			}
		}
	};

	/**
	 * Resets the paging state and the list, then requests page 1 again; used after a delete and on
	 * the list-update broadcast.
	 */
	private void clearListView() {
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Clearing noLoadMore and restoring PULL_FROM_END undo what the last-page and empty
		// branches of refreshUI set.
		noLoadMore = false;
		mPage = 1;
		mListView.getRefreshableView().clearTextFilter();
		mGongZhongNoticeAdapter.mList.clear();
		mGongZhongNoticeAdapter.notifyDataSetChanged();
		mListView.setAdapter(mGongZhongNoticeAdapter);
		mButtonMore.setVisibility(View.GONE);

		this.startGongZhongNoticeRunnable();
	}

	@Override
	protected void onDestroy() {
		Boradcast.unregisterByKey(mContext);
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	private boolean noLoadMore = false;
	private PullToRefreshBase.OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {
		public void onLastItemVisible() {

			// Reaching the last row loads more only when auto-load is on, and not after the last
			// page or an empty first page.
			if (ManageData.mConfigObject.iAutoLoad) {
				if (noLoadMore) {
					return;
				}
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				startGongZhongNoticeRunnable();
			}

		}
	};


	private void startGongZhongNoticeRunnable() {

		if (!mGongZhongNoticeRunnableLock) {

			// A first-page load shows the progress dialog and empties the list before the request;
			// later pages keep the rows and append to them.
			if (mPage == 1) {
				CustomProgressDialog.show(mCustomProgressDialog);
				mGongZhongNoticeAdapter.mList.clear();
			}

			mGongZhongNoticeRunnableLock = true;
			if (mGongZhongNoticeRunnable == null) {
				mGongZhongNoticeRunnable = new GongZhongNoticeRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						switch (msg.what) {
						// 0 is a load failure. The footer button shows the error text and stays
						// tappable to retry the same page, since mPage is not advanced.
						case 0:
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							// The received rows are copied into the adapter, and then the received
							// list is cleared.
							List<NoticeObject> mlist = (List<NoticeObject>) msg.obj;
							if (mlist != null) {
								mGongZhongNoticeAdapter.mList.addAll(mlist);
								mlist.clear();
							}
							mGongZhongNoticeAdapter.notifyDataSetChanged();
							// 已到最后一页
							if (mPage == msg.arg1) {
								// msg.arg1 is compared with the page just loaded. With arg1 = 3,
								// pages 1 and 2 take the else branch and raise mPage to 2 and then
								// 3. Page 3 lands here, which hides the footer and disables
								// further loads.
								mFooter.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
								noLoadMore = true;
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage += 1;
							}
							break;
						// 999 means no rows. On page 1 the list is replaced by the no-info text
						// and loading stops; on a later page only the footer is hidden.
						case 999:

							mFooter.setVisibility(View.GONE);
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
								noLoadMore = true;
							}
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}

						// Runs after every result, so the dialog, the pull indicator and the lock
						// are released each time.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mListView.onRefreshComplete();
						mGongZhongNoticeRunnableLock = false;
					}
				});
			}
			// Case type 1 is the paged list request for publisher mId, at page mPage with
			// mPagesize (10) rows.
			mGongZhongNoticeRunnable.mCaseType = 1;
			
			mGongZhongNoticeRunnable.mId = mId;
			mGongZhongNoticeRunnable.mPage = mPage;
			mGongZhongNoticeRunnable.mPageSize = mPagesize;

			new Thread(mGongZhongNoticeRunnable).start();
		}
	}


	
	
	
	
	private void startGongZhongNoticeDeleteRunnable(String id){
		if (!mGongZhongNoticeDeleteRunnableLock) {
			
			mGongZhongNoticeDeleteRunnableLock = true;
			if (mGongZhongNoticeDeleteRunnable == null) {
				mGongZhongNoticeDeleteRunnable = new GongZhongNoticeRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							// After a successful delete the whole list is reloaded from page 1
							// instead of removing the single row.
							mApplicationUtil.ToastShow(mContext,  "删除成功");
							clearListView();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}

						CustomProgressDialog.hide(mCustomProgressDialog);
						mGongZhongNoticeDeleteRunnableLock = false;
					}
				});
			}
			// Case type 4 deletes the notice with this id and sends the login key with it.
			mGongZhongNoticeDeleteRunnable.mCaseType = 4;
			
			mGongZhongNoticeDeleteRunnable.mId = Common.objectToInteger(id);		

			mGongZhongNoticeDeleteRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;		

			new Thread(mGongZhongNoticeDeleteRunnable).start();
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			// The footer button loads the next page whether or not auto-load is on.
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startGongZhongNoticeRunnable();
				break;
			default:
				break;
			}
		}
	};
}
