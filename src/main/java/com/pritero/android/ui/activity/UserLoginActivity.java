/*
 * Login screen that signs the user in either as a personal user or as a business, chosen by a
 * radio group that sets mLoginType (0 personal, 1 business). The login button checks that both
 * fields are non-empty, shows a progress dialog and, guarded by mUserLoginLock, hands account and
 * password to a reused runnable started on a new thread. The runnable answers through an
 * IRefreshUIContainer callback. On success (what == 1) the login state is written into the shared
 * config object and saved, and the home activity replaces this one. A saved logged-in state, or a
 * successful registration result, also jumps straight to home.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.ui.activity.business.UserRegisterBusinessActivity;
import com.pritero.android.ui.activity.user.UserHomeActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessesLoginRunnable;
import com.pritero.android.ui.runnable.UserPersonalLoginRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

/**
 * 用户登陆界面
 * 
 */
public class UserLoginActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	private Context mContext = null;
	public ManageData mManageData = null;
	public ApplicationUtil mApplicationUtil = null;
	// 登陆状态锁
	private boolean mUserLoginLock = false;
	// 登陆类型
	private int mLoginType = 0;
	// 控件对象
	private CustomProgressDialog mCustomProgressDialog = null;

	private RadioGroup mUserLoginChange = null;
	private Button mUserLoginBack = null;
	private Button mUserRegister = null;
	private EditText mUserAccount = null;
	private EditText mUserPwd = null;
	private Button mUserLoginBtn = null;

	/**
	 * Each runnable is created lazily once and reused; every login sets its mAccount and mPwd
	 * again before starting a new Thread with it.
	 */
	private UserPersonalLoginRunnable mUserPersonalLoginRunnable = null;
	private UserBusinessesLoginRunnable mUserBusinessesLoginRunnable = null;
	
	public static final int RESULT_LOGIN_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar must run before builderUI and autoSkipHome, since both read mManageData.
		initVar(this);
		mApplicationUtil.addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_login);
		builderUI();
		// Runs after the UI is built; when bIsLogin is already true the activity finishes
		// immediately.
		autoSkipHome();
	}

	/**
	 * 初始化变量参数
	 */
	private void initVar(Context context) {
		this.mContext = context;
		this.mApplicationUtil = (ApplicationUtil) getApplication();
		mManageData = ApplicationUtil.getManageData();
	}

	/**
	 * 开始构建UI
	 */
	private void builderUI() {
		this.mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		this.mUserLoginChange = (RadioGroup) findViewById(R.id.user_login_change_group);
		this.mUserLoginChange.setOnCheckedChangeListener(this);		
		
		this.mUserLoginBack = (Button) findViewById(R.id.user_login_back);
		this.mUserLoginBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.mUserRegister = (Button) findViewById(R.id.user_register);
		this.mUserRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both registration screens use request code 0, which onActivityResult checks.
				if (mLoginType == 0) {
					Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
					startActivityForResult(intent, 0);
				} else if (mLoginType == 1) {
					Intent intent = new Intent(UserLoginActivity.this, UserRegisterBusinessActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});

		this.mUserAccount = (EditText) findViewById(R.id.user_account);
		// Prefills only the last personal account (sLoginAccountUser), even in business mode.
		this.mUserAccount.setText(this.mManageData.mConfigObject.sLoginAccountUser);
		this.mUserPwd = (EditText) findViewById(R.id.user_pwd);
		this.mUserPwd.setOnKeyListener(CommonUtil.onKey);
		this.mUserLoginBtn = (Button) findViewById(R.id.user_login_btn);
		this.mUserLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUserAccount.getText().length() < 1) {
					mApplicationUtil.ToastShow(mContext, getString(R.string.User_Prompt_NoAccount));
					mUserAccount.requestFocus();
				} else if (mUserPwd.getText().length() < 1) {
					mApplicationUtil.ToastShow(mContext, getString(R.string.User_Prompt_NoPwd));
					mUserPwd.requestFocus();
				}
				else {
					// The dialog is shown before the lock check, so a repeat tap during a running
					// login shows it again but starts no second thread; the callback hides it.
					mCustomProgressDialog.show();
					if (!mUserLoginLock) {
						mUserLoginLock = true;
						// Type 0 is personal; any value of 1 or more goes to the business login.
						if(mLoginType < 1)
							userPersonalLoginRunnable();
						else
							userBusinessesLoginRunnable();						
					}
				}
			}
		});
	}

	/**
	 * 自动跳转主页
	 */
	private void autoSkipHome() {
		if (this.mManageData.mConfigObject.bIsLogin) {
			skipHomeActivity();
		}
	}

	/**
	 * 用户登陆线程
	 */
	private void userPersonalLoginRunnable() {
		if (this.mUserPersonalLoginRunnable == null) {
			this.mUserPersonalLoginRunnable = new UserPersonalLoginRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 0:
						// For replies 0 and 4, msg.obj carries a string resource id as text.
						// ToastShow turns numeric text back into that string.
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					case 1:
						mManageData.mConfigObject.bIsLogin = true;
						mManageData.mConfigObject.iLoginType = 0;
						// The account is read from the field when the reply arrives, not taken
						// from the value that was sent.
						mManageData.mConfigObject.sLoginAccountUser = mUserAccount.getText().toString();
						mManageData.mConfigObject.sLoginKey = msg.obj.toString();
						mManageData.mConfigObject.save();
						skipHomeActivity();
						break;
					case 4:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					// The lock is released and the dialog hidden after every reply code, including
					// codes not handled above, so the button works again.
					mUserLoginLock = false;
					mCustomProgressDialog.hide();
				}
			});
		}
		// Copied on every call so the reused runnable sends the current field text.
		this.mUserPersonalLoginRunnable.mAccount = this.mUserAccount.getText().toString();
		this.mUserPersonalLoginRunnable.mPwd = this.mUserPwd.getText().toString();
		new Thread(this.mUserPersonalLoginRunnable).start();
	}
	
	/**
	 * 商户登陆线程
	 */
	private void userBusinessesLoginRunnable() {
		if (this.mUserBusinessesLoginRunnable == null) {
			this.mUserBusinessesLoginRunnable = new UserBusinessesLoginRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 0:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					case 1:
						mManageData.mConfigObject.bIsLogin = true;
						mManageData.mConfigObject.iLoginType = 1;
						mManageData.mConfigObject.sLoginAccountBus = mUserAccount.getText().toString();
						// Business success carries a UserBusinessesObject instead of a string; the
						// login key is taken from its sLoginkey.
						mManageData.mConfigObject.sLoginKey = ((UserBusinessesObject) msg.obj).sLoginkey;
						mManageData.mConfigObject.save();
						skipHomeActivity();
						break;
					case 4:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					mUserLoginLock = false;
					mCustomProgressDialog.hide();
				}
			});
		}
		this.mUserBusinessesLoginRunnable.mAccount = this.mUserAccount.getText().toString();
		this.mUserBusinessesLoginRunnable.mPwd = this.mUserPwd.getText().toString();
		new Thread(this.mUserBusinessesLoginRunnable).start();
	}

	/**
	 * 跳转主页
	 */
	private void skipHomeActivity() {
		Intent intent = new Intent(UserLoginActivity.this, UserHomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {			
			// RESULT_OK from either registration screen goes to home directly; this class writes
			// no login state on that path.
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(UserLoginActivity.this, UserHomeActivity.class);
				startActivity(intent);
				finish();
			}			
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedid) {		
		// Any id other than user_login_change1 selects business, including -1 when the group is
		// cleared.
		if (checkedid == R.id.user_login_change1) {
			this.mLoginType = 0;
        } else {
        	this.mLoginType = 1;
        }
    }

	@Override
	protected void onDestroy() {
		// Dismissed so the dialog window is not left attached to the destroyed activity.
		this.mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
}
