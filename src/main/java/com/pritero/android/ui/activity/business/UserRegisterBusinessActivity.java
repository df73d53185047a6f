/*
 * Collects a business account's sign-up fields, checks that the required ones are filled, and
 * hands them to a UserBusinessRegisterRunnable on a background thread. onCreate builds the
 * progress dialog and back button first, then setBaseInfo binds the inputs and listeners, and the
 * agreement checkbox switches whether the register button can be clicked. checkPostNull gates
 * businessRegisterRunnable, which copies the field text into the runnable and starts it. Its
 * refreshUI callback reports the outcome; on success it stores the login state in
 * ManageData.mConfigObject and finishes with result code 89. A boolean lock stops a second request
 * from starting while one is pending.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessRegisterRunnable;
import com.pritero.android.ui.util.CommonUtil;

public class UserRegisterBusinessActivity extends BaseActivity {
	private Button mUserBusinessRegisterBtn;	// 注册
	private EditText mUserBusinessAccount;		// 帐号
	private EditText mUserBusinessPhone;		// 手机号
	private EditText mUserBusinessName;			// 公司名称
	private EditText mUserBusinessPwd1;			// 密码1
	private EditText mUserBusinessPwd2;			// 密码2
	private TextView mUserBusinessTreaty;
	// 锁定注册
	private boolean mUserBusinessRegisterLock = false;
	/**
	 * Built once on first use and then reused, and its input fields are overwritten before each
	 * start.
	 */
	private UserBusinessRegisterRunnable mUserBusinessRegisterRunnable;
	// 进度条
	private CustomProgressDialog mCustomProgressDialog;
	
	private CheckBox mUserCheckRead;
	/**
	 * Kept so the anonymous listeners and callbacks can pass this activity to toasts.
	 */
	private Context mContext = this;
	private EditText mUserBusinessAskPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_business);
		fillData();
		setBaseInfo();
	}
	private void fillData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);		
		initHeader();	
	}
	/**
	 * 头部文件
	 */
	private void initHeader() {
		Button mBackBtn = (Button)findViewById(R.id.user_business_register_back);
		mBackBtn.setOnClickListener(onClick);
	}
	/**
	 * 初始化页面信息
	 */	
	private void setBaseInfo(){
		mUserBusinessTreaty = (TextView) findViewById(R.id.user_business_register_treaty);
		mUserBusinessTreaty.setOnClickListener(onClick);
		
		mUserBusinessAccount = (EditText)findViewById(R.id.user_business_account);
		mUserBusinessPhone = (EditText)findViewById(R.id.user_business_phone);
		mUserBusinessName = (EditText)findViewById(R.id.user_business_name);
		mUserBusinessPwd1 = (EditText)findViewById(R.id.user_business_password1);
		mUserBusinessPwd2 = (EditText)findViewById(R.id.user_business_password2);
		mUserBusinessPwd2.setOnKeyListener(CommonUtil.onKey);
		mUserCheckRead=(CheckBox)findViewById(R.id.user_check_read);
		mUserCheckRead.setOnCheckedChangeListener(onChecked);					
		mUserBusinessRegisterBtn = (Button)findViewById(R.id.user_business_register_btn);
		mUserBusinessRegisterBtn.setOnClickListener(onClick);
		
		mUserBusinessAskPhone =(EditText)findViewById(R.id.user_business_account_ask_phone);
	}
	
	/**
	 * One listener serves the back button, the agreement text and the register button, dispatching
	 * on the clicked view's id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_business_register_back:
				UserRegisterBusinessActivity.this.finish();
				break;
			case R.id.user_business_register_btn:{
				checkPostNull();		// 判断字符为空
			}
				break;
			case R.id.user_business_register_treaty:
				// Opens the service agreement page in a browser through CommonUtil.
				CommonUtil.openBrowserList(UserRegisterBusinessActivity.this, Uri.parse("http://www.shop-portal.example/index/duty"));
				break;
			default:
				break;
			}
		}
	};
	// 同意协议
	private CompoundButton.OnCheckedChangeListener onChecked=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The button's clickability and background follow the checkbox, so an unchecked
			// agreement leaves the button unclickable and drawn with the cancel image.
			if(isChecked){
				mUserBusinessRegisterBtn.setClickable(true);
				mUserBusinessRegisterBtn.setBackgroundResource(R.drawable.register_bt);
			}
			else{
				mUserBusinessRegisterBtn.setClickable(false);
				mUserBusinessRegisterBtn.setBackgroundResource(R.drawable.cancel);
			}
			
		}
	};
	
	
	
	/**
	 * 判断输入框非空
	 */
	private void checkPostNull() {
		// Fields are checked in the order account, company name, first password, second password,
		// and only the first empty one gets a toast and focus, so each tap shows at most one
		// message. The phone and ask-phone fields are not required here.
		if (mUserBusinessAccount.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext,getString(R.string.User_Prompt_NoAccount));
			mUserBusinessAccount.requestFocus();
		} else if (mUserBusinessName.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext,getString(R.string.User_Register_Business_Name));
			mUserBusinessName.requestFocus();
		} else if (mUserBusinessPwd1.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext,getString(R.string.User_Register_No_Pass1));
			mUserBusinessPwd1.requestFocus();
		} else if (mUserBusinessPwd2.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext,getString(R.string.User_Register_No_Pass2));
			mUserBusinessPwd2.requestFocus();
		}  else {
			// Reached only when all four required fields hold at least one character.
			CustomProgressDialog.show(mCustomProgressDialog);
			businessRegisterRunnable();
		}			
	}
	/**
	 * 商家注册
	 */
	private void businessRegisterRunnable() {
		if (!mUserBusinessRegisterLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mUserBusinessRegisterLock = true;
			if (mUserBusinessRegisterRunnable == null) {
				mUserBusinessRegisterRunnable = new UserBusinessRegisterRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {							
								// Code 1 is success, 21 shows the local wrong-password message,
								// and 24 or any other code shows the text carried in msg.obj.
								switch (msg.what) {
								case 1:{	// 注册成功
									mApplicationUtil.ToastShow(mContext, getString(R.string.User_Register_Success));
									ManageData.mConfigObject.bIsLogin = true;
									ManageData.mConfigObject.iLoginType = 2;
									// On success msg.obj carries the login key, which is stored
									// with the account name and persisted by save() before the
									// screen closes.
									ManageData.mConfigObject.sLoginKey = msg.obj.toString();
									ManageData.mConfigObject.sLoginAccountBus = mUserBusinessAccount.getText().toString();
									ManageData.mConfigObject.save();
									Intent intent = new Intent();
									// Result code 89 tells the calling activity that registration
									// completed and the user is now logged in.
									setResult(89,intent);
									finish();
								}
									break;
								case 21:{	// 密码错误
									
									mApplicationUtil.ToastShow(mContext, getString(R.string.User_Register_Error_Pass));
								}
									break;
								case 24:{
									
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								}
									break;	
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								// Runs after every branch, including success, so the lock is freed
								// and the dialog hidden whatever code arrives.
								mUserBusinessRegisterLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}						
						});
			}
			mUserBusinessRegisterRunnable.sAccount = mUserBusinessAccount.getText().toString();
			mUserBusinessRegisterRunnable.sPhone = mUserBusinessPhone.getText().toString();
			mUserBusinessRegisterRunnable.sAskPhone =mUserBusinessAskPhone.getText().toString();
			mUserBusinessRegisterRunnable.sPassWord = mUserBusinessPwd1.getText().toString();
			mUserBusinessRegisterRunnable.sPassWord2 = mUserBusinessPwd2.getText().toString();
			mUserBusinessRegisterRunnable.sName = mUserBusinessName.getText().toString();
			
			// The GPS city is preferred; when it is the empty string the stored sCity is sent
			// instead. gpsCity must not be null, because equals is called on it.
			mUserBusinessRegisterRunnable.sCity = ManageData.mConfigObject.gpsCity;
			if (ManageData.mConfigObject.gpsCity.equals("")) {
				mUserBusinessRegisterRunnable.sCity = ManageData.mConfigObject.sCity;
			}
			
			// Each attempt starts a new Thread on the same runnable instance.
			new Thread(mUserBusinessRegisterRunnable).start();
		}
	}	
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
