/*
 * A paged coupon list screen with pull-to-refresh, a "more" footer button, optional auto-load at
 * the last row, and three filter drop-downs for category, distance and sort. onCreate builds the
 * views and requests page 1. startCashCouponRunnable loads the current filters and page into one
 * reused CashCouponRunnable and runs it on a new thread. Its refreshUI callback appends the rows,
 * then either advances mPage or stops paging. clearListView resets to page 1 and reloads; the two
 * flags mCashCouponRunnableLock and mCashCouponReloadPending keep only one request running and
 * drop a result made stale by a reset. Filter options are fetched by GetSelectCatRunnable the
 * first time a drop-down is opened, and showPop turns them into menus.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.CashFristPageAdapter;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomProgressDialog.ModelType;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.android.ui.runnable.tradearea.GetSelectCatRunnable;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

public class CashCouponListActivity extends BaseActivity {
	private PullToRefreshListView mListView;
	private TextView mNoInfoView;
	private Button mBackBtn, mButtonMore;
	private View mFooter;
	private CustomProgressDialog mCustomProgressDialog;
	private CashCouponRunnable mCashCouponRunnable;
	/**
	 * True from the start of a coupon request until its refreshUI callback finishes; while set,
	 * startCashCouponRunnable ignores calls.
	 */
	private boolean mCashCouponRunnableLock;
	/**
	 * Set by clearListView when a reset arrives during a running request, so the callback discards
	 * that request's result and requests page 1 instead.
	 */
	private boolean mCashCouponReloadPending;
	private CashFristPageAdapter mCashCouponAdapter;
	private GetSelectCatRunnable mGetSelectCatRunnable;
	/**
	 * mPage is the next page to request, starting at 1; it goes up only after a successful page
	 * that is not the last.
	 */
	private int mPage = 1, mPagesize = 10;
	/**
	 * mChoiceType is 1, 2 or 3 and selects which filter list, menu and label the shared handlers
	 * act on.
	 */
	private int mTypeCatId = 0, mTypeDisId = 0, mChoiceType,
			mCountCat;
	/**
	 * Stays null until a sort entry is chosen and is passed to the request unchanged.
	 */
	private String mTypeSortId;
	private LinearLayout mTypeCat, mTypeDis, mTypeSort;
	private TextView mTypeCatTextView, mTypeDisTextView, mTypeSortTextView;
	private CustomPopMune popMenu1, popMenu2, popMenu3;
	private String mCheckMenu;
	private Context mContext = this;
	private List<GongZhongCatObject> mSelectTypeCat = new ArrayList<GongZhongCatObject>();
	private List<GongZhongCatObject> mSelectTypeDis = new ArrayList<GongZhongCatObject>();
	private List<GongZhongCatObject> mSelectTypeSort = new ArrayList<GongZhongCatObject>();

	/**
	 * Set once the last page has arrived, so auto-load at the list end stops; clearListView clears
	 * it.
	 */
	private boolean noLoadMore = false;
	private OnLastItemVisibleListener onLastItem = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Auto-load happens only when the config flag allows it; otherwise more rows come only
			// from the footer button or a pull-up.
			if (ManageData.mConfigObject.iAutoLoad) {
				if (!	noLoadMore) {
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
					startCashCouponRunnable();
				}
			}
		}
	};

	private OnRefreshListener2<ListView> onRefresh = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down does a full reset to page 1 rather than refreshing in place.
			clearListView();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			startCashCouponRunnable();
		}
	};

	private OnItemClickListener popmenuItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked label is matched against the names in the current list. The id comes
			// from the last entry whose name matches, and if no entry matches, the previous id is
			// kept.
			mCheckMenu = ((Adapter) parent.getAdapter()).getItem(position)
					.toString();
			int num;
			switch (mChoiceType) {
			case 1:
				popMenu1.setPosition(position);
				num = mSelectTypeCat.size();
				for (int i = 0; i < num; i++) {
					if (mCheckMenu.equals(mSelectTypeCat.get(i).sName)) {
						mTypeCatId = mSelectTypeCat.get(i).sId;
					}
				}
				clearListView();
				mTypeCatTextView.setText(mCheckMenu);
				popMenu1.dismiss();
				break;
			case 2:
				popMenu2.setPosition(position);
				num = mSelectTypeDis.size();
				for (int i = 0; i < num; i++) {
					if (mCheckMenu.equals(mSelectTypeDis.get(i).sName)) {
						// Distance entries carry their value in the string sField, which is
						// converted to an int here.
						mTypeDisId = Common.objectToInteger(mSelectTypeDis.get(i).sField);
					}
				}
				clearListView();
				mTypeDisTextView.setText(mCheckMenu);
				popMenu2.dismiss();
				break;
			case 3:
				popMenu3.setPosition(position);
				num = mSelectTypeSort.size();
				for (int i = 0; i < num; i++) {
					if (mCheckMenu.equals(mSelectTypeSort.get(i).sName)) {
						mTypeSortId = mSelectTypeSort.get(i).sField;
					}
				}
				// Sort is the only case that sets its label before reloading.
				mTypeSortTextView.setText(mCheckMenu);
				clearListView();
				popMenu3.dismiss();
				break;
			}
		}
	};

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startCashCouponRunnable();
				break;
			case R.id.layout_select_type:
				mChoiceType = 1;
				// Options are fetched only on the first open; the fetch callback builds and shows
				// the menu through showPop, and later opens reuse that menu.
				if (mSelectTypeCat == null || mSelectTypeCat.isEmpty()) {
					startGetSelectCatRunnable();
				} else {
					popMenu1.showAsDropDown(mTypeCat);
				}
				break;
			case R.id.layout_select_distance:
				mChoiceType = 2;
				if (mSelectTypeDis == null || mSelectTypeDis.isEmpty()) {
					startGetSelectCatRunnable();
				} else {
					popMenu2.showAsDropDown(mTypeDis);
				}
				break;
			case R.id.layout_select_sort:
				mChoiceType = 3;
				if (mSelectTypeSort == null || mSelectTypeSort.isEmpty()) {
					startGetSelectCatRunnable();
				} else {
					popMenu3.showAsDropDown(mTypeSort);
				}
				break;
			default:
				break;
			}
		}
	};

	private OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer row was added without a data object, so clicking it gives null here and
			// nothing opens.
			CashCouponObject mCashCouponObject = (CashCouponObject) ((Adapter) parent
					.getAdapter()).getItem(position);
			if (mCashCouponObject != null) {
				Intent i = new Intent(mContext, CashCouponShowActivity.class);
				i.putExtra("id", Common.objectToString(mCashCouponObject.sId));
				startActivity(i);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_coupon_list_pull);
		fillData();
		// The first load runs only after fillData, because the request and its callback use the
		// adapter, the list and the dialog.
		startCashCouponRunnable();
	}

	private void fillData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this,
				ModelType.Default);

		initHeader();
		initSelectType();
		mListView = (PullToRefreshListView) findViewById(R.id.common_list_view_show);

		mFooter = getLayoutInflater().inflate(
				R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);

		mCashCouponAdapter = new CashFristPageAdapter(this);

		mListView.getRefreshableView().addFooterView(mFooter);
		// Starts in pull-from-start mode; clearListView switches to pull-from-end so that a
		// pull-up calls onPullUpToRefresh. The callback disables pulling once the last page
		// arrives.
		mListView.setMode(Mode.PULL_FROM_START);
		mListView.setAdapter(mCashCouponAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
		mListView.setOnLastItemVisibleListener(onLastItem);

		mNoInfoView = (TextView) findViewById(R.id.common_list_view_text_noinfo);
	}

	private void initHeader() {
		mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("今日推荐");
	}

	private void initSelectType() {
		LinearLayout mTypeSelect = (LinearLayout) findViewById(R.id.type_select);
		// The filter row starts hidden, but its views are still looked up and given click
		// listeners.
		mTypeSelect.setVisibility(View.GONE);
		mTypeCat = (LinearLayout) findViewById(R.id.layout_select_type);
		mTypeDis = (LinearLayout) findViewById(R.id.layout_select_distance);
		mTypeSort = (LinearLayout) findViewById(R.id.layout_select_sort);
		mTypeCatTextView = (TextView) findViewById(R.id.layout_select_type_textview);
		mTypeDisTextView = (TextView) findViewById(R.id.layout_select_distance_textview);
		mTypeSortTextView = (TextView) findViewById(R.id.layout_select_sort_textview);
		mTypeCat.setOnClickListener(onClick);
		mTypeCatTextView.setOnClickListener(onClick);
		mTypeDis.setOnClickListener(onClick);
		mTypeSort.setOnClickListener(onClick);
	}

	/**
	 * Builds a new menu each time from the names in the current list and shows it under its filter
	 * view. The last constructor argument is a dp value scaled by mUseDP and differs for each
	 * menu.
	 */
	private void showPop() {
		switch (mChoiceType) {
		case 1:
			// The name array is filled for every entry, including a list holding only the "全部"
			// entry.
			mCountCat = mSelectTypeCat.size();
			String[] catlist = new String[mCountCat];
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++)
					catlist[i] = mSelectTypeCat.get(i).sName;
			}
			popMenu1 = new CustomPopMune(mContext,
					R.layout.custom_popmenu,
					R.layout.custom_popmenu_item, 1, 12, (int) (10.0 * mUseDP));
			popMenu1.addItems(catlist);
			popMenu1.setOnItemClickListener(popmenuItemClickListener);
			popMenu1.showAsDropDown(mTypeCat);
			break;
		case 2:
			mCountCat = mSelectTypeDis.size();
			String[] dislist = new String[mCountCat];
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++)
					dislist[i] = mSelectTypeDis.get(i).sName;
			}
			popMenu2 = new CustomPopMune(mContext,
					R.layout.custom_popmenu,
					R.layout.custom_popmenu_item, 1, 12, (int) (130.0 * mUseDP));
			popMenu2.addItems(dislist);
			popMenu2.setOnItemClickListener(popmenuItemClickListener);
			popMenu2.showAsDropDown(mTypeDis);
			break;
		case 3:
			mCountCat = mSelectTypeSort.size();
			String[] sortlist = new String[mCountCat];
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++)
					sortlist[i] = mSelectTypeSort.get(i).sName;
			}
			popMenu3 = new CustomPopMune(mContext,
					R.layout.custom_popmenu,
					R.layout.custom_popmenu_item, 1, 12, (int) (230.0 * mUseDP));
			popMenu3.addItems(sortlist);
			popMenu3.setOnItemClickListener(popmenuItemClickListener);
			popMenu3.showAsDropDown(mTypeSort);
			break;
		default:
			break;
		}
	}

	/**
	 * Paging state is reset and the list hidden before the reload, so old rows never show while
	 * page 1 loads.
	 */
	private void clearListView() {
		mListView.setMode(Mode.PULL_FROM_END);
		noLoadMore = false;
		mPage = 1;
		mFooter.setVisibility(View.GONE);
		mButtonMore.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mListView.getRefreshableView().clearTextFilter();
		mCashCouponAdapter.mList.clear();
		mCashCouponAdapter.notifyDataSetChanged();
		// If a request is already running, the startCashCouponRunnable call below is ignored; the
		// pending flag makes the callback start the page 1 load instead.
		if (mCashCouponRunnableLock) {
			mCashCouponReloadPending = true;
		}
		startCashCouponRunnable();
	}

	@Override
	protected void onDestroy() {
		// Removes any of these runnables queued on their handlers; threads that have already
		// started are not stopped by this.
		if (mGetSelectCatRunnable != null) {
			mGetSelectCatRunnable.myHandler.removeCallbacks(mGetSelectCatRunnable);
		}
		if (mCashCouponRunnable != null) {
			mCashCouponRunnable.myHandler.removeCallbacks(mCashCouponRunnable);
		}
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/**
	 * Does nothing while a request runs. Callers that need a fresh load during that time depend on
	 * mCashCouponReloadPending.
	 */
	private void startCashCouponRunnable() {
		if (!mCashCouponRunnableLock) {
			// A page 1 request shows the progress dialog and empties the adapter so new rows
			// replace old ones.
			if (mPage == 1) {
				CustomProgressDialog.show(mCustomProgressDialog);
				mCashCouponAdapter.mList.clear();
			}
			mCashCouponRunnableLock = true;
			if (mCashCouponRunnable == null) {
				// The runnable and its callback are made once and reused; the fields set below are
				// overwritten before each start.
				mCashCouponRunnable = new CashCouponRunnable(
						new IRefreshUIContainer() {
							@SuppressWarnings("unchecked")
							@Override
							public void refreshUI(Message msg) {
								if (mCashCouponReloadPending) {
									// A reload was asked for while this request ran, so its
									// result is dropped and page 1 is requested again.
									mCashCouponReloadPending = false;
									mCashCouponRunnableLock = false;
									startCashCouponRunnable();
									return;
								}
								mListView.setVisibility(View.VISIBLE);
								mNoInfoView.setVisibility(View.GONE);
								switch (msg.what) {
								case 1:
									mButtonMore.setText(R.string.Merchants_Text_More);
									// What 1 means success, with the rows in msg.obj. They are
									// copied into the adapter list, and then the received list is
									// cleared.
									List<CashCouponObject> mlist = (List<CashCouponObject>) msg.obj;
									if (mlist != null) {
										mCashCouponAdapter.mList.addAll(mlist);
										mlist.clear();
									}
									mListView.onRefreshComplete();
									mCashCouponAdapter.notifyDataSetChanged();
									// msg.arg1 is compared with the page just requested, and a
									// match ends paging. For example, with arg1 = 3, pages 1 and 2
									// raise mPage to 2 and then 3, and the page 3 reply hides the
									// footer, disables pulling and sets noLoadMore.
									if (mPage == msg.arg1) {
										mFooter.setVisibility(View.GONE);
										mButtonMore.setVisibility(View.GONE);
										mListView.setShowIndicator(false);
										mListView.setMode(Mode.DISABLED);
										noLoadMore = true;
									} else {
										mFooter.setVisibility(View.VISIBLE);
										mButtonMore.setVisibility(View.VISIBLE);
										mPage++; 
									}
									break;
								// A failed load shows the error text on the footer button. mPage
								// is not advanced, so pressing it asks for the same page again.
								case 0:
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mButtonMore.setText(R.string.Merchants_Text_LoadError);
									break;
								// What 999 means no rows. On page 1 the list is replaced by the
								// no-info text; on later pages only the footer is hidden.
								case 999:
									mFooter.setVisibility(View.GONE);
									if (mPage == 1) {
										mListView.setVisibility(View.GONE);
										mNoInfoView
												.setVisibility(View.VISIBLE);
									}
									break;
								// Any other code shows msg.obj as a toast.
								default:
									mApplicationUtil
											.ToastShow(mContext, msg.obj
													.toString());
								}
								CustomProgressDialog
										.hide(mCustomProgressDialog);
								// The lock is released after every outcome except a pending
								// reload, which already released it and restarted.
								mCashCouponRunnableLock = false;
								mListView.onRefreshComplete();
							}
						});
			}
			mCashCouponRunnable.mCaseType = 1;
			mCashCouponRunnable.mCatType = mTypeCatId;
			mCashCouponRunnable.mCatDis = mTypeDisId;
			mCashCouponRunnable.mCatSort = mTypeSortId;
			mCashCouponRunnable.mCity = ManageData.mConfigObject.sCity;
			mCashCouponRunnable.mCoord_X = ManageData.mConfigObject.longitude;
			mCashCouponRunnable.mCoord_Y = ManageData.mConfigObject.latitude;
			mCashCouponRunnable.mPage = mPage;
			mCashCouponRunnable.mPageSize = mPagesize;
			new Thread(mCashCouponRunnable).start();
		}
	};

	/**
	 * True while a filter option request runs, so repeated taps don't start more requests.
	 */
	private boolean mGetSelectCatRunnableLock = false;

	/**
	 * The request is for the mChoiceType current when it starts. The reply is handled using
	 * mChoiceType at callback time, so switching filters in between uses the wrong list.
	 */
	private void startGetSelectCatRunnable() {
		if (!mGetSelectCatRunnableLock) {
			mGetSelectCatRunnableLock = true;
			if (mGetSelectCatRunnable == null) {
				mGetSelectCatRunnable = new GetSelectCatRunnable(
						new IRefreshUIContainer() {
							@SuppressWarnings("unchecked")
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									switch (mChoiceType) {
									case 1:
										// The received list replaces the current one, and a "全部"
										// entry with id 0 is put first, so choosing it sets the
										// category filter back to 0.
										mSelectTypeCat = (List<GongZhongCatObject>) msg.obj;
										GongZhongCatObject cat = new GongZhongCatObject();
										cat.sId = 0;
										cat.sName = "全部";
										mSelectTypeCat.add(0, cat);
										showPop();
										mTypeCatTextView.performClick();
										mGetSelectCatRunnableLock = false;
										break;
									case 2:
										mSelectTypeDis = (List<GongZhongCatObject>) msg.obj;
										GongZhongCatObject dis = new GongZhongCatObject();
										// Distance and sort entries set sField rather than sId.
										dis.sField = "0";
										dis.sName = "全部";
										mSelectTypeDis.add(0, dis);
										showPop();
										mTypeDisTextView.performClick();
										mGetSelectCatRunnableLock = false;
										break;
									case 3:
										mSelectTypeSort = (List<GongZhongCatObject>) msg.obj;
										GongZhongCatObject sort = new GongZhongCatObject();
										sort.sField = "0";
										sort.sName = "全部";
										mSelectTypeSort.add(0, sort);
										showPop();
										mTypeSortTextView.performClick();
										mGetSelectCatRunnableLock = false;
										break;
									default:
										mGetSelectCatRunnableLock = false;
										break;
									}
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
								}
								// The lock is released on every outcome, including error replies
								// that only show a toast.
								mGetSelectCatRunnableLock = false;
							}
						});
			}
			// Each call overwrites the reused runnable's inputs before starting it on a new
			// thread.
			mGetSelectCatRunnable.mChoiceType = mChoiceType;
			mGetSelectCatRunnable.mCity = ManageData.mConfigObject.sCity;
			mGetSelectCatRunnable.mCaseType = 2;
			new Thread(mGetSelectCatRunnable).start();
		}
	};

}
