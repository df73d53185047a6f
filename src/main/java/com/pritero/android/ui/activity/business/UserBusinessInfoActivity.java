/*
 * Shows and edits the signed-in user's business profile: name, phone, map location, product
 * description, credit, state and commitment status. onCreate creates the dialogs, wires the views
 * and broadcast listeners, then starts a background load whose result is re-broadcast as
 * BusinessInfoUpdate and drawn by setContent. A map-click broadcast triggers a GPS update request,
 * and the commitment button leads through camera or gallery, then crop, then an image upload. The
 * three requests share the bLock flag, so only one runs at a time and a call made while another is
 * pending is ignored.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.barcode.BusinessBuildeCostActivity;
import com.pritero.android.ui.activity.map.MapLocationActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.boradcast.IBoradcastListen;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessInfoCommitmentRunable;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.util.Common;

import java.io.File;
import java.io.Serializable;

public class UserBusinessInfoActivity extends BaseActivity {

	/**
	 * Values sent as the "set" extra to UserBusinessInfoEditActivity, one per editable field: 1
	 * for name, 2 for phone, 3 for product description.
	 */
	public static final int SET1 = 1;
	public static final int SET2 = 2;
	public static final int SET3 = 3;

	/**
	 * Last loaded profile; stays null until the first load succeeds, and setContent merges later
	 * changes into it.
	 */
	private UserBusinessesObject businessObj;
	/**
	 * Set when any of the three requests starts and cleared in its callback, so overlapping taps
	 * or broadcasts cannot start a second request.
	 */
	private boolean bLock = false;
	private UserBusinessesInfoRunnable mUserBusinessesInfoRunnable;
	/**
	 * A second instance of the same runnable class is kept for GPS updates so it can have its own
	 * callback, separate from the load callback.
	 */
	private UserBusinessesInfoRunnable mUserBusinessesUpdateGpsRunnable;
	/**
	 * Held in a field rather than captured, because the GPS callback is built only once and must
	 * see the object from the latest call.
	 */
	private UserBusinessesObject mUserBusinessesObjectTmp;
	private UserBusinessInfoCommitmentRunable mUserBusinessInfoCommitmentRunable;

	private Context mContext = this;
	private TextView mBusinessInfoStateTextView;
	private TextView mBusinessInfoIntegrityTextView;
	private TextView mBusinessInfoNameTextView;
	private TextView mBusinessInfoPhoneTextView;
	private TextView mBusinessInfoGPSTextView;
	private TextView mBusinessInfoProductTextView;
	private LinearLayout mBusinessInfoBarcodeLayout;
	private LinearLayout mBusinessInfoGalleryLayout;
	private LinearLayout mBusinessInfoCommitmentBtnLayout;
	private TextView mBusinessInfoCommitmentTextView;

	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCameraDialog;

	/**
	 * One listener for every clickable view, dispatching on the view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.user_business_info_name:
				intent = new Intent(mContext, UserBusinessInfoEditActivity.class);
				intent.putExtra("data", mBusinessInfoNameTextView.getText());
				intent.putExtra("set", SET1);
				startActivity(intent);
				break;
			case R.id.user_business_info_phone:
				intent = new Intent(mContext, UserBusinessInfoEditActivity.class);
				intent.putExtra("data", mBusinessInfoPhoneTextView.getText().toString());
				intent.putExtra("set", SET2);
				startActivity(intent);
				break;
			case R.id.user_business_info_gps:
				Intent mapIntent = new Intent(mContext, MapLocationActivity.class);
				startActivity(mapIntent);
				break;
			case R.id.user_business_info_product:
				intent = new Intent(mContext, UserBusinessInfoEditActivity.class);
				intent.putExtra("data", mBusinessInfoProductTextView.getText().toString());
				intent.putExtra("set", SET3);
				startActivity(intent);
				break;
			case R.id.user_business_info_bar_code:
				// The barcode screen needs the loaded profile's id, name, phone and image, so taps
				// before the first load succeeds do nothing.
				if (businessObj != null) {
					Intent intentbarcode = new Intent(mContext, BusinessBuildeCostActivity.class);
					MarketObject markobj = new MarketObject();
					markobj.sId = String.valueOf(businessObj.sId);
					markobj.sTitle = businessObj.sName;
					markobj.sMobile = businessObj.sPhone;
					markobj.sLogo = businessObj.sImg;
					intentbarcode.putExtra("item", markobj);
					intentbarcode.putExtra("id", Common.objectToString(ManageData.mConfigObject.sLoginId));
					intentbarcode.putExtra("fromactivity", "UserBusinessInfoEditAcivity");
					startActivity(intentbarcode);
				}
				break;
			case R.id.user_business_info_gallery:
				startActivity(new Intent(mContext, UserBussinessProductListActivity.class));
				break;
			// Only opens the add-image dialog; the chosen picture returns through onActivityResult
			// as request 98 or 99.
			case R.id.user_business_commitment_btn:
				// 商家承诺
				CustomProgressDialog.show(mCameraDialog);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_info);
		// 返回商家首页时让其重新读取资料（这里可能改了名称、承诺书）
		setResult(RESULT_OK);
		fillData();
	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed and broadcast listeners removed so that no callback touches this
		// activity after it is gone.
		CustomProgressDialog.dismiss(mCameraDialog);
		CustomProgressDialog.dismiss(mCustomProgressDialog);

		Boradcast.unregisterByKey(mContext);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Image flow: request 98 (camera) or 99 (gallery) both start a 640x480 crop that comes
		// back as request 97, which then uploads the cropped image as the commitment.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 97: // 裁剪结果
				if (requestCode != -1 && CommonUtil.mTempImageUri != null) {
					CustomProgressDialog.hide(mCameraDialog);

					CommonUtil.getimage(mPicPath);
					// Uploads the cropped file at Constants.SDCARD_IMG_CUT_TEMP.
					userBusinessesInfoCommitmentRunnable();
				}
				break;

			case 98: // 拍照
				if (requestCode != -1) {
					// The camera wrote its picture under Constants.SDCARD_IMG_PATH using
					// mTempName, so the crop reads that file.
					File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
					CommonUtil.startPhotoZoom(this, 97, Uri.fromFile(temp), 640, 480);
				}
				break;

			case 99: // 相册
				if (requestCode != -1) {
					CommonUtil.startPhotoZoom(this, 97, data.getData(), 640, 480);
				}
				break;
			default:
				break;
			}
		}
	}

	private void fillData() {
		// Both dialogs must exist before initContent, because initCamera is given mCameraDialog
		// and the load shows mCustomProgressDialog.
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCameraDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mAddImageLayout);

		initHeader();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);

		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText("商家资料");
	}

	private void initContent() {
		initCamera(this, mCameraDialog);

		mBusinessInfoStateTextView = (TextView) findViewById(R.id.user_business_info_state);
		mBusinessInfoIntegrityTextView = (TextView) findViewById(R.id.user_business_info_integrity);

		mBusinessInfoNameTextView = (TextView) findViewById(R.id.user_business_info_name);
		mBusinessInfoNameTextView.setOnClickListener(onClick);

		mBusinessInfoPhoneTextView = (TextView) findViewById(R.id.user_business_info_phone);
		mBusinessInfoPhoneTextView.setOnClickListener(onClick);

		mBusinessInfoGPSTextView = (TextView) findViewById(R.id.user_business_info_gps);
		mBusinessInfoGPSTextView.setOnClickListener(onClick);

		mBusinessInfoProductTextView = (TextView) findViewById(R.id.user_business_info_product);
		mBusinessInfoProductTextView.setOnClickListener(onClick);

		mBusinessInfoBarcodeLayout = (LinearLayout) findViewById(R.id.user_business_info_bar_code);
		mBusinessInfoBarcodeLayout.setOnClickListener(onClick);

		mBusinessInfoGalleryLayout = (LinearLayout) findViewById(R.id.user_business_info_gallery);
		mBusinessInfoGalleryLayout.setOnClickListener(onClick);

		mBusinessInfoCommitmentBtnLayout = (LinearLayout) findViewById(R.id.user_business_commitment_btn);
		mBusinessInfoCommitmentBtnLayout.setOnClickListener(onClick);

		mBusinessInfoCommitmentTextView = (TextView) findViewById(R.id.user_business_commitment_view);

		// 注册商家位置点击广播
		Boradcast.register(mContext, Boradcast.BoradcastName.MapPerimeterClick, new IBoradcastListen() {

			// Builds a partial profile from the picked location; sState "0" makes the state label
			// visible again once setContent applies it.
			@Override
			public void onReceiveListen(Intent intent) {
				UserBusinessesObject obj = new UserBusinessesObject();
				obj.sGpsAddress = intent.getStringExtra("mapAddress");
				obj.sCoordx = intent.getStringExtra("mapLongitude");
				obj.sCoordy = intent.getStringExtra("mapLatitude");
				obj.sState = "0";

				// Sends the update only when address, longitude and latitude are all present.
				if (!CommonUtil.isNull(obj.sGpsAddress) && !CommonUtil.isNull(obj.sCoordx) && !CommonUtil.isNull(obj.sCoordy)) {
					userBusinessesInfoUpdateGpsRunnable(obj);
				}
			}
		});

		// 注册商家资料更新广播
		Boradcast.register(mContext, Boradcast.BoradcastName.BusinessInfoUpdate, new IBoradcastListen() {

			// Every profile change reaches the screen through this listener, including this
			// activity's own load and commitment results.
			@Override
			public void onReceiveListen(Intent intent) {
				Serializable obj = intent.getSerializableExtra("business");
				if (obj != null) {
					setContent((UserBusinessesObject) obj);
				}
			}
		});
		// Started after both listeners are registered, so the success broadcast from the load is
		// received here.
		userBusinessInfoRunnable();
	}

	/**
	 * Merges a possibly partial profile: each string field is copied into businessObj and shown
	 * only when CommonUtil.isNull rejects it. Coordinates travel with the address. businessObj
	 * must already be set.
	 */
	private void setContent(UserBusinessesObject businessObjTmp) {
		if (!CommonUtil.isNull(businessObjTmp.sCredit)) {
			businessObj.sCredit = businessObjTmp.sCredit;
			mBusinessInfoIntegrityTextView.setText(businessObjTmp.sCredit);
		}

		if (!CommonUtil.isNull(businessObjTmp.sName)) {
			businessObj.sName = businessObjTmp.sName;
			mBusinessInfoNameTextView.setText(businessObjTmp.sName);
		}
		if (!CommonUtil.isNull(businessObjTmp.sPhone)) {
			businessObj.sPhone = businessObjTmp.sPhone;
			mBusinessInfoPhoneTextView.setText(businessObjTmp.sPhone);
		}

		if (!CommonUtil.isNull(businessObjTmp.sGpsAddress)) {
			businessObj.sGpsAddress = businessObjTmp.sGpsAddress;
			businessObj.sCoordx = businessObjTmp.sCoordx;
			businessObj.sCoordy = businessObjTmp.sCoordy;
			mBusinessInfoGPSTextView.setText(businessObjTmp.sGpsAddress);
		}

		if (!CommonUtil.isNull(businessObjTmp.sDescript)) {
			businessObj.sDescript = businessObjTmp.sDescript;
			mBusinessInfoProductTextView.setText(businessObjTmp.sDescript);
		}

		if (!CommonUtil.isNull(businessObjTmp.sState)) {
			// The state label is hidden only for state "1"; for example "0" shows it.
			int i = businessObjTmp.sState.equals("1") ? View.GONE : View.VISIBLE;
			mBusinessInfoStateTextView.setVisibility(i);
		}

		// 商家承诺状态 0没有提交，1审核通过，2审核中，3审核未通过，4审核结束
		int[] quanStr = { R.string.Business_No_Commintment, R.string.Business_Commintment_Audited, R.string.Business_Commintment_Auditing,
				R.string.Business_Commintment_Audit_No_Passed, R.string.Business_Commintment_Audit_Ended };

		// sQual indexes quanStr, so it must be 0 to 4; a negative value leaves the commitment view
		// unchanged. For example, 2 disables the button and shows the auditing text, while 3 keeps
		// it enabled and shows the not-passed text.
		if (businessObjTmp.sQual >= 0) {
			mBusinessInfoCommitmentBtnLayout.setEnabled(true);
			if (businessObjTmp.sQual == 1 || businessObjTmp.sQual == 2) {
				mBusinessInfoCommitmentBtnLayout.setEnabled(false);
			}
			businessObj.sQual = businessObjTmp.sQual;
			mBusinessInfoCommitmentTextView.setText(quanStr[businessObjTmp.sQual]);
		}
	}

	/**
	 * Loads the full profile with operation "editInfo". The runnable is created once and reused,
	 * and its fields are reset before each thread start.
	 */
	private void userBusinessInfoRunnable() {
		if (!bLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			bLock = true;
			if (mUserBusinessesInfoRunnable == null) {
				mUserBusinessesInfoRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 0:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						case 1:
							// The result is not drawn here but broadcast, so setContent runs
							// through the BusinessInfoUpdate listener.
							businessObj = (UserBusinessesObject) msg.obj;

							Intent intent = new Intent(Boradcast.BoradcastName.BusinessInfoUpdate.toString());
							intent.putExtra("business", businessObj);
							Boradcast.sendBroadcast(mContext, intent);
							break;
						// What 11 means: the user is sent to the login screen and this screen
						// closes.
						case 11:
							CommonUtil.skipUserLogin(UserBusinessInfoActivity.this);
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// Unlocked after every outcome so that later requests can run.
						bLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mUserBusinessesInfoRunnable.mOperation = "editInfo";
			mUserBusinessesInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserBusinessesInfoRunnable).start();
		}
	}

	/** 承诺 */
	private void userBusinessesInfoCommitmentRunnable() {
		if (!bLock) {
			bLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);

			if (mUserBusinessInfoCommitmentRunable == null) {
				mUserBusinessInfoCommitmentRunable = new UserBusinessInfoCommitmentRunable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						bLock = false;

						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, getString(R.string.User_Business_Update_Info_Sucess));
							// After a successful upload only sQual is broadcast; 2 marks the
							// commitment as being audited, which disables the button.
							UserBusinessesObject businessObjTmp = new UserBusinessesObject();
							businessObjTmp.sQual = 2;
							Intent intent = new Intent(Boradcast.BoradcastName.BusinessInfoUpdate.toString());
							intent.putExtra("business", businessObjTmp);
							Boradcast.sendBroadcast(mContext, intent);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}

			mUserBusinessInfoCommitmentRunable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mUserBusinessInfoCommitmentRunable.mImgFile = new File(Constants.SDCARD_IMG_CUT_TEMP);
			new Thread(mUserBusinessInfoCommitmentRunable).start();
		}
	}

	/**
	 * Sends the new address and coordinates with operation "edit" and is dropped if another
	 * request holds bLock.
	 */
	private void userBusinessesInfoUpdateGpsRunnable(UserBusinessesObject obj) {
		if (!bLock) {
			bLock = true;

			CustomProgressDialog.show(mCustomProgressDialog);
			mUserBusinessesObjectTmp = obj;
			if (mUserBusinessesUpdateGpsRunnable == null) {
				mUserBusinessesUpdateGpsRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							// On success the map object is applied locally, so the address and
							// state label update without reloading the profile.
							setContent(mUserBusinessesObjectTmp);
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
			mUserBusinessesUpdateGpsRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mUserBusinessesUpdateGpsRunnable.mOperation = "edit";
			mUserBusinessesUpdateGpsRunnable.mLocationX = mUserBusinessesObjectTmp.sCoordx;
			mUserBusinessesUpdateGpsRunnable.mLocationY = mUserBusinessesObjectTmp.sCoordy;
			mUserBusinessesUpdateGpsRunnable.mGPSAddress = mUserBusinessesObjectTmp.sGpsAddress;
			new Thread(mUserBusinessesUpdateGpsRunnable).start();
		}
	}
}
