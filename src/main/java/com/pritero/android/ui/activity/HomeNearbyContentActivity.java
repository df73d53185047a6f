/*
 * Shows a merchant's detail page: a header with logo, contact data and action buttons, followed by
 * a list of that merchant's cash coupons with a "more" footer. onCreate resolves a merchant id
 * from the intent and builds the views. It draws any MarketObject passed in right away, then
 * starts three background loads in parallel: merchant detail, the first coupon page and the
 * comment count. Each load reports through an IRefreshUIContainer callback that updates the views
 * and clears its own boolean lock; favouriting works the same way on demand. Buttons launch other
 * screens with the merchant id or call helpers for dialing, maps and login.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.NearbyContentCashCouponListAdapter;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.data.object.tradearea.CommentObject;
import com.pritero.android.ui.activity.lottery.HomeNearbyContentCostActivity;
import com.pritero.android.ui.activity.order.MarketOrderListActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;
import com.pritero.android.ui.activity.tradearea.HomeYouHuiActivity;
import com.pritero.android.ui.activity.tradearea.MarketCommentListActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MarketRunnable;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.android.ui.runnable.tradearea.CommentRunnable;
import com.pritero.android.ui.runnable.user.UserSaveSearchRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家详细：商家信息、现金券、拨打电话、收藏、路线、会员消费、商铺评价
 * 来源：extra "item"（MarketObject，可为null），或 extra "id"（商家ID）；"fromActvity" 为来源页面
 */
public class HomeNearbyContentActivity extends BaseActivity {

	/**
	 * Kept so anonymous listeners and callbacks can pass the activity as a Context.
	 */
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;

	/** 商家实体 */
	private MarketObject mMarketObj;
	/** 商家ID */
	private String mCid;
	/** 来源页面 */
	private String mFromActivity = "";

	/** 商家信息显示控件 */
	private ImageView mImgView;
	/**
	 * These views live in the inflated list header, not in the activity layout.
	 */
	private TextView mTitleView, mAddressView, mPhoneView, mProductView, mInfoView;
	private Button mCommentBtn;
	private TextView mCashTitleView;
	private Button mCashMoreBtn;

	/** 现金券列表 */
	private ListView mListView;
	/**
	 * Its mCashCouponObjects list is replaced by the coupon callback and read by onItemClick.
	 */
	private NearbyContentCashCouponListAdapter mCashAdapter;
	/** 首页显示的现金券个数，更多进入商家现金券列表 */
	private int mCashPageSize = 5;

	/** 评论总数 */
	private CommentObject mCommentObject;

