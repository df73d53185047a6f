/*
 * Shows the signed-in user's saved merchants and their search history on two tabs of one screen,
 * switched by a radio group. Saved merchants load in two steps on background threads. First, a
 * "list" request returns every saved id as one comma-separated string. Then a second runnable
 * fetches only the slice of ids for the current page (page2, two ids per page), and both steps
 * report back through IRefreshUIContainer callbacks keyed on msg.what. Search history is read from
 * SearchHistoryModel ten rows at a time behind a "more" footer button, and long-press menus delete
 * a saved merchant through the server or a history entry locally; a reply code of 11 in any
 * callback sends the user to login and closes the screen.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketNewAdapter;
import com.pritero.android.data.adapter.SearchHistoryAdapter;
import com.pritero.android.data.model.SearchHistoryModel;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeMarketSearchActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserPersonalSaveListRunnable;
import com.pritero.android.ui.runnable.user.UserSaveSearchRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.vendor.xListView.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 个人中心 -> 收藏
 */
public class UserPersonalCollectActivity extends BaseActivity implements XListView.IXListViewListener {
	//Views
	private XListView mListSaveView; // collect content list
	private ListView mListSearchView; // search history content list
	private View mHistoryFooter;
	private TextView mMarketNoInfo, mSearchNoInfo;
	private MarketNewAdapter mMarketAdapter;
	private SearchHistoryAdapter mSearchHistoryAdapter;
	private Button mButtonMore;
	private RadioGroup mUserActChange;
	
	//Data 
	private List<SearchHistoryObject> mlist;
	/**
	 * page and pagesize drive the local search history list, and page counts from 1.
	 */
	private int page = 1, pagesize = 10;
	/**
	 * page2 is the last saved-merchant page requested and pagesize2 is the number of ids per page.
	 * allpage2 is the page count; getIdsToPage recomputes it on every run, and it decides whether
	 * pull-to-load-more stays enabled.
	 */
	private int page2 = 1, pagesize2 = 2, allpage2 = 1;
	/**
	 * ITEM1 belongs to the saved-merchant menu and ITEM2 to the search-history menu;
	 * onContextItemSelected tells the two lists apart only by these ids.
	 */
	private final static int ITEM1 = Menu.FIRST;
	private final static int ITEM2 = Menu.FIRST + 1;
	/**
	 * Row index of the merchant chosen for deletion, which the success callback removes. It is
	 * only overwritten while no delete is running.
	 */
	private long mCurrorMenuItem = 0;
	private CustomProgressDialog mCustomProgressDialog;
	private UserSaveSearchRunnable marketDeleteRunnable, startAllSaveRunnable;
	private UserPersonalSaveListRunnable startAllSaveListRunnable;
	/**
	 * True from the start of a delete thread until its callback runs, so a second delete request
	 * in that time starts no thread.
	 */
	protected boolean DeleteSaveRunnableLock = false;
	/**
	 * Set when a list came back empty; the tab listener then shows the matching no-info text
	 * instead of the list.
	 */
	private boolean mMarketNoInfoMsg = false, mSearchNoInfoMsg = false;
	/**
	 * Every saved id from the last "list" reply as one comma-separated string, which getIdsToPage
	 * slices pages out of.
	 */
	protected String sAllIds;
	/**
	 * True while a page of saved merchants is loading, and tab changes are ignored during that
	 * time.
	 */
	private boolean radidGroupChanged = false;
	//Vars
	private Context mContext  = this;
	
