/*
 * Home screen for a GongZhong account: it shows the account's image, name and opening hours, opens
 * the notice and image screens, lets the user replace the header image and handles logout.
 * onCreate builds the views and both dialogs, passes the image dialog to initCamera, then fetches
 * the account info through a GongZhongRunnable, retrying up to five times on failure. Image
 * management first loads product types with a ProductTypeRunnable and hands them, headed by an
 * "all" entry, to GongZhongImageActivity. Camera, gallery and crop results arrive in
 * onActivityResult, which ends by uploading the cropped file with a UserBusinessesInfoRunnable.
 * Logout clears the login fields in ManageData.mConfigObject and opens UserLoginNewActivity.
 */
package com.pritero.android.ui.activity.gongzhong;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.business.UserBusinessProductTypeActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductTypeRunnable;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;
import com.pritero.android.ui.runnable.tradearea.GongZhongRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.ArrayList;

public class GongZhongHomeActivity extends BaseActivity {
	private ImageView mHeaderImage;
	private TextView mGongZhongName;
	private TextView mOpenTime;
	
	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCustomImageDialog;
	// 产品分类
	private ArrayList<ProductTypeObject> mProductTypes;
	private ProductTypeRunnable mProductTypeRunnable;
	
	private UserBusinessesInfoRunnable mUserBusinessesInfoImageRunnable;
	
	private Activity activity = this;
	/**
	 * Counts retries of the info fetch and is incremented once for each failure that triggers a
	 * retry.
	 */
	private int mCount = 0;
	
	private GongZhongRunnable mGongZhongInfoRunnable;
	/**
	 * Holds the most recently loaded account info, and a null value from the server closes the
	 * screen.
	 */
	private GongZhongObject mObject = null;
	
