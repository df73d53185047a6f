/*
 * First step of phone registration: it collects the account phone and an optional inviter phone,
 * validates both, and runs a UserRegistRunnable with operation 1 on a new thread. A tap on the
 * next button goes through onClick, then checkNullString, then startUserRegistRunnable. The reply
 * arrives in refreshUI. On what == 1 it opens UserRegisterTwoActivity with both numbers as the
 * "phone" and "askphone" extras; any other reply toasts msg.obj. Only ticking the protocol
 * checkbox enables the next button, and mUserLoginLock keeps a single request in flight.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserRegistRunnable;
import com.pritero.android.ui.util.CommonUtil;

public class UserRegisterOneActivity extends BaseActivity {
	private Context mContext = this;
	
	private EditText mAccountPhone;
	private EditText mAskPhone;
	
	private TextView mNextBtn;
	
	private CheckBox mProtocolCheckbox;
	private TextView mProtocolTextView;
	
	/** 保存邀请人手机号码 */
	private String mAskPhoneStr = "";
	
	private CustomProgressDialog mCustomProgressDialog;
	
	/** 免费注册请求 */
	private UserRegistRunnable mUserRegistRunnable;
	//是否已经在注册
	private boolean mUserLoginLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_regist_one);
		fillData();
	}
	
	private void initVar() { 
		// Called before createDialog so the setting is in place when the dialog is built; step two
		// uses the same order.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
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
		mAccountPhone = (EditText)findViewById(R.id.user_regist_one_account);
		// Number-only keyboards for both phone fields; the digit-count rules are applied later in
		// checkNullString.
		mAccountPhone.setInputType(InputType.TYPE_CLASS_NUMBER); 
		mAskPhone = (EditText)findViewById(R.id.user_regist_one_ask_person);
		mAskPhone.setInputType(InputType.TYPE_CLASS_NUMBER); 
		
		mProtocolCheckbox = (CheckBox)findViewById(R.id.user_regist_one_protocol_checkbox);
		mProtocolCheckbox.setOnClickListener(onClick);
		mProtocolTextView = (TextView)findViewById(R.id.user_regist_one_protocol_text);
		mProtocolTextView.setOnClickListener(onClick);
		
		mNextBtn = (TextView)findViewById(R.id.user_regist_one_next_btn);
		mNextBtn.setOnClickListener(onClick);
		// Registers this context under UserRegisterClose, the name step three broadcasts after a
		// successful submit; onDestroy unregisters by the same context key.
		Boradcast.register(mContext, Boradcast.BoradcastName.UserRegisterClose);
	}
	
	private void startUserRegistRunnable() {
		// Ignores taps while a request is running. The flag is set before the thread starts and
		// cleared in refreshUI for every reply, success or not.
		if (mUserLoginLock) return;
		CustomProgressDialog.show(mCustomProgressDialog);
		mUserLoginLock = true; 
		
		// The runnable and its callback are built once and reused; each later call only overwrites
		// mPhone and mOperation before starting a fresh Thread on the same runnable.
		if (mUserRegistRunnable == null) { 
			mUserRegistRunnable = new UserRegistRunnable(new IRefreshUIContainer() {
				public void refreshUI(Message msg) {
					switch(msg.what) {
					case 1:
						Intent intent = new Intent(mContext, UserRegisterTwoActivity.class); 
						
						// Hands both numbers to step two, which reads them back under the same
						// extra keys.
						intent.putExtra("phone", mAccountPhone.getText().toString());
						intent.putExtra("askphone", mAskPhoneStr);
						startActivityForResult(intent, 88);
						break;
					default:
						 mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					mUserLoginLock = false;
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
			});   
		}  
		
		mUserRegistRunnable.mPhone = mAccountPhone.getText().toString();
		mUserRegistRunnable.mOperation = 1;
		new Thread(mUserRegistRunnable).start();   
	}
	
	private void checkNullString() {
		// Only a minimum length is enforced: 10 digits is rejected and focused, while 11 or more
		// digits passes.
		if (mAccountPhone.getText().toString().length() < 11) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Regist_One_Phone_Error));
			mAccountPhone.requestFocus();
		} else {
			mAskPhoneStr = mAskPhone.getText().toString();
			// The inviter is optional. An empty field passes, exactly 11 digits passes, and any
			// other length, such as 5 digits, is rejected and focused.
			if (mAskPhoneStr.length() != 0 && mAskPhoneStr.length() != 11) { 
				mApplicationUtil.ToastShow(mContext, "请输入正确的邀请人手机号码");
				mAskPhone.requestFocus();
			} else {
				startUserRegistRunnable();
			}	
		}	
	}
	 
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.user_regist_one_protocol_text:
				CommonUtil.openBrowserList(UserRegisterOneActivity.this, Uri.parse("http://www.registerapp.example/index/duty"));  
				break;
			case R.id.user_regist_one_protocol_checkbox:
				// Copies the checkbox state onto the next button, so unticking disables it again.
				if (mProtocolCheckbox.isChecked()) {
					mNextBtn.setEnabled(true); 
				} else {
					mNextBtn.setEnabled(false);
				}
				break;
			case R.id.user_regist_one_next_btn:
				checkNullString();
				break;
			default:
				break;
			}
		} 
	};
	
	@Override
	protected void onDestroy() {
		Boradcast.unregisterByKey(mContext);
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
