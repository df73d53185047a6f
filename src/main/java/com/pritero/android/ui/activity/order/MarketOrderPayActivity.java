/*
 * Shows one market order's redemption code, its product and price, and the buyer's VIP standing,
 * and lets the merchant mark the order as consumed. onCreate reads the order code and two data
 * objects from the intent, stops if there is no code, and otherwise binds views and fills them.
 * The submit button only gets a listener for unconsumed orders. A click runs
 * MarketOrderPayRunnable on a new thread, guarded by a boolean lock that its callback clears.
 */
package com.pritero.android.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.order.MarketOrderUserObject;
import com.pritero.android.data.object.order.VipOrderDownobject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.MarketOrderPayRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

public class MarketOrderPayActivity extends BaseActivity {
	private Context mContext = this;

	private String mStrOrderCode;
	private MarketOrderUserObject mMOUserObject;
	private VipOrderDownobject mVipObj;
	private TextView mOrderCode;
	
	
	private TextView mTitle;//商店
	private TextView mNickName;
	private TextView mVipType;
	private TextView mDown;
	
	private ImageView mPlaceImage;
	private TextView mPlaceTitle;
	private TextView mPlaceNewPrice;
	private TextView mPlaceNum;
	private TextView mPlaceTotalMoney;
	private Button mPostBtn;
	
	private CustomProgressDialog mCustomProgressDialog;//进度条
	
	private MarketOrderPayRunnable mMarketOrderPayRunnable;//订单消费
	
	/**
	 * One listener serves the back button, submit button and VIP panel, switching on view id; the
	 * VIP panel opens MarketUserVipCardActivity with the order's user id and business id as string
	 * extras "uid" and "cid".
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
    	
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_top_back_btn:
                	finish();
                    break;
                case R.id.market_order_pay_post_btn:
                	mApplicationUtil.ToastShow(mContext, "点击了提交按钮");
                	startUserGetVipInMarket();
                	break;
                case R.id.market_order_pay_vip_layout:
                	Intent intent = new Intent(mContext, MarketUserVipCardActivity.class);
                	intent.putExtra("uid", String.valueOf(mMOUserObject.sOrdUId));
                	intent.putExtra("cid", String.valueOf(mMOUserObject.sOrdBusId));
                	startActivity(intent);
                	break; 
                default:
                break;
            }
        }
    };
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_order_business_pay);
        setBaseData();
        // 没有优惠码时页面已关闭，不再初始化界面
        if (isFinishing()) {
        	return;
        }
        setBaseView();
    }

    private void setBaseData() {
    	// Any exception while reading the extras is swallowed, and afterwards only the order code
    	// is checked.
    	try {
			mStrOrderCode = getIntent().getExtras().getString("ordercode");
			mMOUserObject = (MarketOrderUserObject) getIntent().getExtras().get("item");
    		mVipObj = (VipOrderDownobject) getIntent().getExtras().get("item2");
		} catch (Exception e) {
			
		}
    	// The static back-cancel flag is set before createDialog builds this screen's progress
    	// dialog.
    	CustomProgressDialog.setBackCanncel(false);
    	mCustomProgressDialog = CustomProgressDialog.createDialog(this);
    	// finish() only marks the activity as finishing, so onCreate checks isFinishing() itself
    	// to skip view setup.
    	if (CommonUtil.strIsNull(mStrOrderCode)) {
    		finish();
		}
	}

    /**
	 * 设置视图页面
	 */
    private void setBaseView() {
    	// setHeader must run first because it binds mPostBtn, which initLayOut later configures.
    	setHeader();
    	
    	mOrderCode = (TextView) findViewById(R.id.market_order_business_pay_ordercode);
    	mTitle = (TextView) findViewById(R.id.market_order_pay_business_title);//商店
    	mNickName = (TextView) findViewById(R.id.market_order_pay_nick_name);//昵称
    	mVipType = (TextView) findViewById(R.id.market_order_pay_vip_type);//等级
    	mDown = (TextView) findViewById(R.id.market_order_pay_down);
    	
    	mPlaceImage = (ImageView) findViewById(R.id.market_order_pay_img);
    	mPlaceTitle = (TextView) findViewById(R.id.market_order_pay_title);
    	mPlaceNewPrice = (TextView) findViewById(R.id.market_order_pay_new_price);
    	mPlaceNum = (TextView) findViewById(R.id.market_order_pay_num);
    	mPlaceTotalMoney = (TextView) findViewById(R.id.market_order_pay_total_money);
    	
    	LinearLayout mVipLayout = (LinearLayout) findViewById(R.id.market_order_pay_vip_layout);
    	mVipLayout.setOnClickListener(onClick);
    	
    	// Both fill methods read views bound just above, so they must come last; initVipLayout in
    	// turn calls initLayOut.
    	initInfoView();
    	initVipLayout();
	}
    