	private Context mContext = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gong_zhong_home);
		/// 填充页面
		fillData();
		// fillData has to run first, because initContent is where mCustomImageDialog is created;
		// called earlier, initCamera would receive null.
		initCamera(activity, mCustomImageDialog);
		/// 数据操作
		startGongZhongInfoRunnable();
		
	}
	/**
	 * 填充页面
	 */
	private void fillData() {
		initHeader();
		initInfoView();
		initContent();
	}
	/**
	 * 头部
	 */
	private void initHeader() {
		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView)findViewById(R.id.common_top_title);
		// The back button is hidden on this home screen but keeps its listener, so leaving
		// normally goes through the confirmation in dispatchKeyEvent.
		mBackBtn.setVisibility(View.INVISIBLE);
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("公众管理");
	}
	/**
	 * 初始化信息
	 */
	private void initInfoView() {
		LinearLayout mInfoManage = (LinearLayout)findViewById(R.id.gong_zhong_home_info_layout);
		mInfoManage.setOnClickListener(onClick);
		
		mHeaderImage = (ImageView)findViewById(R.id.gong_zhong_home_image);
		mHeaderImage.setOnClickListener(onClick);
		mGongZhongName = (TextView)findViewById(R.id.gong_zhong_home_title);
		mOpenTime = (TextView)findViewById(R.id.gong_zhong_home_open_time);
	}
	
	/**
	 * 填充信息
	 */
	private void setInfoView(GongZhongObject item) {
		if (item != null) {
			ApplicationUtil.getManageData();
			ManageData.mAsynImageLoader.showImageAsyn(mHeaderImage, item.sImg,-2);
			mGongZhongName.setText(item.sName);
			// Builds the hours line from the start and end times, for example 09:00 and 18:00 give
			// "营业时间：09:00-18:00".
			mOpenTime.setText("营业时间："+item.sOpenStartTime+"-"+item.sOpenEndTime);
		}
	}
	private void initContent() {
		
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// Two dialogs are kept apart: a plain progress dialog for network calls and one built with
		// the add-image layout, which is shown when the header image is tapped.
		mCustomImageDialog = CustomProgressDialog.createDialog(this,CustomProgressDialog.ModelType.mAddImageLayout);
		
		// 公告管理
		LinearLayout mGongGaoManage = (LinearLayout)findViewById(R.id.gong_zhong_home_gonggao_manage_layout);
		mGongGaoManage.setOnClickListener(onClick);
		// 公告添加
		LinearLayout mGongGaoAdd = (LinearLayout)findViewById(R.id.gong_zhong_home_gonggao_add_layout);
		mGongGaoAdd.setOnClickListener(onClick);
		// 图片管理
		LinearLayout mImageManage = (LinearLayout)findViewById(R.id.gong_zhong_home_image_manage_layout);
		mImageManage.setOnClickListener(onClick);
		// 图片添加
		LinearLayout mImageAdd = (LinearLayout)findViewById(R.id.gong_zhong_home_image_add_layout);
		mImageAdd.setOnClickListener(onClick);
		
		// 退出
		Button mExitBtn = (Button)findViewById(R.id.gong_zhong_home_exit);
		mExitBtn.setOnClickListener(onClick);
	}
	/**
	 * 添加图片的监听跳转
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 is Activity.RESULT_CANCELED, so cancelled camera, gallery or crop
		// screens are ignored. Codes 98 (camera) and 99 (gallery) both forward the picture to
		// cropping at 640 by 480 under code 97, and code 97 processes mPicPath and starts the
		// upload.
		if (resultCode != 0) {
			switch (requestCode) {			
			case 98:// 拍摄图片
				if (requestCode != Activity.RESULT_OK) {
					/* 去调用剪切图片的功能 */
					File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
					CommonUtil.startPhotoZoom(activity, 97, Uri.fromFile(temp), 640, 480);
				}
				break;
			case 97:// 图片裁剪		
				if (requestCode != Activity.RESULT_OK && CommonUtil.mTempImageUri != null) {
					CustomProgressDialog.hide(mCustomImageDialog);
					CommonUtil.getimage(mPicPath);
					// 执行保存图片
					userBusinessesInfoImageRunnable();
				}
				break;
			case 99:// 选取的相册图片				
				if (requestCode != Activity.RESULT_OK) {
					CommonUtil.startPhotoZoom(activity, 97, data.getData(), 640, 480);
				}
				break;
			default:
				break;
			}
		}
	}
	// 退出系统
	public void exitLoginGongZhong(){
        // The cache is cleared before the login screen opens, so that screen starts from a
        // logged-out state.
        clearCache();
		
		Intent intent=new Intent(mContext,UserLoginNewActivity.class);
		startActivity(intent);
		finish();
	}	
	
	/**
	 * 清除缓存
	 */
	private void clearCache() {
		
		// Resets the flag, key, type and id of the login, then persists them with save().
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";		
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginId = 0;
		ManageData.mConfigObject.save();
		mApplicationUtil.ToastShow(mContext, getString(R.string.User_Text_ExitSuccess));
		
	}
	
	/**
	 * One listener handles every tappable area and button on the screen, dispatching on view id;
	 * tapping the header image opens the image dialog rather than a new screen.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gong_zhong_home_gonggao_manage_layout:{
				Intent intent = new Intent(mContext,GongZhongNoticeListActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.gong_zhong_home_gonggao_add_layout:{
				Intent intent = new Intent(mContext,GongZhongNoticeAddActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.gong_zhong_home_image_manage_layout:{
				turnToNewImageActivity();
				break;
			}
			case R.id.gong_zhong_home_image_add_layout:{
				Intent intent = new Intent(mContext,UserBusinessProductTypeActivity .class);
				startActivity(intent);
				break;
			}
			case R.id.gong_zhong_home_exit:{
				exitLoginGongZhong();
				break;
			}
			case R.id.common_top_back_btn:{
				GongZhongHomeActivity.this.finish();
				break;
			}
			case R.id.gong_zhong_home_image:{
				CustomProgressDialog.show(mCustomImageDialog);
				break;
			}
			case R.id.gong_zhong_home_info_layout:{
				Intent intent = new Intent(mContext,GongZhongInfoActivity.class);
				startActivity(intent);
				break;
			}
			}
		}
	};
	// 退出
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		// Only the back key's ACTION_DOWN, whose value is 0, is intercepted and reported as
		// handled; every other event, including the back key's release, goes to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() < 1) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Shows an OK/Cancel confirmation, and only OK logs the account out.
				DialogUtil.getINTERNAL().showOkCancel(mContext, 0,
						R.string.Dialog_Exit_Business_Title,
						R.string.Dialog_Exit_GongZhong_Content,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exitLoginGongZhong();
								GongZhongHomeActivity.this.finish();
							}
						}
						);
			}
			flag = true;
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
		
	}
	@Override
	protected void onDestroy() {
		// Clears the pending post image held by ImgGetUtil and dismisses both dialogs, so neither
		// window outlives the activity.
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
    	CustomProgressDialog.dismiss(mCustomImageDialog);
		super.onDestroy();
		
	}
	/**
	 * Set while an info request is running so a second call to startGongZhongInfoRunnable does
	 * nothing.
	 */
	private boolean mGongZhongInfoRunnableLock = false;
	/**
	 * 获取公众信息
	 */
	private void startGongZhongInfoRunnable(){
		if (!mGongZhongInfoRunnableLock) {
			mGongZhongInfoRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mGongZhongInfoRunnable == null) {
				mGongZhongInfoRunnable = new GongZhongRunnable(
						new IRefreshUIContainer() {
							
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								// Failures with mCount from 0 to 4 each start another fetch, which
								// makes five retries; on the sixth failure mCount is 5, so the
								// session is cleared and the screen closes.
								case 0:{	// 失败时最多重试5次
									if (mCount < 5) {
										mCount ++ ;
										mGongZhongInfoRunnableLock = false;
										CustomProgressDialog.show(mCustomProgressDialog);
										startGongZhongInfoRunnable();
									}else{
										clearCache();
										finish();
									}
									break;
								}
								case 1:{
									// msg.obj is expected to be a GongZhongObject, and a null one
									// is treated like an invalid session.
									mObject = (GongZhongObject)msg.obj;
									if (mObject == null) {
										clearCache();
										finish();
									}else{
										setInfoView(mObject);
									}
									break;
								}
								// Code 11 means the login is no longer valid: the server's message
								// is shown, then the user is logged out.
								case 11:{	// 登录失效
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									exitLoginGongZhong();
									GongZhongHomeActivity.this.finish();
									break;
								}
								
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								mGongZhongInfoRunnableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
				
			}
			// Parameters are written before every start, so a retry sends the current login key.
			mGongZhongInfoRunnable.mCaseType= 3;
			mGongZhongInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mGongZhongInfoRunnable).start();
					
		}
	}
	/**
	 * 进入图片管理
	 */
	private void turnToNewImageActivity() {
		// The image screen opens only once the product-type list has arrived, from inside the
		// fetch callback.
		productTypeRunnable();
	}
	/**
	 * 获取分类
	 */
	private void productTypeRunnable() {
		if (mProductTypeRunnable == null) {
			mProductTypeRunnable = new ProductTypeRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {							
							switch (msg.what) {
							case 1:{
							
								// The list sent on is a synthetic "全部" entry with sId "0" followed
								// by the server's types, so three server types give four entries
								// with "all" at index 0. The received list is emptied after
								// copying.
								ArrayList<ProductTypeObject> mlist = (ArrayList<ProductTypeObject>) msg.obj;								
								ProductTypeObject allItem = new ProductTypeObject();
								allItem.sId = "0";
								allItem.sName = "全部";
								mProductTypes = new ArrayList<ProductTypeObject>();
								mProductTypes.add(allItem);
								if (mlist != null) {
									mProductTypes.addAll(mlist);
									mlist.clear();
								}
								
								Intent intent = new Intent(mContext,GongZhongImageActivity.class);
								// The list goes into the intent as a Serializable ArrayList under
								// the key "listtype".
								intent.putExtra("listtype",mProductTypes);
								startActivity(intent);

							}
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
							}
							CustomProgressDialog.hide(mCustomProgressDialog);
						}						
					});
		}
		CustomProgressDialog.show(mCustomProgressDialog);
		// The state, login key and "list" operation are reset before each start, because the
		// runnable instance is reused.
		mProductTypeRunnable.mState = 0;
		mProductTypeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mProductTypeRunnable.mOperation = "list";
		new Thread(mProductTypeRunnable).start();
	}
	/**
	 * 修改图片
	 */
	private void userBusinessesInfoImageRunnable() {
		if (mUserBusinessesInfoImageRunnable == null) {
			mUserBusinessesInfoImageRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:{
							// Code 1 means the new image was accepted and is awaiting review, and
							// any other code shows the server's text.
							mApplicationUtil.ToastShow(mContext, "修改成功，等待审核");
						}
							break;						
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
					}						
				});
		}
		mUserBusinessesInfoImageRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mUserBusinessesInfoImageRunnable.mOperation = "edit";
		// Uploads the file at Constants.SDCARD_IMG_CUT_TEMP with the "edit" operation.
		mUserBusinessesInfoImageRunnable.mImgFile = new File(Constants.SDCARD_IMG_CUT_TEMP);
		new Thread(mUserBusinessesInfoImageRunnable).start();
	}
}
