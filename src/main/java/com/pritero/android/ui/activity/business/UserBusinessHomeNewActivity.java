/*
 * Business account home screen: onCreate builds two progress dialogs, wires the header, exit
 * button and content rows to one shared click listener, then fetches the merchant's info on a
 * background thread using the stored login key. The fetch callback fills names, counters and
 * status badges through setContent, retries after failures, and clears the stored login state and
 * closes the screen when retries run out or no data comes back. Tapping the header opens an image
 * dialog whose capture, gallery and crop results come back through onActivityResult and end in an
 * upload that refreshes the header. The exit button, the confirmed back key and server code 11 all
 * leave through exitLoginBusiness, which resets ManageData.mConfigObject and opens the login
 * screen.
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
import com.pritero.android.tools.pushmsg.PushMsgModel;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.barcode.BusinessBuildeCostActivity;
import com.pritero.android.ui.activity.lottery.UserBusinessCollectActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

import java.io.File;

/**
 * 商家信息首页界面
 */
public class UserBusinessHomeNewActivity extends BaseActivity {

	/**
	 * The cash and collect rows are kept as fields so that setContent can disable them and swap
	 * their backgrounds when the qualification status is not 1.
	 */
	private LinearLayout mCashUse, mCashNow, mCashHistory, mCashAdd,
			mCommentManagement, mCollect;
	private ImageView mUserHeader, mQualImg, mRenImg;
	private TextView mNoticeNum, mMessageNum, mMemberNum, mUserName, mUserTag;
	private CustomProgressDialog mCustomImageDialog, mCustomProgressDialog;
	private UserBusinessesInfoRunnable mUserBusinessesInfoRunnable,
			mUserBusinessesInfoImageRunnable;
	/**
	 * activity and mContext both alias this, so the anonymous listeners below can reach the
	 * activity without qualifying this.
	 */
	private Activity activity = this;
	/**
	 * Counts failed info fetches across retries: failures while it is 0 to 4 retry and raise it,
	 * so the sixth consecutive failure clears the login instead.
	 */
	private int mCount = 0;
	/**
	 * Last object from a successful info fetch; the bar-code click case reads its id, name, phone
	 * and image, so that case needs a fetch to have succeeded first.
	 */
	private UserBusinessesObject mObject = null;
	private Context mContext = this;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_home_new);
		// fillData must run before initCamera because it creates mCustomImageDialog; reversing the
		// order would pass null.
		fillData();
		initCamera(activity, mCustomImageDialog);
		userBusinessesInfoRunnable();

	}

	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mCustomImageDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mAddImageLayout);
		// Shown at once so the screen is covered until the first fetch's callback hides it.
		CustomProgressDialog.show(mCustomProgressDialog);
		initHeader();
		initInfoView();
		initContent();

	}

	private void initHeader() {
		Button mUserBack = (Button) findViewById(R.id.common_top_back_btn);
		mUserBack.setOnClickListener(onClick);
		// The back button keeps its listener but is hidden, so leaving this screen goes through
		// the back-key confirmation in dispatchKeyEvent.
		mUserBack.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.common_top_title))
				.setText(R.string.User_Text_BusinessesCenter);
	}

	private void initInfoView() {
		mUserHeader = (ImageView) findViewById(R.id.business_header);
		mUserHeader.setOnClickListener(onClick);
		mUserTag = ((TextView) findViewById(R.id.business_tag));
		mUserName = ((TextView) findViewById(R.id.business_name));
	}

	private void initContent() {

		Button mUserExit = (Button) findViewById(R.id.business_exit);
		mUserExit.setOnClickListener(onClick);

		LinearLayout mEditInfo = (LinearLayout) findViewById(R.id.user_business_edit_info);
		mEditInfo.setOnClickListener(onClick);

		LinearLayout mNotice = (LinearLayout) findViewById(R.id.user_business_notice_list);
		mNotice.setOnClickListener(onClick);

		LinearLayout mMessage = (LinearLayout) findViewById(R.id.user_business_message_list);
		mMessage.setOnClickListener(onClick);

		LinearLayout mMember = (LinearLayout) findViewById(R.id.user_business_member_list_num);
		mMember.setOnClickListener(onClick);

		mCashUse = (LinearLayout) findViewById(R.id.user_business_cash_use);
		mCashUse.setOnClickListener(onClick);

		mCashNow = (LinearLayout) findViewById(R.id.user_business_cash_now);
		mCashNow.setOnClickListener(onClick);

		mCashHistory = (LinearLayout) findViewById(R.id.user_business_cash_history);
		mCashHistory.setOnClickListener(onClick);

		mCashAdd = (LinearLayout) findViewById(R.id.user_business_cash_add);
		mCashAdd.setOnClickListener(onClick);

		mCommentManagement = (LinearLayout) findViewById(R.id.user_business_comment_management);
		mCommentManagement.setOnClickListener(onClick);

		mCollect = (LinearLayout) findViewById(R.id.user_business_collect_list);
		mCollect.setOnClickListener(onClick);

		mNoticeNum = (TextView) findViewById(R.id.user_business_notice_list_num);
		mMessageNum = (TextView) findViewById(R.id.user_business_message_list_num);
		mMemberNum = (TextView) findViewById(R.id.user_business_member);
		// Unread count for type 1 messages; any negative result is shown as 0.
		int num = PushMsgModel.getNoReadCount(1);
		mMessageNum.setText(String.format("%d", num > 0 ? num : 0));
		mQualImg = (ImageView) findViewById(R.id.business_qual);
		mRenImg = (ImageView) findViewById(R.id.business_ren);

	}

	/**
	 * 设置显示内容
	 * 
	 * @param busObj
	 */
	private void setContent(UserBusinessesObject busObj) {
		// A null object leaves every view and the stored config unchanged.
		if (busObj != null) {
			mApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(
					mUserHeader, busObj.sImg, -2);
			mUserName.setText(busObj.sName);
			mUserTag.setText("诚信度：" + busObj.sCredit);
			int noticeNum = 0;
			// An empty sNotice counts as 0; a non-numeric one makes Integer.parseInt throw
			// NumberFormatException.
			if (!CommonUtil.strIsNull(busObj.sNotice)) {
				noticeNum = Integer.parseInt(busObj.sNotice);
			}
			mNoticeNum.setText(String.format("%d", noticeNum));
			mMemberNum
					.setText(CommonUtil.strIsNull(busObj.sUserNum) ? "0"
							: busObj.sUserNum);
			// Both icons go back to their normal images before the status checks below pick hover
			// variants, so a refreshed object shows its current state.
			mQualImg.setBackgroundResource(R.drawable.business_quan_ico);
			mRenImg.setBackgroundResource(R.drawable.business_rz_ico);

			// Any qualification value other than 1, for example 2 (under review), disables all
			// five cash and collect rows and gives them the plain list background, so their clicks
			// are ignored.
			if (busObj.sQual != 1) {// != 1
				mQualImg
						.setBackgroundResource(R.drawable.business_quan_ico_hover);
				mCashUse.setEnabled(false);
				mCashNow.setEnabled(false);
				mCashHistory.setEnabled(false);
				mCashAdd.setEnabled(false);
				mCollect.setEnabled(false);
				mCashUse.setBackgroundResource(R.drawable.search_list_drawable_bg);
				mCashNow.setBackgroundResource(R.drawable.search_list_drawable_bg);
				mCashHistory.setBackgroundResource(R.drawable.search_list_drawable_bg);
				mCashAdd.setBackgroundResource(R.drawable.search_list_drawable_bg);
				mCollect.setBackgroundResource(R.drawable.search_list_drawable_bg);

			}
			// These business fields are saved to the shared config for use outside this screen;
			// clearCache resets the same three fields on logout.
			ManageData.mConfigObject.iBusinessZoneCount = busObj.iZoneCount;
			ManageData.mConfigObject.iBusinessOwnPrice = busObj.sOwnPrice;
			ManageData.mConfigObject.iBusinessVip = busObj.sIsVip == 1;
			ManageData.mConfigObject.save();
			// sQual values 0, 2, 3 and 4 each pick a notice; 1 or any other value leaves msg null.
			String msg = null;
			if (busObj.sQual == 0) {
				msg = "您还未上传现服务承诺书";
			} else if (busObj.sQual == 2) {
				msg = "服务承诺书正在审核中";
			} else if (busObj.sQual == 3) {
				msg = "服务承诺书审核未通过";
			} else if (busObj.sQual == 4) {
				msg = "服务承诺书已过期";
			}
			int iauditImg = R.drawable.business_rz_ico_hover;
			// The audit check runs second and overrides msg: with sQual 3 and iAudit 0 only the
			// waiting-for-review text is shown, while iAudit 1 keeps the qualification text and
			// the normal badge.
			if (busObj.iAudit < 1) {
				msg = "正在等待审核中...";
			} else if (busObj.iAudit > 1) {
				msg = "资料未通过审核...";
			} else {
				iauditImg = R.drawable.business_rz_ico;
			}
			mRenImg.setBackgroundResource(iauditImg);
			// A toast appears only when one of the checks above chose a message.
			if (!CommonUtil.isNull(msg)) {
				mApplicationUtil.ToastShow(mContext, msg);
			}
		}
	}

	/**
	 * One listener serves every wired view, switching on the view id; the intent field is reused
	 * and overwritten by each click.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn: {
				UserBusinessHomeNewActivity.this.finish();
				break;
			}
			case R.id.user_business_edit_info: {
				intent = new Intent(mContext, UserBusinessInfoActivity.class);
				// Request code 87 makes onActivityResult fetch the business info again when the
				// started screen returns a non-cancel result.
				startActivityForResult(intent, 87);
				break;
			}
			case R.id.user_business_update_password: {
				intent = new Intent(mContext, WebUrlViewActivity.class);
				// The login key is appended as a query parameter to the page address passed to the
				// web view under "url".
				String url = "https://www.merchant-portal.example/api/cmp_pwd_edit?loginkey="
						+ ManageData.mConfigObject.sLoginKey;
				intent.putExtra("url", url);
				intent.putExtra("title", "商家修改密码");
				startActivityForResult(intent, 87);
				break;
			}
			case R.id.business_header: {
				// Shows the image dialog; the chosen photo comes back through onActivityResult
				// codes 98 or 99, then 97 after cropping.
				CustomProgressDialog.show(mCustomImageDialog);
				break;
			}
			case R.id.user_business_notice_list: {
				startActivity(new Intent(mContext,
						UserBusinessNoticeActivity.class));
				break;
			}
			case R.id.user_business_message_list: {
				intent = new Intent(mContext, HomeMorePushMsgActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.user_business_cash_use: {
				startActivityForResult(new Intent(mContext,
						UserBusinessCashUseActivity.class),
						87);
				break;
			}
			case R.id.user_business_cash_now: {
				startActivity(new Intent(mContext,
						UserBusinessCashListActivity.class));
				break;
			}
			case R.id.user_business_cash_history: {
				startActivity(new Intent(mContext,
						UserBusinessCashListHistoryActivity.class));
				break;
			}
			case R.id.user_business_cash_add: {
				startActivityForResult(new Intent(mContext,
						UserBusinessCashAddActivity.class),
						87);
				break;
			}
			case R.id.user_business_comment_management: {
				startActivity(new Intent(mContext,
						UserBusinessCommentManagementActivity.class));
				break;
			}
			case R.id.user_business_collect_list: {
				startActivity(new Intent(mContext,
						UserBusinessCollectActivity.class));
				break;
			}
			case R.id.user_business_member_list_num: {
				startActivity(new Intent(mContext,
						UserBusinessMemberActivity.class));
				break;
			}

			case R.id.user_business_bar_code_builde: {
				intent = new Intent(mContext, BusinessBuildeCostActivity.class);
				// The business fields from mObject are copied into a MarketObject passed as
				// "item", along with the login id and the name of the calling screen.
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
			}
			case R.id.business_exit: {
				exitLoginBusiness();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 退出登录
	 */
	private void exitLoginBusiness() {
		// Stored login state is cleared before the login screen starts; the "choseType" extra is
		// passed along so that screen gets the business choice.
		clearCache();
		Intent intent = new Intent(mContext, UserLoginNewActivity.class);
		intent.putExtra("choseType", "choseCompanyType");
		startActivity(intent);
		UserBusinessHomeNewActivity.this.finish();
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		// Resets the login fields and the business fields written by setContent, then persists
		// them with save so a restart also sees the logged-out state.
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginId = 0;
		ManageData.mConfigObject.iBusinessZoneCount = 0;
		ManageData.mConfigObject.iBusinessOwnPrice = 0;
		ManageData.mConfigObject.iBusinessVip = false;
		ManageData.mConfigObject.save();
		mApplicationUtil.ToastShow(mContext,
				getString(R.string.User_Text_ExitSuccess));
	}

	/**
	 * 商家基本信息
	 */
	private void userBusinessesInfoRunnable() {
		CustomProgressDialog.show(mCustomProgressDialog);
		// The runnable and its callback are created once and reused by every fetch and retry; each
		// call resets operation and login key, then runs it on a new thread.
		if (mUserBusinessesInfoRunnable == null) {
			mUserBusinessesInfoRunnable = new UserBusinessesInfoRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							// Code 0 is a failed fetch: retry while mCount is below 5, otherwise
							// log out locally and close.
							case 0:
								// retry up to five times before logging out
								if (mCount < 5) {
									mCount++;
									CustomProgressDialog
											.show(mCustomProgressDialog);
									userBusinessesInfoRunnable();
								} else {
									clearCache();
									UserBusinessHomeNewActivity.this.finish();
								}
								break;
							case 1:
								// A success message carrying no object is handled like an invalid
								// login.
								mObject = (UserBusinessesObject) msg.obj;
								if (mObject == null) {
									clearCache();
									UserBusinessHomeNewActivity.this.finish();
								} else {
									setContent(mObject);
								}
								break;
							// Code 11 shows the server's text and then goes through the full exit
							// to the login screen.
							case 11:
								mApplicationUtil.ToastShow(mContext,
										msg.obj.toString());
								exitLoginBusiness();
								UserBusinessHomeNewActivity.this.finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext,
										msg.obj.toString());
								break;
							}
							// Runs after every branch, so the progress dialog is hidden once each
							// callback has been handled.
							CustomProgressDialog.hide(mCustomProgressDialog);
						}
					});
		}
		mUserBusinessesInfoRunnable.mOperation = "info";
		mUserBusinessesInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		new Thread(mUserBusinessesInfoRunnable).start();
	}

	/**
	 * 上传商家LOGO
	 */
	private void userBusinessesInfoImageRunnable() {
		// Created once like the info runnable but with operation "edit" and the cropped temp file,
		// which is uploaded as the new logo.
		if (mUserBusinessesInfoImageRunnable == null) {
			mUserBusinessesInfoImageRunnable = new UserBusinessesInfoRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:
								mApplicationUtil
										.ToastShow(
												mContext,
												getString(R.string.User_Business_Update_Info_Sucess));
								// On success the same temp file is loaded into the header and
								// registered with addPostImageObject; onDestroy releases it
								// through delPostImageObject.
								ImageObject imgobj = CommonUtil
										.getimage(Constants.SDCARD_IMG_CUT_TEMP);
								if (imgobj != null) {
									ImgGetUtil.setBitmapImageView(
											imgobj.ImgBitmap, mUserHeader);
									ImgGetUtil.addPostImageObject(imgobj);
								}
								break;
							default:
								mApplicationUtil.ToastShow(mContext,
										msg.obj.toString());
								break;
							}
							CustomProgressDialog.hide(mCustomProgressDialog);
						}
					});
		}
		mUserBusinessesInfoImageRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mUserBusinessesInfoImageRunnable.mOperation = "edit";
		mUserBusinessesInfoImageRunnable.mImgFile = new File(
				Constants.SDCARD_IMG_CUT_TEMP);
		new Thread(mUserBusinessesInfoImageRunnable).start();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy so they are not left attached to a
		// finished activity.
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatchKeyEvent = false;
		// On ACTION_DOWN of the back key an OK/Cancel dialog is shown and the event is consumed so
		// the default back handling does not finish the screen; OK logs out and opens the login
		// screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() < 1) // 按下
			{
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					DialogUtil
							.getINTERNAL()
							.showOkCancel(
									mContext,
									0,
									R.string.Dialog_Exit_Business_Title,
									R.string.Dialog_Exit_Business_Content,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											exitLoginBusiness();
											UserBusinessHomeNewActivity.this
													.finish();
										}
									});
					dispatchKeyEvent = true;
				}
			} else {
				// Every other key event is passed to the default handling, as is the back key's
				// ACTION_UP.
				dispatchKeyEvent = super.dispatchKeyEvent(event);
			}
		} else {
			dispatchKeyEvent = super.dispatchKeyEvent(event);
		}
		return dispatchKeyEvent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择了取消就直接返回了,不执行选择图片的代码

		if (resultCode == 0) {
		} else {
			switch (requestCode) {
			// Code 98 returns from the camera: the photo saved under SDCARD_IMG_PATH plus
			// mTempName is sent to a 640 by 480 crop that reports back with code 97.
			case 98:
				if (requestCode != -1) {
					File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
					CommonUtil.startPhotoZoom(activity,
							97, Uri.fromFile(temp),
							640, 480);
				}
				break;
			case 99:
				if (requestCode != -1) {
					// Code 99 returns from the gallery, and the picked image's Uri is cropped the
					// same way.
					Uri originalUri = data.getData(); // 获得图片的uri
					CommonUtil.startPhotoZoom(activity,
							97, originalUri,
							640, 480);
				}
				break;
			case 97:
				if (requestCode != -1) {
					// The crop result is used only when CommonUtil.mTempImageUri was set; the
					// image dialog is hidden and the logo upload starts.
					if (CommonUtil.mTempImageUri != null) {
						CustomProgressDialog.hide(mCustomImageDialog);
						CommonUtil.getimage(mPicPath);
						userBusinessesInfoImageRunnable();
					}
				}
				break;
			case 87: {
				if (requestCode != -1) {
					// A return from one of the screens started with code 87 reloads the business
					// info so the counters and status badges reflect any changes.
					userBusinessesInfoRunnable();
				}
				break;
			}
			}
		}
	}
}
