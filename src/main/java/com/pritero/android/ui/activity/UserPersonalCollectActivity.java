/*
 * Shows a user's two personal lists on one screen, switched by a radio group: collected merchants
 * fetched from the server on background threads, and browsing history read through
 * SearchHistoryModel. Collected merchants load in two steps. A "list" request returns every
 * collected id as one comma-separated string. Pages of ids are then cut from it and sent to the
 * list runnable, whose callback appends rows and advances page2. Long-press menus delete a
 * merchant through a "delete" request or a history row locally, and result code 11 sends the user
 * to login and closes the screen.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketAdapter;
import com.pritero.android.data.adapter.SearchHistoryAdapter;
import com.pritero.android.data.model.SearchHistoryModel;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserPersonalSaveListRunnable;
import com.pritero.android.ui.runnable.UserPersonalSaveSearchRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as the radio group's listener for tab switching and, through gridViewInit, as the
 * item-click listener of the collected-merchant list.
 */
public class UserPersonalCollectActivity extends Activity implements OnCheckedChangeListener, OnItemClickListener {
	
	private Context mContext;
	private ApplicationUtil mApplicationUtil = null;
	private ManageData mManageData = null;
	
	private RadioGroup mUserActChange;
	/** 长按菜单项：删除收藏商家、删除浏览历史 */
	private final static int ITEM1 = Menu.FIRST;
	private final static int ITEM2 = Menu.FIRST + 1;
	/** 标识打开，收藏商家，搜索历史的线程 */
	private UserPersonalSaveSearchRunnable startAllSaveRunnable;
	/**
	 * Created lazily and reused for every page request; each call only resets its ids and page
	 * fields before starting a new thread.
	 */
	private UserPersonalSaveListRunnable startAllSaveListRunnable;
	/**
	 * Reused for every delete; its request fields are rewritten only while DeleteSaveRunnableLock
	 * is false.
	 */
	private UserPersonalSaveSearchRunnable marketDeleteRunnable;
	/** 浏览历史的adapter */
	private SearchHistoryAdapter mSearchHistoryAdapter;
	/** 用于显示浏览历史的listview */
	private ListView mListSearchView;
	/** 用于显示收藏商户的listview */
	private ListView mListSaveView;
	private Button mButtonMore2, mButtonMore;
	/** 浏览历史与收藏商家的分页参数 **/
	private int page = 1, pagesize = 10, page2 = 1, pagesize2 = 10, allpage2 = 1 ;
	/** 长按菜单对应的列表项位置 */
	private long mCurrorMenuItem = 0;
	/** 正在删除的收藏商家位置 */
	private int mDeletePosition = 0;
	/**
	 * True from the start of a delete thread until its callback runs, whatever the result; while
	 * set, further delete requests are refused.
	 */
	protected boolean DeleteSaveRunnableLock = false;
	private CustomProgressDialog mCustomProgressDialog;
	
	private TextView mMarketNoInfo, mSearchNoInfo;
	
	/**
	 * Comma-separated ids of every collected merchant, set by the "list" callback and sliced into
	 * pages by getIdsToPage.
	 */
	protected String sAllIds;
	private String sIds;
	
	/**
	 * Remember that a list came back empty, so onCheckedChanged shows the matching no-info text
	 * instead of the list when the user switches tabs.
	 */
	private boolean mMarketNoInfoMsg = false, mSearchNoInfoMsg = false;
	/** 收藏列表加载中时忽略nav切换 */
	private boolean radidGroupChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar must run before addActivity because it is what assigns mApplicationUtil.
		initVar(UserPersonalCollectActivity.this);
		mApplicationUtil.addActivity(UserPersonalCollectActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_personal_collect);
		
		// fillData builds both lists and gridViewInit rebinds the saved list before the first
		// server request starts, so its callbacks find the views and adapter in place.
		fillData();
		gridViewInit();
		
