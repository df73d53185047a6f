/*
 * Edits one field of the user's business (name, phone or main-product description), prefilled from
 * the launching intent, and posts it on a background thread. The "set" extra picks the field,
 * title, hint and input style in initContent. A tap on the post button runs checkNullString, which
 * copies non-empty text into the matching field and calls userBusinessesInfoPostRunnable. That
 * method starts a reused UserBusinessesInfoRunnable with operation "edit", guarded by bLock. On
 * success it broadcasts a BusinessInfoUpdate and finishes; on failure it toasts the message, and
 * the progress dialog is dismissed in onDestroy.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;
import com.pritero.android.ui.util.CommonUtil;

public class UserBusinessInfoEditActivity extends BaseActivity{
	private Context mContext = this ;
    /**
     * Field selector from the "set" extra: 1 name, 2 phone, 3 main-product description; any other
     * value matches no case.
     */
    private int tag = 0 ;
    private String sName ;
    private String sDescript ;
    private String sPhone ; 
    private TextView mTitle;
    private EditText mEdit ;
    private Button mPostBtn ;
    private CustomProgressDialog mCustomProgressDialog ;
    /**
     * True from the start of a post until refreshUI runs, so repeated taps on the post button
     * start no second thread.
     */
    private boolean bLock ;
    private UserBusinessesInfoRunnable mUserBusinessesInfoPostRunnable ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_info_edit);
		fillData();
	}
    @Override
    protected void onDestroy() {
    	CustomProgressDialog.dismiss(mCustomProgressDialog);
    	super.onDestroy();
    }	
    private void fillData(){ 
    	mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
    	initHeader();
    	initContent() ;
    }
    private void initHeader(){  	
  		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
  		mBackBtn.setOnClickListener(onClick);
  		mTitle = (TextView)findViewById(R.id.common_top_title);
    }
    private void initContent() {
    	mEdit = (EditText)findViewById(R.id.user_business_info_edit_input);
    	mPostBtn = (Button)findViewById(R.id.common_top_post_btn);
    	mPostBtn.setOnClickListener(onClick);
    	mPostBtn.setText("完成");
    	mPostBtn.setVisibility(View.VISIBLE);
    	mPostBtn.setBackgroundResource(R.drawable.ts_btnbj);
    	// A missing extra gives 0, which leaves title and hint as empty strings and makes
    	// checkNullString store no field before posting.
    	tag = getIntent().getIntExtra("set", 0);
    	String data =  getIntent().getStringExtra("data");
    	String strTitle = "";
    	String strHint = "" ;
    	switch (tag) {
		case 1:
			strTitle = "名称修改";
			strHint = getString(R.string.User_Text_BusinessesNameHint);
			break;
		case 2:
			strTitle = "电话修改";
			strHint = getString(R.string.User_Text_BusinessesPhoneHint);
			mEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 3:
			strTitle = "主营产品修改";
			strHint = getString(R.string.User_Text_Businesses_Main_ProductEditHint);
			// The description case turns the single-line field into a top-aligned multi-line box
			// of at least 200 pixels.
			mEdit.setSingleLine(false);
			mEdit.setMinHeight(200);
			mEdit.setGravity(Gravity.TOP);
			break;
		default:
			break;
		}
    	mTitle.setText(strTitle);
    	mEdit.setHint(strHint);
    	mEdit.setText(data);
    }
    /**
     * Empty input, as judged by CommonUtil.isNull, posts nothing; otherwise only the field chosen
     * by tag is filled, so the other two stay null for this activity.
     */
    private void checkNullString() {
    	if(CommonUtil.isNull(mEdit.getText().toString())) {
    		mEdit.findFocus();
    	} else {
    		switch(tag){
    		case 1:
    			sName = mEdit.getText().toString();
    			break;
    		case 2:
    			sPhone = mEdit.getText().toString();
    			break;
    		case 3:
    			sDescript = mEdit.getText().toString();
    			break;
    		}
			userBusinessesInfoPostRunnable();
    	}
    }
    private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				checkNullString();				
				break ;
			}
		}
	};
	/**
	 * The runnable is built once and reused; its request fields are reassigned before every thread
	 * start, so a retry after a failed post sends the current values.
	 */
	private void userBusinessesInfoPostRunnable(){
		if(!bLock){
			CustomProgressDialog.show(mCustomProgressDialog);
			bLock = true ;
			if(mUserBusinessesInfoPostRunnable == null){
				mUserBusinessesInfoPostRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer(){
					@Override
					public void refreshUI(Message msg) {
						switch(msg.what){
						// Result 1 is success: the broadcast object gets state "0" plus only the
						// non-empty edited fields, so receivers see which single field changed.
						case 1:
							UserBusinessesObject businessObj = new UserBusinessesObject();
							businessObj.sState = "0";
							if(!CommonUtil.isNull(sName)){
								businessObj.sName = sName;
							}
							if(!CommonUtil.isNull(sPhone)){
								businessObj.sPhone = sPhone ;
							}
							if(!CommonUtil.isNull(sDescript)){
								businessObj.sDescript = sDescript ;
							}
							Intent intent = new Intent(Boradcast.BoradcastName.BusinessInfoUpdate.toString());
							intent.putExtra("business", businessObj);
							Boradcast.sendBroadcast(mContext, intent);
							finish() ;
							break ;
						default:
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						}
						// Lock and dialog are reset after both branches, which lets the user retry
						// after an error message.
						bLock = false ;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
    	    	 });
			}
			// The login key is read from the shared config at post time rather than cached.
			mUserBusinessesInfoPostRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey ;
			mUserBusinessesInfoPostRunnable.mOperation = "edit" ;
			mUserBusinessesInfoPostRunnable.mName = sName ;
			mUserBusinessesInfoPostRunnable.mDescript = sDescript ;
			mUserBusinessesInfoPostRunnable.mPhone = sPhone ;
			new Thread(mUserBusinessesInfoPostRunnable).start() ;
		}
	}
}