	/**
	 * The dialog is created before super.onCreate, and the layout must be set before fillData
	 * looks up views. gridViewInit then replaces the adapter that fillData set, so the first load
	 * below fills the adapter from gridViewInit.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_personal_collect);
		fillData();
		gridViewInit();
		startAllSaveRunnable();
	}

	/**
	 * 1.init var
	 */
	private void initVar(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	/**
	 * 1.init head
	 * 2.init collect list
	 * 3.init search history list
	 */
	private void fillData(){
		
		initHead();
		
		mUserActChange = (RadioGroup) findViewById(R.id.user_act_change_group);
		mUserActChange.setOnCheckedChangeListener(onCheckedChange);
		
		mMarketNoInfo = (TextView) findViewById(R.id.market_no_info);
		mSearchNoInfo = (TextView) findViewById(R.id.search_no_info);
		
		mListSaveView = (XListView) findViewById(R.id.user_market_saved_list);
		mMarketAdapter = new MarketNewAdapter(UserPersonalCollectActivity.this);
		mListSaveView.setPullLoadEnable(false);
		mListSaveView.setAdapter(mMarketAdapter);
		mListSaveView.setFocusable(false);
		mListSaveView.setXListViewListener(this);
		mListSaveView.setDividerHeight(0);
		registerForContextMenu(mListSaveView);
		
		mListSearchView = (ListView) findViewById(R.id.user_search_listview);
		mSearchHistoryAdapter = new SearchHistoryAdapter(mContext);
		// The first read passes page (1) as the first row, matching the row formula in
		// getMoreData. The rows are copied into the adapter and the returned list is then cleared,
		// so count keeps its size.
		mlist = SearchHistoryModel.getAllList(page,pagesize);
		int count = 0;
		if (mlist != null) {
			/* 有历史记录 */
			mSearchHistoryAdapter.mSearchHistoryObject.addAll(mlist);

			count = mlist.size();
			mlist.clear();
		}
		
		// A null or empty read marks history as empty for the tab listener.
		if (count < 1) {
			mSearchNoInfoMsg = true;
		}
		
		mHistoryFooter = getLayoutInflater().inflate( R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mHistoryFooter.findViewById(R.id.nearby_more_btn);

		
		// Each tap advances page before reading, so the button requests the page after the last
		// one shown.
		mButtonMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mButtonMore.setText(R.string.Merchants_Text_Loading);
				page = page + 1;
				getMoreData(page);

			}
		});


		/* 获取数据不足一页 隐藏必要控件 */
		if (count < pagesize) {
			// A first read shorter than pagesize means no second page, so the footer and button
			// start hidden; the footer is still added below.
			mHistoryFooter.setVisibility(View.GONE);
			mButtonMore.setVisibility(View.GONE);
		}
		mListSearchView.addFooterView(mHistoryFooter);
		
		
		
		
		
		mListSearchView.setAdapter(mSearchHistoryAdapter);
		mListSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id){
				SearchHistoryObject sou = null;
				String stype = "0";
				// position indexes the adapter's own list. A history entry of type "0" opens the
				// search with its stored sUrl, and any other type opens it with its title.
				sou = mSearchHistoryAdapter.mSearchHistoryObject.get(position);
				stype = sou.sType;
				
				String keywords = "";
				if(stype.equals("0")){
					keywords = sou.sUrl;
				}else{
					keywords = sou.sTitle;
				}
				
				Intent intent = new Intent(UserPersonalCollectActivity.this, HomeMarketSearchActivity.class);
				intent.putExtra("url", keywords);
				startActivity(intent);

			}
		});
		
		mListSearchView.setFocusable(false);

		// The search list supplies its own context menu with only ITEM2. The saved list,
		// registered for context menus above, gets ITEM1 from the activity's onCreateContextMenu.
		mListSearchView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(UserPersonalCollectActivity.this.getString(R.string.Collect_History_Search_Text));
						menu.add(0, ITEM2, 0, UserPersonalCollectActivity.this.getString(R.string.Collect_History_Search_Delete_Text));
					}
				});
	}
	
	@Override
	public void onRefresh() {
		// Refresh restarts from page 1: the adapter is emptied at once and the whole id list is
		// requested again.
		page2 = 1;
		mMarketAdapter.mList.clear();
		mMarketAdapter.notifyDataSetChanged();
		startAllSaveRunnable();
	}

	@Override
	public void onLoadMore() {
		// Load more requests the id list again and then slices the next page from it, e.g. page2
		// of 2 takes the ids at indices 2 and 3.
		page2 = page2+1;
		startAllSaveRunnable();
		
	}
	
