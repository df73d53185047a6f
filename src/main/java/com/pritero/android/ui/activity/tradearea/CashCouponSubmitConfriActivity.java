/*
 * Confirms a cash coupon order: it shows the coupon, count and total passed from the previous
 * screen, lets the user pick a payment option, and sends the order on a background thread. The
 * option cases in the shared click listener set mBuy and recompute the shown price and total
 * through setChoiseChange. Submitting requires a login, then runs CashCouponRunnable with the
 * coupon id, count and mBuy. Its refreshUI callback ends each request in one of three ways: it
 * finishes with result 83, opens one of two dialogs, or shows the returned message. A lock flag
 * keeps a second submission from starting while one is pending.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

public class CashCouponSubmitConfriActivity extends BaseActivity {
	
	private Context mContext = this;
	
	private CustomProgressDialog mCustomProgressDialog; 
	/**
	 * Shown when the order reply code is 168; tapping its picture hides it again.
	 */
	private CustomProgressDialog mCustomCanNotBuyDialog;
	/**
	 * Shown when the reply code is 14, or when a user without VIP status taps option three; it
	 * holds the close and phone buttons.
	 */
	private CustomProgressDialog mCustomNoVipDialog;
	
	private ImageView mImageView;
	
	private CashCouponObject mCashObj;
	private String mNum;
	private String mTotal;
	private TextView mNowPrice; 
	private TextView mTotalView; 
	private Button mPostBtn;
	
	private LinearLayout mOneLayout;
	private RadioButton mOneRadio;
	private LinearLayout mTowLayout;
	private RadioButton mTowRadio;
	private LinearLayout mThreeLayout;
	private RadioButton mThreeRadio;
	
	/**
	 * Payment option sent with the order: 0 for option two, which is the default, 1 for option one
	 * and 3 for option three.
	 */
	private int mBuy = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_coupon_submit_confri);
		
		fillData();
	}
	
	private void fillData() {
		initHeader();
		initContent();
	}
	
	private void initHeader() {
		
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("确认订单");
	}
	
	private void initContent() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.Default);
		mCustomCanNotBuyDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mHotMarketLoad);
		mCustomNoVipDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mNoVipLayout);
		CustomProgressDialog.setBackCanncel(true);
		
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the screen closes, and none of the views below are looked up or filled.
		if (bundle == null)
			this.finish();
		else{
			// The dialog's picture is the control that closes it: its click hides the dialog.
			mImageView = (ImageView)mCustomCanNotBuyDialog.findViewById(R.id.market_progress_pic);
			mImageView.setBackgroundResource(R.drawable.no_buypic);
			mImageView.setOnClickListener(onClick);
			
			ImageButton mCloseBtn = (ImageButton) mCustomNoVipDialog.findViewById(R.id.cash_order_no_vip_close_btn);
			Button mPhoneBtn = (Button) mCustomNoVipDialog.findViewById(R.id.cash_order_no_vip_phone_btn);
			
			// The VIP phone number from the shared config becomes the button text, and the phone
			// case reads it back from the button to dial it.
			mPhoneBtn.setText(ManageData.mConfigObject.sVipApplyPhone);
			
			mCloseBtn.setOnClickListener(onClick);
			mPhoneBtn.setOnClickListener(onClick);

			// Extras from CashCouponSubmitActivity: the coupon object, plus the count and total as
			// strings; setChoiseChange parses the count again.
			mCashObj = (CashCouponObject) bundle.get("item");
			mNum = bundle.getString("num");
			mTotal = bundle.getString("total");
			
			TextView mTitleView = (TextView) findViewById(R.id.cash_coupon_submit_confri_title);
			TextView mOldPrice = (TextView) findViewById(R.id.cash_coupon_submit_confri_old_price);
			TextView mNumView = (TextView) findViewById(R.id.cash_coupon_submit_confri_num);
			mTotalView = (TextView) findViewById(R.id.cash_coupon_submit_confri_total);
			mPostBtn = (Button) findViewById(R.id.cash_coupon_submit_confri_post_btn);
			
			mTitleView.setText(mCashObj.sTitle);
			mOldPrice.setText(mCashObj.sPrice+"");
			mNumView.setText(mNum+"");
			mTotalView.setText(mTotal+"");
			mPostBtn.setOnClickListener(onClick);
			mPostBtn.setText("确认订购");
			
			mNowPrice = (TextView) findViewById(R.id.cash_coupon_submit_confri_price);
			mNowPrice.setText(mCashObj.sPriceToShop);
			
			mOneLayout = (LinearLayout) findViewById(R.id.cash_coupon_submit_confri_pay_type_one_layout);
			mOneRadio = (RadioButton) findViewById(R.id.cash_coupon_submit_confri_pay_type_one_radio);
			// Option one is hidden from the start, which leaves option two as the visible default
			// that matches mBuy 0.
			mOneLayout.setVisibility(View.GONE);
			mTowLayout = (LinearLayout) findViewById(R.id.cash_coupon_submit_confri_pay_type_tow_layout);
			mTowRadio = (RadioButton) findViewById(R.id.cash_coupon_submit_confri_pay_type_tow_radio);
			mThreeLayout = (LinearLayout) findViewById(R.id.cash_coupon_submit_confri_pay_type_three_layout);
			mThreeRadio = (RadioButton) findViewById(R.id.cash_coupon_submit_confri_pay_type_three_radio);
			
			mOneLayout.setOnClickListener(onClick);
			mOneRadio.setOnClickListener(onClick);
			mTowLayout.setOnClickListener(onClick);
			mTowRadio.setOnClickListener(onClick);
			mThreeLayout.setOnClickListener(onClick);
			mThreeRadio.setOnClickListener(onClick);
			
			mThreeLayout.setVisibility(View.GONE);
			// Option three appears only for coupons whose sIsVip is 1; whether the user may pick
			// it is checked when it is tapped.
			if(mCashObj.sIsVip == 1){
				mThreeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override 
	protected void onDestroy(){
		// All three dialogs are dismissed so that none outlives the activity.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomNoVipDialog);
		CustomProgressDialog.dismiss(mCustomCanNotBuyDialog);
		super.onDestroy();
	}

	/**
	 * Shows a price and recomputes the total as price times mNum, to the fen as step 1 shows it;
	 * an empty price counts as 0, so the total becomes 0.00.
	 */
	private void setChoiseChange(String price){
		if(CommonUtil.strIsNull(price)){
			price = "0";
		}
		mNowPrice.setText(price);
		// mNum is the count text from the previous screen; for example price "9.9" and count "2"
		// give 19.8, shown as 19.80.
		Double s = Double.valueOf(price)*Double.valueOf(mNum);
		mTotalView.setText(String.format("%.2f", s));
	};
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cash_coupon_submit_confri_pay_type_one_layout:
			case R.id.cash_coupon_submit_confri_pay_type_one_radio:
				mBuy = 1;
				mNowPrice.setText(CommonUtil.strIsNull(mCashObj.sPricePayLine)?"暂无":mCashObj.sPricePayLine);
				setChoiseChange(mCashObj.sPricePayLine);
				
				mOneRadio.setChecked(true);
				mTowRadio.setChecked(false);
				mThreeRadio.setChecked(false);
				break;
			case R.id.cash_coupon_submit_confri_pay_type_tow_layout:
			case R.id.cash_coupon_submit_confri_pay_type_tow_radio:
				mNowPrice.setText(mCashObj.sPriceToShop);
				setChoiseChange(mCashObj.sPriceToShop);
				
				mBuy = 0;
				mOneRadio.setChecked(false);
				mTowRadio.setChecked(true);
				mThreeRadio.setChecked(false);
				break;
			case R.id.cash_coupon_submit_confri_pay_type_three_layout:
			case R.id.cash_coupon_submit_confri_pay_type_three_radio:
				// The user's own VIP flag from the config decides here: a tap by a non-VIP user
				// opens the no-VIP dialog and unchecks the radio, so mBuy keeps its previous
				// value.
				if(ManageData.mConfigObject.sUserIs_Vip==1){
					setChoiseChange(mCashObj.sPricePayVip);
					mBuy = 3;
					mNowPrice.setText(CommonUtil.strIsNull(mCashObj.sPricePayVip)?"暂无":mCashObj.sPricePayVip);
					
					mOneRadio.setChecked(false);
					mTowRadio.setChecked(false);
					mThreeRadio.setChecked(true);
				}else{
					CustomProgressDialog.show(mCustomNoVipDialog);
					mThreeRadio.setChecked(false);
				}
				break;
			case R.id.cash_coupon_submit_confri_post_btn://提交
				// Without a login, or with an empty login key, the order is not sent; the login
				// screen opens and the user has to tap submit again afterwards.
				if(!ManageData.mConfigObject.bIsLogin ||ManageData.mConfigObject.sLoginKey.equals("")){
					Intent mUserLoginIntent = new Intent(mContext, UserLoginNewActivity.class);
					startActivity(mUserLoginIntent);
				}else{
					startCashCouponGetRunnable();
				}
				break;
			case R.id.common_top_back_btn://返回
				 finish();
				break;
			case R.id.cash_order_no_vip_close_btn://close
				CustomProgressDialog.hide(mCustomNoVipDialog);
				break;
			case R.id.cash_order_no_vip_phone_btn:
				Button cash_order_no_vip_phone_btn = (Button) mCustomNoVipDialog.findViewById(R.id.cash_order_no_vip_phone_btn);
				// Dashes are stripped from the shown number before it is dialed.
				String sLinkTelPhone = cash_order_no_vip_phone_btn.getText().toString().replace("-", "");
				CommonUtil.startPhoneDial(mContext, sLinkTelPhone);
				CustomProgressDialog.hide(mCustomNoVipDialog);
				break;
			case R.id.market_progress_pic:
				CustomProgressDialog.hide(mCustomCanNotBuyDialog);
				break;
			}
		}
	};
	
	private boolean mCashCouponGetRunnableLock = false;
	private CashCouponRunnable mCashCouponGetRunnable;
    private void startCashCouponGetRunnable(){
		// While a request runs, the lock makes further taps do nothing; refreshUI clears it in
		// every branch.
		if(!mCashCouponGetRunnableLock){
			CustomProgressDialog.show(mCustomProgressDialog);
			mCashCouponGetRunnableLock = true;
			
			// The runnable and its callback are built once and reused; the fields below are
			// refilled on each submit, so a changed option or count is sent.
			if(mCashCouponGetRunnable == null)
				mCashCouponGetRunnable = new CashCouponRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "订购成功");
							Intent mCashCouponIntent = new Intent();
							// Result 83 tells CashCouponSubmitActivity, which started this screen
							// with request code 83, to close as well.
							CashCouponSubmitConfriActivity.this.setResult(83,mCashCouponIntent);

							// Sets the shared config's refresh flag and saves the config before
							// closing.
							ManageData.mConfigObject.mNeedReflesh = true;
							ManageData.mConfigObject.save();
							finish();
							break;
						case 14:
							CustomProgressDialog.show(mCustomNoVipDialog);
							break;
						case 168:
							CustomProgressDialog.show(mCustomCanNotBuyDialog);
							break;
						default:
							// Any other reply code is shown to the user as the message text in
							// msg.obj.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// Runs after every branch, including success after finish, so the progress
						// dialog is hidden and the lock is released each time.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mCashCouponGetRunnableLock = false;
					}
				});
			mCashCouponGetRunnable.mCaseType = 8;
			mCashCouponGetRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			// The coupon id is converted from the object's sId, while the count is sent as text.
			mCashCouponGetRunnable.mId = Common.objectToInteger(mCashObj.sId);
			mCashCouponGetRunnable.mNum = Common.objectToString(mNum);
			mCashCouponGetRunnable.mBuy = mBuy;
			
			// A new thread is started for each submission; the lock above stops a second one from
			// starting until the callback has run.
			Thread mCashCouponGetRunnableThread = new Thread(mCashCouponGetRunnable);
			mCashCouponGetRunnableThread.start();
		}
	}
}
