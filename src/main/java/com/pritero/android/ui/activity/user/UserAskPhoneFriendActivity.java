/*
 * Lets a signed-in user invite a friend by SMS. On create it loads a serialized AskPhoneObject
 * list from disk into a static list, wires the views and starts a background user-info fetch. That
 * fetch's callback either sends the user to phone binding or fills in the sender name and a
 * formatted invitation text. Picking a number opens UserAskGetBookActivity, and the number it
 * returns is cut down to its last 11 digits. Posting checks the name and number, saves the name
 * under the current login key, opens the SMS composer and reports the invitation through a second
 * runnable. Each runnable has a boolean lock, so a new request is ignored while that runnable's
 * previous one is still pending.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.AskPhoneObject;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.SendMessageRunnable;
import com.pritero.android.ui.runnable.user.UserLoginRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class UserAskPhoneFriendActivity extends BaseActivity {
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	
	//被邀请人
	private EditText mFriendPhone;
	private String mFriendPhoStr;
	//邀请人
	private EditText mTrueName;
	private EditText mFriendMsg;

	private String mName;
	private String mPhone;
	
	private int mGetInfoNum;
	private UserLoginRunnable mUserInfoRunnable;
	/**
	 * True while a user-info fetch is pending; startUserInfoRunnable does nothing while it is set,
	 * and the callback clears it.
	 */
	private boolean mUserInfoRunnableLock;
	
	private SendMessageRunnable mSendRunnable;
	private boolean mSendRunnableLock;
	
	/**
	 * Static, so saveContacts can write it without an instance; it is cleared in onDestroy.
	 */
	public static ArrayList<AskPhoneObject> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_user_ask_phone_friend);
	    fillData();
	}
	
	private void initVar(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	private void fillData(){
		// Start with an empty list, because getContacts replaces mList only on a successful read,
		// which leaves it non-null when the file is missing or unreadable.
		mList = new ArrayList<AskPhoneObject>();
		getContacts();
		initHead();
		initContent();
		// Started after the views are bound, since the callback writes into mTrueName and
		// mFriendMsg.
		startUserInfoRunnable();
	}
	
	private void initHead(){
		Button mBackBtn = (Button)findViewById(R.id.user_ask_friend_back_btn);
		mBackBtn.setOnClickListener(onClick);
		Button mPostBtn = (Button)findViewById(R.id.user_ask_friend_post_btn);
		mPostBtn.setOnClickListener(onClick);
	}
	
	private void initContent(){
		mTrueName = (EditText)findViewById(R.id.user_ask_friend_name);
		mTrueName.addTextChangedListener(onTextWatcher);
		mFriendPhone = (EditText)findViewById(R.id.user_ask_friend_phonenum);
		Button mChoiceBtn = (Button)findViewById(R.id.user_ask_friend_choice_btn);
		mChoiceBtn.setOnClickListener(onClick);
		mFriendPhone.setOnClickListener(onClick);
		mFriendMsg = (EditText)findViewById(R.id.user_ask_friend_message);
	}
	
	private void setContent(UserInfoObject userInfoObject){
		
		// A value below 1 redirects to UserBindPhoneActivity and closes this screen, so the name
		// and message are never filled.
		if(userInfoObject.sBind_Phone<1){
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Ask_Book_Bind_Phone_Before));
			Intent intent = new Intent(mContext,UserBindPhoneActivity.class);
			startActivity(intent);
			finish();
		}
		else{
			mName = userInfoObject.sTrueName;
			// checkNull saves the typed name together with the login key, so a name last sent from
			// this same account overrides the profile's true name.
			if(ManageData.mConfigObject.sLoginKey.equals(ManageData.mConfigObject.sSendMesNameLoginKey)){
				mName = ManageData.mConfigObject.sSendMesName;
			}
			mPhone = userInfoObject.sPhone;
			// setText fires onTextWatcher, which also updates mName and rebuilds the message.
			mTrueName.setText(mName);
			setMessage();
		}
		
	}
	
	private void setMessage(){
		String msg = getString(R.string.User_Ask_Friend_Sendmessage_Info_text);
		if(CommonUtil.strIsNull(mName)){
			mName = "";
		}
		// The template's placeholder receives the bracketed name followed by the phone, e.g. name
		// "Li" and phone "13800000000" give "【Li】13800000000"; a null name becomes
		// "【】13800000000".
		msg = String.format(msg, "【"+mName+"】"+mPhone);
		mFriendMsg.setText(msg);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_ask_friend_back_btn:
				finish();
				break;
			case R.id.user_ask_friend_choice_btn:
			case R.id.user_ask_friend_phonenum:
				Intent intent = new Intent(mContext, UserAskGetBookActivity.class);
				// Request code 84 is the one handled in onActivityResult.
				startActivityForResult(intent,84);
				break;
			case R.id.user_ask_friend_post_btn:
				checkNull();
				break;
			default:
				break;
			}
		}
	};
	
	private TextWatcher onTextWatcher = new TextWatcher() {
		// Snapshots of the field before and after each edit; the message is rebuilt only when the
		// text really changed.
		String beforeName = "";
		String changeName = "";
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
			beforeName = mTrueName.getText().toString();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			changeName = mTrueName.getText().toString();
			if(!beforeName.equals(changeName)){
				mName = changeName;
				setMessage();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		mList.clear();
		super.onDestroy();
	}


	/**
	 * Checks run in order: name present, number present, number is 11 digits. Only if all pass is
	 * the name persisted, the SMS composer opened and the invitation reported.
	 */
	private void checkNull(){
		if(CommonUtil.isNull(mName)){
			mApplicationUtil.ToastShow(mContext, "请输入您的名字！");
		}else{
			mFriendPhoStr = mFriendPhone.getText().toString();
			if(CommonUtil.isNull(mFriendPhoStr)){
				mApplicationUtil.ToastShow(mContext, "请选择被邀请人的手机号码！");
			}else{
				// For example "1380000000" (10 digits) or "1380000000a" is rejected here.
				if(!(CommonUtil.isNumber(mFriendPhoStr)&&mFriendPhoStr.length() == 11)){
					mApplicationUtil.ToastShow(mContext, "请选择正确的手机号码！");
				}else{
					ManageData.mConfigObject.sSendMesName = mName;
					ManageData.mConfigObject.sSendMesNameLoginKey = ManageData.mConfigObject.sLoginKey;
					// Persisted so setContent can restore this name the next time the same login
					// key opens the screen.
					ManageData.mConfigObject.save();
					Uri uri = Uri.parse("smsto:"+mFriendPhoStr); //联系人的号码 
					Intent intent1 = new Intent(android.content.Intent.ACTION_SENDTO,uri); 
					// The standard "sms_body" extra pre-fills the composer with the invitation
					// text.
					intent1.putExtra("sms_body", mFriendMsg.getText().toString()); 
					startActivity(intent1);
					// startActivity returns without waiting for the SMS to be sent, so the server
					// request goes out as soon as the composer is opened.
					startSendMessageRunnable();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 (RESULT_CANCELED) returns before anything is read from data.
		if (resultCode == 0) {
			return;
		}else{
			switch(requestCode){
			case 84:
				String temp = data.getStringExtra("phone");
				if(!CommonUtil.isNull(temp)){
					// The picker's text is normalized; if it has fewer than 11 digits the field is
					// set to "".
					mFriendPhoStr = getPhoneNumber(temp, 11);
					mFriendPhone.setText(mFriendPhoStr);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Splits on every non-digit, joins the digit runs and keeps the last subLength digits,
	 * returning "" when there are fewer. Example: "+86 138-0000-0000" gives pieces "", "86",
	 * "138", "0000", "0000", which join to "8613800000000" (13 digits), and the last 11 are
	 * "13800000000".
	 */
	private String getPhoneNumber(String phoneNumber,int subLength){
		String phone = "";
		String[] temp1 = Pattern.compile("([^\\d])").split(phoneNumber);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < temp1.length; i++) {
			// Empty pieces come from a leading separator or from adjacent separators.
			if(!CommonUtil.isNull(temp1[i])){
				sb.append(temp1[i]);
			}
		}
		String temp = sb.toString();
		if(temp.length()>=subLength){
			phone = temp.substring(temp.length()-subLength, temp.length());
			if(!CommonUtil.isNumber(phone)){
				phone = "";
			}
		}
		return phone;
	}
	
	/**
	 * Deserializes the list stored at IMG_CONTACTS_PATH; the cast is unchecked because readObject
	 * returns Object. Any failure only prints a stack trace and leaves mList as it was.
	 */
	@SuppressWarnings("unchecked")
	private void getContacts() {
        ObjectInputStream is;
		try {
			is = new ObjectInputStream(new FileInputStream(Constants.IMG_CONTACTS_PATH));
			try {
				mList = (ArrayList<AskPhoneObject>)is.readObject();
				is.close();			
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
    }	
	
	/**
	 * Overwrites the file at IMG_CONTACTS_PATH with the current mList; errors are only printed.
	 */
	public static void saveContacts() {
		ObjectOutputStream os;
		try {
			os = new ObjectOutputStream(new FileOutputStream(Constants.IMG_CONTACTS_PATH));
			try {
				os.writeObject(mList);
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
	}
	
	/**
	 * 初始化，同步登陆信息
	 */
	private void startUserInfoRunnable() {
		// The progress dialog stays up until the callback hides it.
		if (!mUserInfoRunnableLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mUserInfoRunnableLock = true;
			if (mUserInfoRunnable == null) {
				// Created once and reused for retries; the callback treats what 0 as failure, 1 as
				// success carrying a UserInfoObject, and anything else as an error text in obj.
				mUserInfoRunnable = new UserLoginRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 0:
							// 获取失败时最多重试5次
							if (mGetInfoNum<5) {
								mGetInfoNum++;
								// The lock must be released before the retry call, otherwise
								// startUserInfoRunnable would return without doing anything.
								mUserInfoRunnableLock = false;
								startUserInfoRunnable();
							}else{
								finish();
							}
							break;
						case 1:
							UserInfoObject userInfoObject = (UserInfoObject) msg.obj;
							setContent(userInfoObject);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mUserInfoRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			
			// The request fields are reassigned before every start, because the same runnable
			// instance is reused.
			mUserInfoRunnable.mOperation = 1;
			mUserInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserInfoRunnable).start();
		}
	}
	
	/**
	 * 发送推荐信息
	 */
	private void startSendMessageRunnable() {
		// Guards against a second report while one is pending, e.g. from repeated taps on post.
		if (!mSendRunnableLock) {
			mSendRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mSendRunnable == null) {
				mSendRunnable = new SendMessageRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "邀请成功！");
							Intent intent = new Intent();
							// Result code 87 tells the calling activity that an invitation
							// succeeded.
							setResult(87, intent);
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mSendRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mSendRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			// mFriendPhoStr was validated in checkNull just before this call.
			mSendRunnable.mPhone = mFriendPhoStr;
			mSendRunnable.mName = mName;
			new Thread(mSendRunnable).start();
		}
	}
}
