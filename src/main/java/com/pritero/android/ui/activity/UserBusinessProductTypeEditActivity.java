/*
 * Renames one product category. The id and current name come from the launching intent, and the
 * name is shown in an editable field. Submit sends an "edit" request through a ProductTypeRunnable
 * on a new thread. On success the screen returns the id and the new name with result code 1 and
 * finishes, and a lock blocks a second submit while one is running.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductTypeRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

public class UserBusinessProductTypeEditActivity extends Activity
{
	public ManageData					mManageData		= null;										//本地数据类
	public ApplicationUtil				mApplicationUtil	= null;
	private Context						mContext;
	private CustomProgressDialog		mCustomProgressDialog;
	private Button						mUserBusinessProductTypeBack;
	private EditText					mUserBusinessProductTypeEdit;
	private Button						mUserBusinessProductTypeSuccess;
	private ProductTypeRunnable			mProductTypeRunnable;
	private String						mName;
	private int							mId;
	/**
	 * True while an edit request is running; the callback clears it.
	 */
	private boolean						mProductTypeRunnableLock = false;


	/**
	 * initVar runs before super.onCreate so the application helper is ready for addActivity.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		initVar(this);
		mApplicationUtil.addActivity(this);
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_user_business_cat_edit);
    	builderUI();
    }
    
    private void initVar(Context mContext) 
    {
    	this.mContext = mContext;
    	mApplicationUtil	= (ApplicationUtil) getApplication();
		mManageData		= ApplicationUtil.getManageData();
		mCustomProgressDialog= 	CustomProgressDialog.createDialog(this.mContext);
	}

    private void builderUI()
    {
    	// The launcher passes "id" as a string, so it is parsed here; if either extra is missing,
    	// toString throws a NullPointerException.
    	mId=Integer.valueOf(getIntent().getSerializableExtra("id").toString());
    	mName=getIntent().getSerializableExtra("name").toString();
    	//返回
    	mUserBusinessProductTypeBack = (Button) findViewById(R.id.user_business_product_type_back);
    	mUserBusinessProductTypeBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
    	
		//内容
    	mUserBusinessProductTypeEdit= (EditText) findViewById(R.id.user_business_product_type_edit);
    	mUserBusinessProductTypeEdit.setText(mName);
    	//提交按钮
    	mUserBusinessProductTypeSuccess = (Button) findViewById(R.id.user_business_product_type_success);
    	mUserBusinessProductTypeSuccess.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// An empty field does nothing, and no message is shown.
				if(mUserBusinessProductTypeEdit.getText().length()>=1)
				{
					mCustomProgressDialog.show();
					productTypeRunnable();
				}
				
			}
		});
    }
    
    private void productTypeRunnable()
    {
    	// The callback is built once and reused for later submits.
    	if(mProductTypeRunnable==null)
    	{
    		mProductTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer() {
    			
    			@Override
    			public void refreshUI(Message msg)
    			{
    				switch (msg.what)
    				{
					
    				// For codes 0 and 11, msg.obj holds a string resource id that is shown as a
    				// toast.
    				case 0:				//API错误
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					break;
    				case 1:				//更新分类名称
    					ApplicationUtil.ToastShow(mContext,R.string.User_Text_BusinessesCatTypeEditSuccess);
    					Intent Intent = new Intent();
    					// Result code 1 gets past the parent's check for code 0, and the parent
    					// reads only "name" and applies it to the row it remembered.
    					Intent.putExtra("id", mId);
			   			Intent.putExtra("name",mUserBusinessProductTypeEdit.getText().toString());
			   			UserBusinessProductTypeEditActivity.this.setResult(1, Intent);
			   			finish();
    					break;
    				case 11:			//是否用户过期
    					ApplicationUtil.ToastShow(mContext, Integer.valueOf(msg.obj.toString()).intValue());
    					CommonUtil.skipUserLogin(UserBusinessProductTypeEditActivity.this, mContext);
    					finish();
    					break;
    					
    				default:
    					break;
    				}
    				// Every outcome hides the dialog and releases the lock.
    				mCustomProgressDialog.hide();
    				mProductTypeRunnableLock=false;
    			}
    		});
		}
    	// A submit made while a request is running is ignored, though the dialog has already been
    	// shown.
    	if(!mProductTypeRunnableLock)
    	{
    		mProductTypeRunnableLock=true;
    		mProductTypeRunnable.mId=mId;
    		mProductTypeRunnable.mName=mUserBusinessProductTypeEdit.getText().toString();
    		mProductTypeRunnable.mLoginKey=mManageData.mConfigObject.sLoginKey;
    		mProductTypeRunnable.mOperation="edit";
        	new Thread(mProductTypeRunnable).start();
    	}
    	
    	
    }
    
    /**
     * The dialog is dismissed so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy()
    {
    	mCustomProgressDialog.dismiss();
    	super.onDestroy();
    }
}