	private MarketRunnable mMarketOneRunnable;
	private CashCouponRunnable mCashCouponRunnable;
	private CommentRunnable mCommentNumRunnable;
	private UserSaveSearchRunnable mAddSaveRunnable;
	/**
	 * Each lock is set when its request starts and cleared in its callback, so a repeated start
	 * while that request runs does nothing.
	 */
	private boolean mMarketOneRunnableLock = false;
	private boolean mCashCouponRunnableLock = false;
	private boolean mCommentNumRunnableLock = false;
	private boolean mAddSaveRunnableLock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_nearby_content);
		// May call finish and set mCid to null when no usable id was passed.
		setBaseData();
		// 没有商家ID时页面已关闭
		if (CommonUtil.strIsNull(mCid)) {
			return;
		}
		// Views must exist before initLayout and before any callback can touch them.
		initHeader();
		initContent();
		// A passed-in object is shown at once and replaced when the detail request returns.
		if (mMarketObj != null) {
			initLayout();
		}
		// The three requests run on separate threads and may finish in any order; only the detail
		// request shows the progress dialog.
		startMarketOneRunnable();
		startCashCouponRunnable();
		startCommentNumRunnable();
	}

	/** 初始化数据 */
	private void setBaseData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// "item" 可能为null，此时用 "id"
			mMarketObj = (MarketObject) bundle.getSerializable("item");
			if (mMarketObj != null) {
				// An id from the passed object takes priority over the extra "id".
				mCid = mMarketObj.sId;
			} else {
				mCid = bundle.getString("id");
			}
			mFromActivity = bundle.getString("fromActvity");
		}
		// Any id that does not convert to at least 1, e.g. "0", counts as missing: mCid is cleared
		// and the activity finishes, which onCreate checks before building anything.
		if (Common.objectToInteger(mCid) < 1) {
			mCid = null;
			finish();
		}
	}

	/** 初始化头部 */
	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(R.string.Nearby_Content_Top_Title);
	}

	/** 初始化内容 */
	private void initContent() {
		// Inflated without a parent and added below as the list header, so it scrolls together
		// with the coupons.
		View mHeader = getLayoutInflater().inflate(R.layout.activity_home_nearby_content_head, null);
		mImgView = (ImageView) mHeader.findViewById(R.id.content_img);
		mTitleView = (TextView) mHeader.findViewById(R.id.content_title);
		mAddressView = (TextView) mHeader.findViewById(R.id.content_address);
		mPhoneView = (TextView) mHeader.findViewById(R.id.content_phone_textview);
		mPhoneView.setOnClickListener(onClick);
		mProductView = (TextView) mHeader.findViewById(R.id.content_product);
		mInfoView = (TextView) mHeader.findViewById(R.id.content_info);
		mHeader.findViewById(R.id.content_line_query).setOnClickListener(onClick);
		mHeader.findViewById(R.id.save_market_btn).setOnClickListener(onClick);
		mHeader.findViewById(R.id.nearby_content_cost_btn).setOnClickListener(onClick);
		mHeader.findViewById(R.id.nearby_content_order_btn).setOnClickListener(onClick);
		mCommentBtn = (Button) mHeader.findViewById(R.id.nearby_content_comment_btn);
		mCommentBtn.setOnClickListener(onClick);
		mCashTitleView = (TextView) mHeader.findViewById(R.id.nearby_content_cash_title);
		// Hidden until the coupon callback reports at least one coupon.
		mCashTitleView.setVisibility(View.GONE);

		// 更多现金券：进入该商家的现金券列表
		View mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mCashMoreBtn = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mCashMoreBtn.setText(R.string.Merchants_Text_More);
		mCashMoreBtn.setOnClickListener(onClick);
		// Hidden until the coupon callback reports more than one page.
		mCashMoreBtn.setVisibility(View.GONE);

		mCashAdapter = new NearbyContentCashCouponListAdapter(this);
		mListView = (ListView) findViewById(R.id.nearby_content_list);
		// Header and footer are added before setAdapter, which older platform versions require.
		mListView.addHeaderView(mHeader);
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mCashAdapter);
		mListView.setOnItemClickListener(onItemClick);
	}

	/** 显示商家信息 */
	private void initLayout() {
		// The logo loads asynchronously, with no_pic as the placeholder.
		ManageData.mAsynImageLoader.showImageAsyn(mImgView, mMarketObj.sLogo, R.drawable.no_pic);
		mTitleView.setText(mMarketObj.sTitle);
		// A null or empty address or phone is formatted as an empty string, so the label still
		// shows.
		mAddressView.setText(getString(R.string.Nearby_Content_Address, CommonUtil.strIsNull(mMarketObj.sAddress) ? "" : mMarketObj.sAddress));
		mPhoneView.setText(getString(R.string.Nearby_Content_Phone, CommonUtil.strIsNull(mMarketObj.sMobile) ? "" : mMarketObj.sMobile));
		mProductView.setText(mMarketObj.sProduct);
		// The product line is hidden when empty.
		mProductView.setVisibility(CommonUtil.strIsNull(mMarketObj.sProduct) ? View.GONE : View.VISIBLE);
		if (!CommonUtil.strIsNull(mMarketObj.sInfo)) {
			mInfoView.setText(mMarketObj.sInfo);
		} else {
			mInfoView.setText(R.string.Merchants_Text_Uninfo);
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.content_phone_textview: // 拨打电话
				if (mMarketObj != null) {
					// A null number becomes empty; otherwise it is passed through strTrim and has
					// hyphens removed, e.g. 0571-88881234 becomes 057188881234, and it must then
					// be numeric to be dialled.
					String tell = mMarketObj.sMobile == null ? "" : Common.strTrim(mMarketObj.sMobile).replace("-", "");
					if (!CommonUtil.strIsNull(tell) && CommonUtil.isNumber(tell)) {
						CommonUtil.startPhoneDial(mContext, tell);
					} else {
						mApplicationUtil.ToastShow(mContext, getString(R.string.Nearby_Content_Phone_Error));
					}
				}
				break;
			case R.id.content_line_query: // 路线
				if (mMarketObj != null) {
					// Longitude is passed before latitude.
					showMapChose(mMarketObj.sLongitude, mMarketObj.sLatitude, mContext);
				}
				break;
			case R.id.save_market_btn: // 收藏
				// With iLoginType 2 the tap does nothing; otherwise a logged-in user favourites,
				// and anyone else gets a toast and the login screen.
				if (ManageData.mConfigObject.iLoginType != 2) {
					if (ManageData.mConfigObject.bIsLogin) {
						startAddSaveRunnable();
					} else {
						mApplicationUtil.ToastShow(mContext, getString(R.string.Common_User_No_Login));
						CommonUtil.skipUserLogin(HomeNearbyContentActivity.this);
					}
				}
				break;
			case R.id.nearby_content_cost_btn: // 会员消费
				// Needs a login with iLoginType 1; otherwise mLastLoginType is set to 1 and saved
				// before the login screen opens.
				if (ManageData.mConfigObject.bIsLogin && ManageData.mConfigObject.iLoginType == 1) {
					intent = new Intent(mContext, HomeNearbyContentCostActivity.class);
					intent.putExtra("id", mCid);
					startActivity(intent);
				} else {
					mApplicationUtil.ToastShow(mContext, getString(R.string.Common_User_No_Login));
					ManageData.mConfigObject.mLastLoginType = 1;
					ManageData.mConfigObject.save();
					CommonUtil.skipUserLogin(HomeNearbyContentActivity.this);
				}
				break;
			case R.id.nearby_content_comment_btn: // 商铺评价
				intent = new Intent(mContext, MarketCommentListActivity.class);
				intent.putExtra("id", mCid);
				// mCommentObject is still null if the count has not arrived or failed.
				intent.putExtra("item", mCommentObject);
				startActivity(intent);
				break;
			case R.id.nearby_content_order_btn: // 优惠产品
				// Coming from this merchant's product list, finishing returns there instead of
				// stacking another copy.
				if ("MarketOrderListActivity".equals(mFromActivity)) {
					// 从该商家的产品列表进入，返回即可
					finish();
				} else {
					intent = new Intent(mContext, MarketOrderListActivity.class);
					intent.putExtra("item", mMarketObj);
					intent.putExtra("id", mCid);
					intent.putExtra("fromActivity", "HomeNearbyContentActivity");
					startActivity(intent);
				}
				break;
			case R.id.nearby_more_btn: // 更多现金券
				intent = new Intent(mContext, HomeYouHuiActivity.class);
				intent.putExtra("fromActivity", "HomeNearbyContentActivity");
				intent.putExtra("uid", mCid);
				// The title is empty when no merchant object has loaded yet.
				intent.putExtra("tradeName", mMarketObj == null ? "" : mMarketObj.sTitle);
				startActivity(intent);
				break;
			}
		}
	};

	/** 现金券详细 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 适配器返回的是现金券的下标；表头和表尾返回null
			Object index = parent.getAdapter().getItem(position);
			// Also bounds-checks the index, in case the list shrank after the row was drawn.
			if (index instanceof Integer && (Integer) index < mCashAdapter.mCashCouponObjects.size()) {
				CashCouponObject item = mCashAdapter.mCashCouponObjects.get((Integer) index);
				Intent intent = new Intent(mContext, CashCouponShowActivity.class);
				intent.putExtra("id", String.valueOf(item.sId));
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		// For each runnable that was created, pending posts of it are removed from its myHandler
		// before the activity goes.
		if (mMarketOneRunnable != null)
			mMarketOneRunnable.myHandler.removeCallbacks(mMarketOneRunnable);
		if (mCashCouponRunnable != null)
			mCashCouponRunnable.myHandler.removeCallbacks(mCashCouponRunnable);
		if (mCommentNumRunnable != null)
			mCommentNumRunnable.myHandler.removeCallbacks(mCommentNumRunnable);
		if (mAddSaveRunnable != null)
			mAddSaveRunnable.myHandler.removeCallbacks(mAddSaveRunnable);
		super.onDestroy();
	}

	/** 获取商家信息 */
	private void startMarketOneRunnable() {
		if (!mMarketOneRunnableLock) {
			mMarketOneRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mMarketOneRunnable == null) {
				mMarketOneRunnable = new MarketRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							MarketObject item = (MarketObject) msg.obj;
							if (item != null) {
								// 列表传来的距离不在详细信息里
								if (mMarketObj != null && CommonUtil.strIsNull(item.sDistance)) {
									item.sDistance = mMarketObj.sDistance;
								}
								// The fresh object replaces the old one and the header is redrawn
								// from it.
								mMarketObj = item;
								initLayout();
							}
							break;
						default:
							// On failure msg.obj is shown as the toast text.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// The lock is released and the dialog hidden for every result.
						mMarketOneRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mMarketOneRunnable.mId = mCid;
			mMarketOneRunnable.mOperation = "one";
			new Thread(mMarketOneRunnable).start();
		}
	}

	/** 获取商家的现金券 */
	private void startCashCouponRunnable() {
		if (!mCashCouponRunnableLock) {
			mCashCouponRunnableLock = true;
			if (mCashCouponRunnable == null) {
				mCashCouponRunnable = new CashCouponRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							// 线程的列表会被复用，这里复制一份
							ArrayList<CashCouponObject> list = new ArrayList<CashCouponObject>((List<CashCouponObject>) msg.obj);
							// The adapter's list is filled in place, since onItemClick reads the
							// same list.
							mCashAdapter.mCashCouponObjects.clear();
							mCashAdapter.mCashCouponObjects.addAll(list);
							mCashAdapter.notifyDataSetChanged();
							mCashTitleView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
							// 多于一页时显示更多
							mCashMoreBtn.setVisibility(msg.arg1 > 1 ? View.VISIBLE : View.GONE);
							break;
						case 999: // 没有现金券
							mCashTitleView.setVisibility(View.GONE);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mCashCouponRunnableLock = false;
					}
				});
			}
			mCashCouponRunnable.mCaseType = 9;
			// Fields are overwritten before each start; the id goes as an integer, and the request
			// is always page 1 of mCashPageSize.
			mCashCouponRunnable.mId = Common.objectToInteger(mCid);
			mCashCouponRunnable.mPage = 1;
			mCashCouponRunnable.mPageSize = mCashPageSize;
			new Thread(mCashCouponRunnable).start();
		}
	}

	/** 获取评论总数 */
	private void startCommentNumRunnable() {
		if (!mCommentNumRunnableLock) {
			mCommentNumRunnableLock = true;
			if (mCommentNumRunnable == null) {
				mCommentNumRunnable = new CommentRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mCommentObject = (CommentObject) msg.obj;
							// A null result leaves the button's default text.
							if (mCommentObject != null) {
								mCommentBtn.setText(getString(R.string.Nearby_Content_Comment_Num, mCommentObject.sNumCount));
							}
							break;
						default:
							// 没有评论数时按钮保持默认文字
							break;
						}
						mCommentNumRunnableLock = false;
					}
				});
			}
			mCommentNumRunnable.mCid = Common.objectToInteger(mCid);
			mCommentNumRunnable.mCaseType = 2;
			new Thread(mCommentNumRunnable).start();
		}
	}

	/** 收藏商家 */
	private void startAddSaveRunnable() {
		if (!mAddSaveRunnableLock) {
			mAddSaveRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mAddSaveRunnable == null) {
				mAddSaveRunnable = new UserSaveSearchRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, getString(R.string.Market_Save_Success));
							break;
						case 11: // 登录失效
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							CommonUtil.skipUserLogin(HomeNearbyContentActivity.this);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, getString(R.string.Market_Save_Fail));
							break;
						}
						mAddSaveRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// The login key is read at each start, so a key from a fresh login is used.
			mAddSaveRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mAddSaveRunnable.mOperation = "add";
			mAddSaveRunnable.mCompanyId = mCid;
			new Thread(mAddSaveRunnable).start();
		}
	}
}
