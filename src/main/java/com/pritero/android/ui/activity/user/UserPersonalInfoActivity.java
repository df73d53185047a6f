/*
 * Shows the signed-in user's profile (nickname, sex, real name, bound phone, signature) and sends
 * each row to a way of editing it. Each onResume starts a background fetch (operation 1) through
 * UserLoginRunnable, and its refreshUI callback stores the returned UserInfoObject in userObj and
 * fills the text views through setInfoContent. Text fields are edited in
 * UserPersonalInfoEditActivity, which reports saved values back through the UserInfoUpdate
 * broadcast registered in initContent. Sex is edited here with a single-choice dialog and sent as
 * operation 2. The fetch and the edit share mRunnableLock, so only one request runs at a time.
 */
package com.pritero.android.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.boradcast.IBoradcastListen;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserLoginRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.DialogUtil;

import java.io.Serializable;

public class UserPersonalInfoActivity extends BaseActivity{
	private Context mContext = this;
	private Activity activity = this;
	private CustomProgressDialog mCustomProgressDialog;
	
	private TextView mNickNameText;
	private TextView mSexText;
	private TextView mTrueNameText;
	/**
	 * Stays null until the first fetch succeeds, so taps on the profile rows do nothing before
	 * then; the back and password rows do not check it.
	 */
	private UserInfoObject userObj;
	private TextView mBindPhoneText;
	private TextView mSignatrueText;
	
	public static final int SET1 = 1;
	public static final int SET2 = 2;
	public static final int SET3 = 3;
	
