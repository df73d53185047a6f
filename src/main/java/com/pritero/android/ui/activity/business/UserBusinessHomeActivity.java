/*
 * Shows a merchant account's home screen. It builds a header and a set of menu rows whose clicks
 * all go through one shared listener, then loads the business profile on a background thread
 * through UserBusinessesInfoRunnable and fills the name, description and avatar from the Message
 * passed to refreshUI. Tapping the avatar opens an image dialog; a picked image returns to
 * onActivityResult under request code 98 or 99, is sent to cropping under code 97, and the cropped
 * file is uploaded by a second runnable with operation "edit". Logging out, a null profile, a code
 * 11 result and repeated load failures all call clearCache to reset the stored login fields and
 * close the screen. The static badge view lets setHaveInfo reveal an unread-message marker from
 * outside an instance.
 */
package com.pritero.android.ui.activity.business;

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
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.tools.pushmsg.HomeMorePushMsgActivity;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.barcode.BusinessBuildeCostActivity;
import com.pritero.android.ui.activity.lottery.UserBusinessCollectActivity;
import com.pritero.android.ui.activity.lottery.UserBusinessLotteryManagementActivity;
import com.pritero.android.ui.activity.order.MarketOrderBusinessListActivity;
import com.pritero.android.ui.activity.order.MarketOrderBusinessManageListActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

import java.io.File;

