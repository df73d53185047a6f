/*
 * Collects an account, nickname, two passwords and a sex choice for a personal account, checking
 * that no text field is empty. It then sends them, with the configured city, through
 * UserPersonalRegisterRunnable on a new thread. The terms checkbox toggles whether the register
 * button is clickable, and mUserRegisterLock keeps a second request from starting while one is
 * pending. On success the returned login key is stored in the shared config as a signed-in user
 * with login type 0 and saved, and the activity finishes with result OK. Every other status is
 * reported as a toast.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserPersonalRegisterRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

/**
 * 普通用户注册页面
 */
public class UserRegisterActivity extends Activity {

	private Context mContext;
	//自定义加载效果Dialog
	private CustomProgressDialog mCustomProgressDialog;
	//服务条款
	private TextView mUserRegisterTreaty;
	//返回键
	private Button mUserRegisterBack;		
	//用户名
	private EditText mUserAccount;
	//呢称
	private EditText mUserNickName;
	//密码1
	private EditText mUserPwd1;
	//密码2
	private EditText mUserPwd2;
	//性别
	private RadioGroup mSex;
	//是否阅读服务条款
	private CheckBox mUserCheckRead;
	//注册
	private Button mUserRegisterBtn;
	//注册完成后并登陆的线程
	private UserPersonalRegisterRunnable mUserRegisterRunnable;
	//管理全局数据
    public ManageData mManageData = null;
    //Application
    public ApplicationUtil mApplicationUtil = null;
    
	/**
	 * True from the moment a request is started until refreshUI handles its reply; clicks in
	 * between start nothing.
	 */
	private boolean mUserRegisterLock = false;
	//性别数值
	private String set_user_sex="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        initVar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		
		// Relies on initVar having set mContext and the global data first.
		setBaseInfo();
	}  
	
	/**
	 * UI 事件处理
	 */
	private void setBaseInfo(){
        //Dialog 构建
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		
		//服务条款
		mUserRegisterTreaty = (TextView)findViewById(R.id.user_register_treaty);
		mUserRegisterTreaty.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				CommonUtil.openBrowserList(UserRegisterActivity.this,Uri.parse("http://www.site.example/index/duty"));
			}			
		});
		
		//返回键
		mUserRegisterBack = (Button)findViewById(R.id.user_register_back);
		mUserRegisterBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//用户名
		mUserAccount = (EditText)findViewById(R.id.user_account);		
		//呢称
		mUserNickName = (EditText)findViewById(R.id.user_nickname);
		//密码1
		mUserPwd1 = (EditText)findViewById(R.id.user_password1);		
		//密码2
		mUserPwd2 = (EditText)findViewById(R.id.user_password2);
		mUserPwd2.setOnKeyListener(CommonUtil.onKey);		
		//性别
		mSex = (RadioGroup)findViewById(R.id.sex);	
		mSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves the previous value in place.
				switch(checkedId){
				case R.id.sex_man:
					set_user_sex="1";
					break;
				case R.id.sex_woman:
					set_user_sex="0";
					break;
				}
			}
		});
		//服务条款确认
		mUserCheckRead = (CheckBox)findViewById(R.id.user_check_read);
		// The register button field is assigned further down; this listener only reads it when the
		// box is toggled.
		mUserCheckRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				//判断是否已阅读服务说明
				if(arg1){
					// Checked makes the button clickable with its normal background; unchecked
					// blocks clicks and swaps the background.
					mUserRegisterBtn.setClickable(true);
					mUserRegisterBtn.setBackgroundResource(R.drawable.register_bt);
				}else{
					mUserRegisterBtn.setClickable(false);
					mUserRegisterBtn.setBackgroundResource(R.drawable.camera);
				}
			}
		});
		//注册按钮
		mUserRegisterBtn = (Button)findViewById(R.id.user_register_btn);
		mUserRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first empty field, which gets a toast and
				// the focus; the passwords are only checked for being non-empty here.
				if(mUserAccount.getText().length()<1){
					mApplicationUtil.ToastShow(mContext, getString(R.string.User_Prompt_NoAccount));
					mUserAccount.requestFocus();
				}else if(mUserNickName.getText().length()<1){
					mApplicationUtil.ToastShow(mContext, getString(R.string.User_Register_Nick_Name));
					mUserNickName.requestFocus();
				}else if(mUserPwd1.getText().length()<1){
					mApplicationUtil.ToastShow(mContext, getString(R.string.User_Prompt_NoPwd));
					mUserPwd1.requestFocus();
				}else if(mUserPwd2.getText().length()<1){
					mApplicationUtil.ToastShow(mContext, getString(R.string.User_Prompt_NoPwd));
					mUserPwd2.requestFocus();
				}else{
					// The dialog is shown before the lock check, so a click during a pending
					// request shows it again without starting another.
					mCustomProgressDialog.show();
					if(!mUserRegisterLock){
						mUserRegisterLock = true;
						userRegisterRunnable();
					}
				}
			}
		});		
	}
	
	/**
	 * 请求服务器端，注册使用
	 */
	private void userRegisterRunnable(){	
		// Built once and reused; each call overwrites the request fields below before a new thread
		// runs it.
		if(mUserRegisterRunnable == null) mUserRegisterRunnable = new UserPersonalRegisterRunnable(new IRefreshUIContainer(){
			public void refreshUI(Message msg) {
                switch (msg.what) {
                case 1:						                // 数据返回成功
	            	mApplicationUtil.ToastShow(mContext, getString(R.string.User_Register_Success));
	            	mManageData.mConfigObject.bIsLogin = true;
	            	mManageData.mConfigObject.iLoginType = 0;				// 用户类型
	        	    // On success msg.obj is the login key as text.
	        	    mManageData.mConfigObject.sLoginKey = msg.obj.toString();	// loginkey
	        	    mManageData.mConfigObject.save();						// 保存到文件
        			Intent intent = new Intent(); 			    	
        			// -1 is Activity.RESULT_OK, telling the caller that registration and login
        			// succeeded.
        			setResult(-1, intent);        			    	
        			finish();
					break;
                case 21:
                	// Code 21 has its own password error message.
                	mApplicationUtil.ToastShow(mContext, getString(R.string.User_Register_Error_Pass));
                	break;
                case 0:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 99:
                	// For these codes msg.obj holds a string resource id as text; any code not
                	// listed, say 5, shows the generic failure message instead.
                	mApplicationUtil.ToastShow(mContext, getString(Integer.parseInt(msg.obj.toString())));
                	break;
		        default:
			        mApplicationUtil.ToastShow(mContext, getString(R.string.User_Register_Lost));
		            break;                
		        }
                // Runs after every code, so the dialog closes and a new attempt can start.
                mUserRegisterLock = false;
                mCustomProgressDialog.hide();
			}
		});
		mUserRegisterRunnable.sAccount = mUserAccount.getText().toString();
		mUserRegisterRunnable.sPassWord = mUserPwd1.getText().toString();
		mUserRegisterRunnable.sPassWord2 = mUserPwd2.getText().toString();
		mUserRegisterRunnable.sNickName = mUserNickName.getText().toString();
		mUserRegisterRunnable.sCity = mManageData.mConfigObject.sCity;
		mUserRegisterRunnable.sSex =set_user_sex;
		new Thread(mUserRegisterRunnable).start();
	}
    
    /**
     * 初始化参数
     */
    private void initVar(Context context) {
        mContext = context;
        mApplicationUtil = (ApplicationUtil) getApplication();
        mManageData = ApplicationUtil.getManageData();
    }
}
