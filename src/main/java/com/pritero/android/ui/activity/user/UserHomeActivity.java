/*
 * Shows the logged-in user's personal center: nickname, avatar, sex and VIP marks, score and rock
 * count, a button to claim the day's rock chance, and entries that open other screens. On create
 * it binds the views and then starts two background fetches, one for score and rock count and one
 * for user info. Each fetch runs a reused runnable on a new Thread, and its IRefreshUIContainer
 * callback updates the views according to msg.what. A boolean lock per request stops a second
 * start while one is pending. The callback clears the lock so the next call or a retry can run.
 * ManageData.mConfigObject is the shared state: its login key is read before each request, and its
 * cached score and rock count are saved so onResume can redraw them.
 */
package com.pritero.android.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.barcode.CaptureActivity;
import com.pritero.android.ui.activity.order.MarketOrderUserListActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserPersonalScoreRunnable;
import com.pritero.android.ui.runnable.user.UserLoginRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

import java.io.File;

public class UserHomeActivity extends BaseActivity {

	/**
	 * Alias of this, used inside the anonymous listeners wherever an Activity is needed, such as
	 * initCamera, skipUserLogin, startPhotoZoom and the bind-phone intent.
	 */
	private Activity activity = this;

	private ScrollView mUserScrollView;

	private Button mUserGetRockBtn;

	/**
	 * Static, and null until initContent binds it, which is why setSorce checks it before writing.
	 */
	private static TextView mUserRockNum;

	private static TextView mUserScore;

	private TextView mUserTitle;

	private UserLoginRunnable mUserInfoHeaderRunnable;

	private UserLoginRunnable mUserInfoRunnable;

	private UserPersonalScoreRunnable mUserPersonalGetRockNumRunnable;

	private UserPersonalScoreRunnable mUserPersonalScoreRunnable;

	/**
	 * True while a claim request is pending, so further taps on the claim button start nothing;
	 * the claim callback clears it.
	 */
	private boolean mUserPersonalGetRockNumRunnableLock = false;

	private boolean mUserPersonalScoreRunnableLock = false;

	/**
	 * Count of retries already made after the user info fetch returned 0.
	 */
	private int mGetInfoNum = 0;

	private int mGetScoreNum = 0;

	private boolean mUserInfoRunnableLock = false;

	protected void onCreate(Bundle savedInstanceState) {

		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);

