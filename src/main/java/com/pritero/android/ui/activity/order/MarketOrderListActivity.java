/*
 * Shows one shop's header details and a paged list of its products. The shop id comes from the
 * "item" serializable extra or, failing that, the "id" string extra. Shop details are fetched on a
 * background thread, and only a successful result starts the first product-page fetch. Each
 * background task has its own boolean lock, set before its thread starts and cleared in its
 * refreshUI callback, so taps made while a task is running are ignored. The header buttons save
 * the shop as a favourite, share it, dial it, open its detail page or open the exchange page.
 */
package com.pritero.android.ui.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketOrderShowAdapter;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.activity.user.UserPersonalExchangeActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MarketRunnable;
import com.pritero.android.ui.runnable.order.MarketOrderRunnable;
import com.pritero.android.ui.runnable.user.UserSaveSearchRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;

/**
 * 周边搜索--产品列表
 */
public class MarketOrderListActivity extends BaseActivity {
	
	/**商店实体*/
	private MarketObject mMarketObj;
	
	/** 商店信息显示控件 */
	private TextView mTitle, mDowm, mAddress, mPhoneView;
	
	/**图标Logo*/
	private ImageView mImg;
	
	/** 商店Id */
	private String mCid;
	
	/**
	 * One dialog serves both the product-list fetch and the favourite task; their callbacks hide
	 * it and onDestroy dismisses it.
	 */
	private CustomProgressDialog mCustomProgressDialog;
	/**商店产品列表*/
	private ListView mListView;
	
	/**
	 * Footer row holding the "more" button; as a list footer it always sits after the last
	 * product.
	 */
	private View mFooter;
	private Button mButtonMore;
	private TextView mNoInfoView;
	
	
	/**
	 * Both refer to this activity, so anonymous listeners and callbacks can use them where `this`
	 * would mean the inner object.
	 */
	private Activity activity = this;
	private Context mContext = this;