    private void setHeader() {
    	Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
    	mBackBtn.setOnClickListener(onClick);
    	
    	TextView mTitle = (TextView) findViewById(R.id.common_top_title);
    	mTitle.setText(R.string.Market_Order_Business_Pay_Top_Title);
    	
    	// The button is bound here, but its click listener is attached in initLayOut and only for
    	// unconsumed orders.
    	mPostBtn = (Button) findViewById(R.id.market_order_pay_post_btn);
	}
    
    private void initInfoView() {
    	mOrderCode.setText("本次优惠码："+mStrOrderCode);
    	//填充图片
        ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mPlaceImage, mMOUserObject.sOrdImg, -1);
    	mPlaceTitle.setText(mMOUserObject.sOrdTitle);
	}
    
    private void initLayOut() {
    	// Price and quantity go through Common.objectToString with "未知" as the fallback text,
    	// while the total is concatenated as is.
    	mPlaceNewPrice.setText("￥"+Common.objectToString(mMOUserObject.sOrdPrice, "未知"));
    	mPlaceNum.setText("订购量："+Common.objectToString(mMOUserObject.sOrdNum, "未知"));
    	mPlaceTotalMoney.setText("￥"+mMOUserObject.sOrdTatolMoney);
    	//0-未消费，1-已消费
    	if (mMOUserObject.sOrdType == 0) {
    		// Only type 0 gets a listener, so taps on a used or hidden button do nothing; a value
    		// other than 0, 1 or 2 leaves the button visible but inert.
    		mPostBtn.setOnClickListener(onClick);
		}
    	if (mMOUserObject.sOrdType == 1) {//需要修改提交按钮为已消费
        	mPostBtn.setBackgroundResource(R.drawable.success_order_sub_btn);
        	mPostBtn.setText("已使用");
		}
    	if (mMOUserObject.sOrdType == 2) {//隐藏提交按钮
        	mPostBtn.setVisibility(View.GONE);
		}
	}

    private void initVipLayout() {
    	//标题
    	mTitle.setText(mVipObj.sTitle);
    	//昵称
    	mNickName.setText(mVipObj.sNickName);
    	// sVip 1 shows the gold-card label in yellow; every other value shows the numeric sLevel
    	// as plain text.
    	switch (mVipObj.sVip) {
		case 1://1为金卡
			mVipType.setText("金卡会员");
			mVipType.setTextColor(Color.parseColor("#fffc00"));
			break;
		default:
			mVipType.setText(""+mVipObj.sLevel);
			break;
		}
    	//折扣
    	mDown.setText("已消费"+mVipObj.sTotalCost+"元，"+"可享受"+mVipObj.sDownStr+"优惠");
    	// Price, quantity and button state are filled after the VIP details, from mMOUserObject.
    	initLayOut();
	}
    
    @Override
    protected void onDestroy() {
    	// The progress dialog is dismissed before the activity is destroyed so it is not left
    	// attached to a dead window.
    	CustomProgressDialog.dismiss(mCustomProgressDialog);
    	super.onDestroy();
    }
    
    //消费订单码
    private boolean mMarketOrderPayRunnableLock = false;
	/**
	 * Sends the consume request for this order; the lock field just above blocks a second request
	 * until the callback for the first has run.
	 */
	private void startUserGetVipInMarket() { 
		if (!mMarketOrderPayRunnableLock) {
    		mMarketOrderPayRunnableLock = true;
    		CustomProgressDialog.show(mCustomProgressDialog);
    		// The runnable and its callback are created once and reused; its fields are
    		// overwritten on every submit.
    		if (mMarketOrderPayRunnable == null) {
    			mMarketOrderPayRunnable = new MarketOrderPayRunnable(new IRefreshUIContainer() {
    				
    				@Override
    				public void refreshUI(Message msg) {
    					// what 1 means success and closes the screen; any other code shows
    					// msg.obj's text as the error.
    					switch (msg.what) {
    					case 1://消费成功
    						mApplicationUtil.ToastShow(mContext, "消费成功");
    						finish();
    						break;
    					default:
    						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
    						break;
    					}
    					// The lock is released and the dialog hidden in both cases, so a failed
    					// request can be retried.
    					mMarketOrderPayRunnableLock = false;
    					CustomProgressDialog.hide(mCustomProgressDialog);
    				}
    			});
    		}
    		mMarketOrderPayRunnable.mCaseType = 1;
    		mMarketOrderPayRunnable.mId = mMOUserObject.sOrdId;
    		mMarketOrderPayRunnable.mOrdCode = mMOUserObject.sOrdCode;
    		mMarketOrderPayRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
    		// Each submit starts a fresh thread running the same runnable instance.
    		new Thread(mMarketOrderPayRunnable).start();
		}
	}
}
