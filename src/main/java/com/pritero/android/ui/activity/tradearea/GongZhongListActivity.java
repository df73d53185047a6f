/*
 * Shows a paged list of public-service entries in a pull-to-refresh list, filtered by category,
 * distance and sort pop-up menus and by a keyword search. onCreate builds the header, filter bar
 * and list, then requests page 1 through GongZhongRunnable on a new thread; its callback appends
 * the results, advances mPage and decides whether more pages remain. A filter change
 * (clearListView) or a search drops the runnable and clears the lock, so the next request gets a
 * fresh request id and late results from the old query are ignored. Each filter's menu options are
 * fetched by GetSelectCatRunnable the first time that filter is tapped, a "全部" entry is put first,
 * and the menu is then built.
 */
package com.pritero.android.ui.activity.tradearea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.GongZhongAdapter;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.BaseSearchActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.GetSelectCatRunnable;
import com.pritero.android.ui.runnable.tradearea.GongZhongRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众Liste
 * 
 */
public class GongZhongListActivity extends BaseSearchActivity {

	/** 排序区域ＩＤ */
	private LinearLayout mTypeCat, mTypeDis, mTypeSort;
	/**
	 * Labels on the three filter tabs; they show the name of the menu entry last picked.
	 */
	private TextView mTypeCatTextView, mTypeDisTextView, mTypeSortTextView;
	/**
	 * Initial filter values: category 0 equals the sId given to the "全部" category entry, and
	 * distance "0" equals the sField of the "全部" distance entry; the sort "全部" entry carries "0",
	 * not the initial "s".
	 */
	private int mTypeCatId = 0;
	private String mTypeDisId = "0", mTypeSortId = "s";

	/** 显示类型 */
	private int mChoiceType;

	/**
	 * List whose footer holds mButtonMore; its mode is switched to DISABLED once no further pages
	 * remain.
	 */
	private PullToRefreshListView mListView;
	private View mFooter;
	/**
	 * Manual "load more" button, hidden until a page response reports more pages.
	 */
	private Button mButtonMore;
	/**
	 * Shown instead of the list when page 1 comes back with code 999.
	 */
	private TextView mNoInfoView;
	/** 分页对列表的第几页面内容, 分页大小 */
	private int mPage = 1, mPagesize = 10;

	/** 任务 */
	private GongZhongRunnable mGongZhongRunnable;
	/**
	 * True while a page request is running; startGongZhongRunnable does nothing while it is set.
	 */
	private boolean mGongZhongRunnableLock;
	/**
	 * Incremented each time a new list runnable is built; each callback keeps the id it was
	 * created with and returns early if a newer query has begun.
	 */
	private int mGongZhongRequestId;

	/**
	 * Built once on the first filter tap and reused for all three filters; mChoiceType decides
	 * which list its result fills.
	 */
	private GetSelectCatRunnable mGetSelectCatRunnable;
	/** 排序数据 */
	private List<GongZhongCatObject> mSelectTypeCat = new ArrayList<>(), mSelectTypeDis = new ArrayList<>(),
			mSelectTypeSort = new ArrayList<>();

	/**
	 * Category passed in the "item" extra; it presets the category filter before the first
	 * request.
	 */
	private GongZhongCatObject mCatObject;
	/**
	 * Passed as the area id of every list request and, for the category filter only, to the option
	 * fetch.
	 */
	private String mTradeId;

	/** Adapter */
	private GongZhongAdapter mGongZhongAdapter;

	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * popupwindow菜单
	 */
	private CustomPopMune popMenu1, popMenu2, popMenu3;

	/**
	 * Text of the menu entry last picked; the chosen id is found by matching this text against
	 * entry names.
	 */
	private String mCheckMenu;
	/**
	 * Size of the option list used by the latest showPop call.
	 */
	private int mCountCat;

	/** Context */
	private Context mContext = this;

	/**
	 * Activity handed to the voice search call so the result comes back to onActivityResult here.
	 */
	private Activity activity = this;

