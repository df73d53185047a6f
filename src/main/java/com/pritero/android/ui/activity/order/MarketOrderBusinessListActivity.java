/*
 * Runs a two-tab screen of market orders. The search tab pages through orders from a
 * MarketOrderUserRunnable and has an order-code field that can look up one code and open
 * MarketOrderPayActivity. The manage tab pages through MarketOrderObject items from a
 * MarketOrderRunnable, and tapping an item toggles its recommend flag. Each request runs on a new
 * Thread behind its own boolean lock and shows the shared progress dialog. Its
 * IRefreshUIContainer.refreshUI callback then fills the adapter, advances mPage, updates the
 * footer button and releases the lock. mPage and mButtonMore are shared by both tabs, so a tab
 * switch repoints mButtonMore, resets mPage to 1 and reloads that tab.
 */
package com.pritero.android.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketOrderAdapter;
import com.pritero.android.data.adapter.MarketOrderHaveAdapter;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.data.object.order.MarketOrderUserObject;
import com.pritero.android.data.object.order.VipOrderDownobject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.MarketOrderRunnable;
import com.pritero.android.ui.runnable.order.MarketOrderUserRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

public class MarketOrderBusinessListActivity extends BaseActivity {
	/**
	 * Next page to request. It starts at 1, grows only in the list callbacks while more pages
	 * remain, and clearListView and clearListSearchView reset it to 1. Both tabs use this one
	 * counter.
	 */
	private int mPage = 1;
	private int mPagesize = 10;
	private ListView mListView;
	private Button mButtonMore;
	private TextView mNoInfoView;
	private MarketOrderAdapter mMarketOrderAdapter;
	private MarketOrderRunnable mMarketOrderRunnable;
	/**
	 * Stays true from the request start until refreshUI runs. A second start call in that window
	 * does nothing, so the reused runnable's fields are never rewritten while its thread runs.
	 */
	private boolean mMarketOrderRunLock;
	/**
	 * 1 selects the search tab and 2 the manage tab. The footer button and the item clicks branch
	 * on it to pick the loader or the action.
	 */
	protected int mChangeType = 1;
	/**
	 * Set when a radio change is handled and cleared only by the two list callbacks. Until a load
	 * finishes, further tab changes are ignored.
	 */
	protected boolean mChangedLock;
	private CustomProgressDialog mCustomProgressDialog;
    private Activity activity = this;
    
	// 搜索订单
	private MarketOrderUserRunnable mMarketOrderHaveRunnable;
	private MarketOrderHaveAdapter mMarketOrderHaveAdapter;
	private ListView mListView_Search;
	private TextView mNoInfoView_Search;
	private LinearLayout mNoInfoLayout_Search;
	private EditText mEditText_Search;
	private boolean mMarketOrderHaveRunLock=false;
	private View mFooter;
	/**
	 * Each list has its own footer button. mButtonMore always points at the one for the current
	 * tab, so the callbacks update the visible footer.
	 */
	private Button mButtonMoreList, mButtonMoreSearch;

	// 搜索优惠码
	private MarketOrderUserRunnable mMarketOrderSearchRunnable;
	private boolean mMarketOrderSearchRunLock=false;
	private String mStrSearchText;
	private Context mContext=this;

