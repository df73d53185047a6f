/*
 * Places a new order for an item passed in as the "item" extra, with an optional "phone" extra.
 * onCreate creates a progress dialog and an order-success dialog, reads the extras and stops early
 * when there is no item. setBaseView wires the views and at once requests member discount data
 * through GetVipRunnable. Its success callback replaces mVipObj and mObj with the returned objects
 * and then fills the card and item views. The plus and minus buttons recompute the totals from
 * mAfterPrice. Submitting is allowed only once mVipObj is loaded; it sends the order through
 * MarketOrderUserRunnable and shows a returned order code in the success dialog, whose buttons
 * open the user's order list or close the screen.
 */
package com.pritero.android.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.data.object.order.VipOrderDownobject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.GetVipRunnable;
import com.pritero.android.ui.runnable.order.MarketOrderUserRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.List;

public class MarketOrderPlaceActivity extends BaseActivity {

	private Context mContext = this;
	
	private MarketOrderObject mObj;//从商品列表传递的item
	private VipOrderDownobject mVipObj;
	
	private TextView mTitle;//商店
	private TextView mNickName;
	private TextView mVipType;
	private TextView mDown;
	
	private ImageView mPlaceImage;
	private TextView mPlaceTitle;
	private TextView mPlaceNewPrice;
	private TextView mPlaceNum;
	private TextView mPlaceOldPrice;
	private TextView mPlaceSetNum;//购买数量
	private TextView mPlaceMakeToTal;//实际消费
	private TextView mPlaceTotalMoney;//总金额
	
	/**
	 * String copy of the quantity currently shown in mPlaceSetNum. It is refreshed after every
	 * change and sent as the order quantity.
	 */
	private String mPlaceMakeNum;//提交数量
	/**
	 * Unit price parsed from mObj.sPrice in initInfoView. It is used for both on-screen totals and
	 * is sent as the actual price when ordering.
	 */
	private double mAfterPrice;//实际价格
	
	private CustomProgressDialog mCustomProgressDialog;//进度条
	private GetVipRunnable mGetVipRunnable;//获取折扣
	private MarketOrderUserRunnable mMarketOrderUserRunnable;//提交订单
	
	//参数
	private String mStrPhone;//手机号
	/**
	 * Kept apart from mObj because the discount callback replaces mObj with a returned object, and
	 * this id is copied back into it.
	 */
	private int mBusId;//商店ID
	