	/**来源页面*/
	private String fromActivity = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order_list);
		setBaseData();
		setBaseView();

		// Details are fetched even when a shop object arrived with the intent; the product list
		// starts only from this task's success callback.
		startMarketRunnable();
	}

	/** 初始化数据 */
	private void setBaseData() {
		// Static setting, applied before the dialog instance is created.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		try {
			// A failed or absent extra is swallowed, leaving mMarketObj null so the id is read
			// from the "id" extra instead.
			mMarketObj = (MarketObject)getIntent().getSerializableExtra("item");
		} catch (Exception e) {}
		
		if(mMarketObj != null) {
			mCid = mMarketObj.sId;
		}else {
			mCid = getIntent().getExtras().getString("id");
		}
		// A null or empty id closes the page, and fromActivity then stays "".
		if (CommonUtil.strIsNull(mCid)) {
			finish();
		} else {
			try {
				// If the extra is missing this may set fromActivity to null, which is why later
				// checks test for null first.
				fromActivity = getIntent().getExtras().getString("fromActivity");
			} catch (Exception e) {}
		}
	}

	/** 加载控件数据 */
	private void setBaseView() {
		setHead();
		setContentView();
		
		mNoInfoView = (TextView) findViewById(R.id.order_list_text_noinfo);
		mListView = (ListView) findViewById(R.id.order_list_list);
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		
		mButtonMore.setOnClickListener(onClick);
		// Hidden until the first page result decides whether more pages exist.
		mButtonMore.setVisibility(View.GONE);
		
		mMarketOrderShowAdapter = new MarketOrderShowAdapter(this);
		// The footer is added before setAdapter, which older Android list views require.
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mMarketOrderShowAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
	}

	/** 初始化头部 */
	private void setHead() {
		Button backBtn = (Button) findViewById(R.id.order_back);
		backBtn.setOnClickListener(onClick);
		Button saveMarket = (Button) findViewById(R.id.save_market_btn);
		saveMarket.setOnClickListener(onClick);
		Button shareBtn = (Button) findViewById(R.id.share_market_btn);
		shareBtn.setOnClickListener(onClick);
	}
	
	/** 初始化商店信息 */
	private void setContentView() {
		LinearLayout mToInfoLay = (LinearLayout) findViewById(R.id.market_order_business_to_info);  //跳转到商店
		mToInfoLay.setOnClickListener(onClick);  //商店--详情
		mTitle = (TextView) findViewById(R.id.market_order_business_title);
		mImg = (ImageView) findViewById(R.id.market_order_business_img);
		mDowm = (TextView) findViewById(R.id.market_order_business_down);
		mAddress = (TextView)findViewById(R.id.market_order_business_address);
		mPhoneView = (TextView) findViewById(R.id.market_order_business_phone_text);
		
		//商店电话号码
		LinearLayout mPhoneLay = (LinearLayout) findViewById(R.id.market_order_business_phone_layout);
		mPhoneLay.setOnClickListener(onClick);
		
		//消费
		LinearLayout mCostLay = (LinearLayout) findViewById(R.id.market_order_business_cost_layout);
		mCostLay.setOnClickListener(onClick);
		
		//获取商家信息赋值到内容
		if(mMarketObj != null) {
			initCompanyLayout(mMarketObj);
		}
		
		// When opened from the shop detail page, this button is hidden.
		if(fromActivity != null && fromActivity.equals("HomeNearbyContentActivity")) {
			findViewById(R.id.order_list_can_btn_loadimg).setVisibility(View.GONE);
		}
	}
	
	/**初始化商店信息*/
	private void initCompanyLayout(MarketObject item) {
		if(item != null) {
			mTitle.setText(item.sTitle);
			// The logo loads asynchronously, with no_pic shown as the placeholder.
			ManageData.mAsynImageLoader.showImageAsyn(mImg, item.sLogo, R.drawable.no_pic);
			mDowm.setText(CommonUtil.changShowHui(item.sDown));
			mAddress.setText(item.sAddress);
			mPhoneView.setText("" + item.sMobile);
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed so it is not left attached to the destroyed activity's window.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		/** 回收线程 */
		if (mMarketRunnable != null) {
			// removeCallbacks drops only posts of this runnable still queued on its handler; a
			// thread already started keeps running.
			mMarketRunnable.myHandler.removeCallbacks(mMarketRunnable);
		}
		
		if(mMarketOrderRunnable != null) {
			mMarketOrderRunnable.myHandler.removeCallbacks(mMarketOrderRunnable);
		}
		
		if(startAddSaveRunnable != null) {
			startAddSaveRunnable.myHandler.removeCallbacks(startAddSaveRunnable);
		}
		/** 清空列表数据 */
		mMarketOrderShowAdapter.mList.clear();
		super.onDestroy();
	}

	/** 任务锁 */
	private boolean mMarketRunLock = false;
	private MarketRunnable mMarketRunnable; // 获取商店详情的任务

	/** 获取商店详情的任务 */
	private void startMarketRunnable() {
		if (!mMarketRunLock) {
			mMarketRunLock = true;
			if (mMarketRunnable == null) {
				mMarketRunnable = new MarketRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:	// 成功
							// The fetched shop replaces any object passed in, the header is
							// refreshed, and only then is the first product page requested.
							mMarketObj = (MarketObject) msg.obj;
							initCompanyLayout(mMarketObj);
							
							startMarketOrderList();
							break;
						default:
							mApplicationUtil.ToastShow(mContext,
									msg.obj.toString());
							break;
						}
						// The lock is cleared on every outcome so the details task can be started
						// again.
						mMarketRunLock = false;
					}
				});
			}
			// The same runnable instance is reused, so its request fields are reset before every
			// start.
			mMarketRunnable.mId = mCid;
			mMarketRunnable.mOperation = "one";
			new Thread(mMarketRunnable).start();
		}
	}
	 
	//===============【商品列表】===============//
	/** 任务锁 */
	private boolean mMarketOrderRunLock = false;
	/** 获取列表任务 */
	private MarketOrderRunnable mMarketOrderRunnable;
	/** 默认第一页 */
	private int mPage = 1;
	/** 默认每页10条数据 */
	private int mPagesize = 10;
	private MarketOrderShowAdapter mMarketOrderShowAdapter;
	
	/** 获取商店商品列表的任务 */
	private void startMarketOrderList() {
		if (!mMarketOrderRunLock) {
			mMarketOrderRunLock = true;
			// Shown for every page request and hidden at the end of the callback, whatever the
			// result.
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mMarketOrderRunnable == null) {
				mMarketOrderRunnable = new MarketOrderRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 0:	// 加载错误
									// On error the "more" button becomes a retry button, because
									// its click calls startMarketOrderList again with the same
									// mPage.
									mButtonMore
											.setText(R.string.Merchants_Text_LoadError);
									mButtonMore.setVisibility(View.VISIBLE);
									mApplicationUtil.ToastShow(mContext, "网络不给力，请重试...");
									break;
								case 1:	// 加载成功
									mButtonMore
											.setText(R.string.Merchants_Text_More);
									mButtonMore.setVisibility(View.VISIBLE);
									
									@SuppressWarnings("unchecked")
									ArrayList<MarketOrderObject> mlist = (ArrayList<MarketOrderObject>) msg.obj;
									if(mlist != null) {
										// New items are appended to the adapter's list, and the
										// received list is emptied after copying.
										mMarketOrderShowAdapter.mList.addAll(mlist);
										mlist.clear();
									}
									
									mMarketOrderShowAdapter.notifyDataSetChanged();
									// msg.arg1 is compared with the page just loaded. With arg1 =
									// 3, loading page 1 raises mPage to 2 and loading page 2
									// raises it to 3; once page 3 has loaded the values are equal,
									// so the button is hidden and mPage stops.
									if (mPage == msg.arg1) {
										mButtonMore
												.setVisibility(View.GONE);
									} else {
										mPage++;
									}
									break;
								// "No data" acts only when the shop is known. Coming from the
								// detail page, it just shows a message. Otherwise it hides the
								// dialog and opens the detail page after 1000 ms.
								case 999:	// 无数据

									if(mMarketObj != null) {
										mListView.setVisibility(View.GONE);
										mNoInfoView.setText("暂无订单推荐产品，自动跳转到商铺...");
										mNoInfoView.setVisibility(View.VISIBLE);
										
										if(fromActivity != null && fromActivity.equals("HomeNearbyContentActivity")) {
											mNoInfoView.setText("暂无订单推荐产品");
										}else {
											CustomProgressDialog.hide(mCustomProgressDialog);
											// 提示显示一秒后再跳转，不阻塞主线程
											mListView.postDelayed(new Runnable() {
												public void run() {
													// 已离开本页时不再跳转
													if (isFinishing()) {
														return;
													}
													/** 设置带参的intent对象当前activity跳到targetActvity需传递的值 */
													Intent intent = new Intent(MarketOrderListActivity.this, HomeNearbyContentActivity.class);
													intent.putExtra("item", mMarketObj);
													intent.putExtra("fromActvity", "MarketOrderListActivity");
													startActivity(intent);
												}
											}, 1000);
										}
									}
									break;
								default:
									// Any other code closes the page and shows msg.obj as a toast.
									finish();
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								// The lock and dialog are released for every result code,
								// including the 999 delay case.
								mMarketOrderRunLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
			}
			// Each request sends the current mPage, so a retry after an error asks for the same
			// page again.
			mMarketOrderRunnable.mCid = mCid;
			mMarketOrderRunnable.mPage = mPage;
			mMarketOrderRunnable.mPageSize = mPagesize;
			mMarketOrderRunnable.caseType = 4;
			
			new Thread(mMarketOrderRunnable).start();
		}
	}

	//listener事件
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_back:
				finish();
				break;
			case R.id.save_market_btn:	// 收藏
				// When iLoginType is 2 the favourite tap does nothing; a logged-out user is sent
				// to login instead.
				if(ManageData.mConfigObject.iLoginType != 2) {
					if(ManageData.mConfigObject.bIsLogin) {
						startAddSaveRunnable(mCid);
					}else {
						mApplicationUtil.ToastShow(mContext, getString(R.string.Common_User_No_Login));
						CommonUtil.skipUserLogin(MarketOrderListActivity.this);
					}
				}
				break;
			case R.id.share_market_btn:  //共享
				if(mMarketObj != null){
					// Address and phone lines are added only when present, and the phone only when
					// isNumber accepts it.
					String content = "我在同城掌上搜发现一家不错的店，快来看看吧：" + mMarketObj.sTitle + "；\r\n";
					if(!CommonUtil.strIsNull(mMarketObj.sAddress)) {
						content = content + "地址：" + mMarketObj.sAddress + "；\r\n";
					}
					if(CommonUtil.isNumber(mMarketObj.sMobile)) {
						content = content + "电话:" + mMarketObj.sMobile + "；\r\n";
					}
					
					//处理输出方式
					ShareForTczss(mMarketObj.sTitle, content, null);
				}
				break;
			case R.id.market_order_business_to_info:  //商店详情
				if(mMarketObj != null) {
					// The detail page is not reopened when this page was itself opened from it,
					// which keeps the two pages from stacking on each other.
					if(fromActivity == null || !fromActivity.endsWith("HomeNearbyContentActivity")) {
						//处理来自要列表页则打开这个页面，
						Intent intent = new Intent(MarketOrderListActivity.this, HomeNearbyContentActivity.class);
						intent.putExtra("item", mMarketObj);
						intent.putExtra("fromActvity", "MarketOrderListActivity");
						startActivity(intent);
					}
				}
				break;
				
			case R.id.market_order_business_phone_layout:  //拨打电话
				if(mMarketObj != null) {
					// Dialling needs a non-empty number that passes isNumber; anything else shows
					// an error toast.
					if(!CommonUtil.strIsNull(mMarketObj.sMobile) && CommonUtil.isNumber(mMarketObj.sMobile)) {
						CommonUtil.startPhoneDial(mContext, mMarketObj.sMobile);
					}else {
						mApplicationUtil.ToastShow(mContext, "电话号码异常");
					}
				}
				break;
			case R.id.market_order_business_cost_layout:  //消费
				if(mMarketObj != null) {
					// Proceeds only when checkNoLogin returns false and iLoginType is not 2.
					if(!checkNoLogin(mContext)) {
						if(ManageData.mConfigObject.iLoginType != 2) {
							/** 设置带参的intent对象当前activity跳到targetActvity需传递的值 */
							Intent intent = new Intent(mContext, UserPersonalExchangeActivity.class);
							startActivity(intent);
						}
					}
				}
				break;
				
			case R.id.nearby_more_btn:  //更多
				// The label changes to "loading" right away; if a fetch is already running,
				// startMarketOrderList ignores this tap because of its lock.
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startMarketOrderList();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MarketOrderObject item = (MarketOrderObject) mMarketOrderShowAdapter.getItem(position);
			if (item != null) {
				/** 设置带参的intent对象当前activity跳到targetActvity需传递的值 */
				Intent intent = new Intent(activity, MarketOrderContentActivity.class);
				// The item id is parsed as an Integer and turned back into a string before being
				// passed along with the shop id.
				intent.putExtra("id", Common.objectToString(Integer.valueOf(item.sId)));
				intent.putExtra("mCid", mCid);
				startActivity(intent);

				// The slide animation is set right after startActivity so it applies to this
				// transition.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	};
	//===========================  结束    ============================
	
	
	private UserSaveSearchRunnable startAddSaveRunnable;
	private boolean AddSaveRunnableLock = false;
	/**
	 * Saves the given company as a favourite on a background thread, reusing one runnable and
	 * guarded by AddSaveRunnableLock.
	 */
	private void startAddSaveRunnable(String companyid) {
		if (!AddSaveRunnableLock) {
			CustomProgressDialog.show(mCustomProgressDialog);

			AddSaveRunnableLock = true;
			if (startAddSaveRunnable == null) {
				startAddSaveRunnable = new UserSaveSearchRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, getString(R.string.Market_Save_Success));
							break;
						// Code 11 shows the server message and sends the user to login.
						case 11:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							CommonUtil.skipUserLogin(MarketOrderListActivity.this);
							break;

						default:
							mApplicationUtil.ToastShow(mContext, getString(R.string.Market_Save_Fail));
							break;
						}
						// The dialog and lock are released whatever code came back.
						CustomProgressDialog.hide(mCustomProgressDialog);
						AddSaveRunnableLock = false;
					}
				});
			}
			// The login key is read again at each start, so a login made after the runnable was
			// created is used.
			startAddSaveRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			startAddSaveRunnable.mOperation = "add";
			startAddSaveRunnable.mCompanyId = companyid;
			new Thread(startAddSaveRunnable).start();
		}
	}
}
