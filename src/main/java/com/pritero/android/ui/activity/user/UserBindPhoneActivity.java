/*
 * Binds a phone number to the logged-in account in two steps: request an SMS code for an
 * 11-character number, then submit that number with a 6-character code. Each step starts its
 * runnable on a new thread, guarded by a lock flag, and shows the progress dialog until the
 * callback runs. A successful code request makes the phone field unfocusable and starts a
 * countdown tied to the code button; a successful bind closes the screen. The number sent with the
 * bind is mUserPhoneNum, captured when a code is requested, not the field's current text.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.tools.TimeCount;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserBindPhoneRunnable;
import com.pritero.android.ui.runnable.user.UserRegistRunnable;

public class UserBindPhoneActivity extends BaseActivity {
	private Context mContext = this;
    private CustomProgressDialog mCustomProgressDialog;
	private EditText mUserPhone;
	/**
	 * Null until a code is requested, which checkNullBindPhone uses to tell whether the user has
	 * asked for a code yet.
	 */
	private String mUserPhoneNum;
	private EditText mAuthCode;
	
	
	
	private UserRegistRunnable mUserGetAuthcodeRunnable;
	/**
	 * True while a code request is pending, so extra taps on the code button are ignored.
	 */
	private boolean mGetAuthcodeLock=false; 
	private UserBindPhoneRunnable mUserBindPhoneRunnable;
	private boolean mUserBindPhoneLock;
	
	private TimeCount time;
	private Button mAuthCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_user_bind_phone);
	    fillData();
	}
	
	private void initVar(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	private void fillData(){
		initTitle();
		initContent();
	}
	
	private void initTitle(){
		Button mBackBtn = (Button)findViewById(R.id.user_bind_phone_back_btn);
		mBackBtn.setOnClickListener(onClick);
		Button mBindBtn = (Button)findViewById(R.id.user_bindphone_btn);
		mBindBtn.setOnClickListener(onClick);
	}
	
	private void initContent(){
		mUserPhone = (EditText)findViewById(R.id.user_bindphone_text);
		mAuthCode = (EditText)findViewById(R.id.user_bindphone_auth_code);
		mAuthCodeBtn = (Button)findViewById(R.id.user_bindphone_get_code_btn);
		mAuthCodeBtn.setOnClickListener(onClick);
		// The countdown lasts 120000 ms with 1000 ms steps and is bound to the code button; it
		// starts only after a code is sent and is cancelled in onDestroy.
		time = new TimeCount(120000L,1000L,mAuthCodeBtn);
	}
	
	View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_bind_phone_back_btn:
				finish();
				break;
			case R.id.user_bindphone_btn:
				checkNullBindPhone();
				break;
			case R.id.user_bindphone_get_code_btn:
				checkNull();
				break;
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		time.cancel();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/**
	 * 检测手机号与验证码
	 */
	private void checkNullBindPhone(){
		// The field text must be exactly 11 characters long; its digits are not checked here.
		if(mUserPhone.getText().toString() != null && mUserPhone.getText().toString().length() == 11){
			// A null mUserPhoneNum means the code button has not been pressed yet.
			if(mUserPhoneNum == null && mUserPhone.getText().toString() != null){
				mApplicationUtil.ToastShow(mContext, "请先点击获取验证码！");
			} else {
				String codeStr = mAuthCode.getText().toString();
				// The code must be exactly 6 characters long.
				if(codeStr.length()!=6){
					mApplicationUtil.ToastShow(mContext, getString(R.string.User_Home_Bind_Phone_Input_Code));
				}else{
					startUserBindPhoneRunnable();
				}
			}
		}else{
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Home_Bind_Phone_Input));
		}		
	}
	
	/**
	 * 检测手机号是否为11位
	 */
	private void checkNull(){
		// Captured before the length check, so this is the value that the code request and a later
		// bind both send.
		mUserPhoneNum = mUserPhone.getText().toString();
		if(mUserPhoneNum.length() != 11){
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Home_Bind_Phone_Input));
			mUserPhone.requestFocus();
		}else{
			startGetAuthcodeRunnable();
		}
	}
	
	/**
	 * 获取短信验证码Runnable
	 */
	private void startGetAuthcodeRunnable() {
		if (!mGetAuthcodeLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mGetAuthcodeLock = true;
			if (mUserGetAuthcodeRunnable == null) {
				mUserGetAuthcodeRunnable = new UserRegistRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "短信已发送");
							// The number stays fixed once a code has gone out, so the bind sends
							// the same number the code was issued for.
							mUserPhone.setFocusable(false);
							time.start();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							// On failure the button offers a new request.
							mAuthCodeBtn.setText("重新获取验证码");
							break;
						}
						mGetAuthcodeLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// The request fields are set before every start, because the runnable instance is
			// reused.
			mUserGetAuthcodeRunnable.mPhone = mUserPhoneNum;
			mUserGetAuthcodeRunnable.mOperation = 2;
			mUserGetAuthcodeRunnable.mType = 1;
			new Thread(mUserGetAuthcodeRunnable).start();
		}
	}
	
	/**
	 * 手机绑定
	 */
	private void startUserBindPhoneRunnable() {
		if (!mUserBindPhoneLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mUserBindPhoneLock = true;
			if (mUserBindPhoneRunnable == null) {
				mUserBindPhoneRunnable = new UserBindPhoneRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "手机绑定成功");
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mUserBindPhoneLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mUserBindPhoneRunnable.mPhone = mUserPhoneNum;
			// The code is read from the field at submit time, while the phone comes from
			// mUserPhoneNum.
			mUserBindPhoneRunnable.mAuthCode = mAuthCode.getText().toString();
			mUserBindPhoneRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserBindPhoneRunnable).start();
		}
	}
}
