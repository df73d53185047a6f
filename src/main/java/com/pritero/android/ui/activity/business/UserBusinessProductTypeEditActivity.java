/*
 * Renames one product category. It reads the category's id and current name from the launching
 * intent, lets the user edit the name, and on confirm sends an "edit" request through a
 * ProductTypeRunnable on a new thread. On success the callback returns the new name to
 * UserBusinessProductTypeActivity with result code RESULT_TYPE_EDIT and closes. A reply of 11
 * sends the user to the login screen instead. A flag blocks a second request until the first one's
 * callback has run.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductTypeRunnable;
import com.pritero.android.ui.util.CommonUtil;

public class UserBusinessProductTypeEditActivity extends BaseActivity {

	private EditText mUserBusinessProductTypeEdit;
	private CustomProgressDialog mCustomProgressDialog;
	private ProductTypeRunnable mProductTypeRunnable;

	private boolean mProductTypeRunnableLock = false;

	private int mId;
	private String mName;

	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_cat_edit);
		fillData();
		builderUI();
	}

	/**
	 * 初始化数据
	 */
	private void fillData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		initHeader();
	}

	/**
	 * 初始化表头
	 */
	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.user_business_product_type_back);
		mBackBtn.setOnClickListener(onClick);
		Button mSuccessBtn = (Button) findViewById(R.id.user_business_product_type_success);
		mSuccessBtn.setOnClickListener(onClick);
	}

	/**
	 * 加载组件
	 */
	private void builderUI() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The id arrives as a decimal string and is parsed here; a non-numeric id makes
			// Integer.valueOf throw NumberFormatException.
			mId = Integer.valueOf(bundle.getString("id"));
			mName = bundle.getString("name");
		}

		// Missing extras leave mId at 0, so the screen closes without filling the field.
		if (mId < 1) {
			finish();
		} else {
			mUserBusinessProductTypeEdit = (EditText) findViewById(R.id.user_business_product_type_edit);
			mUserBusinessProductTypeEdit.setText(mName);
			mUserBusinessProductTypeEdit.setHint("请输入分类名称");
		}
	}

	/**
	 * 按键事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回上一页
			case R.id.user_business_product_type_back:
				finish();
				break;
			// 提交修改
			case R.id.user_business_product_type_success:
				checkPostNull();
				break;
			}
		}
	};

	/**
	 * 点内容检查内容
	 */
	private void checkPostNull() {
		// Only empty text is rejected; otherwise the progress dialog is shown before the request
		// starts.
		if (mUserBusinessProductTypeEdit.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext, "分类名称不能为空");
			return;
		} else {
			CustomProgressDialog.show(mCustomProgressDialog);
			productTypeRunnable();
		}
	}

	/**
	 * 修改后请求
	 */
	private void productTypeRunnable() {
		// While a request is in flight, further confirm taps do nothing.
		if (!mProductTypeRunnableLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mProductTypeRunnableLock = true;

			if (mProductTypeRunnable == null) {
				mProductTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext,
									getString(R.string.User_Text_BusinessesCatTypeEditSuccess));
							// 带回修改结果并返回上一页
							Intent intent = new Intent();
							// The list screen reads only "name" from this intent and applies it to
							// the row it saved when its menu opened.
							intent.putExtra("id", mId);
							intent.putExtra("name", mUserBusinessProductTypeEdit.getText().toString());
							setResult(UserBusinessProductTypeActivity.RESULT_TYPE_EDIT, intent);
							finish();
							break;
						case 11:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							CommonUtil.skipUserLogin(UserBusinessProductTypeEditActivity.this);
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// Cleared after every reply, so a failed save can be tried again.
						mProductTypeRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mProductTypeRunnable.mId = mId;
			// The name is taken when the request starts; the success callback reads the field
			// again for the result.
			mProductTypeRunnable.mName = mUserBusinessProductTypeEdit.getText().toString();
			mProductTypeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mProductTypeRunnable.mOperation = "edit";
			new Thread(mProductTypeRunnable).start();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes away.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