	/**
	 * Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_coupon_list_pull);

		/** 关联界面数据 */
		fillData();
		// Must follow fillData, because the request reads the adapter, list views, the preset
		// category id and the trade id set there.
		startGongZhongRunnable();

	}

	/**
	 * init View from Xml
	 */
	private void fillData() {

		/** mProgressDialog */
		mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.Default);

		// initSelectType must run before initContent, which writes the preset category name into
		// mTypeCatTextView.
		initHeader();
		initSelectType();
		initContent();
	}

	/**
	 * init top
	 */
	private void initHeader() {
		Button mBackBtn = (Button) this.findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) this.findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);

		// The top-right post button is reused as a search button: it is made visible, given the
		// search icon and opens the search dialog.
		Button mTopSearch = (Button) this.findViewById(R.id.common_top_post_btn);
		mTopSearch.setVisibility(View.VISIBLE);
		mTopSearch.setOnClickListener(onClick);

		mTopSearch.setBackgroundResource(R.drawable.search_btn);

		mTopTitle.setText("公众服务");
	}

	/**
	 * init Select
	 */
	private void initSelectType() {
		mTypeCat = (LinearLayout) this.findViewById(R.id.layout_select_type);
		mTypeDis = (LinearLayout) this.findViewById(R.id.layout_select_distance);
		mTypeSort = (LinearLayout) this.findViewById(R.id.layout_select_sort);

		mTypeCatTextView = (TextView) this.findViewById(R.id.layout_select_type_textview);
		mTypeDisTextView = (TextView) this.findViewById(R.id.layout_select_distance_textview);
		mTypeSortTextView = (TextView) this.findViewById(R.id.layout_select_sort_textview);

		mTypeDisTextView.setText("距离");

		mTypeCat.setOnClickListener(onClick);
		mTypeDis.setOnClickListener(onClick);
		mTypeSort.setOnClickListener(onClick);
	}

	/**
	 * init Content
	 */
	private void initContent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Extras are read only when present; without them the category stays 0 and the trade
			// id stays null.
			mCatObject = (GongZhongCatObject) bundle.get("item");
			// An extras bundle without "tradeid" leaves the trade id null.
			mTradeId = bundle.get("tradeid") != null ? bundle.get("tradeid").toString() : null;
		}

		if (mCatObject != null) {
			mTypeCatTextView.setText(mCatObject.sName);
			// With a preset category, the first request is already filtered by its sId.
			mTypeCatId = mCatObject.sId;
		}

		mListView = (PullToRefreshListView) findViewById(R.id.common_list_view_show);

		/*
		 * Setting footer
		 */
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);

		/*
		 * Adapter
		 */
		mGongZhongAdapter = new GongZhongAdapter(this, mApplicationUtil);

		// The footer is added before setAdapter, since ListView on older Android versions rejects
		// footers added after an adapter is set.
		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		// 设置adapter
		mListView.setAdapter(mGongZhongAdapter);

		// Row clicks open the detail screen; footer and header rows give null items and are
		// skipped by the handler.
		mListView.setOnItemClickListener(onItemClick);// setOnItemClickListener。获取listview对象后监听listView选项操作
		mListView.setFocusable(false);

		/*
		 * 　设置滚动到底部自动加载
		 */
		mListView.setMode(Mode.PULL_FROM_END);
		// Reaching the last row loads the next page when auto-load is enabled in the
		// configuration.
		mListView.setOnLastItemVisibleListener(onLastItem);

		mNoInfoView = (TextView) findViewById(R.id.common_list_view_text_noinfo);
	}

	/**
	 * 初始化菜单
	 */
	private void showPop() {
		// Builds a new menu from the current option list each time; the three cases differ only in
		// list, anchor view and the last constructor argument (10, 130 or 230 multiplied by
		// BaseActivity.mUseDP, truncated to int).
		switch (mChoiceType) {
		case 1:
			mCountCat = mSelectTypeCat.size();
			String[] catlist = new String[mCountCat];
			// Names are copied for every entry, including a list holding only the "全部" entry.
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++) {
					catlist[i] = mSelectTypeCat.get(i).sName;
				}
			}
			// The new menu replaces any earlier popMenu1; the filter click handler later reshows
			// this instance without rebuilding it.
			popMenu1 = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item, 1, 14, (int) (10.0 * BaseActivity.mUseDP));
			popMenu1.addItems(catlist);
			popMenu1.setOnItemClickListener(popmenuItemClickListener);
			popMenu1.showAsDropDown(mTypeCat);
			break;

		case 2:
			mCountCat = mSelectTypeDis.size();
			String[] dislist = new String[mCountCat];
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++) {
					dislist[i] = mSelectTypeDis.get(i).sName;
				}

			}

			popMenu2 = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item, 1, 14, (int) (130.0 * BaseActivity.mUseDP));
			popMenu2.addItems(dislist);
			popMenu2.setOnItemClickListener(popmenuItemClickListener);
			popMenu2.showAsDropDown(mTypeDis);
			break;

		case 3:
			mCountCat = mSelectTypeSort.size();
			String[] sortlist = new String[mCountCat];
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++) {
					sortlist[i] = mSelectTypeSort.get(i).sName;
				}
			}
			popMenu3 = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item, 1, 14, (int) (230.0 * BaseActivity.mUseDP));
			popMenu3.addItems(sortlist);
			popMenu3.setOnItemClickListener(popmenuItemClickListener);
			popMenu3.showAsDropDown(mTypeSort);
			break;
		}
	}

	/**
	 * 菜单
	 */
	private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The picked label is matched by name, so with duplicate names the last matching
			// entry's id wins, and with no match the previous id is kept.
			mCheckMenu = parent.getAdapter().getItem(position).toString();
			switch (mChoiceType) {
			case 1:
				popMenu1.setPosition(position);
				int num = mSelectTypeCat.size();
				for (int i = 0; i < num; i++) {
					if (mCheckMenu.equals(mSelectTypeCat.get(i).sName)) {
						mTypeCatId = mSelectTypeCat.get(i).sId;
					}
				}

				// Restarts paging from page 1 with the new category, which also drops any search
				// keyword.
				clearListView();
				mTypeCatTextView.setText(mCheckMenu);
				popMenu1.dismiss();
				break;
			case 2:
				popMenu2.setPosition(position);
				int num2 = mSelectTypeDis.size();
				for (int j = 0; j < num2; j++) {
					if (mCheckMenu.equals(mSelectTypeDis.get(j).sName)) {
						// Distance and sort filters send the entry's sField, while the category
						// filter sends its sId.
						mTypeDisId = mSelectTypeDis.get(j).sField;
					}

				}

				clearListView();
				mTypeDisTextView.setText(mCheckMenu);
				popMenu2.dismiss();
				break;
			case 3:
				popMenu3.setPosition(position);
				int num3 = mSelectTypeSort.size();
				for (int K = 0; K < num3; K++) {
					if (mCheckMenu.equals(mSelectTypeSort.get(K).sName)) {
						mTypeSortId = mSelectTypeSort.get(K).sField;
					}
				}
				mTypeSortTextView.setText(mCheckMenu);
				clearListView();
				popMenu3.dismiss();
				break;
			}
		}
	};

	/**
	 * 监听事件
	 */
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			/* 返回 */
			case R.id.common_top_back_btn:
				finish();
				break;

			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				// Requests the next page; while a request is running the lock ignores the tap,
				// though the button text still changes.
				startGongZhongRunnable();
				break;

			case R.id.layout_select_type:
				mChoiceType = 1;
				// The first tap fetches the options and the fetch callback shows the menu; later
				// taps reshow the menu built then.
				if ((mSelectTypeCat == null) || (mSelectTypeCat.isEmpty())) {
					startGetSelectCatRunnable();
				} else {
					popMenu1.showAsDropDown(mTypeCat);
				}
				break;
			case R.id.layout_select_distance:
				mChoiceType = 2;
				if ((mSelectTypeDis == null) || (mSelectTypeDis.isEmpty())) {
					startGetSelectCatRunnable();
				} else {
					popMenu2.showAsDropDown(mTypeDis);
				}
				break;
			case R.id.layout_select_sort:
				mChoiceType = 3;
				if ((mSelectTypeSort == null) || (mSelectTypeSort.isEmpty())) {
					startGetSelectCatRunnable();
				} else {
					popMenu3.showAsDropDown(mTypeSort);
				}
				break;
			case R.id.common_top_post_btn:
				setHaveSearch();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 列表项目点击事件
	 */
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItem on the wrapped list adapter returns null for header and footer positions,
			// which the null check skips.
			GongZhongObject bean = (GongZhongObject) parent.getAdapter().getItem(position);

			if (bean != null) {
				Intent intent = new Intent(mContext, GongZhongShowActivity.class);
				// The detail screen receives only the entry's sId under "id".
				intent.putExtra("id", bean.sId);
				startActivity(intent);
			}
		}
	};

	/**
	 * 列表滚动到底部自动加载
	 */
	private OnLastItemVisibleListener onLastItem = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// The noLoadMore check stops auto-load after the last page or an empty first page; the
			// lock inside startGongZhongRunnable still blocks overlapping requests.
			if (ManageData.mConfigObject.iAutoLoad && !noLoadMore) {
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				startGongZhongRunnable();
			}
		}
	};

	/**
	 * Set when the last page has arrived or page 1 returned no data; reset whenever a new query
	 * starts.
	 */
	private boolean noLoadMore = false;

	/**
	 * 清空列表
	 */
	private void clearListView() {

		// Restores end-pull mode, which a finished query may have set to DISABLED.
		mListView.setMode(Mode.PULL_FROM_END);
		noLoadMore = false;

		mPage = 1;
		mFooter.setVisibility(View.GONE);
		mButtonMore.setVisibility(View.GONE);

		// The list stays hidden until the callback of the new query makes it visible again.
		mListView.setVisibility(View.GONE);

		mListView.getRefreshableView().clearTextFilter();
		mGongZhongAdapter.mList.clear();
		mGongZhongAdapter.notifyDataSetChanged();

		// A filter change drops the current search keyword.
		mSearchKey = "";
		// Clearing the lock and dropping the runnable makes the next call build a new runnable
		// with a new request id, so results still arriving for the old query are discarded.
		mGongZhongRunnableLock = false;
		mGongZhongRunnable = null;
		startGongZhongRunnable();
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/**
	 * The dialog's views and button listeners are set up only on the first open, while win is
	 * still null; later opens just show the dialog.
	 */
	private void setHaveSearch() {
		if (mCustomDialogSearch != null) {

			mCustomDialogSearch.show();
			if (win == null) {
				win = mCustomDialogSearch.getWindow();
				win.setGravity(Gravity.TOP);
				win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				builderSearchUI();
				builderVoiceUI();

				mVoiceBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code 1 matches the case handled in onActivityResult.
						CommonUtil.startVoiceCall(activity, 1);
					}
				});

				mSearchBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String str = mSearchEditText.getText().toString();
						// An empty query only calls hiddenOrShowSearch(true) and starts no
						// request.
						if (str.length() < 1) {
							hiddenOrShowSearch(true);
						} else {

							mCustomProgressDialog.show(1000);
							hiddenOrShowSearch(true);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

							mSearchDefTextView.setText(str);
							mSearchEditText.setText(str);
							// Resets paging like clearListView but keeps the current filters and
							// uses the typed text as the keyword.
							mSearchKey = str;
							mPage = 1;
							mListView.setMode(Mode.PULL_FROM_END);
							noLoadMore = false;
							mGongZhongAdapter.mList.clear();
							mGongZhongAdapter.notifyDataSetInvalidated();

							mGongZhongRunnableLock = false;
							mGongZhongRunnable = null;
							startGongZhongRunnable();
							mCustomDialogSearch.hide();
						}
					}
				});

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 语音识别
		if (resultCode != 0) {
			// Only non-zero result codes are handled; RESULT_CANCELED is 0, so a cancelled
			// recognition is ignored.
			switch (requestCode) {
			case 1:
				if (requestCode == -1) {
					break;
				}
				if (data == null) {
					break;
				}
				mSearchDefTextView.performClick();
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Takes the first recognition result, puts it in the edit box and clicks search so
				// it runs the same path as a typed query.
				String content = results.get(0);
				mSearchEditText.setText(content);
				mSearchBtn.performClick();
				break;
			}
		}
	}

	/**
	 * 启动获取数据线程
	 */
	private void startGongZhongRunnable() {

		// Reentry guard: while a page request is in flight, further page calls (footer button,
		// last-item scroll) are ignored. The flag is cleared at the end of refreshUI, or when a
		// filter change or search starts a new query, so every result path must reach that point
		// or paging stops for good.
		if (mGongZhongRunnableLock == false) {

			// Page 1 shows the progress dialog and empties the adapter list before the request.
			if (mPage == 1) {
				CustomProgressDialog.show(mCustomProgressDialog);
				mGongZhongAdapter.mList.clear();
			}

			mGongZhongRunnableLock = true;

			// The runnable and its callback are built once per query and reused for its pages;
			// each call only resets its request fields before starting a new thread. Results of a
			// superseded query are dropped.
			if (mGongZhongRunnable == null) {
				// Captured by the callback below; a stale callback returns before touching any
				// view or the lock.
				final int requestId = ++mGongZhongRequestId;
				mGongZhongRunnable = new GongZhongRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {
						if (requestId != mGongZhongRequestId) {
							return;
						}
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						// Code 1 carries a result list in msg.obj and a page count in msg.arg1,
						// 999 means no data, and any other code carries an error message in
						// msg.obj.
						switch (msg.what) {
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							@SuppressWarnings("unchecked")
							List<GongZhongObject> mlist = (List<GongZhongObject>) msg.obj;
							if (mlist != null) {
								mGongZhongAdapter.mList.addAll(mlist);
								// Rows are copied into the adapter's list and then removed from
								// the message's list.
								mlist.clear();
							}
							mGongZhongAdapter.notifyDataSetChanged();

							// Example with arg1 = 3: page 1 answers with mPage 1, so mPage becomes
							// 2; page 2 makes it 3; page 3 matches and paging is disabled. If arg1
							// is below the current page it never matches and paging continues.
							if (mPage == msg.arg1) {
								mFooter.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
								mListView.setMode(Mode.DISABLED);
								noLoadMore = true;
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						// On later pages code 999 only hides the footer; list mode and noLoadMore
						// are left unchanged.
						case 999:
							mFooter.setVisibility(View.GONE);
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
								mListView.setMode(Mode.DISABLED);
								noLoadMore = true;
							}
							break;
						// mPage is not advanced on error, so tapping the footer button retries the
						// same page.
						default:
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						
						CustomProgressDialog.hide(mCustomProgressDialog);
						// Every path through the switch ends here, which re-enables loading the
						// next page.
						mGongZhongRunnableLock = false;
						
					}
				});
			}

			// Case type 1 selects the list request; the option fetch uses 3.
			mGongZhongRunnable.mCaseType = 1;

			mGongZhongRunnable.mAreaId = Common.objectToInteger(mTradeId);
			mGongZhongRunnable.mCatType = mTypeCatId;
			mGongZhongRunnable.mCatDis = mTypeDisId;
			mGongZhongRunnable.mCatSort = mTypeSortId;
			mGongZhongRunnable.mCity = ManageData.mConfigObject.sCity;

			mGongZhongRunnable.mKeys = mSearchKey;

			// Coordinates stay "0" unless the selected city equals the GPS city, in which case the
			// device's longitude and latitude are sent.
			mGongZhongRunnable.mCoord_X = "0";
			mGongZhongRunnable.mCoord_Y = "0";

			/* se current city */
			if (ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)) {
				mGongZhongRunnable.mCoord_X = ManageData.mConfigObject.longitude;
				mGongZhongRunnable.mCoord_Y = ManageData.mConfigObject.latitude;
			}

			mGongZhongRunnable.mPage = mPage;
			mGongZhongRunnable.mPageSize = mPagesize;

			// Every page starts a new thread on the same runnable object after its fields are
			// overwritten; the lock keeps two such threads from running at once.
			new Thread(mGongZhongRunnable).start();
		}
	}

	/** 获取各项排序的内容 */
	private boolean mGetSelectCatRunnableLock = false;

	/**
	 * 启动获取商户分类数据线程
	 */
	private void startGetSelectCatRunnable() {

		// Blocks a second option fetch while one is running, even one for a different filter.
		if (mGetSelectCatRunnableLock == false) {

			mGetSelectCatRunnableLock = true;

			CustomProgressDialog.show(mCustomProgressDialog);

			if (mGetSelectCatRunnable == null) {
				mGetSelectCatRunnable = new GetSelectCatRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {

						switch (msg.what) {

						case 1:
							// The result is routed by the activity's current mChoiceType, not by
							// the value copied into the runnable when the fetch started.
							switch (mChoiceType) {
							case 1:
								// The fetched list is used directly as the option list, and a "全部"
								// entry with sId 0 is put at index 0 to clear the filter.
								mSelectTypeCat = (List<GongZhongCatObject>) msg.obj;

								GongZhongCatObject item = new GongZhongCatObject();
								item.sId = 0;
								item.sName = "全部";
								mSelectTypeCat.add(0, item);
								showPop();
								mTypeCatTextView.performClick();

								mGetSelectCatRunnableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
								return;
							case 2:
								mSelectTypeDis = (List<GongZhongCatObject>) msg.obj;

								GongZhongCatObject item1 = new GongZhongCatObject();
								// sField "0" matches the initial distance id, so picking "全部"
								// restores the default distance.
								item1.sField = "0";
								item1.sName = "全部";
								mSelectTypeDis.add(0, item1);
								showPop();
								mTypeDisTextView.performClick();

								mGetSelectCatRunnableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
								return;
							case 3:
								mSelectTypeSort = (List<GongZhongCatObject>) msg.obj;

								GongZhongCatObject item2 = new GongZhongCatObject();
								item2.sField = "0";
								item2.sName = "全部";
								mSelectTypeSort.add(0, item2);
								showPop();
								mTypeSortTextView.performClick();

								mGetSelectCatRunnableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
								return;

							default:
								break;
							}

							// Choice types other than 1 to 3 only release the lock and the
							// progress dialog.
							mGetSelectCatRunnableLock = false;
							CustomProgressDialog.hide(mCustomProgressDialog);
							return;

						default:
							// Error codes show the message from msg.obj, then fall through to
							// release the lock.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}

						mGetSelectCatRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}

			// Sets the filter type the fetch asks for; the trade id is set only for the category
			// filter.
			mGetSelectCatRunnable.mChoiceType = mChoiceType;
			mGetSelectCatRunnable.mCity = ManageData.mConfigObject.sCity;
			/** 带回商圈ＩＤ */
			if (!CommonUtil.strIsNull(mTradeId)) {
				if (mChoiceType == 1) {
					mGetSelectCatRunnable.mTradeId = mTradeId;
				}
			}
			// Case type 3 selects the option fetch on the shared runnable class.
			mGetSelectCatRunnable.mCaseType = 3;

			new Thread(mGetSelectCatRunnable).start();
		}

	}

}
