/*
 * Lets a merchant redeem a cash coupon by typing a numeric transaction code or scanning one, then
 * sends the code to CashCouponUseRunnable on a background thread. Both input paths end in
 * checkInputCode, which rejects an empty field and otherwise calls startCashCouponUseRunnable. The
 * callback checks the returned coupon's state and either shows a toast or opens
 * UserBusinessCashOrderSubmitActivity with request code 82. When that screen returns with a
 * non-cancel result, this activity reports result code 87 to its own caller and closes.
 * mCashCouponUseRunnableLock allows only one request in flight at a time.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.barcode.CaptureActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponUseRunnable;
import com.pritero.android.ui.util.CommonUtil;

/**
 * 商家现金券使用
 */
public class UserBusinessCashUseActivity extends BaseActivity {
	
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	private CashCouponUseRunnable mCashCouponUseRunnable;
	
	private EditText mInputCode;
	private Button mPostBtn;

	/**
	 * Holds the coupon from the latest successful lookup; it is also the object passed to the
	 * order-submit screen under the extra key "cashObj".
	 */
	protected CashCouponObject mCashObj;
	
	/**
	 * 前往处理线程的状态
	 */
	private boolean mCashCouponUseRunnableLock = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_cash_coupon_use);
		fillData();
	}
	
	private void fillData(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		initHeader();
		initContent();
	}
	
	private void initHeader(){
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText(R.string.Business_Cash_Coupon_Use_Top_Title);
	}
	
	/**
	 * 初始化内容
	 */
	private void  initContent() {
		mInputCode = (EditText) findViewById(R.id.cash_coupon_use_input_code);
		// Brings up a number keyboard for typing the code by hand.
		mInputCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button mCameraBtn = (Button) findViewById(R.id.cash_coupon_use_barcode_camera);
		mPostBtn = (Button) findViewById(R.id.cash_coupon_use_post_btn);
		mCameraBtn.setOnClickListener(onClick);
		mPostBtn.setOnClickListener(onClick);
	}
		 
	/**
	 * 验证提交
	 */
	private void checkInputCode(){
		String codeStr = mInputCode.getText().toString();
		if(CommonUtil.strIsNull(codeStr)){
			mApplicationUtil.ToastShow(mContext, "请输入交易码");
			// The dialog is hidden on rejection so no wait indicator stays up when no request is
			// started.
			CustomProgressDialog.hide(mCustomProgressDialog);
		}else{
			startCashCouponUseRunnable();
		}
	}

	/**
	 * 按钮点击
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn: // 返回按钮
				finish();
				break;
			case R.id.cash_coupon_use_barcode_camera: // 二维码扫描
				Bundle bundle = new Bundle();
				bundle.putString("title", "请扫描现金券二维码");
				Intent intent = new Intent(mContext,CaptureActivity.class);
				intent.putExtras(bundle);
				// Request code 87 sends the scanner's answer to the matching case in
				// onActivityResult.
				startActivityForResult(intent, 87);
				break;
			case R.id.cash_coupon_use_post_btn: // 提交
				checkInputCode();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is Activity.RESULT_CANCELED, so a cancelled scan or a backed-out
		// order screen changes nothing.
		if (resultCode == 0)
			return;
		switch (requestCode) {
		case 82: // 订单成功码
			Intent resultIntent = new Intent();
			// Reports result code 87 to the caller and closes, so after a completed order this
			// screen ends too.
			this.setResult(87, resultIntent);
			finish();
			break;
		case 87: // 二维码
			String twoCode = "";
			if (data != null) {
				// The scanned text is read from the "towcode" extra. With no data the field is
				// cleared, and the check below shows the empty-code toast.
				twoCode = data.getExtras().get("towcode").toString();
			}
			mInputCode.setText(twoCode);
			// Submits at once, so a scan needs no extra tap on the submit button.
			checkInputCode();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	
	/**
	 * 现金券使用处理线程
	 */
	private void startCashCouponUseRunnable() {
		if(!mCashCouponUseRunnableLock){ // 判断是否已启动
			// The lock is set before the dialog and thread start and is cleared only at the end of
			// refreshUI, so taps or scans that arrive in the meantime are ignored.
			mCashCouponUseRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog); // 打开等待
			// The runnable and its callback are built once and reused; each call only refreshes
			// the request fields before a new Thread runs it.
			if (mCashCouponUseRunnable == null) {
				mCashCouponUseRunnable = new CashCouponUseRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						// The field is cleared on every outcome, so the next attempt starts from
						// an empty code.
						mInputCode.setText("");
						switch (msg.what) {
						case 1: 
							mCashObj = (CashCouponObject) msg.obj;
							if(mCashObj == null){
								mApplicationUtil.ToastShow(mContext, "无数据");
							}else{
								// An sOrderState of 1 or 2 stops with a toast, and state 0 also
								// stops when sReserveStr is 0; every other combination goes on to
								// the order screen. For example, state 0 with sReserveStr 1 opens
								// the submit activity.
								if (mCashObj.sOrderState == 1) {
									mApplicationUtil.ToastShow(mContext, "抱歉，现金券已用完了");
								} else if (mCashObj.sOrderState == 2) {
									mApplicationUtil.ToastShow(mContext, "很遗憾！现金券过期");
								} else if (mCashObj.sOrderState == 0	&& mCashObj.sReserveStr == 0) {
									mApplicationUtil.ToastShow(mContext, "非常抱歉！您的现金券还未生效，不能使用");
								} else {
									Intent intent = new Intent(UserBusinessCashUseActivity.this,UserBusinessCashOrderSubmitActivity.class);
									intent.putExtra("cashObj", mCashObj);
									// Request code 82 makes onActivityResult finish this activity
									// once the order screen returns a non-cancel result.
									startActivityForResult(intent, 82);
								}
							}
							break;
						case 999:
							mApplicationUtil.ToastShow(mContext, "没有查到订单");
							break;
						default:
							// Any other what value is treated as an error whose message text is
							// carried in msg.obj.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mCashCouponUseRunnableLock = false;
					}
				});
			}

			mCashCouponUseRunnable.mCaseType = 1;
			// The code is read from the field at send time, which is why the scan path writes into
			// mInputCode before it calls checkInputCode.
			mCashCouponUseRunnable.mTwoCode = mInputCode.getText().toString();
			mCashCouponUseRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mCashCouponUseRunnable).start();
		}
	}
		 
}