		startAllSaveRunnable();
	}
	
	private void initVar(Context context){
		mContext = context;
		mApplicationUtil = (ApplicationUtil) getApplication();
		mManageData = ApplicationUtil.getManageData();
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}
	
	private void fillData() {
		// 选择nav
		mUserActChange = (RadioGroup) findViewById(R.id.user_act_change_group);
		mUserActChange.setOnCheckedChangeListener(this);
		mMarketNoInfo = (TextView) findViewById(R.id.market_no_info);
		mSearchNoInfo = (TextView) findViewById(R.id.search_no_info);
		
		// 已收藏
		mListSaveView = (ListView) findViewById(R.id.user_market_saved_list);
		// gridViewInit replaces this adapter right after fillData, so the saved list's rows end up
		// in the adapter created there.
		mMarketAdapter = new MarketAdapter(mContext);
		mMarketSaveFooter2 = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		// Kept hidden until a page of collected merchants arrives and shows that more pages
		// remain.
		mMarketSaveFooter2.setVisibility(View.GONE);
		mButtonMore2 = (Button) mMarketSaveFooter2.findViewById(R.id.nearby_more_btn);
		mButtonMore2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores presses while a page request is in flight, so the same page2 is not
				// requested twice.
				if (radidGroupChanged) {
					return;
				}
				mButtonMore2.setText(R.string.Merchants_Text_Loading);
				// page2 is not advanced here; the list callback increments it only after a page
				// arrives.
				startAllSaveListRunnable();
			}
		});
		mListSaveView.addFooterView(mMarketSaveFooter2);
		mListSaveView.setDivider(null);
		mListSaveView.setDividerHeight(0);
		mListSaveView.setAdapter(mMarketAdapter);
		mListSaveView.setFocusable(false);
		mListSaveView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(getString(R.string.Collect_Makert_Text));
				menu.add(0, ITEM1, 0, getString(R.string.Collect_Makert_Delete_Text));
			}
		});
		
		// 浏览过
		mListSearchView = (ListView) findViewById(R.id.user_search_listview);
		mSearchHistoryAdapter = new SearchHistoryAdapter(mContext);
		// Reads the first history page, with page 1 and pagesize 10.
		model = SearchHistoryModel.getAllList(page, pagesize);
		mSearchHistoryAdapter.mSearchHistoryObject.addAll(model);
		if (model.size() < 1) {
			mSearchNoInfoMsg = true;
		}
		mHistoryFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mHistoryFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				page++;
				getMoreData(page);
			}
		});
		// A first page shorter than pagesize means there is no more history, so the footer and its
		// button are hidden.
		if (model.size() < pagesize) {
			mHistoryFooter.setVisibility(View.GONE);
			mButtonMore.setVisibility(View.GONE);
		}
		mListSearchView.addFooterView(mHistoryFooter);
		mListSearchView.setAdapter(mSearchHistoryAdapter);
		mListSearchView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the history list directly. Rows of type "0" pass their url, and
				// others pass their title, both under the "url" extra.
				SearchHistoryObject item = mSearchHistoryAdapter.mSearchHistoryObject.get(position);
				String value ;
				if(item.sType.equals("0")){
					value= item.sUrl;
				}else{
					value = item.sTitle;
				}
				Intent intent = new Intent(UserPersonalCollectActivity.this,HomeMarketSearchActivity.class);
				intent.putExtra("url", value);
				startActivity(intent);
			}
		});
		mListSearchView.setFocusable(false);
		mListSearchView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(getString(R.string.Collect_History_Search_Text));
				menu.add(0, ITEM2, 0, getString(R.string.Collect_History_Search_Delete_Text));
			}
		});
	}
	
	/**
	 * 长按收藏商户或者历史纪录触发menu项目
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		// Stored so the delete path can later record which row to remove.
		mCurrorMenuItem = menuInfo.id;
		MarketObject map2;
		SearchHistoryObject map3;
		String companyid;
		String title;
		switch (item.getItemId()) {
		case ITEM1:
			/** 对已收藏列表项进行操作 */
			map2 = (MarketObject) mMarketAdapter.mMarketObjects.get((int) menuInfo.id);
			companyid = String.valueOf(map2.sId.toString());
			marketDeleteRunnable(companyid);
			break;
		case ITEM2:
			/** 对历史列表项进行操作 */
			map3 = (SearchHistoryObject) mSearchHistoryAdapter.mSearchHistoryObject.get((int) menuInfo.id);
			title = String.valueOf(map3.sTitle.toString());
			// History deletion is synchronous: the entry is removed from storage by title, then
			// the same row is dropped from the adapter.
			SearchHistoryModel.deleteHistory(title);
			mSearchHistoryAdapter.mSearchHistoryObject.remove((int) mCurrorMenuItem);
			mSearchHistoryAdapter.notifyDataSetChanged();
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Sends a "delete" request for one collected merchant on a new thread; the callback removes
	 * the row and toasts the outcome.
	 */
	private void marketDeleteRunnable(String companyid) {
		if (marketDeleteRunnable == null) {
			marketDeleteRunnable = new UserPersonalSaveSearchRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
						// This removes the row recorded when this delete request was started.
						mMarketAdapter.mMarketObjects.remove(mDeletePosition);
						mMarketAdapter.mWeakHashMap.clear();
						mMarketAdapter.notifyDataSetChanged();
						ApplicationUtil.ToastShow(mContext, getString(R.string.Collect_Delete_Success_Text));
						break;
					case 0:
					case 99:
						ApplicationUtil.ToastShow(mContext, getString(R.string.Collect_Delete_Fail_Text));
						break;
					// For code 11, msg.obj is parsed as an integer for the toast, then the user is
					// sent to log in and this screen closes.
					case 11:
						ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()));
						CommonUtil.skipUserLogin(UserPersonalCollectActivity.this, mContext);
						finish();
						break;
					default:
						ApplicationUtil.ToastShow(mContext, getString(R.string.Collect_Delete_Fail_Text));
						break;
					}
					// Released for every result code, failures included, so a later delete can
					// start.
					DeleteSaveRunnableLock = false;
				}
			});
		}
		// These fields are set only when a new delete thread starts.
		// 多次点击
		if (!DeleteSaveRunnableLock) {
			DeleteSaveRunnableLock = true;
			marketDeleteRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
			marketDeleteRunnable.mOperation = "delete";
			marketDeleteRunnable.mCompanyId = companyid;
			// The row position is captured now, so the callback removes this row even if another
			// long-press changes mCurrorMenuItem before the reply.
			mDeletePosition = (int) mCurrorMenuItem;
			new Thread(marketDeleteRunnable).start();
		} else {
			// A second delete while one is pending is refused with the failure text, not queued.
			ApplicationUtil.ToastShow(mContext, getString(R.string.Collect_Delete_Fail_Text));
		}
	}
	
	/**
	 * Fetches all collected ids with a "list" request. Code 1 chains to the first page load, 99
	 * shows the empty text and 0 a load-error toast.
	 */
	private void startAllSaveRunnable() {
		if (startAllSaveRunnable == null) {
			startAllSaveRunnable = new UserPersonalSaveSearchRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					// Made visible before the switch; code 99 hides it again.
					mListSaveView.setVisibility(View.VISIBLE);
					switch (msg.what) {
					case 1:
						HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
						sAllIds = (String) map.get("id");
						builderListUi();
						break;
					case 0:
						// A result of 0 reports the load failure.
						ApplicationUtil.ToastShow(mContext, getString(R.string.Merchants_Text_LoadError));
						break;
					case 99:
						// Flag kept so that switching back to this tab still shows the empty text.
						mMarketNoInfoMsg = true;
						mListSaveView.setVisibility(View.GONE);
						mMarketNoInfo.setVisibility(View.VISIBLE);
						break;
					case 11:
						ApplicationUtil.ToastShow(mContext, Integer.valueOf( msg.obj.toString()));
						CommonUtil.skipUserLogin(UserPersonalCollectActivity.this, mContext);
						finish();
						break;
					}
				}
			});
		}
		startAllSaveRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
		startAllSaveRunnable.mOperation = "list";
		new Thread(startAllSaveRunnable).start();
	}
	
	protected void builderListUi() {
		startAllSaveListRunnable();
	}
	
	/**
	 * Cuts one page of ids out of sAllIds and refreshes allpage2 as a side effect. With 23 ids and
	 * pagesize2 10, allpage2 becomes 3; page 2 yields indices 10 to 19, and page 3 only 20 to 22,
	 * since the bound check stops at numids. The loop takes at most ten ids. The result starts
	 * with a comma, for example ",id20,id21,id22".
	 */
	private String getIdsToPage(int curpage) {
		String[] ids = sAllIds.split(",");
		int numids = ids.length;
		String backids = "";
		if (numids >= 0) {
			// Adding 0.0 forces floating-point division, so the ceiling rounds a partial last page
			// up instead of dropping it.
			double allpage3 = Math.ceil((numids) / (pagesize2 + 0.0));
			allpage2 = (int) allpage3;
			for (int i = 0; i < 10; i++) {
				if ((((curpage - 1) * pagesize2) + i) < numids) {
					backids += "," + ids[(((curpage - 1) * pagesize2) + i)];
				}
			}
			return backids;
		} else {
			return backids;
		}
	}
	
	private View mHistoryFooter, mMarketSaveFooter2;
	
	/**
	 * Requests page2 of collected merchants. The ids are already cut to one page, so mPage is
	 * always 1.
	 */
	private void startAllSaveListRunnable() {
		if (startAllSaveListRunnable == null) {
			startAllSaveListRunnable = new UserPersonalSaveListRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						mButtonMore2.setText(R.string.Merchants_Text_More);
						List<MarketObject> list = (List<MarketObject>) msg.obj;
						mMarketAdapter.mMarketObjects.addAll(list);
						mMarketAdapter.notifyDataSetChanged();
						// With allpage2 at 3, the first success moves page2 from 1 to 2 and shows
						// the footer, and the second moves it to 3. The third finds 3 not below 3
						// and hides the footer.
						if (page2 < (int) allpage2) {
							mMarketSaveFooter2.setVisibility(View.VISIBLE);
							mButtonMore2.setVisibility(View.VISIBLE);
							page2++;
						} else {
							mMarketSaveFooter2.setVisibility(View.GONE);
							mButtonMore2.setVisibility(View.GONE);
						}
						break;
					// On failure page2 stays the same, so pressing the footer button again retries
					// the same page.
					case 0:
						mMarketSaveFooter2.setVisibility(View.VISIBLE);
						mButtonMore2.setVisibility(View.VISIBLE);
						mButtonMore2.setText(R.string.Merchants_Text_LoadError);
						break;
					case 99:
						mMarketSaveFooter2.setVisibility(View.GONE);
						break;
					case 11:
						ApplicationUtil.ToastShow(mContext, Integer.valueOf( msg.obj.toString()));
						CommonUtil.skipUserLogin(UserPersonalCollectActivity.this, mContext);
						finish();
						break;
					}
					// Cleared for every result, which re-enables tab switching and the more
					// button.
					radidGroupChanged = false;
				}
			});
		}
		startAllSaveListRunnable.sIds = getIdsToPage(page2);
		startAllSaveListRunnable.mPage = 1;
		startAllSaveListRunnable.mPageSize = pagesize2;
		
		new Thread(startAllSaveListRunnable).start();
		// Set once the thread is started; it blocks tab changes and more presses until the
		// callback clears it.
		radidGroupChanged = true;
	}
	
	private List<SearchHistoryObject> model;
	
	/**
	 * page has already been incremented by the footer button; page 2 with pagesize 10 reads from
	 * row 11.
	 */
	private void getMoreData(int page) {
		mButtonMore.setText(R.string.Merchants_Text_More);
		// The arguments are the page's first row (counted from 1) and pagesize, as fillData's
		// (page, pagesize) is for page 1.
		List<SearchHistoryObject> model2 = SearchHistoryModel.getAllList((page - 1) * pagesize + 1, pagesize);
		// model2 only decides footer visibility; the rows appended come from a second call with
		// the same arguments.
		if (model2.size() < pagesize) {
			mButtonMore.setVisibility(View.GONE);
			mHistoryFooter.setVisibility(View.GONE);
		}
		mSearchHistoryAdapter.mSearchHistoryObject.addAll(SearchHistoryModel.getAllList((page - 1) * pagesize + 1, pagesize));
		mSearchHistoryAdapter.notifyDataSetChanged();
	}
	
	private MarketAdapter mMarketAdapter;
	
	/**
	 * Replaces the adapter from fillData with a new one and makes this activity the saved list's
	 * item-click listener.
	 */
	private void gridViewInit() {
		mMarketAdapter = new MarketAdapter(mContext);
		mListSaveView.setAdapter(mMarketAdapter);
		mListSaveView.setOnItemClickListener((OnItemClickListener) this);
	}
	
	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
	
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {
		// While a page of collected merchants is loading, tab changes leave the visible lists as
		// they are.
		if (!radidGroupChanged) {
			if (checkedid == R.id.user_market_saved) {
				mSearchNoInfo.setVisibility(View.GONE);
				mListSearchView.setVisibility(View.GONE);
				if (mMarketNoInfoMsg) {
					mListSaveView.setVisibility(View.GONE);
					mMarketNoInfo.setVisibility(View.VISIBLE);
				} else {
					mListSaveView.setVisibility(View.VISIBLE);
				}
			} else {
				mMarketNoInfo.setVisibility(View.GONE);
				mListSaveView.setVisibility(View.GONE);
				if (mSearchNoInfoMsg) {
					mSearchNoInfo.setVisibility(View.VISIBLE);
					mListSearchView.setVisibility(View.GONE);
				} else {
					mListSearchView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MarketObject item = (MarketObject) mMarketAdapter.getItem(position);
		// An item whose sId is "FINISH" opens login; any other item is passed, serialized under
		// "item", to the detail screen.
		if (item.sId.equals("FINISH")) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, HomeNearbyContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