	private LinearLayout mVipLayout;//折扣布局


	
	private View.OnClickListener onClick = new View.OnClickListener() {
    	
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_top_back_btn:
                	finish();
                    break;
                case R.id.market_order_place_exchange_add://数量加法
                	changeBuyNum(1);
                	break;   
                case R.id.market_order_place_exchange_low://数量减法
                	changeBuyNum(0);
                	break;
                case R.id.market_order_place_vip_layout:
                	// Both objects may be null before the discount request has succeeded, so the
                	// card screen opens only after that.
                	if (mObj != null && mVipObj != null) {
                    	Intent intent = new Intent(mContext, MarketUserVipCardActivity.class);
                    	intent.putExtra("uid", String.valueOf(mVipObj.sUid));
                    	intent.putExtra("cid", String.valueOf(mObj.sCid));
                    	startActivity(intent);
					}
                	break; 
                case R.id.post_submit:
                	if (mVipObj != null) {//折扣信息加载后才可提交
                		startUserMakeOrderRunnable();
					}
                	break;                
                case R.id.order_make_success_userordlist://成功之后转到列表
                	// Opens the order list and closes this screen only when checkNoLogin returns
                	// false.
                	if (!checkNoLogin(mContext)) {
                		Intent intent = new Intent(mContext, MarketOrderUserListActivity.class);
                		startActivity(intent);
                    	finish();
					}
                	break; 
                case R.id.order_make_success_go_on://成功之后继续
                	finish();
                	break;                 	
                default:
                break;
            }
        }
    };
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_order_place);
    	mCustomProgressDialog = CustomProgressDialog.createDialog(this);
    	// The success dialog is created up front so setBaseView can look up its code text and
    	// buttons before any order is made.
    	mCustomMakeOrderSucessDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mOrderMakeSuccess);
    	CustomProgressDialog.setBackCanncel(true);
        setHeader();
        setBaseData();
        // finish() does not end onCreate, so this explicit return keeps setBaseView from running
        // with a null item.
        if (mObj == null) {
        	return;
        }
        setBaseView();
    }
    
    private void setHeader() {
    	Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
    	mBackBtn.setOnClickListener(onClick);
    	
    	TextView mTitle = (TextView) findViewById(R.id.common_top_title);
    	mTitle.setText(R.string.Market_Order_Content_Top_Title);
    	
    	Button mPostBtn = (Button) findViewById(R.id.post_submit);
    	mPostBtn.setText("提交订单");
    	mPostBtn.setOnClickListener(onClick);
	}

	private void setBaseData() {
    	// The item and the phone are read in separate try blocks, so a missing phone does not
    	// discard the item.
    	try {
    		mObj = (MarketOrderObject) getIntent().getExtras().get("item");
		} catch (Exception e) {
			
		}
    	try {
    		mStrPhone = getIntent().getExtras().getString("phone");
		} catch (Exception e) {
			
		}
    	
    	if (mObj == null) {
			finish();
		}else {
			// The business id is taken from the incoming item now, because the item object is
			// replaced later.
			mBusId = mObj.sCid;//传递商户的id
		}
	}
    
    /**
	 * 设置视图页面
	 */
    private void setBaseView() {
    	
    	mTitle = (TextView) findViewById(R.id.market_order_place_business_title);//商店
    	mNickName = (TextView) findViewById(R.id.market_order_place_nick_name);//昵称
    	mVipType = (TextView) findViewById(R.id.market_order_place_vip_type);//等级
    	mDown = (TextView) findViewById(R.id.market_order_place_down);
    	
    	mPlaceImage = (ImageView) findViewById(R.id.market_order_place_img);
    	mPlaceTitle = (TextView) findViewById(R.id.market_order_place_title);
    	mPlaceNewPrice = (TextView) findViewById(R.id.market_order_place_new_price);
    	mPlaceNum = (TextView) findViewById(R.id.market_order_place_num);
    	mPlaceOldPrice = (TextView) findViewById(R.id.market_order_place_old_price);
    	mPlaceSetNum = (TextView) findViewById(R.id.market_order_place_set_num);
    	mPlaceMakeToTal = (TextView) findViewById(R.id.market_order_place_make_total);
    	mPlaceTotalMoney = (TextView) findViewById(R.id.market_order_place_total_money);
    	
    	mVipLayout = (LinearLayout) findViewById(R.id.market_order_place_vip_layout);
    	mVipLayout.setOnClickListener(onClick);
    	
    	Button mScoreLow = (Button) findViewById(R.id.market_order_place_exchange_low);
    	Button mScoreAdd = (Button) findViewById(R.id.market_order_place_exchange_add);
    	mScoreLow.setOnClickListener(onClick);
    	mScoreAdd.setOnClickListener(onClick);
    	//1.获取折扣信息
    	startUserGetVipInMarket();
    	
    	mOrdSuccessCode = (TextView) mCustomMakeOrderSucessDialog.
    			findViewById(R.id.order_make_success_code);
    	
    	Button mToUserOrdlist  = (Button) mCustomMakeOrderSucessDialog.
    			findViewById(R.id.order_make_success_userordlist);
    	Button mToGoNo  = (Button) mCustomMakeOrderSucessDialog.
    			findViewById(R.id.order_make_success_go_on);
    	
    	mToUserOrdlist.setOnClickListener(onClick);
    	mToGoNo.setOnClickListener(onClick);
    	
    	// With iLoginType 2 the "go to my orders" button is hidden, leaving only the continue
    	// button in the success dialog.
    	if (ManageData.mConfigObject.iLoginType == 2) {
    		mToUserOrdlist.setVisibility(View.GONE);
		}
	}
    
    /**
     * Runs twice after a successful discount load, once from initVipLayout and once from the
     * callback. Each run resets the quantity to 1 and recomputes the totals.
     */
    private void initInfoView() {
    	if (mObj != null) {//2.显示购买信息
    		//填充图片
            ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mPlaceImage, mObj.sImage, -1);
        	mPlaceTitle.setText(mObj.sTitle);
        	mPlaceNewPrice.setText("￥"+Common.objectToString(mObj.sNewPrice, "未知"));
        	mPlaceNum.setText("剩余："+Common.objectToString(mObj.sNum, "未知"));
        	//原价添加删除线
        	mPlaceOldPrice.setText("￥"+Common.objectToString(mObj.sOldPrice, "未知"));
        	mPlaceOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        	
        	mPlaceSetNum.setText("1");
        	// For example, with sPrice 9.99 and the quantity reset to 1, the line reads "￥9.99 x
        	// 1" and the total is 9.99.
        	mAfterPrice = Double.valueOf(mObj.sPrice);
        	mPlaceMakeNum = mPlaceSetNum.getText().toString();
        	mPlaceMakeToTal.setText("￥"+mAfterPrice+" x "+mPlaceMakeNum);
        	//实际总价=mAfterPrice*购买数量
        	double total_pay = Common.objectToInteger(mPlaceMakeNum, 0)*mAfterPrice;
			// Rounds to two decimals. For example, 3 × 9.99 gives 29.970000000000002, times 100
			// rounds to 2997, and divided by 100.00 that is 29.97.
			total_pay = (Math.round(total_pay*100)/100.00D);
        	mPlaceTotalMoney.setText(""+total_pay);
		}
	}
    
    private void initVipLayout() {
    	if (mVipObj != null) {//填充信息
    		//标题
        	mTitle.setText(mVipObj.sTitle);
        	//昵称
        	mNickName.setText(mVipObj.sNickName);
        	// Both branches show sLevel in the same yellow. Only sVip 1 also swaps the card layout
        	// background.
        	switch (mVipObj.sVip) {
    		case 1://1为金卡
    			mVipType.setText(mVipObj.sLevel);
    			mVipLayout.setBackgroundResource(R.drawable.vip_dd_cardbj);
    			mVipType.setTextColor(Color.parseColor("#fffc00"));
    			break;
    		default:
    			mVipType.setText(mVipObj.sLevel);
    			mVipType.setTextColor(Color.parseColor("#fffc00"));
    			break;
    		}
        	//折扣
        	mDown.setText("已消费"+mVipObj.sTotalCost+"元，"+"可享受"+mVipObj.sDownStr+"优惠");
        	initInfoView();
		}
	}
    
    
    //数量设置
    private void changeBuyNum(int type) {
    	// The quantity is read back from the text view, with 0 if it cannot be read. Type 0 lowers
    	// it but never below 1. Type 1 raises it but never above mObj.sNum. Any other type resets
    	// it to 1. For example, with sNum 3 and 3 shown, tapping plus shows a toast and keeps 3.
    	int sBuyNum = Common.objectToInteger(mPlaceSetNum.getText(), 0);
    	switch (type) {
		case 0:
			if (sBuyNum <= 1) {
				mApplicationUtil.ToastShow(mContext, "购买数量不能小于1！");
			}else {
				sBuyNum--;
			}
			break;
		case 1:
			if (sBuyNum >= mObj.sNum) {
				mApplicationUtil.ToastShow(mContext, "数量不能大于存货量！");
			}else {
				sBuyNum++;
			}
			break;
		default:
			sBuyNum=1;
			break;
		}
    	//购买数量
    	mPlaceSetNum.setText(String.valueOf(sBuyNum));
    	
    	// mPlaceMakeNum is re-read from the text just set, so the submitted quantity matches what
    	// is displayed.
    	mPlaceMakeNum = mPlaceSetNum.getText().toString();
		//设置实际订单额
    	mPlaceMakeToTal.setText("￥"+mAfterPrice+" x "+mPlaceMakeNum);

		//设置实际购买金额
		double total_pay = Common.objectToInteger(mPlaceMakeNum, 0)*mAfterPrice;
		total_pay = (Math.round(total_pay*100)/100.00D);
    	mPlaceTotalMoney.setText(""+total_pay);
	}
    
    /**
     * The success dialog and its code text view are looked up once in setBaseView and reused for
     * every successful order.
     */
    private CustomProgressDialog mCustomMakeOrderSucessDialog;
    private TextView mOrdSuccessCode;
    
    @Override
    protected void onDestroy() {
    	CustomProgressDialog.dismiss(mCustomProgressDialog);
    	
    	CustomProgressDialog.dismiss(mCustomMakeOrderSucessDialog);
    	super.onDestroy();
    }
    
	//获取折扣并且更新商品数据，会员需要携带loginkey
	private boolean mGetVipRunnableLock = false;
	/**
	 * Guarded by its own lock, which the callback clears whatever the result. The runnable is
	 * created once and gets its fields reassigned on each call.
	 */
	private void startUserGetVipInMarket() {
		if (!mGetVipRunnableLock) {
    		mGetVipRunnableLock = true;
    		if (mGetVipRunnable == null) {
    			mGetVipRunnable = new GetVipRunnable(new IRefreshUIContainer() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1://成功 // 先赋值后加载视图布局
							// On success msg.obj is a list with the discount object at index 0 and
							// the item at index 1. These are assigned before any view is filled,
							// because both fill methods read them.
							List<Object> arrayObject = (List<Object>) msg.obj;
							mVipObj = (VipOrderDownobject) arrayObject.get(0);
							mObj = (MarketOrderObject) arrayObject.get(1);
							// The returned item takes the business id saved from the intent, which
							// the card-layout tap sends as "cid".
							mObj.sCid = mBusId;//传递商户的id
							
							initVipLayout();
							initInfoView();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mGetVipRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
    			
    			
    		}
    		CustomProgressDialog.show(mCustomProgressDialog);
    		
    		mGetVipRunnable.caseType = 2;//其他用户
    		
			// A logged-in user with iLoginType 1 is identified by login key. Everyone else is
			// identified by the phone extra and a city, preferring gpsCity and falling back to
			// sCity when it is empty.
			if (ManageData.mConfigObject.bIsLogin && ManageData.mConfigObject.iLoginType == 1) {
				mGetVipRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			}else {
				mGetVipRunnable.mPhoneNum = mStrPhone;
				String citys = ManageData.mConfigObject.gpsCity;
				if (CommonUtil.strIsNull(citys)) {
					citys = ManageData.mConfigObject.sCity;
				}
				mGetVipRunnable.mCity = citys;
			}
			
    		// On the first call this is the id of the item from the intent. Later calls use the id
    		// of the item returned by the server.
    		mGetVipRunnable.mId = String.valueOf(mObj.sId);
    		new Thread(mGetVipRunnable).start();
		}
	}
	
	private boolean mMakeOrderRunnableLock = false;
	/**
	 * The lock is cleared in the callback, so only one order request runs at a time.
	 */
	private void startUserMakeOrderRunnable() {
		if (!mMakeOrderRunnableLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mMakeOrderRunnableLock = true;
			
			if (mMarketOrderUserRunnable == null) {
				mMarketOrderUserRunnable = new MarketOrderUserRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1://成功 //1.提示成功，携带成功码返回的成功码订单
							mApplicationUtil.ToastShow(mContext, "订购成功");
							String code = (String) msg.obj;
							if (!CommonUtil.strIsNull(code)) {
								//2.1 显示对话框 设置订单码
								CustomProgressDialog.show(mCustomMakeOrderSucessDialog);
								mOrdSuccessCode.setText(code);
								//2.2 显示 转自我的订单代金券（添加）、返回继续购买或关闭（finish）
							}else {
								// A success with an empty code returns before the progress dialog
								// is hidden and the lock is released, so both stay as they are.
								return;
							}
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mMakeOrderRunnableLock = false;
					}
				});
			}
			// These values are captured at submit time. mSum is the rounded total text shown on
			// screen, and mActPrice is the unit price, not the total.
			mMarketOrderUserRunnable.mId = String.valueOf(mObj.sId);
			mMarketOrderUserRunnable.mUid = String.valueOf(mVipObj.sUid);//uid
			mMarketOrderUserRunnable.mActPrice = String.valueOf(mAfterPrice);
			mMarketOrderUserRunnable.mNum = String.valueOf(mPlaceMakeNum);
			mMarketOrderUserRunnable.mSum = String.valueOf(mPlaceTotalMoney.getText().toString());
			mMarketOrderUserRunnable.mDisc = String.valueOf(mVipObj.sDown);
    		mMarketOrderUserRunnable.mCaseType = 1;
    		new Thread(mMarketOrderUserRunnable).start();
		}
	}
}
