/*
 * Lets the user choose how many of one cash coupon to buy, then hands the choice to a confirmation
 * screen. onCreate creates the dialog and sets up the header, then the coupon details from the
 * "item" extra, then the minus and plus buttons. Every click goes through the one shared listener.
 * changeBuyNum keeps the count in mCashSubNum and recomputes the total in mCashSubTotal, and the
 * submit button reads both back as text for the next screen. When that screen returns with any
 * result other than canceled, this screen passes result 83 to its own caller and closes.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

public class CashCouponSubmitActivity extends BaseActivity {
	
	private Context mContext = this;
	
	private CustomProgressDialog mCustomProgressDialog;
	
	/**
	 * Coupon taken from the "item" extra; when it is null initContent closes the screen, and the
	 * submit handler checks it again before use.
	 */
	private CashCouponObject mCashObj;
	private TextView mCashSubNum;
	private TextView mCashSubTotal;
	private Button mCashSubPostBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_coupon_submit);
		
		fillData();
	}
	
	private void fillData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.Default);
		
		initHeader();
		initContent();
		initChangNum();
	}
	
	private void initHeader() {
		
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("提交订单");
	}
	
	private void initContent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mCashObj = (CashCouponObject) bundle.get("item");
		}
		
		// Without a coupon there is nothing to price, so the screen finishes instead of filling
		// views, and the count, total and submit fields stay null.
		if(mCashObj == null){
			this.finish();
		}else{
			TextView mCashSubTitle = (TextView) findViewById(R.id.cash_coupon_submit_title);
			TextView mCashSubOldPrice = (TextView) findViewById(R.id.cash_coupon_submit_old_price);
			TextView mCashSubNewPrice = (TextView) findViewById(R.id.cash_coupon_submit_new_price);
			
			mCashSubNum = (TextView) findViewById(R.id.cash_coupon_submit_num);
			mCashSubTotal = (TextView) findViewById(R.id.cash_coupon_submit_total);
			mCashSubPostBtn = (Button) findViewById(R.id.cash_coupon_submit_post_btn);
			
			mCashSubTitle.setText(mCashObj.sTitle);
			
			mCashSubOldPrice.setText(mCashObj.sPrice+"元现金券");
			
			// sPriceToShop is a string parsed as a float for two-decimal display, e.g. "12.5"
			// shows as ￥12.50, while the total starts as the raw string because the count starts
			// at 1.
			mCashSubNewPrice.setText(String.format("￥%.2f", Float.valueOf(mCashObj.sPriceToShop)));
			
			mCashSubNum.setText("1");
			mCashSubTotal.setText(mCashObj.sPriceToShop);
			
			mCashSubPostBtn.setOnClickListener(onClick);
		}
	}
	
	private void initChangNum(){
		Button mScoreLow = (Button) findViewById(R.id.cash_coupon_submit_exchange_low);
		Button mScoreAdd = (Button) findViewById(R.id.cash_coupon_submit_exchange_add);

		mScoreLow.setOnClickListener(onClick);
		mScoreAdd.setOnClickListener(onClick);
	}
	
	/**
	 * 改变兑换券数量
	 * @param sChangWay 改变方式 0 减少 1 增加 其他 重置为1
	 */
	private void changeBuyNum(int sChangWay) {
		// Reads the count back from its view; text that is not a number falls back to 0, which
		// case 0 treats as already at the lower bound.
		int s = Common.objectToInteger(mCashSubNum.getText(), 0);
		switch (sChangWay) {
		case 0:
			if(s<=1){
				mApplicationUtil.ToastShow(mContext, "购买数量不能小于1！");
			}else{
				s = (int) (s - 1);
			}
			break;
		case 1:
			// The upper bound is the coupon's sNum, so with sNum 5 and a count of 5 the plus
			// button only shows the toast.
			if(s>=mCashObj.sNum){
				mApplicationUtil.ToastShow(mContext, "数量不能大于存货量！");
			}else{
				s = (int) (s + 1);
			}
			break;
		// The listener passes only 0 or 1, so this branch is not reached from it; any other value
		// resets the count to 1.
		default:
			s = 1;
			break;
		}
		mCashSubNum.setText(String.valueOf(s));
		// Unit price times count, rounded to two decimals by multiplying by 100, rounding and
		// dividing by 100: price "12.5" and count 3 give 3750 / 100 = 37.5, shown as 37.50.
		double total_pay = Math.round(Double.valueOf(mCashObj.sPriceToShop)*Common.objectToInteger(s, 0)*100.0)/100.0;
		mCashSubTotal.setText(String.format("%.2f", total_pay));
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cash_coupon_submit_exchange_low:
				changeBuyNum(0);
				break;
			case R.id.cash_coupon_submit_exchange_add:
				changeBuyNum(1);
				break;
			case R.id.common_top_back_btn://返回
				 finish();
				break;
			case R.id.cash_coupon_submit_post_btn:
				String sNum = mCashSubNum.getText().toString();
				String sTotal = mCashSubTotal.getText().toString();
				if(mCashObj==null){
					finish();
				}else if(Common.objectToInteger(sNum).intValue()<1||CommonUtil.strIsNull(sTotal)){
					mApplicationUtil.ToastShow(mContext, "价格错误");
					finish();
				}else{
					Intent mCashConfirmIntent = new Intent(mContext,CashCouponSubmitConfriActivity.class);
					mCashConfirmIntent.putExtra("item", mCashObj);
					mCashConfirmIntent.putExtra("num", sNum);
					mCashConfirmIntent.putExtra("total", sTotal);
					// Request code 83 is matched in onActivityResult; the count and total go on as
					// the text currently displayed.
					startActivityForResult(mCashConfirmIntent, 83);	
				}
				break;
			}
		}
	};
	
	@Override 
	protected void onDestroy(){
		// Dismissing here keeps the dialog from outliving the activity's window.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Result code 0 is RESULT_CANCELED, so backing out of the confirmation leaves this screen
		// open.
		if(resultCode == 0) return;
		switch(requestCode){
		case 83:
			Intent mCashSubToListIntent = new Intent();
			// Passes 83 up so the caller sees the same code the confirmation screen sets for a
			// completed order.
			setResult(83,mCashSubToListIntent);
			finish();
			break;
		}
	};
}