		// The views must be bound before the fetches start, because their callbacks write to
		// mUserGetRockBtn, mUserName and the score views.
		fillData();
		userPersonalScoreRunnable();
		startUserInfoRunnable();
	}

	private void initVar() {

		// Static setting, made before either dialog is created.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// The header dialog uses the mAddImageLayout model and is shown when the avatar is tapped;
		// it is also passed to initCamera.
		mCustomProgressHeaderDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mAddImageLayout);

		initCamera(activity, mCustomProgressHeaderDialog);
	}

	private void fillData() {
		CustomProgressDialog.show(mCustomProgressDialog);
		initContent();
	}

	/**
	 * 初始化UI,为各控件添加事件
	 */
	private void initContent() {

		mUserScrollView = (ScrollView) findViewById(R.id.user_home_sv);

		Button mUserBack = (Button) findViewById(R.id.user_back);
		mUserBack.setOnClickListener(onClick);

		Button mUserExit = (Button) findViewById(R.id.user_exit);
		mUserExit.setOnClickListener(onClick);

		mUserHeader = (ImageView) findViewById(R.id.user_header);
		mUserHeader.setOnClickListener(onClick);

		mUserName = (TextView) findViewById(R.id.user_name);
		mUserSex = (ImageView) findViewById(R.id.user_sex);
		mUserScore = (TextView) findViewById(R.id.user_home_have_score);
		mUserRockNum = (TextView) findViewById(R.id.user_home_have_rock_num);

		mUserGetRockBtn = (Button) findViewById(R.id.user_home_get_rock_btn);
		mUserGetRockBtn.setOnClickListener(onClick);

		mUserTitle = (TextView) findViewById(R.id.user_title);
		mUserTitle.setText(R.string.User_Text_PersonalCenter);

		LinearLayout mInfoView = (LinearLayout) findViewById(R.id.user_edit_info);
		mInfoView.setOnClickListener(onClick);

		LinearLayout mNoticView = (LinearLayout) findViewById(R.id.user_notice_info);
		mNoticView.setOnClickListener(onClick);

		LinearLayout mLotteryListView = (LinearLayout) findViewById(R.id.user_lottery_list);
		mLotteryListView.setOnClickListener(onClick);

		LinearLayout mLotteryRockView = (LinearLayout) findViewById(R.id.user_lottery_exchange_rock);
		mLotteryRockView.setOnClickListener(onClick);

		LinearLayout mCostListView = (LinearLayout) findViewById(R.id.user_cost_list);
		mCostListView.setOnClickListener(onClick);

		LinearLayout mBarCodeView = (LinearLayout) findViewById(R.id.user_barcode_cost);
		mBarCodeView.setOnClickListener(onClick);

		LinearLayout mUpdatePassView = (LinearLayout) findViewById(R.id.user_update_password);
		mUpdatePassView.setOnClickListener(onClick);

		LinearLayout mAskFriendView = (LinearLayout) findViewById(R.id.user_ask_friend);
		mAskFriendView.setOnClickListener(onClick);

		LinearLayout mOrderListView = (LinearLayout) findViewById(R.id.user_order_list);
		mOrderListView.setOnClickListener(onClick);

	}

	private Context mContext = this;

	/**
	 * One listener for all the clickable views, dispatched by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_back:
				finish();
				break;
			case R.id.user_header:
				// Only shows the header dialog; the upload starts later, from onActivityResult
				// request code 97.
				CustomProgressDialog.show(mCustomProgressHeaderDialog);
				break;
			case R.id.user_exit:
				exitLogin();
				break;
			case R.id.user_home_get_rock_btn:
				startUserGetRockNumRunnable();
				break;
			case R.id.user_notice_info:
				startActivity(new Intent(mContext,
						UserPersonalCollectActivity.class));
				break;
			case R.id.user_order_list:
				startActivity(new Intent(mContext,
						MarketOrderUserListActivity.class));
				break;
			case R.id.user_lottery_list:
				startActivity(new Intent(mContext,
						UserPersonalLotteryActivity.class));
				break;
			case R.id.user_cost_list:
				startActivity(new Intent(mContext, UserPersonalCostActivity.class));
				break;
			case R.id.user_lottery_exchange_rock:
				startActivity(new Intent(mContext,
						UserPersonalExchangeActivity.class));
				break;
			case R.id.user_ask_friend:
				Intent ask_friend = new Intent(mContext,
						UserAskPhoneFriendActivity.class);
				// Request code 87 is shared by ask friend, edit info and change password; when one
				// of them returns a non-zero result, onActivityResult fetches the user info again.
				startActivityForResult(ask_friend, 87);
				break;

			case R.id.user_barcode_cost:
				startActivity(new Intent(mContext, CaptureActivity.class));
				break;

			case R.id.user_edit_info:
				Intent intent = new Intent(mContext, UserPersonalInfoActivity.class);
				startActivityForResult(intent, 87);
				break;

			case R.id.user_update_password:
				intent = new Intent(mContext, WebUrlViewActivity.class);
				// The current login key goes into the query string, so the page acts for the
				// logged-in user.
				String url = "https://www.shop.example/api/user_pwd_edit?"
						+ "loginkey=" + ManageData.mConfigObject.sLoginKey;
				intent.putExtra("url", url);
				intent.putExtra("title", "个人修改密码");
				startActivityForResult(intent, 87);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches the user info (operation 1) and shows the main progress dialog; does nothing while a
	 * fetch is already pending.
	 */
	private void startUserInfoRunnable() {
		if (mUserInfoRunnableLock == false) {
			mUserInfoRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mUserInfoRunnable == null) {
				mUserInfoRunnable = new UserLoginRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									// On success msg.obj carries a UserInfoObject.
									UserInfoObject obj = (UserInfoObject) msg.obj;
									setContent(obj);
									break;
								case 11:
									// 登录信息验证失败
									exitLogin();
									break;
								case 0:
									// The lock is cleared before the retry, or the guard would
									// skip it. Trace: the first try returns 0 and the count goes
									// 0→1, then a retry runs. Once the count reaches 5, the next 0
									// finishes the screen, so at most six attempts are made.
									if (mGetInfoNum < 5) {
										mGetInfoNum++;
										mUserInfoRunnableLock = false;
										startUserInfoRunnable();
									} else {
										finish();
									}
									break;
								default:
									// Any other code is expected to carry a message in msg.obj,
									// which is shown as a toast.
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								mUserInfoRunnableLock = false;
								CustomProgressDialog
										.hide(mCustomProgressDialog);
							}
						});
			}
			// The runnable is reused, so the operation and login key are set before every start;
			// the header upload uses the same class with operation 2.
			mUserInfoRunnable.mOperation = 1;
			mUserInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserInfoRunnable).start();
		}
	}

	/**
	 * 启动获取个人摇奖数与积分线程
	 */
	public void userPersonalScoreRunnable() {
		// Starts the score and rock-count fetch unless one is already pending; it shows no
		// progress dialog of its own.
		if (mUserPersonalScoreRunnableLock == false) {
			mUserPersonalScoreRunnableLock = true;
			if (mUserPersonalScoreRunnable == null) {
				mUserPersonalScoreRunnable = new UserPersonalScoreRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:

									// Success resets the retry count, so the limit of five counts
									// consecutive failures only.
									mGetScoreNum = 0;
									UserInfoObject item = (UserInfoObject) msg.obj;
									// The totals are cached and saved so onResume can redraw them
									// without a request.
									ManageData.mConfigObject.sUserRockNum = item.sRockTotalNum;
									ManageData.mConfigObject.sUserScore = item.sScore;
									ManageData.mConfigObject.save();

									setSorce(
											ManageData.mConfigObject.sUserScore,
											ManageData.mConfigObject.sUserRockNum);

									// sGet_state true means today's chance is already claimed. The
									// button is restyled and made unclickable, and nothing in this
									// class turns it back on.
									if (item.sGet_state) {
										mUserGetRockBtn
												.setBackgroundResource(R.drawable.success_btn_bj);
										mUserGetRockBtn
												.setText("今日摇奖机会已领取");
										mUserGetRockBtn.setClickable(false);
									}
									break;
								case 11:
									// 登录信息验证失败
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									// Unlike the user info fetch, this branch does not clear the
									// saved login state; it only goes to the login screen.
									CommonUtil.skipUserLogin(activity);
									break;
								case 0:
									// A result of 0 retries up to five times in a row, like the
									// user info fetch; a success resets the count.
									if (mGetScoreNum < 5) {
										mGetScoreNum++;
										mUserPersonalScoreRunnableLock = false;
										userPersonalScoreRunnable();
									}
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// Runs after every result, so the lock is free again once the
								// callback returns.
								mUserPersonalScoreRunnableLock = false;
							}
						});
			}

			// The claim uses a separate instance with operation "getNum", so the two requests have
			// independent locks.
			mUserPersonalScoreRunnable.mOperation = "score";
			mUserPersonalScoreRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserPersonalScoreRunnable).start();
		}
	}

	/**
	 * 个人领取摇奖次数
	 */
	private void startUserGetRockNumRunnable() {
		if (mUserPersonalGetRockNumRunnableLock == false) {
			mUserPersonalGetRockNumRunnableLock = true;
			if (mUserPersonalGetRockNumRunnable == null) {
				mUserPersonalGetRockNumRunnable = new UserPersonalScoreRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									String msgStr = getString(R.string.User_Home_Get_Rock_Success);
									// msg.arg1 is formatted into the success string, and the score
									// is then fetched again so the totals and button state update.
									msgStr = String.format(msgStr, msg.arg1);
									mApplicationUtil.ToastShow(mContext,
											msgStr);
									userPersonalScoreRunnable();
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								CustomProgressDialog
										.hide(mCustomProgressDialog);
								mUserPersonalGetRockNumRunnableLock = false;
							}
						});
			}
			// Shown only once the guard has passed, so repeated taps do not show it again.
			CustomProgressDialog.show(mCustomProgressDialog);
			mUserPersonalGetRockNumRunnable.mOperation = "getNum";
			mUserPersonalGetRockNumRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserPersonalGetRockNumRunnable).start();
		}
	}

	private TextView mUserName;

	private ImageView mUserHeader;

	private ImageView mUserSex;

	/**
	 * A null object is ignored and the views keep their current content.
	 */
	protected void setContent(UserInfoObject userInfoObject) {
		if (userInfoObject != null) {
			mUserName.setText(userInfoObject.sNickName);
			ApplicationUtil.getManageData();
			ManageData.mAsynImageLoader.showImageAsyn(mUserHeader,
					userInfoObject.sHead, -1);

			mUserSex.setVisibility(View.VISIBLE);
			// Only 1 selects the man icon; any other value shows the girl icon.
			if (userInfoObject.sSex == 1) {
				mUserSex.setImageResource(R.drawable.man_ico);
			} else {
				mUserSex.setImageResource(R.drawable.girl_ico);
			}

			// Stores the user's id as the login id in the saved config.
			ManageData.mConfigObject.sLoginId = userInfoObject.sId;
			ManageData.mConfigObject.save();
			setSorce(userInfoObject.sScore, userInfoObject.sRockTotalNum);

			// Opens the bind-phone screen whenever loaded info has sBind_Phone below 1, which
			// includes every refetch after a code-87 result.
			if (userInfoObject.sBind_Phone < 1) {
				Intent intent = new Intent(activity, UserBindPhoneActivity.class);
				startActivity(intent);
			}

			// The VIP mark is only ever made visible here, never hidden again.
			if (userInfoObject.sIsVip == 1) {
				findViewById(R.id.user_home_isvip_img).setVisibility(
						View.VISIBLE);
			}
		}
	}

	/**
	 * Uploads the cropped avatar from Constants.SDCARD_IMG_CUT_TEMP with operation 2. On success
	 * it reads the same file back, shows it in mUserHeader and registers it with ImgGetUtil, and
	 * onDestroy removes it again. Unlike the other requests it has no lock.
	 */
	private void userPersonalInfoHeaderRunnable() {
		if (mUserInfoHeaderRunnable == null) {
			mUserInfoHeaderRunnable = new UserLoginRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:
								mApplicationUtil.ToastShow(mContext,
										getString(R.string.User_Update_Header_Sucess));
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
		CustomProgressDialog.show(mCustomProgressDialog);
		mUserInfoHeaderRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mUserInfoHeaderRunnable.mOperation = 2;
		mUserInfoHeaderRunnable.mImgFile = new File(
				Constants.SDCARD_IMG_CUT_TEMP);
		new Thread(mUserInfoHeaderRunnable).start();
	}

	@Override
	protected void onDestroy() {
		// Removes the image object that the header upload registered.
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomProgressHeaderDialog);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Zero is RESULT_CANCELED; any other result code, custom ones included, goes on to the
		// request-code switch.
		if (resultCode != 0) {
			switch (requestCode) {
			case 87:
				startUserInfoRunnable();
				break;
			// Code 98 handles the camera photo saved as SDCARD_IMG_PATH + mTempName, which is sent
			// to a 500×500 crop with request code 97.
			case 98:
				if (requestCode != RESULT_OK) {
					// 拍照保存的临时图片
					File picture = new File(Constants.SDCARD_IMG_PATH + mTempName);
					CommonUtil.startPhotoZoom(activity, 97,
							Uri.fromFile(picture), 500, 500);
				}
				break;
			// Code 99 handles a picked image, whose URI is read from data, and sends it to the
			// same crop.
			case 99:
				if (requestCode != RESULT_OK) {
					CommonUtil.startPhotoZoom(activity, 97,
							data.getData(), 500, 500);
				}
				break;
			// Code 97 is the crop result; the upload starts only when CommonUtil.mTempImageUri is
			// set.
			case 97:
				if (requestCode != RESULT_OK
						&& CommonUtil.mTempImageUri != null) {
					CustomProgressDialog.hide(mCustomProgressHeaderDialog);
					userPersonalInfoHeaderRunnable();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Redraws from the cached totals in mConfigObject, which the score callback and exitLogin
		// write.
		setSorce(ManageData.mConfigObject.sUserScore,
				ManageData.mConfigObject.sUserRockNum);
		super.onResume();
	}

	/**
	 * <p>
	 * 设置用户摇奖积分与兑换的摇奖次数
	 * 
	 * @param score 积分, 小于0时显示为0
	 * @param rockNum 摇奖次数, 小于0时显示为0
	 */
	public void setSorce(int score, int rockNum) {
		// Negative values show as zero: score -3 displays "0", and 12 displays "12".
		score = score > 0 ? score : 0;
		rockNum = rockNum > 0 ? rockNum : 0;

		// Skipped while the views are not yet bound.
		if (mUserScore != null && mUserRockNum != null) {
			mUserScore.setText(Common.objectToString(score));
			mUserRockNum.setText(Common.objectToString(rockNum));
		}
	}

	private CustomProgressDialog mCustomProgressDialog;

	private CustomProgressDialog mCustomProgressHeaderDialog;

	/**
	 * Logs out locally by clearing the login flag, type, key and cached totals, saving the config,
	 * then opening the login screen and finishing this one.
	 */
	private void exitLogin() {
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.sUserRockNum = 0;
		ManageData.mConfigObject.sUserScore = 0;
		ManageData.mConfigObject.save();
		mApplicationUtil.ToastShow(mContext, getString(R.string.User_Text_ExitSuccess));
		Intent intent = new Intent(mContext, UserLoginNewActivity.class);
		// Passed to the login screen as the "choseType" extra with the value "choseUserType".
		intent.putExtra("choseType", "choseUserType");
		startActivity(intent);
		finish();
	}
}