public class UserBusinessHomeActivity extends BaseActivity{
	private Activity activity = this;
	private ImageView mUserHeader;
	private TextView mUserTitle;
	private TextView mUserTag;
	private TextView mUserName;
	/**
	 * Static so that setHaveInfo can reach it without an instance; it holds the badge view of the
	 * most recently created instance of this screen.
	 */
	private static ImageView mNewsImg;
	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCustomImageDialog;
	/**
	 * Counts profile reloads triggered by code 0 results. It is only ever incremented, so the
	 * retry limit covers the whole life of this screen.
	 */
	private int mCount = 0;
	/**
	 * Last loaded profile. It stays null until the first successful load, and the bar-code row
	 * ignores clicks while it is null.
	 */
	private UserBusinessesObject mObject = null;
	/**
	 * Both runnables are created on first use and then reused; each request sets their fields
	 * again and starts a new Thread on the same instance.
	 */
	private UserBusinessesInfoRunnable mUserBusinessesInfoRunnable;
	private UserBusinessesInfoRunnable mUserBusinessesInfoImageRunnable;
	private Context mContext = this;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_home);
		// fillData must run first because it creates mCustomImageDialog; calling initCamera
		// earlier would hand it a null dialog.
		fillData();
		initCamera(activity, mCustomImageDialog);
		userBusinessesInfoRunnable();
	}
	
	private void fillData(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mCustomImageDialog = CustomProgressDialog.createDialog(this,CustomProgressDialog.ModelType.mAddImageLayout);
		
		CustomProgressDialog.show(mCustomProgressDialog);
		setHeader();
		initContent();
	}
	
	private void setHeader(){
		 Button mUserBack = (Button)findViewById(R.id.user_back);
		 mUserBack.setOnClickListener(onClick);
		 // The back button is hidden, so its case in onClick is not reached by a tap; the screen
		 // is left through the back-key dialog or the exit row.
		 mUserBack.setVisibility(View.GONE);
		 
		 Button mNewsMsg = (Button)findViewById(R.id.user_business_msg_btn);
		 mNewsMsg.setOnClickListener(onClick);
		 
		 mNewsImg = (ImageView)findViewById(R.id.user_business_msg_img);
		 // Starts hidden. setHaveInfo shows it, and tapping the message button hides it again with
		 // INVISIBLE.
		 mNewsImg.setVisibility(View.GONE);
		
		 mUserTitle = (TextView) findViewById(R.id.user_title);
		 mUserTitle.setText(R.string.User_Text_BusinessesCenter);
		 
		 mUserHeader = (ImageView) findViewById(R.id.user_header);
		 mUserHeader.setOnClickListener(onClick);
		 
		 mUserTag = (TextView) findViewById(R.id.user_tag);
		 mUserName = (TextView) findViewById(R.id.user_name);
	}
	
	/**
	 * Each row registers the shared onClick listener, whose switch keys on the view id. A new row
	 * needs both a registration here and a matching case there, or its clicks fall to default and
	 * do nothing.
	 */
	private void initContent(){
		 
		Button mUserExit = (Button)findViewById(R.id.user_exit);
		mUserExit.setOnClickListener(onClick);
		 
		LinearLayout mInfoView = (LinearLayout)findViewById(R.id.user_business_edit_info);
		mInfoView.setOnClickListener(onClick);
		
		LinearLayout mUpdatePassView = (LinearLayout)findViewById(R.id.user_business_update_password);
		mUpdatePassView.setOnClickListener(onClick);
		
		LinearLayout mManagementLotteryView = (LinearLayout)findViewById(R.id.user_business_management_lottery);
		mManagementLotteryView.setOnClickListener(onClick);
		
		LinearLayout mAddYouHuiView = (LinearLayout)findViewById(R.id.user_business_add_youhui);
		mAddYouHuiView.setOnClickListener(onClick);
		
		LinearLayout mMangementYouHuiView = (LinearLayout)findViewById(R.id.user_business_management_youhui);
		mMangementYouHuiView.setOnClickListener(onClick);
		
		LinearLayout mManagementProductView = (LinearLayout)findViewById(R.id.user_business_management_product);
		mManagementProductView.setOnClickListener(onClick);
		
		LinearLayout mColectView = (LinearLayout)findViewById(R.id.user_business_collect_list);
		mColectView.setOnClickListener(onClick);
		
		LinearLayout mBarCodeView = (LinearLayout)findViewById(R.id.user_business_bar_code_builde);
		mBarCodeView.setOnClickListener(onClick);
		
		LinearLayout mNoticeView = (LinearLayout)findViewById(R.id.user_business_notice_list);
		mNoticeView.setOnClickListener(onClick);
		
		LinearLayout mDingGouView = (LinearLayout)findViewById(R.id.user_business_add_dinggou); 
		mDingGouView.setOnClickListener(onClick);
		
		LinearLayout mDingGouViewList = (LinearLayout)findViewById(R.id.user_business_add_dinggou_list); 
		mDingGouViewList.setOnClickListener(onClick);
		
		LinearLayout mCashViewList = (LinearLayout)findViewById(R.id.user_business_add_cash_list); 
		mCashViewList.setOnClickListener(onClick);
		 
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		// Shared by every case; each case that uses it assigns a new Intent first, so no extras
		// carry over from an earlier click.
		private Intent intent;
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_back:
				finish();
				break;
			case R.id.user_exit:
				exitLoginBusiness();
				break;
			case R.id.user_business_edit_info:
				intent = new Intent(mContext,UserBusinessInfoActivity.class);
				// Request code 87 is shared with the password screen; onActivityResult reloads the
				// profile when either returns a non-zero result code.
				startActivityForResult(intent, 87);
				break;
			case R.id.user_business_update_password:
				intent = new Intent(mContext,WebUrlViewActivity.class);
				// The login key is URI-encoded so that characters such as & or = in it cannot
				// break the query string.
				String url = "https://www.merchant-portal.example/api/cmp_pwd_edit?loginkey=" + Uri.encode(ManageData.mConfigObject.sLoginKey);
				intent.putExtra("url", url);
				intent.putExtra("title", "商家修改密码");
				startActivityForResult(intent, 87);
				break;
				
			case R.id.user_business_management_lottery:
				startActivity(new Intent(mContext,UserBusinessLotteryManagementActivity.class));
				break;
			case R.id.user_business_management_product:
				startActivity(new Intent(mContext,UserBussinessProductListActivity.class));
				break;
			case R.id.user_header:
				CustomProgressDialog.show(mCustomImageDialog);
				break;
			case R.id.user_business_collect_list:
				startActivity(new Intent(mContext,UserBusinessCollectActivity.class));
				break;
			case R.id.user_business_bar_code_builde:
				// Before the first profile load there is no id, name or logo to pass, so the click
				// is dropped.
				if (null == mObject){
					break;
				}
				intent = new Intent(mContext,BusinessBuildeCostActivity.class);
				// Copies the profile into the MarketObject form the bar-code screen reads from the
				// "item" extra; the id is turned into a String on the way.
				MarketObject markobj = new MarketObject();
				markobj.sId = String.valueOf(mObject.sId);
				markobj.sTitle = mObject.sName;
				markobj.sMobile = mObject.sPhone;
				markobj.sLogo = mObject.sImg;
				intent.putExtra("item", markobj);
				intent.putExtra("id", Common.objectToString(ManageData.mConfigObject.sLoginId));
				intent.putExtra("fromactivity", "UserBusinessHomeActivity");
				startActivity(intent);
				break;
			case R.id.user_business_notice_list:
				startActivity(new Intent(mContext,UserBusinessNoticeActivity.class));
				break;
			case R.id.user_business_add_dinggou:
				startActivity(new Intent(mContext,MarketOrderBusinessListActivity.class));
				break;
			case R.id.user_business_add_dinggou_list:
				startActivity(new Intent(mContext,MarketOrderBusinessManageListActivity.class));
				break;
			case R.id.user_business_add_cash_list:
				startActivity(new Intent(mContext,UserBusinessCashListActivity.class));
				break;
			case R.id.user_business_msg_btn:
				mNewsImg.setVisibility(View.INVISIBLE);
				intent = new Intent(mContext,HomeMorePushMsgActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Clears the login state, opens the login screen with the "choseCompanyType" extra, and closes
	 * this screen.
	 */
	private void exitLoginBusiness(){
		
		clearCache();
		Intent intent = new Intent(mContext,UserLoginNewActivity.class);
		intent.putExtra("choseType", "choseCompanyType");
		startActivity(intent);
		finish();
	}
	
	/**
	 * Resets the four login fields, calls save() on the config object, and toasts a logout
	 * message. Public, so code holding this activity can also call it.
	 */
	public void clearCache(){
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginId = 0;
		ManageData.mConfigObject.save();
		
		mApplicationUtil.ToastShow(mContext, getString(R.string.User_Text_ExitSuccess));
	}
	private void userBusinessesInfoRunnable(){
		CustomProgressDialog.show(mCustomProgressDialog);
		
        // The callback is built only once, so every later reload reuses the same handler,
        // including the reload started by a retry from inside it.
        if (null == mUserBusinessesInfoRunnable) {
        	mUserBusinessesInfoRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {
				
				@Override
				public void refreshUI(Message msg) {
					// Result codes: 1 carries the profile in obj, 11 carries a message and forces
					// logout, 0 triggers a retry, and any other code toasts obj's text. Every
					// branch except 1 and 0 calls toString() on obj, so it must be non-null.
					switch (msg.what) {
					case 1:
						mObject = (UserBusinessesObject)msg.obj;
						if (null == mObject){
							clearCache();
							finish();
						}else{
							setContent(mObject);
						}
						
						break;
					case 11:
						
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						exitLoginBusiness();
						finish();
						break;
					case 0:
						// retry up to five times, then log out
						if (mCount < 5){
							// Example: failures seen with mCount at 0 through 4 each start another
							// request, raising it to 5. The next failure clears the login, so at
							// most six requests are sent in total.
							mCount ++;
							CustomProgressDialog.show(mCustomProgressDialog);
							userBusinessesInfoRunnable();
						}else{
							clearCache();
							finish();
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
        // Set just before the thread starts so that each request carries the login key current at
        // that moment.
        mUserBusinessesInfoRunnable.mOperation = "info";
        mUserBusinessesInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
        new Thread(mUserBusinessesInfoRunnable).start();
	}
	
	private void setContent(UserBusinessesObject userBusinessesObject){
		ApplicationUtil.getManageData();
		ManageData.mAsynImageLoader.showImageAsyn(mUserHeader, userBusinessesObject.sImg,-1);
		
		mUserName.setText(userBusinessesObject.sName);
		mUserTag.setText(userBusinessesObject.sDescript);
	}
	
	/**
	 * Uploads the cropped avatar. Unlike the profile load, it shows no progress dialog of its own
	 * before starting.
	 */
	private void userBusinessesInfoImageRunnable(){
		
		
        if (null == mUserBusinessesInfoImageRunnable) {
        	mUserBusinessesInfoImageRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {
				
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						mApplicationUtil.ToastShow(mContext, getString( R.string.User_Business_Update_Info_Sucess));
						// On success it reads the cropped file back from disk and shows it
						// straight away, without reloading the profile.
						ImageObject imgobj = CommonUtil.getimage(Constants.SDCARD_IMG_CUT_TEMP);
						if (imgobj != null)
						{
							ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap,mUserHeader);
							// Registered here and removed by delPostImageObject in onDestroy.
							ImgGetUtil.addPostImageObject(imgobj);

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
        mUserBusinessesInfoImageRunnable.mImgFile = new File(Constants.SDCARD_IMG_CUT_TEMP);
        new Thread(mUserBusinessesInfoImageRunnable).start();

	}
	
	@Override
	protected void onDestroy() {
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event (action value 0) is consumed here. Its up event and every
		// other key go to the default dispatch, so the default back handling never closes this
		// screen.
		boolean issucess = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() < 1) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Confirming logs out. Cancelling leaves the user on this screen.
				DialogUtil.getINTERNAL().showOkCancel(mContext, 0,
						R.string.Dialog_Exit_Business_Title, R.string.Dialog_Exit_Business_Content, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitLoginBusiness();
								finish();
							}
						});
				issucess = true;
			}
		} else {
			issucess = super.dispatchKeyEvent(event);
		}
		return issucess;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 (RESULT_CANCELED) is ignored for every request, so a cancelled
		// picker, crop or edit screen changes nothing.
		if (resultCode != 0) {
			switch (requestCode) {
			// Takes the image file named mTempName under SDCARD_IMG_PATH and sends it to cropping
			// at 640 by 480, with the crop reporting back under code 97.
			case 98:
				Uri temp_uri = null;
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
				temp_uri = Uri.fromFile(temp);
				CommonUtil.startPhotoZoom(activity, 97, temp_uri, 640,
						480);
				break;

			case 99:
				// Here the image comes as a URI in the returned data, so data must be non-null for
				// this request code.
				CommonUtil.startPhotoZoom(activity, 97, data.getData(), 640, 480);
				break;

			case 97:
				if (requestCode != Activity.RESULT_OK) {
					if (CommonUtil.mTempImageUri != null) {

						CustomProgressDialog.hide(mCustomImageDialog);
						CommonUtil.getimage(mPicPath);
						// The upload starts only when CommonUtil.mTempImageUri is non-null.
						userBusinessesInfoImageRunnable();
					}
				}
				break;
			case 87: 
				// Reloads the profile so that changes made on the edit or password screen appear
				// here.
				userBusinessesInfoRunnable();
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Does nothing until some instance has bound the badge view. Because it changes a view, it
	 * must be called on the UI thread.
	 */
	public static void  setHaveInfo(){
		if (mNewsImg != null){
			mNewsImg.setVisibility(View.VISIBLE);
		}
	}
	
}