	// 设置推荐
	private MarketOrderRunnable mSetTopicRunnable;
	private boolean mSetTopicRunnableLock=false;
	/**
	 * Topic value of the last set-recommend request. Its callback reads this to choose the success
	 * toast.
	 */
	private int type;
	private View searchLay,manageLay;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order_business_list);
		setBaseData();
		setBaseView();
		// The first load is search-tab page 1. This matches the default mChangeType of 1 and
		// mButtonMore pointing at the search footer after setBaseView.
		startMarketOrderHaveRunnable();
	}

	private void setBaseData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void setBaseView() {
		setHeader();
		
		searchLay =findViewById(R.id.list_search);
		manageLay = findViewById(R.id.list_manage);
		mNoInfoView_Search=(TextView)findViewById(R.id.order_business_search_list_text_noinfo);
		mNoInfoLayout_Search=(LinearLayout)findViewById(R.id.order_business_search_list_layout_noinfo);
		mListView_Search = (ListView) findViewById(R.id.order_business_search_list_list);

        mEditText_Search=(EditText)findViewById(R.id.order_business_search_edittext);
        mStrSearchText = mEditText_Search.getText().toString();// 订单号码
		
		mNoInfoView = (TextView) findViewById(R.id.order_business_list_text_noinfo);
		mListView = (ListView) findViewById(R.id.order_business_list_list);
		// Both footers come from the same layout, so both buttons share the id nearby_more_btn.
		// onClick tells them apart through mChangeType, not the view.
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);
		mButtonMoreList = mButtonMore;
		View footerSearch = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMoreSearch = (Button) footerSearch.findViewById(R.id.nearby_more_btn);
		mButtonMoreSearch.setOnClickListener(onClick);
		mButtonMoreSearch.setVisibility(View.GONE);
		// mButtonMore ends up on the search footer, which fits the starting tab. mButtonMoreList
		// keeps the manage footer for the tab switch.
		mButtonMore = mButtonMoreSearch;
		
		mMarketOrderAdapter = new MarketOrderAdapter(this);
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mMarketOrderAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
		
        // 搜索订单
        mMarketOrderHaveAdapter = new  MarketOrderHaveAdapter(this);
        mListView_Search.addFooterView(footerSearch);
        mListView_Search.setDivider(null);
        mListView_Search.setDividerHeight(0);
        mListView_Search.setAdapter(mMarketOrderHaveAdapter);
        // Both lists share onItemClick, which branches on mChangeType. Only manage-tab clicks act.
        mListView_Search.setOnItemClickListener(onItemClick);
        mListView_Search.setFocusable(false);
	}


	private void setHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText(R.string.Market_Order_Business_List_Top_Title);
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		
		RadioGroup mChangeDroup = (RadioGroup) findViewById(R.id.order_business_list_change_group);
		mChangeDroup.setOnCheckedChangeListener(onChange);
		
		ImageButton mSearchImgBtn =(ImageButton)findViewById(R.id.order_business_search_imgbtn);
		mSearchImgBtn.setOnClickListener(onClick);
		Button mSearchBtn=(Button)findViewById(R.id.order_business_search_btn);
		mSearchBtn.setOnClickListener(onClick);
		
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
				
			// Reached from either footer. The current tab decides which list's next page loads,
			// and the button shows the loading text until the callback resets it.
			case R.id.nearby_more_btn:
				switch (mChangeType) {
				case 1:
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					// 搜索订单
					startMarketOrderHaveRunnable();
					break;
				case 2:
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					// 商家订单
					startMarketOrderRunnable();
					break;
				default:
					break;
				}
				break;
				
				
            // 搜索优惠码 界面
            case R.id.order_business_search_btn:
				// The code is trimmed first, so input that is only spaces gets a toast instead of
				// a request.
				mStrSearchText = mEditText_Search.getText().toString().trim();// 订单号码
				if (CommonUtil.strIsNull(mStrSearchText)) {
					mApplicationUtil.ToastShow(mContext, "请输入订单优惠码");
				} else {
					// 搜索订单优惠码
					startMarketOrderSearchRunnable();
				}
            	break;
            // This only empties the field and does not reload either list.
            case R.id.order_business_search_imgbtn:
				mEditText_Search.setText("");
            	break;
			case R.id.common_top_post_btn:
				startActivity(new Intent(mContext,MarketOrderAddActivity.class));
				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (mChangeType) {
			case 1:
				break;
			case 2:
				// Items are read from the manage adapter, because this case only runs while the
				// manage tab is shown.
				MarketOrderObject item =(MarketOrderObject) mMarketOrderAdapter.getItem(position);
				showTiJian(item);
				break;
			default:
				break;
			}
		}
	};
	private RadioGroup.OnCheckedChangeListener onChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Ignores changes while an earlier switch's load is still pending. The list callback
			// clears the lock.
			if (!mChangedLock) {
				mChangedLock=true;
				switch (checkedId) {
				case R.id.order_business_list_change_radio_button1:
					mChangeType=1;
					// mButtonMore is repointed before clearing, so clearListSearchView hides the
					// footer of the tab being shown.
					mButtonMore = mButtonMoreSearch;
					searchLay.setVisibility(View.VISIBLE);
					manageLay.setVisibility(View.GONE);
					// The field is emptied before the reload reads it, so the reload gets an empty
					// search text.
					mEditText_Search.setText("");
					clearListSearchView();
					break;
				case R.id.order_business_list_change_radio_button2:
					mChangeType=2;
					mButtonMore = mButtonMoreList;
					searchLay.setVisibility(View.GONE);
					manageLay.setVisibility(View.VISIBLE);
					clearListView();
					break;

				default:
					break;
				}
			}
		}
	};

	
	
	
	
	private void showTiJian(final MarketOrderObject item) {
		if (item != null) {
			String til="确认提示";
			String msg="确认推荐 "+item.sTitle;
			// sType 1 marks an item as already recommended, so the dialog asks to cancel the
			// recommendation instead of setting it.
			if (item.sType == 1) {
				til="取消提示";
				msg="取消推荐 "+item.sTitle;
			}
			
			DialogUtil.getINTERNAL().showTowButton(mContext, til, msg, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					int topic=1;
                    // The new topic is the opposite of the current state. For example, sType 1
                    // gives topic 0 (cancel), and any other value gives 1 (set).
                    if (Common.objectToInteger(item.sType)==1) {
                    	topic=0;
					}
                    startSetTopicRunnable(item.sId, topic);
				}
			}, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	}
	}
	
	/**
	 * Restarts the manage list from page 1. It empties the search field and the adapter data,
	 * hides the footer, then loads a fresh first page.
	 */
	private void clearListView() {
		mPage = 1;
		mEditText_Search.setText("");
		mListView.clearTextFilter();
		mMarketOrderAdapter.mList.clear();
		// Setting the adapter again makes the list redraw from the now-empty data before the new
		// page arrives.
		mListView.setAdapter(mMarketOrderAdapter);
		mButtonMore.setVisibility(View.GONE);
		startMarketOrderRunnable();
	}
	/**
	 * Restarts the search list from page 1 in the same way, keeping the search field's current
	 * text.
	 */
	private void clearListSearchView() {
		mPage = 1;
		mListView_Search.clearTextFilter();
		mMarketOrderHaveAdapter.mList.clear();
		mListView_Search.setAdapter(mMarketOrderHaveAdapter);
		mButtonMore.setVisibility(View.GONE);
		startMarketOrderHaveRunnable();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog before the activity goes away, so the dialog does not
		// outlive the activity's window.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	/*========商家订单========*/
	private void startMarketOrderRunnable() {
		if (!mMarketOrderRunLock) {
			mMarketOrderRunLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mMarketOrderRunnable == null) {
				mMarketOrderRunnable = new MarketOrderRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								// msg.what 1 means success: obj holds the page's items and arg1 is
								// compared with mPage as the last page number. 0 means a load
								// error, 999 means no data, and any other code has its obj text
								// shown as a toast.
								switch (msg.what) {
								case 1:
									mButtonMore.setText(R.string.Merchants_Text_More);
									@SuppressWarnings("unchecked")
									ArrayList<MarketOrderObject> mlist = (ArrayList<MarketOrderObject>) msg.obj;
									if (mlist != null) {
                                        mMarketOrderAdapter.mList.addAll(mlist);
										// Once the items are copied into the adapter, the received
										// list is emptied.
										mlist.clear();
									}
									mMarketOrderAdapter.notifyDataSetChanged();
									mButtonMore.setVisibility(View.VISIBLE);
									// For example, with arg1 = 3: at mPage 1 the button stays
									// visible and mPage becomes 2, and at mPage 3 the button is
									// hidden because no pages remain.
									if (mPage==msg.arg1) {
										mButtonMore.setVisibility(View.GONE);
									}else {
										mPage++;
									}
									break;
								case 0:
									mButtonMore.setText(R.string.Merchants_Text_LoadError);
									mButtonMore.setVisibility(View.VISIBLE);
									break;
								case 999:
									mListView.setVisibility(View.GONE);
									mNoInfoView.setVisibility(View.VISIBLE);
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								// The locks are released and the dialog hidden for every message
								// code, so after an error the footer button can retry.
								mMarketOrderRunLock = false;
								mChangedLock=false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
			}
			// The same runnable is reused, so its login key, page and page size are set again
			// before every start.
			mMarketOrderRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;
			mMarketOrderRunnable.mPage=mPage;
			mMarketOrderRunnable.mPageSize=mPagesize;
			// caseType 1 asks this runnable for the paged list. The set-recommend request uses 6
			// on the same runnable class.
			mMarketOrderRunnable.caseType=1;
			new Thread(mMarketOrderRunnable).start();
		}
	}
	
    /* ========搜索订单======== */
    private void startMarketOrderHaveRunnable() {
        if (!mMarketOrderHaveRunLock) {
            mMarketOrderHaveRunLock = true;
            CustomProgressDialog.show(mCustomProgressDialog);
            if (mMarketOrderHaveRunnable == null) {
                mMarketOrderHaveRunnable = new MarketOrderUserRunnable(
                        new IRefreshUIContainer() {

                            @Override
                            public void refreshUI(Message msg) {
                                // Visibility is reset first, so an earlier no-data state does not
                                // linger once new results arrive.
                                mListView_Search.setVisibility(View.VISIBLE);
                                mNoInfoView_Search.setVisibility(View.GONE);
                                mNoInfoLayout_Search.setVisibility(View.GONE);
                                switch (msg.what) {
                                case 1:
                                    mButtonMore.setText(R.string.Merchants_Text_More);
                                    @SuppressWarnings("unchecked")
									ArrayList<MarketOrderUserObject> mlist = (ArrayList<MarketOrderUserObject>) msg.obj;
                                    if (mlist != null) {
                                        mMarketOrderHaveAdapter.mList.addAll(mlist);
                                        mlist.clear();
                                    }
                                    mMarketOrderHaveAdapter.notifyDataSetChanged();
                                    mButtonMore.setVisibility(View.VISIBLE);
                                    if (mPage==msg.arg1) {
                                        mButtonMore.setVisibility(View.GONE);
                                    }else {
                                        mPage++;
                                    }
                                    break;
                                case 0:
                                    mButtonMore.setText(R.string.Merchants_Text_LoadError);
                                    mButtonMore.setVisibility(View.VISIBLE);
                                    break;
                                case 999:
                                    mListView_Search.setVisibility(View.GONE);
                                    // With no search text, the plain no-info text is shown. With a
                                    // code entered, the no-match layout is shown instead.
                                    if (CommonUtil.strIsNull(mStrSearchText )) {
										mNoInfoView_Search.setVisibility(View.VISIBLE);
									}else {
										mNoInfoLayout_Search.setVisibility(View.VISIBLE);
									}
                                    break;
                                default:
                                    mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                    break;
                                }
                                mMarketOrderHaveRunLock = false;
                                mChangedLock=false;
                                CustomProgressDialog.hide(mCustomProgressDialog);
                            }
                        });
            }
			// The shown user's login id is passed as the runnable's mBid.
			mMarketOrderHaveRunnable.mBid=String.valueOf(ManageData.mConfigObject.sLoginId);
			mMarketOrderHaveRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;
			mMarketOrderHaveRunnable.mPage=mPage;
			mMarketOrderHaveRunnable.mPageSize=mPagesize;

			// The field is read again here, so the paging request and the callback's 999 branch
			// use the current text.
			mStrSearchText = mEditText_Search.getText().toString().trim();// 订单号码
			// mOrderCode is only assigned when text is present, so an empty field leaves that
			// field as it was.
			if (!CommonUtil.strIsNull(mStrSearchText)) {
				mMarketOrderHaveRunnable.mOrderCode=mStrSearchText;
			}
			// mCaseType 2 pages through orders. The single-code lookup below uses 4 on the same
			// runnable class.
			mMarketOrderHaveRunnable.mCaseType=2;
            new Thread(mMarketOrderHaveRunnable).start();
        }
    }
    /* ========搜索优惠码======== */
	private void startMarketOrderSearchRunnable() {
		if (!mMarketOrderSearchRunLock) {
			mMarketOrderSearchRunLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mMarketOrderSearchRunnable == null) {
				mMarketOrderSearchRunnable = new MarketOrderUserRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								mListView_Search.setVisibility(View.VISIBLE);
								mNoInfoView_Search.setVisibility(View.GONE);
								mNoInfoLayout_Search.setVisibility(View.GONE);
								switch (msg.what) {
								case 1:
									// mStrSearchText is re-read when the request starts. If it is
									// empty, a toast is shown and no screen opens.
									if (CommonUtil.strIsNull(mStrSearchText)) {
										mApplicationUtil.ToastShow(mContext, "没有优惠码 不能过去");
									}else {
										@SuppressWarnings("unchecked")
										List<Object> listArr = (List<Object>) msg.obj;
										// A MarketOrderUserObject must be at index 0 and a
										// VipOrderDownobject at index 1. A null list or one with
										// fewer than two entries opens nothing.
										if (listArr != null && listArr.size()>=2) {
											MarketOrderUserObject item=(MarketOrderUserObject)listArr.get(0);
											VipOrderDownobject item2=(VipOrderDownobject)listArr.get(1);
											Intent intent =new Intent(activity, MarketOrderPayActivity.class);
											// The pay screen gets the searched code under
											// "ordercode" and the two objects under "item" and
											// "item2".
											intent.putExtra("ordercode", mStrSearchText);
											intent.putExtra("item", item);
											intent.putExtra("item2", item2);
											startActivity(intent);
										}
									}
									break;
								case 999:
									mListView_Search.setVisibility(View.GONE);
									if (CommonUtil.strIsNull(mStrSearchText )) {
										mNoInfoView_Search.setVisibility(View.VISIBLE);
									}else {
										mNoInfoLayout_Search.setVisibility(View.VISIBLE);
									}
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								// Only this lookup's lock is released. mPage, mChangedLock and the
								// list contents are left alone, because the lookup does not page.
								mMarketOrderSearchRunLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
			}
			mMarketOrderSearchRunnable.mBid=String.valueOf(ManageData.mConfigObject.sLoginId);
			mMarketOrderSearchRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;

			mStrSearchText = mEditText_Search.getText().toString().trim();// 订单号码
			if (!CommonUtil.strIsNull(mStrSearchText)) {
				mMarketOrderSearchRunnable.mOrderCode=mStrSearchText;
			}
			mMarketOrderSearchRunnable.mCaseType=4;
			new Thread(mMarketOrderSearchRunnable).start();
		}
	}
	/*========设置推荐========*/
	private void startSetTopicRunnable(int id,int topic) {
		if (!mSetTopicRunnableLock) {
			// type is recorded before the request, so the callback knows whether a set or a cancel
			// succeeded.
			type=topic;
			mSetTopicRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mSetTopicRunnable == null) {
				mSetTopicRunnable = new MarketOrderRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									String str="取消推荐成功";
									if (type==1) {
										str="设置推荐成功";
									}
                               	 	mApplicationUtil.ToastShow(mContext, str);
                               	 	// After a successful change, the manage list reloads from page
                               	 	// 1 so the new recommend state appears.
                               	 	clearListView();
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								mSetTopicRunnableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
			}
			mSetTopicRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;
			
			// The id and topic are sent as strings through Common.objectToString, and caseType 6
			// selects the set-recommend request.
			mSetTopicRunnable.mId=Common.objectToString(id);
			mSetTopicRunnable.mTopic=Common.objectToString(topic);
			mSetTopicRunnable.caseType=6;
			new Thread(mSetTopicRunnable).start();
		}
	}
	
}