/**
 * Ends both XListView indicators and sets the label shown as the last refresh time. It runs after
 * every page reply and after a 0 reply to the id request.
 */
private void onLoad() {
		
		mListSaveView.stopRefresh();
		mListSaveView.stopLoadMore();
		mListSaveView.setRefreshTime("刚刚");
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(this.getString(R.string.Collect_Makert_Text));
		menu.add(0, ITEM1, 0, getString(R.string.Collect_Makert_Delete_Text));
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuInfo.id is used as the row index into the lists of both adapters.
		AdapterView.AdapterContextMenuInfo menuInfo =
                (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
		case ITEM1:

			MarketObject map = mMarketAdapter.mList.get((int) menuInfo.id);
			String companyid = String.valueOf(map.sId.toString());
			if (!DeleteSaveRunnableLock) {
				mCurrorMenuItem = menuInfo.id;
			}
			// The delete request is always handed on; marketDeleteRunnable itself decides whether
			// a thread starts.
			marketDeleteRunnable(companyid);
			break;
		case ITEM2:
			
			SearchHistoryObject map2 = mSearchHistoryAdapter.mSearchHistoryObject.get((int) menuInfo.id);
			String title = String.valueOf(map2.sTitle.toString());
			// History is deleted by title, and the row then leaves the adapter without reading
			// storage again.
			SearchHistoryModel.deleteHistory(title);
			mSearchHistoryAdapter.mSearchHistoryObject.remove((int) menuInfo.id);				
			mSearchHistoryAdapter.notifyDataSetChanged();
			break;
		}

		return super.onContextItemSelected(item);
	}
	
	private void marketDeleteRunnable(String companyid) {
		// The runnable and its callback are built once and reused; only the fields set below
		// change per call.
		if (marketDeleteRunnable == null) {
			marketDeleteRunnable = new UserSaveSearchRunnable(new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:
							    // On success the row at mCurrorMenuItem is removed, and the stored
							    // saved count sUserNotice drops by one and is saved; an empty list
							    // skips both steps.
							    if(mMarketAdapter.mList.size()>0){
							    	mMarketAdapter.mList.remove((int) mCurrorMenuItem);
							    	ManageData.mConfigObject.sUserNotice = ManageData.mConfigObject.sUserNotice - 1;
							    	ManageData.mConfigObject.save();
							    }
									mMarketAdapter.notifyDataSetChanged();
									mApplicationUtil.ToastShow(mContext,getString(R.string.Collect_Delete_Success_Text));
								break;
							case 999:
							case 0:
								mApplicationUtil.ToastShow(mContext,getString(R.string.Collect_Delete_Fail_Text));
								break;
							// Code 11 shows the server's message text, opens login and closes this
							// screen.
							case 11:
								/* 尝试登陆密码信息 */
								mApplicationUtil.ToastShow(mContext,msg.obj.toString());
								CommonUtil.skipUserLogin(UserPersonalCollectActivity.this);
								finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext,getString(R.string.Collect_Delete_Fail_Text));
								break;
							}
							// Every reply, failures included, releases the lock so the next delete
							// can run.
							DeleteSaveRunnableLock = false;
						}
					});
		}

		// The login key is read at each call, so a key changed elsewhere is used by the next
		// request.
		marketDeleteRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		marketDeleteRunnable.mOperation = "delete";
		marketDeleteRunnable.mCompanyId = companyid;

		if (!DeleteSaveRunnableLock) {
			DeleteSaveRunnableLock = true;
			new Thread(marketDeleteRunnable).start();
		}
	}
	
	private void startAllSaveRunnable() {
		// Built once like the delete runnable; the same instance runs with the "list" operation on
		// each refresh and load more.
		if (startAllSaveRunnable == null) {
			startAllSaveRunnable = new UserSaveSearchRunnable(new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							// The list is made visible on every reply before the code is checked.
							// A 999 reply hides it again and marks the saved tab as empty.
							mListSaveView.setVisibility(View.VISIBLE);
							switch (msg.what) {
							case 1:

								@SuppressWarnings("unchecked")
								HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
								if (map != null) {
									// On success only the id string is kept, and loading the
									// merchants themselves is handed to builderListUi.
									sAllIds = (String) map.get("id");
									builderListUi();
									map.clear();
								}
								break;
							case 0:
								// A reply of 0 stops the loading indicators; the user can pull to
								// refresh to request the list again.
								onLoad();
								break;
							case 999:
								mMarketNoInfoMsg = true;
								mListSaveView.setVisibility(View.GONE);
								mMarketNoInfo.setVisibility(View.VISIBLE);
								break;
							case 11:
								/* 尝试登陆密码信息 */
								mApplicationUtil.ToastShow(mContext,msg.obj.toString());
								CommonUtil.skipUserLogin(UserPersonalCollectActivity.this);
								finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext,msg.obj.toString());
								break;
							}
						}
					});

		}
		startAllSaveRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		startAllSaveRunnable.mOperation = "list";
		new Thread(startAllSaveRunnable).start();
	}
	
	
	private void builderListUi() {
		startAllSaveListRunnable();
	}
	
    /**
	 * 截取ID段
	 */
	private String getIdsToPage(int curpage) {
		// Each call also stores the full id count as sUserNotice and saves it, so the count is
		// refreshed on every page request.
		String[] ids = sAllIds.split(",");
		String backids = "";
		int numids = ids.length;
		ManageData.mConfigObject.sUserNotice = numids;
		ManageData.mConfigObject.save();
		if (numids >= 0) {
			// allpage2 is the page count rounded up: 5 ids with pagesize2 of 2 give ceil(2.5) = 3.
			double allpage3 = Math.ceil((double) numids / (double) pagesize2);
			allpage2 = (int) allpage3;
			// The slice starts at index (curpage - 1) * pagesize2 and takes up to pagesize2 ids,
			// stopping at the end of the array. With pagesize2 = 2 and curpage = 3, it starts at index 4.
			for (int i = 0; i < pagesize2; i++) {
				if (((curpage - 1) * pagesize2 + i) < numids) {
					// Each id is prefixed with a comma, so the result starts with one; ids
					// a,b,c,d,e on page 2 give ",c,d", and a page past the end gives an empty
					// string.
					backids += "," + ids[(curpage - 1) * pagesize2 + i];
				}
			}
		}
		return backids;
	}
    
	private void startAllSaveListRunnable() {
		// Page 1 starts from an empty adapter, so a refresh keeps no rows from before.
		if(page2 == 1){
			mMarketAdapter.mList.clear();
		}
		if (startAllSaveListRunnable == null) {
			startAllSaveListRunnable = new UserPersonalSaveListRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						
						@SuppressWarnings("unchecked")
						List<MarketObject> mList = (List<MarketObject>) msg.obj;
						if (mList != null) {
							mMarketAdapter.mList.addAll(mList);
							mList.clear();
						}
						mMarketAdapter.notifyDataSetChanged();
						// Loading more is offered while pages of saved ids remain.
						mListSaveView.setPullLoadEnable(page2 < allpage2);
						break;
					case 0:
						break;
					case 999:
						break;
					case 11:
						/* 尝试登陆密码信息 */
						mApplicationUtil.ToastShow(mContext,msg.obj.toString());
						CommonUtil.skipUserLogin(UserPersonalCollectActivity.this);
						finish();
						break;
					default:
						UserPersonalCollectActivity.this.mApplicationUtil.ToastShow(
								UserPersonalCollectActivity.this, msg.obj.toString());
						break;
					}
					// Whatever the code, the indicators stop, the dialog hides and tab changes are
					// accepted again.
					onLoad();
					CustomProgressDialog.hide(mCustomProgressDialog);
					radidGroupChanged = false;
				}
			});
		}
		
		// Only the first page shows the blocking dialog; later pages rely on the list's own
		// load-more indicator.
		if(page2 == 1){
			CustomProgressDialog.show(mCustomProgressDialog);
		}
		
		// The slice and page values are written before the thread starts, since the same runnable
		// instance serves every page.
		startAllSaveListRunnable.sIds = getIdsToPage(page2);
		startAllSaveListRunnable.mPage = page2;
		startAllSaveListRunnable.mPageSize = pagesize2;
		new Thread(startAllSaveListRunnable).start();
		radidGroupChanged = true;
	}
	
	private void getMoreData(int page){
		// The label returns to its idle text before the reads below, which run on the calling
		// thread.
		mButtonMore.setText(R.string.Merchants_Text_More);	
		// Each history page is read from its first row (counted from 1) with pagesize rows; page 2
		// with pagesize 10 reads rows 11 to 20. Fewer than pagesize rows means this is the last
		// page, so the more button is hidden.
		List<SearchHistoryObject> listno = SearchHistoryModel.getAllList( (page - 1) * pagesize + 1, pagesize);
		
		if (listno.size() < pagesize) {
			
			mButtonMore.setVisibility(View.GONE);
			mHistoryFooter.setVisibility(View.GONE);
		}
		
		mSearchHistoryAdapter.mSearchHistoryObject.addAll(SearchHistoryModel.getAllList(
				(page - 1) * pagesize + 1,
				pagesize));
		
		
		mSearchHistoryAdapter.notifyDataSetChanged();
	}
	
	private void gridViewInit(){
		// A new adapter replaces the one fillData set, and mMarketAdapter now points to it; every
		// callback reaches the list through that field.
		mMarketAdapter = new MarketNewAdapter(UserPersonalCollectActivity.this);
		mListSaveView.setAdapter(mMarketAdapter);
		mListSaveView.setOnItemClickListener(onItemClick);
		mListSaveView.setFocusable(false);
	}
	
	private void initHead(){
		Button mBackBtn = (Button) findViewById(R.id.user_personal_collect_back_btn);
		mBackBtn.setOnClickListener(onClick);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener(){
		public void onClick(View v){
			switch(v.getId()){
			case R.id.user_personal_collect_back_btn:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Any button other than the saved tab shows search history. Each branch hides the other tab's
	 * views first, then shows either its list or its no-info text.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChange = new RadioGroup.OnCheckedChangeListener(){
		public void onCheckedChanged(RadioGroup group, int checkedid){
			// While a page of saved merchants is loading, the switch is ignored and visibility
			// stays as it was.
			if(radidGroupChanged)return;
			switch(checkedid){
			default:
				mMarketNoInfo.setVisibility(View.GONE);
				mListSaveView.setVisibility(View.GONE);
				if(mSearchNoInfoMsg){
					mSearchNoInfo.setVisibility(View.VISIBLE);
					mListSearchView.setVisibility(View.GONE);
				}else{
					mListSearchView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.user_market_saved:
				mSearchNoInfo.setVisibility(View.GONE);
				mListSearchView.setVisibility(View.GONE);
				if(mMarketNoInfoMsg){
				    mListSaveView.setVisibility(View.GONE);
					mMarketNoInfo.setVisibility(View.VISIBLE);
				}else{
					mListSaveView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> parent, View view,int position, long id){
        	// The item is read through parent.getAdapter() at the click position and passed whole
        	// as the Serializable "item" extra to the merchant detail screen.
        	MarketObject item = (MarketObject) parent.getAdapter().getItem(position);
			Intent intent = new Intent(UserPersonalCollectActivity.this,HomeNearbyContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	protected void onDestroy() {
		
		// Both adapter lists are emptied and the dialog dismissed before the base class tears
		// down.
		mMarketAdapter.mList.clear();
		mSearchHistoryAdapter.mSearchHistoryObject.clear();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	};
}
