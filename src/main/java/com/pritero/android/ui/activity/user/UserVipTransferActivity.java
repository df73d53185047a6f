/*
 * Collects a recipient phone number and an amount, checks them, and runs a background
 * UserVipTransferRunnable whose success result is a uid; it then opens UserVipTransferSureActivity
 * with the phone, amount and uid as extras. The phone can be typed, or picked in
 * UserAskGetBookActivity and returned through onActivityResult, which keeps only its last 11
 * digits. The post button goes through checkPost, which starts the request only when every check
 * passes. A boolean lock ignores further posts until the callback clears it.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserVipTransferRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.regex.Pattern;

public class UserVipTransferActivity extends BaseActivity {

	private Context mContext = this;
	
	private EditText mPhoneEdit;
	private EditText mMoneyEdit;
	
	private CustomProgressDialog mCustomProgressDialog;
	
	private UserVipTransferRunnable mUserVipTransderRunnable;
	/**
	 * True from the moment a request starts until its callback runs; while it is set, further post
	 * taps do nothing.
	 */
	private boolean mUserVipTransderRunnableLock;
	
	/**
	 * Recipient phone, written by checkPost and onActivityResult and read by the success callback,
	 * which forwards it as the phone extra.
	 */
	private String mFriendPhoStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_vip_transfer);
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
		
		mTopTile.setText(getString(R.string.User_Vip_Money_Transfer_Top_Title));
	}
	
	
	private void initContent(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mPhoneEdit = (EditText)findViewById(R.id.user_vip_transfer_phone_edit);
		ImageButton mPhoneBtn = (ImageButton)findViewById(R.id.user_vip_transfer_phone_btn);
		mPhoneBtn.setOnClickListener(onClick);
		mMoneyEdit = (EditText)findViewById(R.id.user_vip_transfer_money_edit);
		Button mPostBtn = (Button)findViewById(R.id.user_vip_transfer_psot_btn);
		mPostBtn.setOnClickListener(onClick);
		
		
	}
	
	/**
	 * Checks run in order and stop at the first failure: empty phone, then empty amount, then an
	 * amount that is not a positive number. Only when all pass is the request started; the phone's
	 * format is not checked here.
	 */
	private void checkPost(){
		mFriendPhoStr = mPhoneEdit.getText().toString();
		String money = mMoneyEdit.getText().toString();
		if(CommonUtil.strIsNull(mFriendPhoStr)){
			mApplicationUtil.ToastShow(mContext, "请输入电话");
			mPhoneEdit.requestFocus();
			mPhoneEdit.setSelection(mPhoneEdit.getText().length());
		}else if(CommonUtil.strIsNull(money)){
			mApplicationUtil.ToastShow(mContext, "请输入转账金额");
			mMoneyEdit.requestFocus();
		}else if(parseMoney(money) <= 0){
			mApplicationUtil.ToastShow(mContext, "转账金额错误");
			mMoneyEdit.requestFocus();
			mMoneyEdit.setSelection(mMoneyEdit.getText().length());
		}else{
			startUserVipTransferRunnable();
		}
	}
	
	
	private double parseMoney(String money){
		try {
			return Double.parseDouble(money);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.user_vip_transfer_phone_btn:
				Intent intent =new Intent(mContext,UserAskGetBookActivity.class);
				// 84 is the request code that onActivityResult matches to read the picked number.
				startActivityForResult(intent, 84);
				break;
			case  R.id.user_vip_transfer_psot_btn:
				checkPost();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// 0 is Activity.RESULT_CANCELED, so a cancelled pick returns before data is read and
		// leaves the field as it was.
		if (resultCode == 0){
			return;
		}
		
		switch(requestCode){
		case 84:
			String temp = data.getStringExtra("phone");
			if (!CommonUtil.isNull(temp) ){
				// Keeps the last 11 digits of the picked text; if it has fewer digits, the field
				// is set to an empty string.
				mFriendPhoStr = getPhoneNumber(temp, 11);
				mPhoneEdit.setText(mFriendPhoStr);
			}
			break;
		}//end switch(requestCode){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 得到电话号码，取数字的最后subLength位
	 */
	private String getPhoneNumber(String phoneNumber,int subLength) {

		String phone = "";
		// Splitting on every non-digit leaves runs of digits plus empty pieces, which the loop
		// skips; "+86 123-4567-8901" yields "", "86", "123", "4567", "8901", joined to
		// "8612345678901".
		String temp[] = Pattern.compile("([^\\d])").split(phoneNumber);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < temp.length; i++) {
			if (CommonUtil.isNull(temp[i])) {

			} else {
				sb.append(temp[i]);
			}
		}

		String s = sb.toString();
		// With 13 digits and subLength 11, start is 2 and the result is "12345678901"; input with
		// fewer digits returns the empty string.
		if (s.length() >= subLength) {
			int start = s.length() - subLength;
			int end = s.length();
			phone = s.substring(start, end);
			if (!CommonUtil.isNumber(phone))
				phone = "";
		}

		return phone;

	}
	/**
	 * 转账
	 */
	private void startUserVipTransferRunnable(){
		if (!mUserVipTransderRunnableLock) {
			mUserVipTransderRunnableLock = true;

			CustomProgressDialog.show(mCustomProgressDialog);
			
			// The runnable and its callback are built once and reused; only the request fields
			// below are refreshed before each new thread starts.
			if (mUserVipTransderRunnable == null) {

				mUserVipTransderRunnable = new UserVipTransferRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {

								case 1:
									// On success msg.obj carries the uid. The amount is read from
									// the edit box at this point, not when the request was sent.
									String uid = msg.obj.toString();
									Intent intent = new Intent(mContext,UserVipTransferSureActivity.class);
									intent.putExtra("phone", mFriendPhoStr);
									intent.putExtra("money", mMoneyEdit.getText().toString());
									intent.putExtra("uid", uid);
									startActivity(intent);
									break;
								default:
									// Any other code counts as failure, and the text of msg.obj is
									// shown.
									mApplicationUtil.ToastShow(mContext,msg.obj.toString());
									break;
								}

								// Hiding the dialog and clearing the lock on every outcome lets
								// the user post again.
								CustomProgressDialog.hide(mCustomProgressDialog);
								mUserVipTransderRunnableLock = false;
							}
						});
			}
			
			mUserVipTransderRunnable.mCaseType = 1;
			mUserVipTransderRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mUserVipTransderRunnable.mPhone = mFriendPhoStr;
			mUserVipTransderRunnable.mMoney = mMoneyEdit.getText().toString();
			new Thread(mUserVipTransderRunnable).start();
			
		}
	}//private void startUserVipTransferRunnable(){
}
