/*
 * Confirms a transfer: it shows the phone and amount passed as extras, requests an SMS code, and
 * submits the transfer with the code the user types. Code requests run through a
 * UserRegistRunnable and are throttled by a send time stored in ManageData.mConfigObject. A
 * successful send disables the code button and starts a countdown thread that posts ticks to a
 * main-thread Handler. Submission runs a UserVipTransferRunnable with the uid, phone, amount and
 * code, then shows a full-screen success or failure dialog whose back button finishes the
 * activity. Each request path has its own lock flag, which its callback clears.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserRegistRunnable;
import com.pritero.android.ui.runnable.user.UserVipTransferRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.List;

public class UserVipTransferSureActivity extends BaseActivity {

	private Context mContext = this;
	
	private String mPhone;
	private String mMoney;
	private String mUid;
	
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Result dialogs are created up front, and setSccessInfo or setFailInfo recreates them if they
	 * are missing.
	 */
	private CustomProgressDialog mCustomSuccessDialog;
	private CustomProgressDialog mCustomFailDialog;
	
	private EditText mPhoneCodeEdit;
	private Button mPhoneCodeBtn;
	
	/**
	 * Also sets the countdown length, so the button comes back at the moment the throttle would
	 * allow another send.
	 */
	private int iSendSmsDiffTime = 60;//发送短信最小时间间隔
	private boolean stopTimeThread;// 关闭时间线程
	/**
	 * Set while a code request is in flight; the code callback clears it.
	 */
	private boolean bLock;
	private UserRegistRunnable mUserTransferGetCodeRunnable;
	/**
	 * Seconds since the epoch at the latest code-button tap; the success callback stores this
	 * value as the last send time.
	 */
	private int currTime;
	
	private UserVipTransferRunnable mUserTransferSureRunnable;
	private boolean mUserTransferSureRunnableLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_vip_transfer_sure);
		
		fillData();
		
	}
	
	private void fillData(){
		initHeader();
		initContent();
	}
	
	private void initHeader(){
		Button mBackBtn =(Button)findViewById(R.id.common_top_back_btn);
		TextView mTopTile = (TextView)findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		
		mTopTile.setText(getString(R.string.User_Vip_Money_Transfer_Sure_Top_Title));
	}
	
	
	private void initContent(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mCustomSuccessDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mTransferSuccess);
		mCustomFailDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mTransferFail);
		
		CustomProgressDialog.setBackCanncel(true);
		CustomProgressDialog.setBackCanncel(true);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to confirm, so the screen closes before any view is
		// bound.
		if (bundle == null){
			finish();
		}else{
			mPhone = bundle.getString("phone");
			mMoney = bundle.getString("money");
			mUid = bundle.getString("uid");
			TextView mPhoneNumView = (TextView)findViewById(R.id.user_vip_transfer_sure_phone_num);
			TextView mMoneyView = (TextView)findViewById(R.id.user_vip_transfer_sure_money);
			mPhoneCodeEdit = (EditText)findViewById(R.id.user_vip_transfer_sure_phone_code);
			mPhoneCodeBtn = (Button)findViewById(R.id.user_vip_transfer_phone_code_btn);
			Button mPostBtn = (Button)findViewById(R.id.user_vip_transfer_post_btn);
			
			mPhoneNumView.setText(""+mPhone);
			mMoneyView.setText(""+mMoney);
			
			mPhoneCodeBtn.setOnClickListener(onClick);
			mPostBtn.setOnClickListener(onClick);
		}
	}
	
	private void checkNullPost(){
		String mCode = mPhoneCodeEdit.getText().toString();
		if(CommonUtil.strIsNull(mCode)){
			mApplicationUtil.ToastShow(mContext, "请输入验证码");
		}else{
			startUserTransferSureRunnable();
		}
	}
	
	/**
	 * Reads the success list by position: 1 is the amount, 2 the phone and 3 the time; index 0 is
	 * not displayed.
	 */
	private void setSccessInfo(List<Object> mlist){
		if( mCustomSuccessDialog == null){
			mCustomSuccessDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mTransferSuccess);
		}
		
		Window window = mCustomSuccessDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// -1 is MATCH_PARENT, so the dialog fills the window, with bottom gravity.
		window.setLayout(-1, -1);
		
		mCustomSuccessDialog.findViewById(R.id.custom_transfer_success_back_btn).setOnClickListener(onClick);
		((TextView)mCustomSuccessDialog.findViewById(R.id.custom_transfer_success_money)).setText(""+mlist.get(1));
		((TextView)mCustomSuccessDialog.findViewById(R.id.custom_transfer_success_phone)).setText(""+mlist.get(2));
		((TextView)mCustomSuccessDialog.findViewById(R.id.custom_transfer_success_time)).setText(""+mlist.get(3));
		CustomProgressDialog.show(mCustomSuccessDialog);
	}
	
	private void setFailInfo(String info){
		if( mCustomFailDialog == null){
			mCustomFailDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mTransferFail);
		}
		
		Window window = mCustomFailDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(-1, -1);
		
		// The back button goes through the shared onClick, which finishes the activity.
		mCustomFailDialog.findViewById(R.id.custom_transfer_fail_back_btn).setOnClickListener(onClick);
		((TextView)mCustomFailDialog.findViewById(R.id.custom_transfer_fail_speak)).setText(""+info);
		CustomProgressDialog.show(mCustomFailDialog);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.custom_transfer_fail_back_btn:
				finish();
				break;
			case R.id.custom_transfer_success_back_btn:
				finish();
				break;
			case R.id.user_vip_transfer_phone_code_btn:
				startUserTransferCodeRunnable();
				break;
			case R.id.user_vip_transfer_post_btn:
				checkNullPost();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// All three dialogs are dismissed before the activity is destroyed, so their windows do
		// not outlive it.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomSuccessDialog);
		CustomProgressDialog.dismiss(mCustomFailDialog);
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void startUserTransferCodeRunnable(){
		// Example: a stored time of 1000 with currTime 1030 gives 30 < 60, so only the toast
		// shows; at 1060 the gap is 60 and a new request goes out. A stored 0 skips the check.
		int sendTime = ManageData.mConfigObject.iUserRegisterSendSmsTime;
		currTime = Integer.parseInt(""+System.currentTimeMillis()/1000);
		if (sendTime > 0 && ((currTime - sendTime) < iSendSmsDiffTime)){
			mApplicationUtil.ToastShow(mContext,"验证码已发送，请等待接收");
		}else if(!bLock){
			CustomProgressDialog.show(mCustomProgressDialog);
			bLock = true;
			
			if ( mUserTransferGetCodeRunnable == null){
				mUserTransferGetCodeRunnable = new UserRegistRunnable(new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									// The send time is saved only on success, so a failed request
									// does not start the throttle.
									ManageData.mConfigObject.iUserRegisterSendSmsTime = currTime;
									ManageData.mConfigObject.save();
									mApplicationUtil.ToastShow(mContext, "验证码已发送，请等待接收");
									mPhoneCodeBtn.setEnabled(false);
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
			
			// The code goes to the user's own stored phone, not the recipient's. If none is
			// stored, the reused runnable keeps its earlier mPhone.
			if ( !CommonUtil.strIsNull(ManageData.mConfigObject.sUserPhone)){
				mUserTransferGetCodeRunnable.mPhone = ManageData.mConfigObject.sUserPhone;
			}
			mUserTransferGetCodeRunnable.mOperation = 2;
			mUserTransferGetCodeRunnable.mType = 8;
			new Thread(mUserTransferGetCodeRunnable).start();
		}
		
	}
	
	/**
	 * The handler is created on the main thread while the activity is constructed, so
	 * handleMessage runs there and may change the button. msg.what holds the seconds remaining.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what < 1) {
				mPhoneCodeBtn.setText("获取");
				mPhoneCodeBtn.setEnabled(true);
			} else {
				mPhoneCodeBtn.setText(String.format("(%d)秒", msg.what));
			}
		}
	
	};
	
	/**
	 * A Thread object used only as a Runnable; sleep is the static Thread.sleep, so it pauses
	 * whichever thread runs the loop. The loop sends 60 down to 0, one per second, and the final 0
	 * re-enables the button. stopTimeThread stops the messages but not the waits.
	 */
	private final Runnable timeRunnable = new Thread() {
		@Override
		public void run() {
			for (int i = 0; i <= iSendSmsDiffTime; i++) {
				if (!stopTimeThread) {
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
	
	private void startUserTransferSureRunnable(){
		if(!mUserTransferSureRunnableLock){
			mUserTransferSureRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			
			if ( mUserTransferSureRunnable == null){
				mUserTransferSureRunnable = new UserVipTransferRunnable(new IRefreshUIContainer(){
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							@SuppressWarnings("unchecked")
							List<Object> mlist = (List<Object>) msg.obj;
							mApplicationUtil.ToastShow(mContext,"转账成功");
							// Only a successful transfer sets the shared mNeedReflesh flag.
							ManageData.mConfigObject.mNeedReflesh = true;
							if(mlist != null){
								setSccessInfo(mlist);
							}
							break;
							
						case 0:
							String message = msg.obj.toString();
							// A numeric message is treated as a string resource id and resolved;
							// if the lookup throws, the raw text is kept.
							if(CommonUtil.isNumber(message)){
								try{
									message = getString(Integer.valueOf(message));
								}catch(Exception e){
									
								}
							}
							
							setFailInfo(message);
						// Case 0 has no break, so after the fail dialog the raw msg.obj text is
						// also shown as a toast here.
						default:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						}
						// The lock and progress dialog are reset on every outcome, so the user can
						// submit again after a failure.
						mUserTransferSureRunnableLock = false;
						
						CustomProgressDialog.hide(mCustomProgressDialog); 
					}
				});
			}
			
			// The runnable is reused; case type 2 and the mSure fields are set again each time,
			// and the code is read from the edit box when the user submits.
			mUserTransferSureRunnable.mCaseType = 2;
			mUserTransferSureRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mUserTransferSureRunnable.mSureUid = mUid;
			mUserTransferSureRunnable.mSurePhone = mPhone;
			mUserTransferSureRunnable.mSureMoney = mMoney;
			mUserTransferSureRunnable.mSureCode = mPhoneCodeEdit.getText().toString();
			new Thread(mUserTransferSureRunnable).start();
		}
	}
	
	
}
