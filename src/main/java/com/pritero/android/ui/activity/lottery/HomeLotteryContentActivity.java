/*
 * Shows the detail screen of one shake-to-win lottery campaign and runs its draws. On create it
 * builds the dialogs, binds the views and reads the "id" and "sFormContent" extras. It then starts
 * a background LotteryRunnable with operation "one", whose callback fills the views from a
 * LotteryObject and a UserBusinessesObject. Pressing the shake button as a logged-in user sets
 * canRockflag, so the next ShakeListener event starts a LotteryShakedRunnable with operation
 * "shaked"; its callback stores the remaining shake count and shows the win, lost or
 * get-more-chances dialog. The lock flag and canRockflag keep a second shake from starting another
 * request while one is pending, and the lifecycle methods start and stop the shake listener.
 */
package com.pritero.android.ui.activity.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.tools.CountDownTimerView;
import com.pritero.android.tools.ShakeListener;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.user.UserPersonalExchangeActivity;
import com.pritero.android.ui.activity.user.UserPersonalLotteryActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomViewPager;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.LotteryRunnable;
import com.pritero.android.ui.runnable.LotteryShakedRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CountDownHelper;
import com.pritero.util.Common;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class HomeLotteryContentActivity extends BaseActivity {
	/**
	 * Campaign id taken from the "id" extra and sent to both runnables; it stays null when the
	 * extra is absent.
	 */
	private String mId;
	// 当前摇奖活动对象
	private LotteryObject mLotteryObject;
	/**
	 * Merchant of the campaign, taken from the second element of the detail result; it stays null
	 * until that callback succeeds.
	 */
	private UserBusinessesObject mUserBusinessesObject;
	private LotteryRunnable mLotteryOneRunnable;
	private LotteryShakedRunnable mLotteryShakedRunnable;//获取摇奖结果
	/**
	 * Set true just before a shake request thread starts, and cleared at the end of that request's
	 * callback.
	 */
	private boolean mLotteryShakedRunnableLock = false;//runnable锁，避免多次单击生成多个线程
	/**
	 * Arms shake detection: the shake button and the "again" button set it true, and the first
	 * shake clears it before sending its request, so each press allows one draw.
	 */
	private boolean canRockflag = false;
	
	private CountDownHelper mCountDownHelper;
	private CountDownTimerView mCountDownTimerView;
	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mLotteryShakedDialog;//摇奖中对话框
	private CustomProgressDialog mLotteryShakedWinDialog;//摇奖中奖
	private CustomProgressDialog mLotteryShakedLostDialog;//摇奖未中
	private CustomProgressDialog mLotteryShakedGetRockDialog;//摇奖包领取攻略
	private ShakeListener shakeListener;
	private CustomViewPager mCustomViewPager;
	private TextView mTitle;
	private TextView mPrice;
	private TextView mHave;
	private TextView mTotalNum;
	private TextView mEndTime;
	private TextView mJoinNum;
	private TextView mInfo;
	private Button mShakeBtn;
	/**
	 * When true, the merchant-link icon is hidden and tapping the merchant title does nothing.
	 */
	private boolean mFormContent = false;
	private TextView mBusinessTitle;
	private TextView mAddress;
	private TextView mPhone;
	private TextView mDistance;
	private Context mContext = this;
	/**
	 * Image addresses shown in the pager, kept so that onDestroy can pass them to clearImage.
	 */
	private String[] image = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dialogs are created, and the loading dialog shown, before super.onCreate and before the
		// layout is set.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_lottery_content);
		fillData();
		startLotteryOneRunnable();
	}

	private void initVar() {
		// Static setting applied before any of the dialogs below is created.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.show(mCustomProgressDialog);
		// 摇奖对话框
		mLotteryShakedDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mAddLotteryShaked);
		mLotteryShakedWinDialog = CustomProgressDialog.createDialog(this,CustomProgressDialog.ModelType.mAddLotteryShakedWin);
		mLotteryShakedLostDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mAddLotteryShakedLost);
		mLotteryShakedGetRockDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mAddLotteryShakedGetRock);
		// Only the shaking and win dialogs are made cancelable here; the lost and get-rock dialogs
		// keep their default.
		mLotteryShakedDialog.setCancelable(true);
		mLotteryShakedWinDialog.setCancelable(true);
	}

	/**
	 * 初始化界面
	 */
	private void fillData() {
		initHead();
		initContent();
		initShake();
	}

	private void initShake() {
		/*********************** 摇一摇监听 ***************************/
		shakeListener = new ShakeListener(this);
		// The listener is only created here; onResume starts it.
		shakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					public void onShake() {
						// Shakes are ignored unless a button press has armed canRockflag.
						if (canRockflag){
							startLotteryShakedRunnable();
						} 
					}
				});
		

	}

	/***
	 * 初始化头信息
	 */
	private void initHead() {
		// 返回按钮
		Button mBackBtn=(Button)findViewById(R.id.lottey_content_back_btn);
		mBackBtn.setOnClickListener(onClick);
		// 分享按钮
		Button mShareBtn=(Button)findViewById(R.id.lottey_content_share_btn);
		mShareBtn.setOnClickListener(onClick);
		// 背景设为白色
		LinearLayout mLayoult=(LinearLayout)findViewById(R.id.lottery_content_background);
		mLayoult.setBackgroundResource(R.drawable.white_pic);
	}

	/***
	 * 初始化摇奖内容
	 */
	private void initContent() {
		// Each extra is read in its own try, so a missing bundle (getExtras returning null) leaves
		// mId null and mFormContent false without aborting setup.
		try {
			Bundle b = getIntent().getExtras();
			mId = b.getString("id");
		} catch (Exception e) {

		}
		try {
			Bundle b = getIntent().getExtras();
			mFormContent = b.getBoolean("sFormContent", false);
		} catch (Exception e) {

		}
		if (mFormContent) {
			ImageView mCanClick = (ImageView)findViewById(R.id.lottery_content_business_title_can_bit);
			mCanClick.setVisibility(View.INVISIBLE);
		}

		mCustomViewPager=(CustomViewPager)findViewById(R.id.viewpager);
		mPrice=(TextView)findViewById(R.id.lottery_content_price);
		//摇号按钮
		mShakeBtn=(Button)findViewById(R.id.lottery_content_shake_btn);
		mTitle=(TextView)findViewById(R.id.lottery_content_title);
		mJoinNum=(TextView)findViewById(R.id.lottery_content_join_num);
		mHave=(TextView)findViewById(R.id.lottery_content_have_num);
		mTotalNum=(TextView)findViewById(R.id.lottery_content_total_num);
		mEndTime=(TextView)findViewById(R.id.lottery_content_end_time);
		mInfo=(TextView)findViewById(R.id.lottery_content_info);
		//摇奖按钮
		mShakeBtn.setOnClickListener(onClick);
		
		
		mBusinessTitle=(TextView)findViewById(R.id.lottery_content_business_title);
		mBusinessTitle.setOnClickListener(onClick);
		mAddress=(TextView)findViewById(R.id.lottery_content_business_address);
		mPhone=(TextView)findViewById(R.id.lottery_content_business_phone);
		mPhone.setOnClickListener(onClick);
		mDistance=(TextView)findViewById(R.id.lottery_content_business_distance);
		mDistance.setOnClickListener(onClick);
		CommonUtil.setTextViewToPaint(mTitle);
		CommonUtil.setTextViewToPaint((TextView)findViewById(R.id.lottery_content_info_paint));
	}
	
	/**
	 * Called only from the detail callback, after both mLotteryObject and mUserBusinessesObject
	 * are assigned; sThumb is split by getImage, otherwise the single sImage is shown.
	 */
	private void setContent(){
		
		if(mLotteryObject.sThumb != null){
			image = this.getImage(mLotteryObject.sThumb);
		}else{
			image =new String[1];
			image[0] = mLotteryObject.sImage;
		}
		setImageView(image, mCustomViewPager,getApplicationContext());
		mTitle.setText(mLotteryObject.sTitle);
		mPrice.setText(String.valueOf(mLotteryObject.sPrice)+"元");
		mHave.setText(CommonUtil.showIntNumber(mLotteryObject.sLeftNum));
		String str = CommonUtil.showIntNumber(mLotteryObject.sNum);
		mTotalNum.setText(str);
		// The countdown starts from the server-supplied now time rather than the device clock.
		setTime(mEndTime,Long.valueOf(mLotteryObject.sEndTimes),Long.valueOf(mLotteryObject.sNowTimes));
		mJoinNum.setText(CommonUtil.showIntNumber(mLotteryObject.sJoinNum));
		mInfo.setText(mLotteryObject.sInfo);
		mBusinessTitle.setText(mUserBusinessesObject.sName);
		mAddress.setText(mUserBusinessesObject.sAddress);
		mPhone.setText(mUserBusinessesObject.sPhone);
		mDistance.setText(mLotteryObject.sDis);
		// A distance of "-1" is replaced with an unknown label; sDis must be non-null or this
		// throws.
		if(mLotteryObject.sDis.equals("-1")){
			mDistance.setText("未知");
		}
	}



	
	/**
	 * 设置活动的结束时间
	 * @param view 显示倒计时的控件
	 * @param toTime 结束时间（秒）
	 * @param nowTime 当前时间（秒）
	 */
	private void setTime(TextView view, Long toTime,Long nowTime){
		// Times arrive in seconds and Timestamp wants milliseconds, so 90 seconds becomes 90000
		// ms.
		Timestamp mToTimestamp = new Timestamp(Long.valueOf(toTime) * 1000);
		mCountDownHelper = CountDownHelper.getInstance(new Timestamp(Long.valueOf(nowTime)* 1000), mToTimestamp, view, false);
		mCountDownHelper.setCountdown();
	}
		
		
		/***
		 * 获取摇奖详情runnable
		 */
		private void startLotteryOneRunnable(){
			// The runnable is built once and reused; its request fields are overwritten on every
			// call.
			CustomProgressDialog.show(mCustomProgressDialog);
		   if(mLotteryOneRunnable==null){
			   mLotteryOneRunnable=new LotteryRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					// Code 1 means success with a list of [LotteryObject, UserBusinessesObject];
					// any other code carries a message in obj that is shown as a toast. The
					// loading dialog is hidden in every case.
					switch (msg.what) {
					case 1:
						List<Object> arrayObject=new ArrayList<Object>();
						arrayObject=(List<Object>)msg.obj;
						mLotteryObject=(LotteryObject)arrayObject.get(0);
						mUserBusinessesObject=(UserBusinessesObject)arrayObject.get(1);
						setContent();
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
			});
		   }
		   mLotteryOneRunnable.mId=mId;
		   mLotteryOneRunnable.mOperation = "one";
		   //定位
			mLotteryOneRunnable.mCoord_x = ManageData.mConfigObject.longitude;
			mLotteryOneRunnable.mCoord_y = ManageData.mConfigObject.latitude;
			mLotteryOneRunnable.mCmpinfo = "1";
		   // The request runs on a new thread, and its result comes back through refreshUI above.
		   new Thread(mLotteryOneRunnable).start();
		}

		/**
		 * 摇奖runnable
		 */
		private void startLotteryShakedRunnable() {
			// While a request is pending, further shakes fall through and do nothing.
			if (!mLotteryShakedRunnableLock) {
				// Disarms the shake at once, so the next draw needs another button press.
				canRockflag=false;
				mCustomProgressDialog.show();
				// 声音播放初始化
				soundInit(mContext);
				mLotteryShakedRunnableLock=true;//避免多次请求
				if (mLotteryShakedRunnable == null) {
					mLotteryShakedRunnable = new LotteryShakedRunnable(
							new IRefreshUIContainer() {
								@Override
								public void refreshUI(Message msg) {
									switch (msg.what) {
									case 1:
										List<Object> mlist=(List<Object>)msg.obj;
										// On success, element 0 is the win flag, compared as the
										// string "true", and element 1 is the remaining shake
										// count. A list shorter than two shows no dialog, but the
										// cleanup below still runs.
										if(mlist!=null && mlist.size()>=2){
											//更新剩余摇奖次数
											ManageData.mConfigObject.sUserRockNum = Common
													.objectToInteger(mlist.get(1));
											// The remaining count is persisted so that the lost
											// dialog and the "again" button can read it.
											ManageData.mConfigObject.save();
											//摇奖是否中奖
											if(mlist.get(0).equals("true")){
												setLotteryShakedWinClick();
												mLotteryShakedWinDialog.show();
											}else{
												setLotteryShakedLostClick();
												mLotteryShakedLostDialog.show();
											}
										}
									break;
									// Code 64 opens the dialog for getting more shake chances
									// instead of a result.
									case 64:
										// 领取攻略
										setLotteryShakedGetRockClick();
										break; 
									default:
										mApplicationUtil.ToastShow(mContext, msg.obj.toString());
										break;
									}
									// Runs after every branch, so the lock is released and a later
									// shake can send a new request.
									mLotteryShakedDialog.hide();
									mCustomProgressDialog.hide();
									mLotteryShakedRunnableLock=false;
								}
							});
				}
				mLotteryShakedRunnable.mId=mId;
				mLotteryShakedRunnable.mLoginKey=ManageData.mConfigObject.sLoginKey;
				// Defaults to the configured city; a usable GPS fix, meaning a non-empty longitude
				// other than "0", replaces it with the GPS coordinates and gpsCity.
				mLotteryShakedRunnable.mCity=ManageData.mConfigObject.sCity;
				//查看是否定位成功
				if (!ManageData.getMapInfo().longitude.equals("") && !ManageData.getMapInfo().longitude.equals("0")) {
					mLotteryShakedRunnable.mCoord_x=ManageData.getMapInfo().longitude;
					mLotteryShakedRunnable.mCoord_y=ManageData.getMapInfo().latitude;
					mLotteryShakedRunnable.mCity=ManageData.mConfigObject.gpsCity;
				}
				mLotteryShakedRunnable.mOperation = "shaked";
				new Thread(mLotteryShakedRunnable).start();
			}


		}
		
		

		/**
		 * 中奖弹出框点击事件
		 */
		private void setLotteryShakedWinClick() {
			// Fills the win dialog's title with the campaign title when one is loaded; its button
			// is handled by the shared onClick.
			TextView mTitle = (TextView) mLotteryShakedWinDialog
					.findViewById(R.id.lottery_shaked_win_title);
			Button mBtn = (Button) mLotteryShakedWinDialog
					.findViewById(R.id.lottery_shaked_win_button);
			if(mLotteryObject!=null && mLotteryObject.sTitle!=null){
				mTitle.setText(mLotteryObject.sTitle);
			}
			mBtn.setOnClickListener(onClick);
		}

		

		/**
		 * 未中奖弹出框点击事件
		 */
		private void setLotteryShakedLostClick() {
			TextView mTitle = (TextView) mLotteryShakedLostDialog
					.findViewById(R.id.lottery_shaked_lost_title);
			Button mBtnAgain = (Button) mLotteryShakedLostDialog
					.findViewById(R.id.lottery_shaked_lost_button_again);
			Button mBtn = (Button) mLotteryShakedLostDialog
					.findViewById(R.id.lottery_shaked_lost_button);
			// With 3 chances left, the message is formatted with 3 and the button reads "try
			// again"; with 0, the no-chances text is shown and the button label becomes "exchange
			// for chances".
			String msg=getString(R.string.Lottery_Content_Lost_Have_RockNum);
			msg = String.format(msg, Integer.valueOf(ManageData.mConfigObject.sUserRockNum));
			String bttxt="再试一次";
			if(Integer.valueOf(ManageData.mConfigObject.sUserRockNum)<1){
				msg=getString(R.string.Lottery_Content_Lost_Have_No_RockNum);
				bttxt="兑换摇奖机会";
			}
			
			mTitle.setText(msg);
			mBtnAgain.setText(bttxt);
			mBtnAgain.setOnClickListener(onClick);
			mBtn.setOnClickListener(onClick);
		}

		/**
		 * 获取摇号包点击事件
		 */
		private void setLotteryShakedGetRockClick() {
			// Wires both buttons to the shared onClick and then shows the dialog itself.
			Button mBtnGetRock = (Button) mLotteryShakedGetRockDialog
					.findViewById(R.id.lottery_shaked_exchange_btn);
			Button mBtn = (Button) mLotteryShakedGetRockDialog
					.findViewById(R.id.lottery_shaked_exchange_back_btn);
			mBtnGetRock.setOnClickListener(onClick);
			mBtn.setOnClickListener(onClick);
			mLotteryShakedGetRockDialog.show();
		}
	
	
	/**
	 * Shared dispatcher for the header, content and dialog buttons, chosen by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 头
			case R.id.lottey_content_back_btn:// 关闭
				HomeLotteryContentActivity.this.finish();
				break;
			case R.id.lottey_content_share_btn:// 分享
				// Sharing works only after the details have loaded; the address line is added only
				// when it is not empty.
				if(mLotteryObject!=null){
					String content="我在同城掌上搜发现一个不错的活动，快来看看吧："+
							mLotteryObject.sTitle+"；\r\n";
					if(!CommonUtil.strIsNull(mLotteryObject.sAddress)){
						content+="地址："+mLotteryObject.sAddress+"；\r\n";
					}
					ShareForTczss(mLotteryObject.sTitle, content, null);
				}
				
				break;
			//内容
			case R.id.lottery_content_shake_btn://摇号按钮
				// Requires both the login flag and a non-empty login key; otherwise the login
				// screen opens and no draw is armed.
				if(ManageData.mConfigObject.bIsLogin && !ManageData.mConfigObject.sLoginKey.equals("")){
					mLotteryShakedDialog.show();
					canRockflag=true;
				}else{
					startActivity(new Intent(mContext, UserLoginNewActivity.class));
				}
				break;	
				
			case R.id.lottery_content_business_title:// 跳转商户详细
				// Opens the merchant detail only for a parsable id of at least 1 that did not come
				// from a content screen; a non-numeric id throws here.
				if (mId != null && mUserBusinessesObject != null && Integer.valueOf(mId) >= 1 && !mFormContent) {
					Intent entity = new Intent(mContext,
							HomeNearbyContentActivity.class);
					Bundle mbundle = new Bundle();
					mbundle.putSerializable("item", null);
					entity.putExtras(mbundle);
					entity.putExtra("id", String.valueOf(mUserBusinessesObject.sId));
					startActivity(entity);
				}
				break;
			case R.id.lottery_content_business_phone:{ 
				// Trimmed and stripped of dashes before dialing, so "0571-8888" becomes
				// "05718888".
				String tell = mPhone.getText().toString();
				tell = Common.strTrim(tell);
				CommonUtil.startPhoneCall(mContext, tell.replace("-", ""));
				break;
			}	
				
			case R.id.lottery_content_business_distance:// 地图
				if (mUserBusinessesObject != null) {
					showMapChose(mUserBusinessesObject.sCoordx,mUserBusinessesObject.sCoordy,mContext);
				}
				break;
				
			//摇奖中奖
			case R.id.lottery_shaked_win_button:
				mLotteryShakedWinDialog.hide();
				startActivity(new Intent(mContext,UserPersonalLotteryActivity.class));
				break;
				
			//第一个摇奖未中奖按钮
			case R.id.lottery_shaked_lost_button_again:
				mLotteryShakedLostDialog.hide();
				// Uses the same rule as the lost dialog: fewer than one chance opens the exchange
				// screen, otherwise the shake is re-armed.
				if(Integer.valueOf(ManageData.mConfigObject.sUserRockNum) < 1){
					startActivity(new Intent(mContext,UserPersonalExchangeActivity.class));
				}else{
					mLotteryShakedDialog.show();
					canRockflag=true;
				}
				
				
				break;
				// 取消摇奖
			case R.id.lottery_shaked_lost_button:
				mLotteryShakedLostDialog.hide();
				break;
				
			//兑换按钮
			case R.id.lottery_shaked_exchange_btn:
				// The exchange screen starts before the dialog hides.
				startActivity(new Intent(mContext,UserPersonalExchangeActivity.class));
				mLotteryShakedGetRockDialog.hide();
				break;
			//取消兑换
			case R.id.lottery_shaked_exchange_back_btn:
				mLotteryShakedGetRockDialog.hide();
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// 释放摇一摇事件
		if (shakeListener != null) {
			shakeListener.stop();
			shakeListener = null;
		}
		// 释放时间事件
		if (mCountDownHelper != null) {
			mCountDownHelper = null;
		}
		// 释放线程
		if (mLotteryOneRunnable != null) {
			// Removes any pending posts of the runnables on their handlers; an already running
			// thread is not stopped.
			mLotteryOneRunnable.myHandler.removeCallbacks(mLotteryOneRunnable);
		}
		// 释放线程
		if (mLotteryShakedRunnable != null) {
			mLotteryShakedRunnable.myHandler.removeCallbacks(mLotteryShakedRunnable);
		}

		// 释放进度条对话框
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		
		//摇奖相关
		CustomProgressDialog.dismiss(mLotteryShakedDialog);
		CustomProgressDialog.dismiss(mLotteryShakedWinDialog);
		CustomProgressDialog.dismiss(mLotteryShakedLostDialog);
		CustomProgressDialog.dismiss(mLotteryShakedGetRockDialog);
		
		// Releases the pager images before the campaign and listener references are dropped.
		clearImage(image);
		mLotteryObject = null;
		onClick = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// register the shake listener onResume
		shakeListener.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// unregister the shake listener onStop
		shakeListener.stop();
	}

	@Override
	protected void onPause() {
		// unregister the shake listener onPause
		shakeListener.stop();
		super.onPause();
	}


}
