/*
 * Loads the user's business name, description, phone and coordinates into an edit form, lets the
 * user refill the coordinates from the app's last known location, and submits the edits. Both the
 * load and the submit run a UserBusinessesInfoRunnable on a new thread and report back through
 * IRefreshUIContainer callbacks. They share mRunnableLock and one progress dialog, so only one
 * request runs at a time, and each callback releases the lock and hides the dialog. builderUI
 * shows the dialog before it starts the load.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

public class UserBusinessInfoEditActivity extends Activity {
	//全局资源
	public ManageData mManageData = null;
	public ApplicationUtil mApplicationUtil = null;
	//控件
	private Button mUserBusinessBack,mUserBusinessSuccess,mUserBusinessLocationBtn;
	private EditText mUserBusinessName,mUserBusinessDescript,mUserBusinessPhone;
	private TextView mUserBusinessLocation;
	//实体
	private Context mContext;
	private UserBusinessesInfoRunnable mUserBusinessesInfoRunnable,mUserBusinessesInfoPostRunnable;
	//等待动画
	private CustomProgressDialog mCustomProgressDialog;
	//线程锁
	private boolean mRunnableLock = false;
	//定位
	private location mlocation = new location();
	/**
	 * Created while the activity is constructed, so location tasks posted here run on the main
	 * thread and may update views.
	 */
	private Handler myHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate because addActivity needs the mApplicationUtil set here.
		initVar(this);
		//添加Activity到堆栈
		mApplicationUtil.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_info_edit);
		builderUI();
	}
	
	/**
	 * 初始化全局变量，必须首先调用
	 * @param context 上下文
	 */
	private void initVar(Context context){
		//上下文
		mContext = context;
		//资源管理变量
		mApplicationUtil = (ApplicationUtil)getApplication();
		mManageData = ApplicationUtil.getManageData();
		//进度对话框
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
	}
	
	/**
	 * @Description: 初始化控件，加载内容
	 */
	private void builderUI(){
		//加载进度条
		mCustomProgressDialog.show();
		//初始化控件
		mUserBusinessName = (EditText)findViewById(R.id.user_business_info_edit_name);
		mUserBusinessDescript = (EditText)findViewById(R.id.user_business_info_edit_product);
		mUserBusinessPhone = (EditText)findViewById(R.id.user_business_info_edit_phone);
		mUserBusinessLocation = (TextView)findViewById(R.id.user_business_info_edit_gps);
		//返回
		mUserBusinessBack = (Button)findViewById(R.id.user_business_info_edit_back);
		mUserBusinessBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提交
		mUserBusinessSuccess = (Button)findViewById(R.id.user_business_info_edit_success);
		mUserBusinessSuccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userBusinessesInfoPostRunnable();
			}
		});
		//定位
		mUserBusinessLocationBtn = (Button)findViewById(R.id.user_business_info_edit_location);
		mUserBusinessLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//定位
				ApplicationUtil.ToastShow(mContext, R.string.City_Location_Reset);
				// Removing the pending task first means repeated taps schedule one lookup, 1500 ms
				// after the last tap.
				myHandler.removeCallbacks(mlocation);
        		myHandler.postDelayed(mlocation, 1500);
			}
		});
		//加载内容
		userBusinessInfoRunnable();
	}

	/**
	 * 提交用户商家信息
	 */
	private void userBusinessesInfoPostRunnable(){
		// The runnable and its callback are built once and reused; each submit overwrites its
		// request fields.
		if(mUserBusinessesInfoPostRunnable == null){
			mUserBusinessesInfoPostRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
						// Codes 0, 33-36 and 40 carry a string resource id in msg.obj, shown as a
						// toast; code 1 means saved and closes the screen.
						case 0 : ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString())); break; 
                        case 1 : ApplicationUtil.ToastShow(mContext, R.string.User_Update_Info_Sucess); finish(); break;
                        case 33 : ;
                        case 34 : ;
                        case 35 : ;
                        case 36 : ;
                        case 40 : ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()));break;
					}
					// Runs for every code, unlisted ones included, so the lock and dialog are
					// released after any reply.
					mRunnableLock = false;
					mCustomProgressDialog.hide();
				}
			});
		}
		if(!mRunnableLock){
			mCustomProgressDialog.show();
			mRunnableLock = true;
			mUserBusinessesInfoPostRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
			mUserBusinessesInfoPostRunnable.mOperation = "edit";
			mUserBusinessesInfoPostRunnable.mName = mUserBusinessName.getText().toString();
			mUserBusinessesInfoPostRunnable.mDescript = mUserBusinessDescript.getText().toString();
			mUserBusinessesInfoPostRunnable.mPhone = mUserBusinessPhone.getText().toString();
			// Coordinates are sent only when the field has text, in the "x,y" form written by the
			// load callback and the location task: "12.5,30.1" gives X "12.5" and Y "30.1", and
			// the -1 limit keeps an empty trailing part, so "12.5," gives Y "".
			if(mUserBusinessLocation.getText().length() > 0){
				String[] slocation = mUserBusinessLocation.getText().toString().split(",", -1);
				mUserBusinessesInfoPostRunnable.mLocationX = slocation[0];
				mUserBusinessesInfoPostRunnable.mLocationY = slocation[1];
			}
			new Thread(mUserBusinessesInfoPostRunnable).start();
		}
	}
	
	/**
	 * 加载用户商家信息
	 */
	private void userBusinessInfoRunnable(){
		// No dialog is shown here because builderUI shows it before calling this method.
		if(mUserBusinessesInfoRunnable == null){
			mUserBusinessesInfoRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
						case 0 : ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString())); break; 
                        case 1 : {
                        	UserBusinessesObject mUserBusinessesObject = (UserBusinessesObject)msg.obj;
                        	mUserBusinessName.setText(mUserBusinessesObject.sName);
                        	mUserBusinessDescript.setText(mUserBusinessesObject.sDescript);
                        	mUserBusinessPhone.setText(mUserBusinessesObject.sPhone);
                        	// The coordinates are joined as "coordx,coordy", the form the submit
                        	// step splits apart again.
                        	mUserBusinessLocation.setText(new StringBuilder().append(mUserBusinessesObject.sCoordx).append(",").append(mUserBusinessesObject.sCoordy).toString());
                        	break;
                        }
                        // Code 11 sends the user to the login screen and closes this one.
                        case 11 : {
                        	CommonUtil.skipUserLogin(UserBusinessInfoEditActivity.this,mContext);
                        	finish();
                        	break;
                        }
					}
					mRunnableLock = false;
					mCustomProgressDialog.hide();
				}
			});
		}
		if(!mRunnableLock){
			mRunnableLock = true;
			mUserBusinessesInfoRunnable.mOperation = "info";
			mUserBusinessesInfoRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
			new Thread(mUserBusinessesInfoRunnable).start();
		}
	}

	@Override
	protected void onDestroy() {
		//加载等待条取消显示
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * 重新定位
	 */
	class location implements Runnable{
		@Override
		public void run() {
			// An empty latitude is treated as having no fix: only an error toast is shown and the
			// field stays unchanged. Otherwise the text is written longitude first, so submit
			// sends longitude as X and latitude as Y.
			if(mManageData.mMapObject.latitude.length() < 1){
    			ApplicationUtil.ToastShow(mContext, R.string.City_Location_Error);
    		}else{
    			ApplicationUtil.ToastShow(mContext, new StringBuilder().append(getString(R.string.City_Location_My)).append(mManageData.mMapObject.address).toString());
    			mUserBusinessLocation.setText(new StringBuilder().append(mManageData.mMapObject.longitude).append(",").append(mManageData.mMapObject.latitude).toString());
    		}
		}
		
	}
}