	private UserLoginRunnable mUserPersonalInfoRunnable;
	private UserLoginRunnable mUserPersonalEditRunnable;
	/**
	 * Set true before a thread starts and false at the end of that request's callback; a call made
	 * while it is set is dropped, not queued.
	 */
	private boolean mRunnableLock = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_personal_info);
		// Result code 87 is set before any exit (it must be set before finish), whatever the user
		// did here.
		setResult(87);
		fillData();
	}
	
	@Override
	protected void onDestroy() {
		userObj = null;
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		// Removes the receiver registered under mContext in initContent, so no broadcast reaches
		// this screen after it is destroyed.
		Boradcast.unregisterByKey(mContext);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Refetches on every resume, so changes made in the activities started from here appear on
		// return; if a request is still pending, the lock drops this call.
		userPersonalInfoRunnable();
		super.onResume();
	}
	
	private void fillData(){
		initHeader();
		initContent();
	}
	private void initHeader(){
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("个人信息");
	}
	private void initContent(){
		// Created in onCreate, which runs before onResume, so the dialog exists when the first
		// fetch shows it.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		LinearLayout mNickName = (LinearLayout) findViewById(R.id.user_nick_name);
		LinearLayout mSex = (LinearLayout) findViewById(R.id.user_sex);
		LinearLayout mTrueName = (LinearLayout) findViewById(R.id.user_true_name);
		LinearLayout mPassWord = (LinearLayout) findViewById(R.id.user_pass_word);
		LinearLayout mBindPhone = (LinearLayout) findViewById(R.id.user_bind_phone);
		LinearLayout mSignatrue = (LinearLayout) findViewById(R.id.user_signatrue);
		mNickName.setOnClickListener(onClick);
		mSex.setOnClickListener(onClick);
		mTrueName.setOnClickListener(onClick);
		mPassWord.setOnClickListener(onClick);
		mBindPhone.setOnClickListener(onClick);
		mSignatrue.setOnClickListener(onClick);
		
		mNickNameText = (TextView) findViewById(R.id.user_nick_name_textview);
		mSexText = (TextView) findViewById(R.id.user_sex_textview);
		mTrueNameText = (TextView) findViewById(R.id.user_true_name_textview);
		mBindPhoneText = (TextView) findViewById(R.id.user_bind_phone_textview);
		mSignatrueText = (TextView) findViewById(R.id.user_signatrue_textview);
		
		// Acts only when a "user" extra is present; the broadcast sent with "exit" in the fetch
		// callback carries no user and is ignored here.
		Boradcast.register(mContext, Boradcast.BoradcastName.UserInfoUpdate, new IBoradcastListen() {
			
			@Override
			public void onReceiveListen(Intent intent) {
				Serializable obj = intent.getSerializableExtra("user");
				if(obj!=null){
					setInfoContent((UserInfoObject) obj);
				}
			}
		});
	}
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.user_nick_name:
				if(userObj!=null){
					Intent intent = new Intent(mContext,UserPersonalInfoEditActivity.class);
					intent.putExtra("data", userObj.sNickName);
					// Type 1 is nickname, 2 real name and 3 signature, matching the branches of
					// the edit activity.
					intent.putExtra("type", 1);
					startActivity(intent);
				}
				break;
			case R.id.user_sex:
				if(userObj != null){
				// start from the current sex so confirming without a choice changes nothing
				iSex = userObj.sSex;
				// Item index plus one is the sex code of UserInfoObject: 1 "男", 2 "女"; 0 (保密)
				// checks no item.
				DialogUtil.getINTERNAL().showSingleChoice(mContext, R.string.User_Regist_Tow_Sex, new String[]{"男","女"}, userObj.sSex - 1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the zero-based item index; tapping "女" (index 1) gives code 2.
						iSex = which + 1;
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends a request only when the code changed; for example, with sSex 1,
						// confirming "男" leaves iSex at 1 and nothing is sent.
						if(userObj.sSex != iSex)
						userPersonalEditRunnable();
					}
				});
				}
				break;
			case R.id.user_true_name:
				if(userObj != null){
					Intent intent = new Intent(mContext,UserPersonalInfoEditActivity.class);
					intent.putExtra("data", userObj.sTrueName);
					intent.putExtra("type", 2);
					startActivity(intent);
				}
				break;
			case R.id.user_pass_word:
				Intent intent = new Intent(mContext, WebUrlViewActivity.class);
				// The current login key is appended as the loginkey query value, and the page
				// opens in a web view under request code 87.
				String url = "https://www.portal.example/api/user_pwd_edit?loginkey=";
				url += ManageData.mConfigObject.sLoginKey;
				intent.putExtra("url", url);
				intent.putExtra("title", "个人修改密码");
				startActivityForResult(intent, 87);
				break;
			case R.id.user_bind_phone:
				// The binding screen opens only while sBind_Phone is below 1; otherwise the tap
				// does nothing.
				if(userObj != null && userObj.sBind_Phone < 1){
					intent = new Intent(activity,UserBindPhoneActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.user_signatrue:
				if(userObj != null){
					intent = new Intent(mContext,UserPersonalInfoEditActivity.class);
					intent.putExtra("data", userObj.sSignatrue);
					intent.putExtra("type", 3);
					startActivity(intent);
				}
				break;
			}
		}
	};
	private int iSex;
	/**
	 * Copies only the text fields that CommonUtil.isNull rejects as empty, so a broadcast carrying
	 * just sTrueName changes only the real name; sex and phone always come from userObj. All five
	 * views are then redrawn from userObj, and when userObj itself is passed in, the copies change
	 * nothing.
	 */
	private void setInfoContent(UserInfoObject user){
		if(!CommonUtil.isNull(user.sNickName))
			userObj.sNickName = user.sNickName;
		if(!CommonUtil.isNull(user.sTrueName))
			userObj.sTrueName = user.sTrueName;
		if(!CommonUtil.isNull(user.sSignatrue))
			userObj.sSignatrue = user.sSignatrue;
		
		mNickNameText.setText(userObj.sNickName);
		// Sex codes of UserInfoObject: 1 "男", 2 "女", 0 "保密".
		mSexText.setText(userObj.sSex == 1 ? "男" : userObj.sSex == 2 ? "女" : "保密");
		mTrueNameText.setText(userObj.sTrueName);
		mBindPhoneText.setText(userObj.sPhone);
		mSignatrueText.setText(userObj.sSignatrue);
	}
	private void userPersonalInfoRunnable(){
		if(!mRunnableLock){
			CustomProgressDialog.show(mCustomProgressDialog);
			mRunnableLock = true;
			if(mUserPersonalInfoRunnable == null){
				mUserPersonalInfoRunnable = new UserLoginRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							// Replaces the whole cached object with the server's copy.
							userObj = (UserInfoObject) msg.obj;
							setInfoContent(userObj);
							break;
						case 11:
							//异常退出登录,
							Intent intent = new Intent(Boradcast.BoradcastName.UserInfoUpdate.toString());
							// Sent without a "user" extra; the screen then closes and shows the
							// message from msg.obj.
							intent.putExtra("exit", true);
							Boradcast.sendBroadcast(mContext, intent);
							finish();
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// Runs for every outcome, errors included, so the dialog never stays up
						// and the lock is always released.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mRunnableLock = false;
					}
				});
			}
			// The runnable instance is reused: its fields are reset and the login key is reread on
			// each call before a new Thread runs it.
			mUserPersonalInfoRunnable.mOperation = 1;
			mUserPersonalInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserPersonalInfoRunnable).start();
		}
	}
	/**
	 * 完善个人信息
	 */
	private void userPersonalEditRunnable(){
		if(!mRunnableLock){
			CustomProgressDialog.show(mCustomProgressDialog);
			mRunnableLock = true;
			if(mUserPersonalEditRunnable == null){
				mUserPersonalEditRunnable = new UserLoginRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							// iSex is written into userObj only after success, so a failed update
							// leaves the shown sex unchanged.
							userObj.sSex = iSex;
							setInfoContent(userObj);
							break;
						case 11:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mRunnableLock = false;
					}
				});
			}
			mUserPersonalEditRunnable.mOperation = 2;
			// Only the sex is set on this runnable; its name and signature fields stay at their
			// defaults.
			mUserPersonalEditRunnable.mSex = iSex;
			mUserPersonalEditRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserPersonalEditRunnable).start();
		}
	}
}
