/*
 * Shows the user's personal home screen and switches between a logged-out and a logged-in layout
 * based on the shared login flags in ManageData.mConfigObject. onCreate looks up the views and
 * wires their click targets. onResume decides whether to refresh from the server by starting two
 * background runnables: one fetches profile and counter data, the other fetches the score. Their
 * callbacks copy results into mConfigObject, save it, and then redraw, so the screen always reads
 * its numbers from that shared config rather than from the responses directly. Logging out from
 * the button, from a broadcast, or on server code 11 clears the config and redraws the logged-out
 * state.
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
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.tools.pushmsg.HomeMorePushMsgActivity;
import com.pritero.android.tools.pushmsg.PushMsgModel;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponListActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.boradcast.IBoradcastListen;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserPersonalScoreRunnable;
import com.pritero.android.ui.runnable.user.UserLoginRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 用户首页
 * 
 */
public class UserHomeNewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be inflated by setContentView before fillData, because everything
		// fillData does goes through findViewById.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home_new);
		fillData();
	}

	private void fillData() {
		initHeader();
		initContent();
	}

	private void initHeader() {
		Button mTopBack = (Button) findViewById(R.id.common_top_back_btn);
		// INVISIBLE rather than GONE keeps the back button's space in the shared top bar, so the
		// title stays where it would be on other screens.
		mTopBack.setVisibility(View.INVISIBLE);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setTextSize(20);
		mTopTitle.getPaint().setFakeBoldText(true);
		mTopTitle.setText("我的");
	}

	/**
	 * Handles only the login and logout buttons, which work in either login state, unlike the
	 * targets of onUserClick.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_btn_login:// 用户登陆
				Intent intent = new Intent(mContext, UserLoginNewActivity.class);
				startActivity(intent);
				break;
			case R.id.user_btn_exit:// 退出登陆
				exitLogin();
				break;
			}
		}

	};

	/**
	 * Every target here requires bIsLogin together with iLoginType 1. When that fails, any tap,
	 * whatever its id, just opens the login screen.
	 */
	private View.OnClickListener onUserClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ManageData.mConfigObject.bIsLogin
					&& ManageData.mConfigObject.iLoginType == 1) {
				switch (v.getId()) {
				case R.id.user_home_have_login_edit:// 编辑个人信息
					// Request code 87 makes onActivityResult refetch the user info on return,
					// unless the result is RESULT_CANCELED.
					startActivityForResult(new Intent(mContext,
							UserPersonalInfoActivity.class), 87);
					break;
				case R.id.user_home_head:// 编辑头像
					// Tapping the avatar only shows the dialog built with the add-image layout in
					// initContent. The camera and gallery results come back through
					// onActivityResult codes 98, 99 and 97.
					CustomProgressDialog.show(mCustomProgressHeaderDialog);
					break;
				case R.id.user_message_show:// 查看消息
					Intent intent = new Intent(mContext, HomeMorePushMsgActivity.class);
					startActivity(intent);
					break;
				case R.id.user_notic_show:// 个人收藏
					startActivity(new Intent(mContext,
							UserPersonalCollectActivity.class));
					break;
				case R.id.user_select_in_black_house:// 点击进入黑屋
																					// 跳转到网页页面
					String weburl = "http://www.cityapp.example/waphtml/close_home?loginkey="
							+ ManageData.mConfigObject.sLoginKey;
					// The web page identifies the user through the stored login key appended as a
					// query parameter. If the user has since logged out, the key is the empty
					// string set by exitLogin.
					CommonUtil.openBrowserList(activity, Uri.parse(weburl));
					break;
				case R.id.user_select_today_tj:
					// 今日推荐的页面
					startActivity(new Intent(mContext,
							CashCouponListActivity.class));
					break;
				case R.id.user_select_vip_cost_layout_money:// 跳转到余额页面
					intent = new Intent(mContext, UserVipMoneyActivity.class);
					startActivity(intent);
					break;
				case R.id.user_select_vip_cost_layout_list:// 跳转到变更明细页面
					intent = new Intent(mContext,
							UserVipMoneyChangeActivity.class);
					startActivity(intent);
					break;
				case R.id.user_select_can_use_cash:
					// 可使用现金券列表
					startActivity(new Intent(mContext,
							UserCashListActivity.class));
					break;
				case R.id.user_select_can_speak:// 可评论现金券：显示可评论的现金券列表
					startActivity(new Intent(mContext,
							UserCashListSpeakActivity.class));
					break;
				case R.id.user_select_cost_collect:// 消费积累
					startActivity(new Intent(mContext,
							UserPersonalCostActivity.class));
					break;
				case R.id.user_select_ask_friend:// 给好友发送消息
					// userInfoObject is set only by a successful info fetch. Until one arrives,
					// tapping this row does nothing.
					if (userInfoObject != null) {
						// An smsto: URI with no number opens the messaging app with an empty
						// recipient, and the text prefilled through the sms_body extra.
						Uri uri = Uri.parse("smsto:");
						intent = new Intent(Intent.ACTION_SENDTO, uri);
						String name = getString(R.string.User_Ask_Friend_Sendmessage_Info_text);
						name = String.format(
								name,
								"【"
										+ (CommonUtil
												.strIsNull(userInfoObject.sTrueName) ? userInfoObject.sNickName
												: userInfoObject.sTrueName)
										+ "】");

						name = "我正在使用同城掌上搜客户端，用来发现附近优惠（吃、喝、玩、乐、购）挺方便的，你也试试哈：http://www.cityapp.example";
						intent.putExtra("sms_body", name);
						startActivity(intent);
					}
					break;
				case R.id.user_select_chang_password:// 跳转到修改密码页面
					intent = new Intent(mContext, WebUrlViewActivity.class);
					// 请求服务器端接口修改密码
					String url = "http://www.cityapp.example/api/user_pwd_edit?loginkey="
							+ ManageData.mConfigObject.sLoginKey;
					intent.putExtra("url", url);
					intent.putExtra("title", "个人修改密码");
					// Opened with code 87 so that returning from the password page refetches the
					// user info.
					startActivityForResult(intent, 87);
					break;
				default:
					break;
				}
			} else {
				startActivity(new Intent(mContext, UserLoginNewActivity.class));
			}
		}

	};

	// 获取用户信息Runnable
	private UserLoginRunnable mUserInfoRunnable;
	// 上传用户头像Runnable
	private UserLoginRunnable mUserInfoHeaderRunnable;
	/**
	 * These locks stop a second request thread from starting while one is in flight. Each is set
	 * when its thread starts and cleared in that runnable's callback.
	 */
	private boolean mUserInfoRunnableLock = false;
	private boolean mUserPersonalScoreRunnableLock = false;

	private UserPersonalScoreRunnable mUserPersonalScoreRunnable;

	/**
	 * Both aliases point at this activity. They let the anonymous listeners and callbacks pass the
	 * activity without qualifying this.
	 */
	private Activity activity = this;

	// 全局环境对象
	private Context mContext = this;

	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCustomProgressHeaderDialog;

	// 消息数
	private TextView mMessage;
	// 积分
	private static TextView mScore;
	// 通知
	private TextView mNotice;
	// 可使用现金券
	private TextView mTVCanUse;
	// 可评论的现金券
	private TextView mTVSpeak;
	// 消费积累
	private TextView mTVCostCollect;
	// 用户收益金
	private TextView mUserCash;
	// 用户收益
	private TextView mUserCashEarn;
	// 用户登陆
	private Button mLoginBtn;
	// 用户退出
	private Button mExitBtn;

	// 用户头像
	private ImageView mUserHeader;
	// 未登陆状态下的视图
	private LinearLayout mNoLogin;
	// 登陆以后的状态的视图
	private LinearLayout mHaveLogin;
	private TextView mNickName;
	// 黑屋
	private LinearLayout mBlackHouse;
	// 在黑屋里面的时间状态
	private TextView mBlackHouseTime;
	private LinearLayout mCostCollect;
	private LinearLayout mChangePW;
	private UserInfoObject userInfoObject;
	/**
	 * These count failed attempts (message what 0) for the info and score requests. They are never
	 * reset, so each request is retried at most four times over the whole life of the activity.
	 */
	private int mGetInfoNum;
	private int mGetScoreNum;

	private void initContent() {
		CustomProgressDialog.setBackCanncel(false);
		this.mCustomProgressDialog = CustomProgressDialog
				.createDialog(UserHomeNewActivity.this);
		this.mCustomProgressHeaderDialog = CustomProgressDialog
				.createDialog(
						UserHomeNewActivity.this,
						CustomProgressDialog.ModelType.mAddImageLayout);
		// The header dialog must be created before this call, because it is passed in.
		initCamera(activity, mCustomProgressHeaderDialog);
		mLoginBtn = (Button) findViewById(R.id.user_btn_login);
		mLoginBtn.setOnClickListener(onClick);
		mExitBtn = (Button) findViewById(R.id.user_btn_exit);
		mExitBtn.setOnClickListener(onClick);
		mNickName = (TextView) findViewById(R.id.user_nick_name);

		mUserHeader = (ImageView) findViewById(R.id.user_home_head);
		mUserHeader.setOnClickListener(onUserClick);
		mNoLogin = (LinearLayout) findViewById(R.id.user_home_no_login);
		mHaveLogin = (LinearLayout) findViewById(R.id.user_home_have_login);
		LinearLayout layout = (LinearLayout) findViewById(R.id.user_home_have_login_edit);
		layout.setOnClickListener(onUserClick);
		mMessage = (TextView) findViewById(R.id.user_have_message);
		mScore = (TextView) findViewById(R.id.user_have_score);
		mNotice = (TextView) findViewById(R.id.user_have_notice);

		mBlackHouse = (LinearLayout) findViewById(R.id.user_select_in_black_house);
		mBlackHouse.setOnClickListener(onUserClick);
		mBlackHouseTime = (TextView) findViewById(R.id.user_select_in_black_house_time);
		layout = (LinearLayout) findViewById(R.id.user_select_today_tj);
		layout.setOnClickListener(onUserClick);

		LinearLayout mCanUse = (LinearLayout) findViewById(R.id.user_select_can_use_cash);
		mCanUse.setOnClickListener(onUserClick);
		LinearLayout mCanSpeak = (LinearLayout) findViewById(R.id.user_select_can_speak);
		mCanSpeak.setOnClickListener(onUserClick);

		mCostCollect = (LinearLayout) findViewById(R.id.user_select_cost_collect);
		mCostCollect.setOnClickListener(onUserClick);

		mChangePW = (LinearLayout) findViewById(R.id.user_select_chang_password);
		mChangePW.setOnClickListener(onUserClick);
		layout = (LinearLayout) findViewById(R.id.user_select_ask_friend);
		layout.setOnClickListener(onUserClick);

		layout = (LinearLayout) findViewById(R.id.user_message_show);
		layout.setOnClickListener(onUserClick);
		layout = (LinearLayout) findViewById(R.id.user_notic_show);
		layout.setOnClickListener(onUserClick);
		findViewById(R.id.user_select_vip_cost_layout_money).setOnClickListener(onUserClick);
		findViewById(R.id.user_select_vip_cost_layout_list).setOnClickListener(onUserClick);

		// The listener is registered under mContext and removed in onDestroy through
		// unregisterByKey with the same context. An intent with exit true logs out. Otherwise a
		// serialized user updates only the nickname, and only when that nickname is non-empty.
		Boradcast.register(mContext,
				Boradcast.BoradcastName.UserInfoUpdate, new IBoradcastListen() {

					@Override
					public void onReceiveListen(Intent intent) {
						if (intent.getBooleanExtra("exit", false)) {
							exitLogin();
						} else {
							Serializable obj = intent
									.getSerializableExtra("user");
							if (null != obj) {
								UserInfoObject mUserInfoObject = (UserInfoObject) obj;
								if (!CommonUtil
										.isNull(mUserInfoObject.sNickName)) {
									mNickName
											.setText(mUserInfoObject.sNickName);
								}
							}
						}
					}
				});

		// These count and cash views must be looked up before setUserInfoView or onResume runs,
		// because both dereference them without null checks.
		mTVCanUse = (TextView) findViewById(R.id.user_select_can_use_cash_num);
		mTVSpeak = (TextView) findViewById(R.id.user_select_can_speak_num);
		mTVCostCollect = (TextView) findViewById(R.id.user_select_cost_collect_num);
		mUserCash = (TextView) findViewById(R.id.user_select_cost_cash);
		mUserCashEarn = (TextView) findViewById(R.id.user_select_cost_cash_earn);
	}

	/**
	 * Caches the unread push message count in mConfigObject and saves it, so that onResume can
	 * show it. It runs only while logged in with type 1; otherwise the previously stored count
	 * stays.
	 */
	private void getNotReadMsg() {
		if (ManageData.mConfigObject.bIsLogin
				&& ManageData.mConfigObject.iLoginType == 1) {
			int num = PushMsgModel
					.getNoReadCount(1);
			ManageData.mConfigObject.sUserMessage = num;
			ManageData.mConfigObject.save();
		}
	}

	/**
	 * 根据信息设置对应视图
	 */
	private void setUserInfoView() {
		// Every view is first forced into the logged-out state, and the logged-in branch below
		// then re-enables what applies. Whichever branch runs, no view keeps state from a previous
		// call.
		mLoginBtn.setVisibility(View.VISIBLE);
		mExitBtn.setVisibility(View.GONE);
		mNickName.setText("您还未登录哦~");
		mUserHeader.setBackgroundResource(R.drawable.user_nopic);
		mUserHeader.setVisibility(View.GONE);
		mNoLogin.setVisibility(View.VISIBLE);
		// 未登录时隐藏消费积累和修改密码
		mCostCollect.setVisibility(View.GONE);
		mChangePW.setVisibility(View.GONE);
		mHaveLogin.setVisibility(View.GONE);

		mTVCanUse.setVisibility(View.GONE);

		mUserCash.setVisibility(View.GONE);
		mUserCashEarn.setVisibility(View.GONE);
		// 通知
		mNotice.setText(ManageData.mConfigObject.sUserNotice + "");
		// 可使用现金券
		setTextViewNum(mTVCanUse, ManageData.mConfigObject.sUserCanUse);
		// 可评论的
		setTextViewNum(mTVSpeak, ManageData.mConfigObject.sUserCanSpeak);
		// 消费积累
		setTextViewNum(mTVCostCollect,
				ManageData.mConfigObject.sUserCostCollect);
		mUserCash.setText(ManageData.mConfigObject.sUserCash + "元");
		mUserCashEarn.setText(ManageData.mConfigObject.sUserCashEarn + "");

		// The black-house row stays hidden unless the loaded profile has a non-empty sBlackHouse
		// value.
		mBlackHouse.setVisibility(View.GONE);

		if (ManageData.mConfigObject.bIsLogin
				&& ManageData.mConfigObject.iLoginType == 1) {
			mLoginBtn.setVisibility(View.GONE);
			mExitBtn.setVisibility(View.VISIBLE);
			mNoLogin.setVisibility(View.GONE);
			mHaveLogin.setVisibility(View.VISIBLE);
			// 登录后显示消费积累和修改密码
			mCostCollect.setVisibility(View.VISIBLE);
			mChangePW.setVisibility(View.VISIBLE);

			mUserCash.setVisibility(View.VISIBLE);
			mUserCashEarn.setVisibility(View.VISIBLE);
			// Without a fetched profile, the logged-in layout shows the logged-out nickname text
			// set above. The avatar stays GONE and the black-house row stays hidden.
			if (null != userInfoObject) {// 昵称
				mNickName.setText(userInfoObject.sNickName);

				ApplicationUtil.getManageData().mAsynImageLoader
						.showImageAsyn(mUserHeader, userInfoObject.sHead,
								-2);
				// 黑屋
				if (!CommonUtil.strIsNull(userInfoObject.sBlackHouse)) {
					mBlackHouseTime.setText(userInfoObject.sBlackHouse);
					mBlackHouse.setVisibility(View.VISIBLE);
				}
				// The can-use count is shown only when it is positive, even though setTextViewNum
				// already renders zero as an empty string.
				if (ManageData.mConfigObject.sUserCanUse > 0) {
					mTVCanUse.setVisibility(View.VISIBLE);
				}
			}
		}
	}


	/**
	 * mScore is checked for null here, unlike in onResume, because this is called from the score
	 * runnable's callback.
	 */
	private void setSorce(int score) {
		if (null != mScore) {
			mScore.setText(score + "");
		}
	}

	/**
	 * Caps a count for display. Zero or a negative number gives "", 5 gives "5", 99 gives "99",
	 * and 150 gives "99+". A null view is ignored.
	 */
	private void setTextViewNum(TextView view, int num) {
		if (null != view) {
			if (num < 1) {
				view.setText("");
			} else if (num > 99) {
				view.setText("99+");
			} else {
				view.setText(num + "");
			}
		}
	}

	/**
	 * Clears the login state and every cached counter, and saves them before redrawing, so other
	 * screens reading mConfigObject also see the logged-out values. The cash fields are reset to
	 * the string "0" rather than emptied, so the view shows "0元".
	 */
	private void exitLogin() {
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.sUserRockNum = 0;
		ManageData.mConfigObject.sUserScore = 0;
		ManageData.mConfigObject.sUserNotice = 0;
		ManageData.mConfigObject.sUserCanUse = 0;
		ManageData.mConfigObject.sUserCanSpeak = 0;
		ManageData.mConfigObject.sUserCostCollect = 0;
		ManageData.mConfigObject.sUserCash = "0";
		ManageData.mConfigObject.sUserCashEarn = "0";
		ManageData.mConfigObject.save();
		mApplicationUtil.ToastShow(mContext,
				getString(R.string.User_Text_ExitSuccess));
		setUserInfoView();
	}

	@Override
	protected void onResume() {
		// Refreshes when the user is logged in but the logged-out panel is still visible, for
		// example right after logging in elsewhere, or when another screen has set mNeedReflesh.
		// Clearing and saving the flag keeps later resumes from refetching.
		if ((ManageData.mConfigObject.bIsLogin
				&& ManageData.mConfigObject.iLoginType == 1 && mNoLogin
					.getVisibility() == View.VISIBLE)
				|| ManageData.mConfigObject.mNeedReflesh == true) {
			startUserInfoRunnable();
			userPersonalScoreRunnable();
			getNotReadMsg();
			ManageData.mConfigObject.mNeedReflesh = false;
			ManageData.mConfigObject.save();
		}
		// 消息
		mMessage.setText(ManageData.mConfigObject.sUserMessage + "");
		// 积分
		mScore.setText(ManageData.mConfigObject.sUserScore + "");
		// 通知
		mNotice.setText(ManageData.mConfigObject.sUserNotice + "");

		mUserCash.setText(ManageData.mConfigObject.sUserCash + "元");
		mUserCashEarn.setText(ManageData.mConfigObject.sUserCashEarn + "");

		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the broadcast listener and dismisses both dialogs before the activity goes away,
		// so no callback touches a destroyed screen.
		Boradcast.unregisterByKey(mContext);
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomProgressHeaderDialog);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled result is dropped here, including code 87, so backing out of a page opened
		// with 87 does not trigger a refetch.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// After cropping, the header dialog is hidden and the cropped temp file is uploaded. This
		// happens only while CommonUtil.mTempImageUri is set.
		case 97:// 图片剪切完成，使用返回的数据
			if (requestCode != Activity.RESULT_OK
					&& CommonUtil.mTempImageUri != null) {
				CustomProgressDialog.hide(mCustomProgressHeaderDialog);
				userPersonalInfoHeaderRunnable();
			}
			break;
		case 98:// 照相之后生成文件，需要将文件裁剪
			if (requestCode != Activity.RESULT_OK) {
				// The captured photo is read from the image directory under mTempName. It is sent
				// to cropping at 500 by 500 with request code 97, so the crop result arrives back
				// in the case above.
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil.startPhotoZoom(activity, 97, Uri.fromFile(temp),
						500, 500);
			}
			break;
		case 99:// 图库选中之后，裁剪图片
			if (requestCode != Activity.RESULT_OK) {
				// The gallery picks up the chosen image URI from data.getData() and sends it into
				// the same 500 by 500 crop with code 97.
				CommonUtil.startPhotoZoom(activity, 97, data.getData(), 500,
						500);
			}
			break;
		case 87:
			startUserInfoRunnable();
			break;
		}
	}
	

	/**
	 * 获取用户信息Runnable
	 */
	private void startUserInfoRunnable() {
		// Only one info request runs at a time. The runnable is created once and reused, but
		// mOperation and mLoginKey are assigned on every call, so a key changed since the last
		// call is picked up.
		if (!mUserInfoRunnableLock) {
			mUserInfoRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (null == mUserInfoRunnable) {
				mUserInfoRunnable = new UserLoginRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 0:
									// On failure the lock is cleared before the recursive call;
									// otherwise that call would see the lock and return without
									// starting. After the fourth retry the activity closes itself.
									if (mGetInfoNum < 4) {
										mGetInfoNum++;
										mUserInfoRunnableLock = false;
										startUserInfoRunnable();
									} else {
										finish();
									}
									break;
								case 1:// 获取信息成功
									// On success the profile is kept for the nickname, avatar,
									// black-house row and SMS invite, and its counters are copied
									// into mConfigObject, which setUserInfoView and onResume read.
									userInfoObject = (UserInfoObject) msg.obj;

									ManageData.mConfigObject.sUserNotice = userInfoObject.sComNum;
									ManageData.mConfigObject.sUserCanUse = userInfoObject.sWatingUse;
									ManageData.mConfigObject.sUserCanSpeak = userInfoObject.sWatingTalk;
									ManageData.mConfigObject.sUserCostCollect = userInfoObject.sSpeadNum;
									ManageData.mConfigObject.sUserCash = userInfoObject.sCash;
									ManageData.mConfigObject.sUserCashEarn = userInfoObject.sCashEarn;
									ManageData.mConfigObject.sUserPhone = userInfoObject.sAccount;
									ManageData.mConfigObject.sUserIs_Vip = userInfoObject.sIs_Vip;

									ManageData.mConfigObject.save();

									// A value of sBind_Phone below 1 opens the phone binding
									// screen on top of this one after each successful fetch.
									if (userInfoObject.sBind_Phone < 1) {
										Intent intent = new Intent(activity,
												UserBindPhoneActivity.class);
										startActivity(intent);
									}
									break;
								case 11:
									// Code 11 logs the user out locally, and exitLogin redraws the
									// logged-out view.
									exitLogin();
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// Every outcome ends by redrawing, releasing the lock and hiding
								// the progress dialog.
								setUserInfoView();
								mUserInfoRunnableLock = false;
								CustomProgressDialog
										.hide(mCustomProgressDialog);
							}

						});
			}
			mUserInfoRunnable.mOperation = 1;
			mUserInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserInfoRunnable).start();
		}
	}

	/**
	 * 获取用户信息Runnable 头像设置
	 */
	private void userPersonalInfoHeaderRunnable() {
		// Uploads the avatar using operation 2 with the cropped temp file. Unlike the other two
		// requests it has no lock, so repeated crops can start overlapping uploads.
		if (null == mUserInfoHeaderRunnable) {
			mUserInfoHeaderRunnable = new UserLoginRunnable(
					new IRefreshUIContainer() {

						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1:
								mApplicationUtil.ToastShow(mContext,
										getString(R.string.User_Update_Header_Sucess));
								// After a successful upload the local cropped file is loaded back
								// and shown directly in the avatar view, rather than refetching
								// the profile.
								ImageObject imgobj = CommonUtil
										.getimage(Constants.SDCARD_IMG_CUT_TEMP);
								if (null != imgobj) {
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

	/**
	 * 获取用户积分Runnable
	 */
	public void userPersonalScoreRunnable() {
		// The lock makes repeated calls, such as from consecutive onResume refreshes, start no
		// second score thread while one is pending.
		if (!mUserPersonalScoreRunnableLock) {
			mUserPersonalScoreRunnableLock = true;
			if (null == mUserPersonalScoreRunnable) {
				mUserPersonalScoreRunnable = new UserPersonalScoreRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 0:
									// Up to four retries. Once they are used up, a failure just
									// stops and leaves the last saved score on screen.
									if (mGetScoreNum < 4) {
										mGetScoreNum++;
										mUserPersonalScoreRunnableLock = false;
										userPersonalScoreRunnable();
									}
									break;
								case 1:// 返回数据成功
									UserInfoObject item = (UserInfoObject) msg.obj;
									// The rock total and the score are cached and saved before the
									// view updates, so the next onResume shows the same score
									// without a request.
									ManageData.mConfigObject.sUserRockNum = item.sRockTotalNum;
									ManageData.mConfigObject.sUserScore = item.sScore;
									ManageData.mConfigObject.save();

									setSorce(ManageData.mConfigObject.sUserScore);
									break;
								case 11:
									
									// Code 11 shows the server message and sends the user to the
									// login screen through CommonUtil, but it does not clear the
									// local login state the way exitLogin does.
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									CommonUtil.skipUserLogin(activity);
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// The lock is released on every outcome, including after the retry
								// path has already started its new thread.
								mUserPersonalScoreRunnableLock = false;
							}

						});
			}
			mUserPersonalScoreRunnable.mOperation = "score";
			mUserPersonalScoreRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserPersonalScoreRunnable).start();
		}
	}
}
