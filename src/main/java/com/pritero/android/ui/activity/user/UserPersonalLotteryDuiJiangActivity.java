/*
 * Shows one prize from the user's lottery list and lets the user redeem it with a password. The
 * "item" extra supplies the ids: sPid drives a LotteryRunnable "one" request, and sId is sent with
 * the typed password by UserDuiJiangRunnable. The "one" reply (a lottery object and its business)
 * fills the title, price, countdown, business info and an image pager. A successful redemption
 * sets a result for UserPersonalLotteryActivity and closes the screen. The business name, phone
 * and distance views open the business page, a phone call or a map chooser.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomViewPager;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.LotteryRunnable;
import com.pritero.android.ui.runnable.UserDuiJiangRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CountDownHelper;
import com.pritero.util.Common;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class UserPersonalLotteryDuiJiangActivity extends BaseActivity {
	private TextView mPrice = null;
	private TextView mTitle = null;
	private TextView mJoinNum = null;
	private TextView mHave = null;
	private TextView mEndTime = null;
	private TextView mInfo = null;
	private CustomViewPager mCustomViewPager;
	private CountDownHelper mCountDownHelper;

	/**
	 * mId is the list item's sId, used for redemption and the request screen; mPid is its sPid,
	 * used to fetch lottery details.
	 */
	private String mId;
	private String mPid;
	private TextView mBusinessTitle = null;
	private TextView mAddress = null;
	private TextView mPhone = null;
	private TextView mDistance = null;
	private EditText mPassWord = null;
	
	private LotteryObject mLotteryObject;
	private UserBusinessesObject mUserBusinessesObject;
	
	private LotteryRunnable mLotteryOneRunnable = null; // 通过线程更新ui
	
	private UserDuiJiangRunnable mUserDuiJiangRunnable = null;
	/**
	 * Blocks a second redemption request while one is running; the callback releases it at its
	 * end.
	 */
	private boolean mUserDuiJiangRunnableLock = false;
	private CustomProgressDialog mCustomProgressDialog = null;
	
	private Context mContext = this;
	private LotteryObject mLotteryItem;
	
	private String[] image = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_lottery_duijiang);
		fillData();
		// Details are requested after the layout is filled because the callback writes into views
		// found by initContent. That callback also hides the dialog that fillData shows.
		startLotteryOneRunnable();
	}
	
	private void initVar() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.setBackCanncel(false);
	}

	private void fillData() {
		CustomProgressDialog.show(mCustomProgressDialog);
		initHead();
		initContent();
	}
	
	private void initHead() {
		Button mBackBtn = (Button) findViewById(R.id.user_lottery_duijiang_back_btn);
		mBackBtn.setOnClickListener(onClick);
	}

	private void initContent() {
		Button mRequestBtn = (Button) findViewById(R.id.user_lottery_duijiang_request_btn);
		mRequestBtn.setOnClickListener(onClick);
		
		// The item must be present, because its ids and sState are read right away.
		mLotteryItem = (LotteryObject) this.getIntent().getSerializableExtra("item");
		mPrice = (TextView)findViewById(R.id.lottery_content_price);
		mTitle = (TextView)findViewById(R.id.lottery_content_title);
		mJoinNum = (TextView)findViewById(R.id.lottery_content_join_num);
		mHave = (TextView)findViewById(R.id.lottery_content_have_num);
		mEndTime = (TextView)findViewById(R.id.lottery_content_end_time);
		mInfo = (TextView)findViewById(R.id.lottery_content_info);
		mId = mLotteryItem.sId;
		mPid = mLotteryItem.sPid;
		
		mBusinessTitle = (TextView)findViewById(R.id.lottery_content_business_title);
		mBusinessTitle.setOnClickListener(onClick);
		mAddress = (TextView)findViewById(R.id.lottery_content_business_address);
		mPhone = (TextView)findViewById(R.id.lottery_content_business_phone);
		mPhone.setOnClickListener(onClick);
		mDistance = (TextView)findViewById(R.id.lottery_content_business_distance);
		mDistance.setOnClickListener(onClick);
		mPassWord = (EditText)findViewById(R.id.user_lottery_duijiang_pass_word);
		Button mPassBtn = (Button) findViewById(R.id.user_lottery_duijiang_passbtn);
		mPassBtn.setOnClickListener(onClick);
		// Items with state "1" get no password row, password button or request button, so for them
		// the screen is view-only.
		if(mLotteryItem.sState.equals("1")) {
			LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.user_lottery_duijiang_password_linearLayout);
			mPassBtn.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.GONE);
			mRequestBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs only after a successful details reply; both mLotteryObject and mUserBusinessesObject
	 * come from that reply.
	 */
	private void setContent() {
		if(mLotteryObject != null) {
			mTitle.setText(mLotteryObject.sTitle);
			mPrice.setText(mLotteryObject.sPrice + "元");
			setTime(mEndTime,
					Long.valueOf(mLotteryObject.sEndTimes),
					Long.valueOf(mLotteryObject.sNowTimes));
			mBusinessTitle.setText(mUserBusinessesObject.sName);
			mAddress.setText(mUserBusinessesObject.sAddress);
			mPhone.setText(mUserBusinessesObject.sPhone);
			mDistance.setText(mLotteryObject.sDis);
			// A distance of "-1" is replaced by the text for unknown instead of showing the raw
			// value.
			if(mLotteryObject.sDis.equals("-1")) mDistance.setText("未知");
			mCustomViewPager = (CustomViewPager) findViewById(R.id.viewpager);
			// If sThumb is set, the pager gets the array getImage builds from it; otherwise it
			// gets a one-element array holding the main image. The array is kept in a field so
			// onDestroy can pass it to clearImage.
			if(mLotteryObject.sThumb != null) {
				image = getImage(mLotteryObject.sThumb);
			} else {
				image = new String[1];
				image[0] = mLotteryObject.sImage;
			}
			setImageView(image,mCustomViewPager,getApplicationContext());
		}
	}
	
	/**
	 * Both times arrive in seconds and are multiplied by 1000 because Timestamp takes
	 * milliseconds; for example, an end of 90 and a now of 30 become 90000 and 30000 ms. The
	 * countdown starts from the server's current time, not the device clock.
	 */
	private void setTime(TextView view, Long endTime, Long nowTime) {
		Timestamp toTime = new Timestamp(Long.valueOf(endTime) * 1000);
		Timestamp fromTime = new Timestamp(Long.valueOf(nowTime) * 1000);
		mCountDownHelper = CountDownHelper.getInstance(fromTime, toTime, view,false);
		mCountDownHelper.setCountdown();
	}
	
	private void startLotteryOneRunnable() {
    	if(mLotteryOneRunnable == null) {
    		mLotteryOneRunnable = new LotteryRunnable(new IRefreshUIContainer() {
    			@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						List<Object> arrayObject = new ArrayList<Object>();
						arrayObject = (List<Object>) msg.obj;
						// The reply list is read as the lottery at index 0 and its business at
						// index 1.
						mLotteryObject = (LotteryObject) arrayObject.get(0);
						mUserBusinessesObject = (UserBusinessesObject) arrayObject.get(1);
						setContent();
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
    		});
    	}
    	// The lottery is looked up by mPid, and the stored config coordinates are sent along with
    	// it.
    	mLotteryOneRunnable.mId = mPid;
    	mLotteryOneRunnable.mOperation = "one";
    	mLotteryOneRunnable.mCoord_x = ManageData.mConfigObject.longitude;
    	mLotteryOneRunnable.mCoord_y = ManageData.mConfigObject.latitude;
    	mLotteryOneRunnable.mCmpinfo = "1";
    	new Thread(mLotteryOneRunnable).start();
    }
	
	private void startUserDuiJiangRunnable() {
		if (mUserDuiJiangRunnableLock == false) {
			mUserDuiJiangRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mUserDuiJiangRunnable == null) {
				mUserDuiJiangRunnable = new UserDuiJiangRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
							case 1:
								// On success the result code is HAVE_TODO_DUIJIANG, which the list
								// screen treats as non-zero and answers with a reload from page
								// one.
								mApplicationUtil.ToastShow(mContext, UserPersonalLotteryDuiJiangActivity.this.getString(R.string.User_Lottery_DuiJiang_Success));
								Intent data = new Intent();
								UserPersonalLotteryDuiJiangActivity.this.setResult(UserPersonalLotteryActivity.HAVE_TODO_DUIJIANG, data);
								UserPersonalLotteryDuiJiangActivity.this.finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mUserDuiJiangRunnableLock = false;
					}
				});
			}

			mUserDuiJiangRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mUserDuiJiangRunnable.mId = mId;
            // The password is read when the button is pressed, so an empty field is sent as an
            // empty string.
            mUserDuiJiangRunnable.mPwd = mPassWord.getText().toString();
            String cood_x = "";
            String cood_y ="";
            // Coordinates come from map info when it has a longitude other than "0". If map info
            // is missing, or its longitude is null or "0", both values are replaced by the stored
            // config pair, so map info with longitude "0" does not send its own latitude either.
            if (ManageData.getMapInfo() != null&&ManageData.getMapInfo().longitude!=null) {
                cood_x = ManageData.getMapInfo().longitude;
            }
            if (ManageData.getMapInfo() != null) {
            	cood_y = ManageData.getMapInfo().latitude;
            }
            if(ManageData.getMapInfo() == null || ManageData.getMapInfo().longitude==null ||  ManageData.getMapInfo().longitude.equals("0")){
            	cood_x = ManageData.mConfigObject.longitude;
            	cood_y = ManageData.mConfigObject.latitude;
            }
            mUserDuiJiangRunnable.mCoord_x = cood_x;
            mUserDuiJiangRunnable.mCoord_y = cood_y;
			new Thread(mUserDuiJiangRunnable).start();
		}
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lottery_content_business_title:{
             	// The business page opens only when mId parses to 1 or more and details have
             	// loaded; the business id goes in the "id" extra.
             	if (Integer.valueOf(mId) >= 1) {
                     if(mUserBusinessesObject != null) {
                        Intent intent = new Intent(mContext,HomeNearbyContentActivity.class);
     	   				Bundle bundle = new Bundle();
     	   				bundle.putSerializable("item", null);
     	   				intent.putExtras(bundle);
     	   				intent.putExtra("id", String.valueOf(mUserBusinessesObject.sId));
     	   				startActivity(intent);
                     }
                }
            }
            break;
			case R.id.lottery_content_business_phone:{
            	// The shown number goes through Common.strTrim and loses its hyphens, so
            	// "010-1234" is dialled as "0101234".
            	String tell = Common.strTrim(mPhone.getText().toString());
            	CommonUtil.startPhoneCall(mContext, tell.replace("-", ""));
            }
            break;
			case R.id.lottery_content_business_distance:{
                if(mUserBusinessesObject != null) showMapChose(mUserBusinessesObject.sCoordx, mUserBusinessesObject.sCoordy, mContext);
            }
			break;
			case R.id.user_lottery_duijiang_back_btn:
				finish();
				break;
			case R.id.user_lottery_duijiang_request_btn:
				// Opens the request screen with the item's id and title, using request code 1.
				if(mLotteryItem != null) {
					Intent intent = new Intent(UserPersonalLotteryDuiJiangActivity.this,UserPersonLotteryDuiJiangRequestActivity.class);
					intent.putExtra("id", mLotteryItem.sId);
					intent.putExtra("title", mLotteryItem.sTitle);
					startActivityForResult(intent,1);
				}
				
				break;
			case R.id.user_lottery_duijiang_passbtn:
				startUserDuiJiangRunnable();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismisses the dialog and passes the image array to clearImage before the base class
		// tears down.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		clearImage(image);
		super.onDestroy();
	}


}
