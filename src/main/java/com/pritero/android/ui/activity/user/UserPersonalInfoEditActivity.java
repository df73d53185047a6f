/*
 * Edits one text field of the profile, chosen by the "type" extra (1 nickname, 2 real name, 3
 * signature) and prefilled from the "data" extra. Tapping 完成 refocuses the input when it is empty.
 * Otherwise it stores the text in the matching field and starts operation 2 of UserLoginRunnable
 * on a new thread. On success it broadcasts a UserInfoObject holding the non-empty fields as
 * "user" under UserInfoUpdate and closes, and the caller merges the object into its cached
 * profile. mRunnableLock drops taps made while a request is pending.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserLoginRunnable;
import com.pritero.android.ui.util.CommonUtil;

public class UserPersonalInfoEditActivity extends BaseActivity{
	private final Context mContext = this;
	
	private EditText mInputEdit;
	private Button mPostBtn;
	private CustomProgressDialog mCustomProgressDialog;
	
	private int type;
	private TextView mTitleText;
	/**
	 * Only the field matching type is ever assigned; the other two stay null, so the request and
	 * the broadcast carry just that one value.
	 */
	private String sNickName = null;
	private String sName = null;
	private String sSignatrue = null;
	private UserLoginRunnable mUserPersonalEditRunnable;
	private boolean mRunnableLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_personal_info_edit);
		fillData();
	}
	
	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	private void fillData(){
		initTitle();
		initContent();
	}
	private void initTitle(){
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		mTitleText = (TextView) findViewById(R.id.common_top_title);
		
		mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setText("完成");
		mPostBtn.setVisibility(View.VISIBLE);
		mPostBtn.setBackgroundResource(R.drawable.ts_btnbj);
		mPostBtn.setOnClickListener(onClick);
	}
	
	
	private void initContent(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mInputEdit = (EditText) findViewById(R.id.user_personal_info_edit_input);
		// Defaults to 0 when the extra is absent, in which case no branch runs and the title, hint
		// and text stay unset.
		type = getIntent().getIntExtra("type", 0);
		if(type ==1){
			mTitleText.setText("昵称修改");
			sNickName = getIntent().getStringExtra("data");
			mInputEdit.setHint("请填写昵称");
			mInputEdit.setText(sNickName);
		}
		if(type ==2){
			mTitleText.setText("真实姓名修改");
			sName = getIntent().getStringExtra("data");
			mInputEdit.setHint("请填写真实姓名");
			mInputEdit.setText(sName);
		}
		if(type ==3){
			mTitleText.setText("个性签名修改");
			sSignatrue = getIntent().getStringExtra("data");
			mInputEdit.setHint("请填写个性签名");
			mInputEdit.setText(sSignatrue);
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				checkNullString();
				break;
			}
		}
	};
	private void checkNullString(){
		// When CommonUtil.isNull holds for the input, nothing is sent and focus returns to the
		// field.
		if(CommonUtil.isNull(mInputEdit.getText().toString())){
			mInputEdit.requestFocus();
		}else{
			if(type == 1)
			sNickName = mInputEdit.getText().toString();
			if(type == 2)
			sName = mInputEdit.getText().toString();
			if(type == 3)
			sSignatrue = mInputEdit.getText().toString();
			userPersonalEditRunnable();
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
							// A fresh object, so fields not copied keep the UserInfoObject
							// defaults, and the receiver's setInfoContent skips any field that
							// CommonUtil.isNull rejects.
							UserInfoObject userObj = new UserInfoObject();
							if(!CommonUtil.isNull(sNickName))
								userObj.sNickName = sNickName;
							if(!CommonUtil.isNull(sName))
								userObj.sTrueName = sName;
							if(!CommonUtil.isNull(sSignatrue))
								userObj.sSignatrue = sSignatrue;
							
							Intent intent2 = new Intent(Boradcast.BoradcastName.UserInfoUpdate.toString());
							intent2.putExtra("user", userObj);
							Boradcast.sendBroadcast(mContext, intent2);
							finish();
							break;
						// Closes without broadcasting, so the caller keeps its old values.
						case 11:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							finish();
							break;
						default:
							// Other codes keep the screen open with the input intact, so the user
							// can tap 完成 again once the lock is cleared below.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mRunnableLock = false;
					}
				});
			}
			mUserPersonalEditRunnable.mOperation = 2;
			// All three fields are passed on every call; two of them are null.
			mUserPersonalEditRunnable.mNickName = sNickName;
			mUserPersonalEditRunnable.mName = sName;
			mUserPersonalEditRunnable.mSignatrue = sSignatrue;
			mUserPersonalEditRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserPersonalEditRunnable).start();
		}
	}
}
