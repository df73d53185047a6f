/*
 * Loads the signed-in user's name, nickname and signature into three edit fields, then sends the
 * edited values back. Each of these two requests goes through a UserPersonalInfoRunnable started
 * on a new thread with the stored login key. onCreate builds the views and shows the progress
 * dialog, then starts the fetch; the submit button starts the second runnable. Both runnables
 * report back through refreshUI with a Message whose what is a status code. Both share the one
 * mRunnableLock flag, so only one request can be in flight at a time.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.UserPersonalObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserPersonalInfoRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

/**
 * 个人信息编辑
 */
public class UserPersonalInfoEditActivity extends Activity {

	/**
	 * Holds this activity; set in initVar and used for the dialog, the toasts and the login
	 * redirect.
	 */
	private Context mContext;
	//自定义加载效果Dialog
	private CustomProgressDialog mCustomProgressDialog;
	//返回键
	private Button mUserPersonalBack;		
	//提交按钮
	private Button mUserPersonalSuccess;	
	//姓名
	private EditText mUserPersonalName;		
	//昵称
	private EditText mUserPersonalNickName;		
	//个性签名
	private EditText mUserPersonalSignatrue;	
	//个人信息获取线程
	private UserPersonalInfoRunnable mUserPersonalInfoRunnable;	
	//个人信息提交线程
	private UserPersonalInfoRunnable mUserPersonalInfoPostRunnable;	
	//管理全局数据
    public ManageData mManageData = null;
    //Application
    public ApplicationUtil mApplicationUtil = null;
    //线程锁（代表runnable是否有效）
    private boolean mRunnableLock = false;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//初始化
        initVar(this);
        //添加Activity到堆栈
        mApplicationUtil.addActivity(this);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_personal_info_edit);	
		// builderUI must run before the fetch starts, because the fetch callback writes into the
		// edit fields looked up here and hides the dialog shown here.
		builderUI();
		userPersonalInfoRunnable();
	}
	
	/**
	 * 初始化参数
	 */
    private void initVar(Context context) {
        mContext = context;
        mApplicationUtil = (ApplicationUtil) getApplication();
        mManageData = ApplicationUtil.getManageData();
        mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
    }
	
    /**
     * 构建UI
     */
	private void builderUI(){
		mCustomProgressDialog.show();
		//返回键
		mUserPersonalBack = (Button)findViewById(R.id.user_personal_info_edit_back);
		mUserPersonalBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提交按钮
		mUserPersonalSuccess = (Button)findViewById(R.id.user_personal_info_edit_success);
		mUserPersonalSuccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userPersonalInfoPostRunnable();
			}
		});	
		//姓名
		mUserPersonalName = (EditText)findViewById(R.id.user_personal_info_edit_name);
		//昵称
		mUserPersonalNickName = (EditText)findViewById(R.id.user_personal_info_edit_nickname);
		//个性签名
		mUserPersonalSignatrue = (EditText)findViewById(R.id.user_personal_info_edit_signatrue);
	}
	
	/**
	 * 获取个人信息线程
	 */
	private void userPersonalInfoRunnable(){
		// Created once and reused; later calls only reset the request fields below before a new
		// thread runs the same instance.
		if(mUserPersonalInfoRunnable == null) mUserPersonalInfoRunnable = new UserPersonalInfoRunnable(new IRefreshUIContainer(){
			public void refreshUI(Message msg) {
				switch (msg.what) {
				case 1:				// 获取个人信息成功
					// On success msg.obj is a UserPersonalObject whose three strings fill the
					// fields.
					UserPersonalObject item = (UserPersonalObject)msg.obj;
					mUserPersonalName.setText(item.sName);
					mUserPersonalNickName.setText(item.sNickName);
					mUserPersonalSignatrue.setText(item.sSignatrue);
					break;
				case 11:				// 非法或未登录
                    // Here msg.obj carries a string resource id as text, parsed back to an int for
                    // the toast; then the user is sent to login and this screen closes.
                    ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()));
                    CommonUtil.skipUserLogin(UserPersonalInfoEditActivity.this,mContext);
                    finish();
					break;
				case 0:
				case 37:
				case 38:
				case 39:
                    // For codes 0, 37, 38 and 39 msg.obj is likewise a resource id shown as a
                    // toast, and the screen stays open; any other code, say 5, only falls through
                    // to hiding the dialog and releasing the flag.
                    ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()));
					break;
				default:
					break;
				}
				// Runs for every code, so the dialog opened in builderUI closes and the shared
				// flag is released even when the request fails.
				mCustomProgressDialog.hide();
				mRunnableLock = false;
			}
		});
		// While a request holds the flag this call starts nothing; the fetch sets the flag here
		// and its callback clears it.
		if(!mRunnableLock){
			mRunnableLock = true;
			mUserPersonalInfoRunnable.mOperation = "info";
			mUserPersonalInfoRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
			new Thread(mUserPersonalInfoRunnable).start();
		}
	}
	
	/**
	 * 提交数据线程
	 */
	private void userPersonalInfoPostRunnable(){
		// A separate instance from the fetch runnable, so each keeps its own callback, but both
		// are gated by the same flag.
		if(mUserPersonalInfoPostRunnable == null) mUserPersonalInfoPostRunnable = new UserPersonalInfoRunnable(new IRefreshUIContainer(){
			public void refreshUI(Message msg) {
				switch (msg.what) {
				case 1:				// 数据提交成功
		            // After a successful save the screen closes without refreshing the fields.
		            ApplicationUtil.ToastShow(mContext, R.string.User_Text_PersonalInfoEditPrompt);
		            finish();
					break;
				case 11:				// 非法或未登录
                    ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()));
                    CommonUtil.skipUserLogin(UserPersonalInfoEditActivity.this,mContext);
                    finish();
					break;
				case 0:
				case 37:
				case 38:
				case 39:
                    ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()));
					break;
				default:
					break;
				}
				mRunnableLock = false;			
				mCustomProgressDialog.hide();
			}
		});	            
		// If the fetch is still running the flag is set, so a submit click is ignored and no
		// dialog is shown.
		if(!mRunnableLock){
			mCustomProgressDialog.show();
			mRunnableLock = true;
			// Values are read from the fields at click time, so they include any edits.
			mUserPersonalInfoPostRunnable.mName = mUserPersonalName.getText().toString();
			mUserPersonalInfoPostRunnable.mSignatrue = mUserPersonalSignatrue.getText().toString();
			mUserPersonalInfoPostRunnable.mNickName = mUserPersonalNickName.getText().toString();
			mUserPersonalInfoPostRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
			mUserPersonalInfoPostRunnable.mOperation = "edit";
			new Thread(mUserPersonalInfoPostRunnable).start();
		}
	}
}
