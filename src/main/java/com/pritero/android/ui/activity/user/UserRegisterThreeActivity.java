/*
 * Final registration step: it takes the phone and inviter from the launching intent, checks the
 * two password entries, and submits them with operation 4 through a UserRegistRunnable on a new
 * thread. On a what == 1 reply it casts msg.obj to UserInfoObject, marks the user as logged in
 * within ManageData.mConfigObject, saves the config, and broadcasts UserRegisterClose. Any other
 * reply toasts msg.obj. bLock allows one submit at a time and is cleared together with the
 * progress dialog on every reply.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserRegistRunnable;
import com.pritero.android.ui.util.CommonUtil;

public class UserRegisterThreeActivity extends BaseActivity {
	private final Context mContext = this;
	private String phone;
	private String askPhone;
	
	private EditText mPwd1;
	private EditText mPwd2;
	
	private CustomProgressDialog mCustomProgressDialog;
	
	UserRegistRunnable mUserRegistInfoRunnable;
	private boolean bLock;//请求是否正在进行
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no phone to register, so the activity closes at once and sets no
		// layout.
		if (bundle == null) { 
			finish();
		} else {
			phone = bundle.getString("phone");
			askPhone = bundle.getString("askphone");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_regist_three);
			fillData();
		}
	}
	
	@Override
	protected void onDestroy() {
		Boradcast.unregisterByKey(mContext);
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	
	private void fillData() {
		initTitle();
		initContent();
	}
	
	private void initTitle() {
		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTextView = (TextView)findViewById(R.id.common_top_title);
		mTextView.setText(R.string.User_Regist_One_Top_Title);
	}
	
	private void initContent() { 
		mPwd1 = (EditText)findViewById(R.id.user_regist_three_pwd_1);
		mPwd2 = (EditText)findViewById(R.id.user_regist_three_pwd_2);
		
		Button mSubmitBtn = (Button)findViewById(R.id.user_regist_three_submit);
		mSubmitBtn.setOnClickListener(onClick);
		// Registers under the same UserRegisterClose name that this activity broadcasts on
		// success; onDestroy unregisters it by context.
		Boradcast.register(mContext, Boradcast.BoradcastName.UserRegisterClose);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this); 
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.user_regist_three_submit:
				checkNullString();
				break;
			default:
				break;
			}
		}
	};
	private void checkNullString() {
		// An empty first field is reported and focused before the second is checked. Two non-empty
		// entries that differ, e.g. "abc1" and "abc2", show a separate message and leave focus
		// where it is.
		if (CommonUtil.isNull(mPwd1.getText().toString())) { 
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Regist_Three_Post_Back1));
			mPwd1.requestFocus();
		} else if (CommonUtil.isNull(mPwd2.getText().toString())) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Regist_Three_Post_Back1));
			mPwd2.requestFocus();
		} else if (!mPwd1.getText().toString().equals(mPwd2.getText().toString())) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Regist_Three_Post_Back2));
		} else {
			startUserRegistInfoRunnable();
		}
	} 
	//提交注册信息并保存登录信息
	private void startUserRegistInfoRunnable() {
		// Drops repeat taps while a submit is running; the flag is cleared in refreshUI whatever
		// the reply code.
		if(bLock) {
			return;
		}
		CustomProgressDialog.show(mCustomProgressDialog);
		bLock = true;
		// Created once and reused; every field below is reassigned on each submit before a new
		// Thread runs it.
		if (mUserRegistInfoRunnable == null) {
			mUserRegistInfoRunnable = new UserRegistRunnable(new IRefreshUIContainer() {
				public void refreshUI(Message msg) {
					switch(msg.what) {
					case 1:
						mApplicationUtil.ToastShow(mContext, getString(R.string.User_Regist_Tow_Success));
						UserInfoObject tempUserObject = (UserInfoObject)msg.obj;
						ManageData.mConfigObject.bIsLogin = true;
						ManageData.mConfigObject.iLoginType = 1;
						// The login key is trimmed before storage. The stored account name is the
						// phone from the intent, not a value from the reply.
						ManageData.mConfigObject.sLoginKey = tempUserObject.sLoginkey.trim().toString();
						ManageData.mConfigObject.sLoginId = tempUserObject.sId;
						ManageData.mConfigObject.sLoginAccountUser = phone;
						// The config is saved before UserRegisterClose goes out, so the login
						// state is persisted before the earlier steps registered under that name
						// are notified.
						ManageData.mConfigObject.save();
						Boradcast.sendBroadcast(mContext, Boradcast.BoradcastName.UserRegisterClose);
						break;
					default:
						 mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					bLock = false;
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
			});    
		}
		mUserRegistInfoRunnable.mPassWord1 = mPwd1.getText().toString();
		mUserRegistInfoRunnable.mPassWord2 = mPwd2.getText().toString();
		mUserRegistInfoRunnable.mPhone = phone;
		mUserRegistInfoRunnable.mAskPhone = askPhone;
		// The city comes from the stored config rather than from any field on this screen.
		mUserRegistInfoRunnable.mCity = ManageData.mConfigObject.sCity;
		
		// mImei is assigned only when a device id is known; otherwise the field keeps whatever
		// value the runnable already holds.
		if (ManageData.mDeviceId != null) {
			mUserRegistInfoRunnable.mImei = ManageData.mDeviceId;
		}
		
		mUserRegistInfoRunnable.mOperation = 4;
		new Thread(mUserRegistInfoRunnable).start();
	}
}
