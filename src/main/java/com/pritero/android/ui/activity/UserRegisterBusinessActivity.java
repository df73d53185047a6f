/*
 * Registers an organisation account after checking that the account, organisation name and both
 * password fields are non-empty. It then runs UserBusinessRegisterRunnable on a new thread with
 * those values and a city. The terms checkbox toggles whether the register button can be clicked,
 * and mUserBusinessRegisterLock lets only one request run at a time. On success the returned login
 * key is stored in the shared config as a signed-in user with login type 1 and saved. The home
 * screen's login button text is then changed and the activity finishes with result OK; other
 * status codes are shown as toasts.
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
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessRegisterRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

/**
 * 企业用户注册
 */
public class UserRegisterBusinessActivity extends Activity {

	private Context mContext;
	//自定义加载效果Dialog
	private CustomProgressDialog mCustomProgressDialog;
	//服务条款
	private TextView mUserBusinessTreaty;
	//返回键
	private Button mUserBusinessRegisterBack;		
	//用户名
	private EditText mUserBusinessAccount;
	//机构名称
	private EditText mUserBusinessName;
	//密码1
	private EditText mUserBusinessPwd1;
	//密码2
	private EditText mUserBusinessPwd2;
	//是否阅读服务条款
	private CheckBox mUserCheckRead;
	//注册
	private Button mUserBusinessRegisterBtn;
	//注册完成后并登陆的线程
	private UserBusinessRegisterRunnable mUserBusinessRegisterRunnable;
	//管理全局数据
    public ManageData mManageData = null;
    //Application
    public ApplicationUtil mApplicationUtil = null;
    //线程锁（代表runnable是否有效）
	private boolean mUserBusinessRegisterLock = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//初始化
        initVar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register_business);	
		// setBaseInfo needs mContext from initVar to build the dialog.
		setBaseInfo();
	}
    
	/**
	 * UI 事件处理
	 */
	private void setBaseInfo(){
        //Dialog 构建
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		
		//服务条款
		mUserBusinessTreaty = (TextView)findViewById(R.id.user_business_register_treaty);
		mUserBusinessTreaty.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				CommonUtil.openBrowserList(UserRegisterBusinessActivity.this,Uri.parse("http://www.site.example/index/duty"));
			}			
		});
		
		//返回键
		mUserBusinessRegisterBack = (Button)findViewById(R.id.user_business_register_back);
		mUserBusinessRegisterBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		//用户名
		mUserBusinessAccount = (EditText)findViewById(R.id.user_business_account);		
		//机构名称
		mUserBusinessName = (EditText)findViewById(R.id.user_business_name);
		//密码1
		mUserBusinessPwd1 = (EditText)findViewById(R.id.user_business_password1);
		//密码2
		mUserBusinessPwd2 = (EditText)findViewById(R.id.user_business_password2);
		mUserBusinessPwd2.setOnKeyListener(CommonUtil.onKey);		
		//服务条款确认
		mUserCheckRead = (CheckBox)findViewById(R.id.user_check_read);
		// Reads the register button field assigned further down; it is only touched when the box
		// is toggled.
		mUserCheckRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				//判断是否已阅读服务说明
				if(arg1){
					// Checked makes the button clickable with its register background; unchecked
					// blocks clicks and swaps the background.
					mUserBusinessRegisterBtn.setClickable(true);
					mUserBusinessRegisterBtn.setBackgroundResource(R.drawable.register_bt);
				}else{
					mUserBusinessRegisterBtn.setClickable(false);
					mUserBusinessRegisterBtn.setBackgroundResource(R.drawable.camera);
				}
			}
		});		
		//注册按钮
		mUserBusinessRegisterBtn = (Button)findViewById(R.id.user_business_register_btn);
		mUserBusinessRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in order, and the first empty one gets its own prompt as a
				// toast plus the focus.
				if(mUserBusinessAccount.getText().length()<1){
					ApplicationUtil.ToastShow(mContext, R.string.User_Prompt_NoAccount);
					mUserBusinessAccount.requestFocus();
				}else if(mUserBusinessName.getText().length()<1){
					ApplicationUtil.ToastShow(mContext, R.string.User_Register_Business_Name);
					mUserBusinessName.requestFocus();
				}else if(mUserBusinessPwd1.getText().length()<1){
					ApplicationUtil.ToastShow(mContext, R.string.User_Register_No_Pass1);
					mUserBusinessPwd1.requestFocus();
				}else if(mUserBusinessPwd2.getText().length()<1){
					ApplicationUtil.ToastShow(mContext, R.string.User_Register_No_Pass2);
					mUserBusinessPwd2.requestFocus();
				}else{
					// The dialog appears before the lock check, so clicking while a request is
					// pending only shows it again.
					mCustomProgressDialog.show();		
					//启动注册线程
					if(!mUserBusinessRegisterLock){
						mUserBusinessRegisterLock = true;
						businessRegisterRunnable();
					}
				}
					
			}
		});		
	}
	
	/**
	 * 注册请求
	 */
	private void businessRegisterRunnable(){
		// Created on first use and reused; each call rewrites the request fields below before
		// starting a new thread on the same instance.
		if(mUserBusinessRegisterRunnable == null) mUserBusinessRegisterRunnable = new UserBusinessRegisterRunnable(new IRefreshUIContainer(){
			public void refreshUI(Message msg) {
                switch (msg.what) {
                case 1:						                // 数据返回成功
            		ApplicationUtil.ToastShow(mContext, R.string.User_Register_Success);
            		mManageData.mConfigObject.bIsLogin = true;
            		mManageData.mConfigObject.iLoginType = 1;				// 用户类型
        			// On success msg.obj carries the login key as text.
        			mManageData.mConfigObject.sLoginKey = msg.obj.toString();	// loginkey
        			mManageData.mConfigObject.save();						// 保存到文件
        			// Switches the home screen's login button to the User_Button_LoginManage text.
        			HomeMainActivity.setLoginBtn(R.string.User_Button_LoginManage);
        			Intent intent = new Intent(); 			    	
        			// -1 equals Activity.RESULT_OK for the caller.
        			setResult(-1, intent);        			    	
        			finish();      			
					break;
                case 21:
                	ApplicationUtil.ToastShow(mContext, R.string.User_Register_Error_Pass);
                	break;
                case 0:
                case 22:
                case 23:
                case 24:
                	// For 0 and 22 to 24 msg.obj is a string resource id as text, parsed back to
                	// an int; any unlisted code, say 30, shows the generic failure text instead.
                	ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()));
                	break;
		        default:
		        	ApplicationUtil.ToastShow(mContext, R.string.User_Register_Lost);
		            break;
                }
                // Cleared after every code so the next click can start a request; the dialog
                // closes too.
                mUserBusinessRegisterLock = false;
                mCustomProgressDialog.hide();
			}
        });
		mUserBusinessRegisterRunnable.sAccount = mUserBusinessAccount.getText().toString();
		mUserBusinessRegisterRunnable.sPassWord = mUserBusinessPwd1.getText().toString();
		mUserBusinessRegisterRunnable.sPassWord2 = mUserBusinessPwd2.getText().toString();
		mUserBusinessRegisterRunnable.sName = mUserBusinessName.getText().toString();
		// Prefers the GPS city and falls back to the configured one: with gpsCity equal to "" the
		// sCity value is sent, otherwise gpsCity is sent.
		if(mManageData.mConfigObject.gpsCity.equals("")){
			mUserBusinessRegisterRunnable.sCity = mManageData.mConfigObject.sCity;
		}else{
			mUserBusinessRegisterRunnable.sCity = mManageData.mConfigObject.gpsCity;
		}
		new Thread(mUserBusinessRegisterRunnable).start();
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
