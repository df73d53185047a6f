/*
 * Second registration step: it requests an SMS code for the phone handed over from step one, then
 * verifies the code the user types. onCreate clicks the top-bar code button at once, so a code
 * request with operation 2 starts on entry. The next button sends the typed code with operation 3
 * and, on success, opens UserRegisterThreeActivity with the same phone and inviter extras. After a
 * code is sent, timeRunnable posts a per-second countdown to handler, which relabels the code
 * button and later re-enables it. A timestamp in ManageData.mConfigObject throttles code requests,
 * and one bLock guards both requests.
 */
package com.pritero.android.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserRegistRunnable;

public class UserRegisterTwoActivity extends BaseActivity {
	private Context mContext = this;
	private String phone;
	private String askPhone;
	
	private EditText mCodeText;
	
	private Button mCodeButton;
	private Button mNextButton;
	
	private CustomProgressDialog mCustomProgressDialog;
	
	// 验证码或者注册前check
	private UserRegistRunnable mUserRegistGetCodeRunnable;
	private UserRegistRunnable mUserRegistAuthCodeRunnable;
	
	/**
	 * The throttle window and the countdown length, both in seconds.
	 */
	private int iSendSmsDiffTime = 60;
	private boolean bLock;
	/**
	 * Set once the code is verified so the countdown stops posting to the button; the loop still
	 * runs through its remaining sleeps.
	 */
	private boolean stopTimeThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			phone = bundle.getString("phone");
			askPhone = bundle.getString("askphone");
 
			setContentView(R.layout.activity_user_regist_two);
			fillData();
			// Must follow fillData, because mCodeButton and its listener are assigned there.
			mCodeButton.performClick();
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
		TextView mTextView = (TextView)findViewById(R.id.common_top_title);
		mTextView.setText(R.string.User_Regist_One_Top_Title);
		
		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		
		mCodeButton = (Button)findViewById(R.id.common_top_post_btn);
		mCodeButton.setText(R.string.User_Regist_Tow_Code_Title);
		mCodeButton.setVisibility(View.VISIBLE);
		mCodeButton.setOnClickListener(onClick);
	}
	
	private void initContent() {
		mCodeText = (EditText)findViewById(R.id.user_regist_two_code_text);
		mNextButton = (Button)findViewById(R.id.user_regist_two_next_btn);
		mNextButton.setOnClickListener(onClick);
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this); 
		
		Boradcast.register(mContext, Boradcast.BoradcastName.UserRegisterClose);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				startUserRegistCodeRunnable();
				break;
			case R.id.user_regist_two_next_btn:
				startUserRegistAuthCodeRunnable();
				break;
			default:
				break;
			}
		}
	};
	//校验验证码
	private void startUserRegistAuthCodeRunnable() {
		// bLock is shared with the code request, so a tap here while a code request is still
		// running is ignored.
		if(bLock) {
			return;
		}
		CustomProgressDialog.show(mCustomProgressDialog);
		bLock = true;
		if(mUserRegistAuthCodeRunnable == null) {
			mUserRegistAuthCodeRunnable = new UserRegistRunnable(new IRefreshUIContainer() {
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						stopTimeThread = true;
						Intent intent = new Intent(mContext, UserRegisterThreeActivity.class); 
						intent.putExtra("phone", phone);
						intent.putExtra("askphone", askPhone);
						startActivity(intent);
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
		mUserRegistAuthCodeRunnable.mPhone = phone;
		mUserRegistAuthCodeRunnable.mOperation = 3;
		// The code is sent exactly as typed, with no local empty or length check.
		mUserRegistAuthCodeRunnable.mAuthCode = mCodeText.getText().toString();
		new Thread(mUserRegistAuthCodeRunnable).start();
	}
	//获取验证码
	private void startUserRegistCodeRunnable() {//防止用户刷新
		int sendTime = ManageData.mConfigObject.iUserRegisterSendSmsTime;
		// Current time in whole seconds since the epoch, the same unit stored in
		// iUserRegisterSendSmsTime.
		int currTime = Integer.parseInt((System.currentTimeMillis() / 1000) + "");
		// A stored 0 means no code has been requested yet. Example: a code sent at 1000 with the
		// time now 1030 gives 30 < 60, so only the toast shows; at 1060 the request goes through.
		if (sendTime > 0 && (currTime - sendTime) < iSendSmsDiffTime) {
			mApplicationUtil.ToastShow(mContext, "验证码已发送，请等待接收");
		} else {
			if(bLock) {
				return;
			}
			// The timestamp is stored and saved before the request returns, so even a failed
			// request starts the 60-second window. Because it lives in the saved config, it also
			// holds when the screen is reopened.
			ManageData.mConfigObject.iUserRegisterSendSmsTime = currTime;
			ManageData.mConfigObject.save();
			
			CustomProgressDialog.show(mCustomProgressDialog);
			bLock = true;
			if( mUserRegistGetCodeRunnable == null) {
				mUserRegistGetCodeRunnable = new UserRegistRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "验证码已发送，请等待接收");
							mCodeButton.setEnabled(false);
							// The button is disabled first; the countdown thread re-enables it
							// once it posts 0.
							new Thread(timeRunnable).start();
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
			mUserRegistGetCodeRunnable.mPhone = phone;
			mUserRegistGetCodeRunnable.mOperation = 2;
			new Thread(mUserRegistGetCodeRunnable).start();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what carries the seconds left. For example, 45 shows "(45)重新获取", and 0 restores the
			// default label and enables the button.
			if (msg.what < 1) {
				mCodeButton.setText("点击获取验证码");
				mCodeButton.setEnabled(true);
			} else {
				mCodeButton.setText(String.format("(%d)重新获取", msg.what));
			}
		};
	};
	private final Runnable timeRunnable = new Thread() {
		public void run() {
			// i runs from 0 to 60, so the thread posts 60 down to 0 one second apart, 61 messages
			// in all, and the button comes back about 60 seconds after the code was sent.
			for (int i = 0; i <= iSendSmsDiffTime; i++) {
				if(!stopTimeThread) {
					handler.sendEmptyMessage(iSendSmsDiffTime - i);
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
