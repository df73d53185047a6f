/*
 * Edits a public-account profile. onCreate builds the dialogs and views, then starts a background
 * load with case type 3, whose reply fills the form through setContent. The user edits text, picks
 * open days in a list dialog, picks start and end times in two TimePickerDialogs, and can take a
 * location fix after a 1.5 second delay. The finish button sends all fields plus coordinates with
 * case type 4, and on success returns result code 87 to the caller. The load and the post share
 * one lock flag, so neither starts while a reply is still pending.
 */
package com.pritero.android.ui.activity.gongzhong;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.CustomChoiceDayAdapter;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.GongZhongRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

public class GongZhongInfoActivity extends BaseActivity {
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCustomChoiceDay;
	private CustomChoiceDayAdapter mCustomChoiceDayAdapter;
	private GongZhongObject mGongZhongObject;
	private ListView mListview;
	private GongZhongRunnable mGongZhongInfoRunnable;
	private GongZhongRunnable mGongZhongInfoPostRunnable;
	private EditText mTitle;
	private EditText mPhone;
	private EditText mAddress;
	private TextView mSelectDay;
	private TextView mSelectStartTime;
	private TextView mSelectEndTime;
	private EditText mDescript;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog, one per time picker.
	 */
	private final static int DATE_TIME_DIALOG_START = 1;
	private final static int DATE_TIME_DIALOG_END = 2;
	/**
	 * The defaults 9:00 and 17:30 seed the pickers until setContent overwrites them with the
	 * loaded times.
	 */
	private int mStartHour = 9;
	private int mStartMinute = 0;
	private int mEndHour = 17;
	private int mEndMinute = 30;
	/**
	 * Both coordinates stay empty until a location run succeeds. The post sends them only when
	 * both are non-empty, and otherwise falls back to the loaded object's coordinates.
	 */
	private String mGongZhongLocationLongitude = "";
	private String mGongZhongLocationLatitude = "";
	/**
	 * The Handler is created with the activity on the main thread, so the delayed location run can
	 * update views directly.
	 */
	private location mlocation = new location();
	private Handler myHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gong_zhong_info);
		fillData();
		startGongZhongInfoRunnable();
	}

	/**
	 * 填充数据。
	 */
	private void fillData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mCustomChoiceDay = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mChoiceDay);
		mCustomChoiceDay.setCancelable(true);
		// Cancelling the day dialog, for example with the back key, still applies the checked days
		// through showChoiceDay, the same as the submit button does.
		mCustomChoiceDay.setOnCancelListener(listener);
		initHeader();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("公众资料");

		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setBackgroundResource(R.drawable.accomplish);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setVisibility(View.VISIBLE);
	}

	private void initContent() {
		mTitle = (EditText) findViewById(R.id.gong_zhong_info_title);
		mPhone = (EditText) findViewById(R.id.gong_zhong_info_phone);
		mAddress = (EditText) findViewById(R.id.gong_zhong_info_address);
		mSelectDay = (TextView) findViewById(R.id.gong_zhong_info_select_day);
		mSelectStartTime = (TextView) findViewById(R.id.gong_zhong_info_select_start_time);
		mSelectEndTime = (TextView) findViewById(R.id.gong_zhong_info_select_end_time);
		mDescript = (EditText) findViewById(R.id.gong_zhong_info_descript);

		mSelectDay.setOnClickListener(onClick);
		mSelectStartTime.setOnClickListener(onClick);
		mSelectEndTime.setOnClickListener(onClick);

		ImageView mAddressImg = (ImageView) findViewById(R.id.gong_zhong_info_address_img);
		mAddressImg.setOnClickListener(onClick);
	}

	private void setContent() {
		if (mGongZhongObject != null) {
			mTitle.setText(mGongZhongObject.sName);
			mPhone.setText(mGongZhongObject.sPhone);
			mAddress.setText(mGongZhongObject.sAddress);
			mSelectDay.setText(mGongZhongObject.sOpenDay);
			// Only the first two parts of the time are read. "08:30:00" gives hour 8 and minute
			// 30, while "8" sets only the hour and leaves the minute as it was. Any other part
			// count leaves both values unchanged.
			String[] openTimeArr = mGongZhongObject.sOpenStartTime.split(":");
			switch (openTimeArr.length) {
				case 1:
					mStartHour = Common.objectToInteger(openTimeArr[0]);
					break;
				case 2:
				case 3:
					mStartHour = Common.objectToInteger(openTimeArr[0]);
					mStartMinute = Common.objectToInteger(openTimeArr[1]);
					break;
			}
			String[] endTimeArr = mGongZhongObject.sOpenEndTime.split(":");
			switch (endTimeArr.length) {
				case 1:
					mEndHour = Common.objectToInteger(endTimeArr[0]);
					break;
				case 2:
				case 3:
					mEndHour = Common.objectToInteger(endTimeArr[0]);
					mEndMinute = Common.objectToInteger(endTimeArr[1]);
					break;
			}
			// The fields show the server strings as they are, so their format can differ from the
			// HH:mm:00 the pickers write.
			mSelectStartTime.setText(mGongZhongObject.sOpenStartTime);
			mSelectEndTime.setText(mGongZhongObject.sOpenEndTime);
			mDescript.setText(mGongZhongObject.sDescript);
		}
	}
	// 设置选中日期
	private void setCustomListView() {
		// A new adapter is built from the current field text each time the dialog opens, so the
		// list starts from the days the field shows.
		mListview = (ListView) mCustomChoiceDay.findViewById(R.id.custom_choice_day_listview);
		// 构造默认信息
		String selectday = mSelectDay.getText().toString();
		mCustomChoiceDayAdapter = new CustomChoiceDayAdapter(mContext, R.layout.custom_choice_day_item, selectday);
		TextView mSubmitDay = (TextView) mCustomChoiceDay.findViewById(R.id.custom_choice_day_post_btn);
		mSubmitDay.setOnClickListener(onClick);
		mListview.setAdapter(mCustomChoiceDayAdapter);
		mListview.setFocusableInTouchMode(true);
		mListview.setFocusable(true);
	}
	
	// 显示选中日期
	private void showChoiceDay() {
		// Checked days are joined in list order with a comma before each one. For example,
		// checking Mon and Wed builds ",Mon,Wed", and substring(1) then drops the first comma.
		String strChoiceDay = "";
		// The days and their checks are read from the adapter, not from the row views, since a
		// row off screen has no view and a scrolled list's views start at another day.
		for (int i = 0, j = mListview.getCount(); i < j; i++) {
			// 读出文本内容
			String mStrDay = mCustomChoiceDayAdapter.getItem(i).toString();
			// 状态选中状态
			if (mCustomChoiceDayAdapter.choicArray.contains(mStrDay)) {
				strChoiceDay += ("," + mStrDay);
			}
		}
		if (!CommonUtil.strIsNull(strChoiceDay)) {
			strChoiceDay = strChoiceDay.substring(1);
		}
		mSelectDay.setText(strChoiceDay);
	}

	// 监听器
	private DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			//选中的日期
			showChoiceDay();
		}
	};

	// 设置监听器
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.gong_zhong_info_select_day :
					// 初始化日期
					setCustomListView();
					// 览示对话框
					CustomProgressDialog.show(mCustomChoiceDay);
					break;
				case R.id.gong_zhong_info_select_start_time :
					showDialog(DATE_TIME_DIALOG_START);
					break;
				case R.id.gong_zhong_info_select_end_time :
					showDialog(DATE_TIME_DIALOG_END);
					break;
				case R.id.common_top_back_btn :
					finish();
					break;
				case R.id.gong_zhong_info_address_img :
					/**
					 * 去锁定位置。
					 * 使用异步延时执行。
					 */
					// 先移除上一次的点位请求
					myHandler.removeCallbacks(mlocation);
					// 延时1.5秒执行
					myHandler.postDelayed(mlocation, 1500L);
					break;
				case R.id.common_top_post_btn :
					startGongZhongInfoPostRunnable();
					break;
				case R.id.custom_choice_day_post_btn :
					//选中的日期
					showChoiceDay();
					CustomProgressDialog.hide(mCustomChoiceDay);
					break;
			}
		}
	};

	/**
	 * 重写弹出对话框。
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATE_TIME_DIALOG_START :
				// Activity caches each dialog by id after its first showDialog. The picker
				// therefore starts from the mStartHour and mStartMinute in effect at that first
				// call. Both listeners pad the hour and minute to two digits: hour 9 and minute 5
				// give "09:05:00".
				dialog = new TimePickerDialog(GongZhongInfoActivity.this, new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								String str_hourOfDay = Common.objectToString(hourOfDay);
								String str_minute = Common.objectToString(minute);
								if (hourOfDay < 10) {
									str_hourOfDay = "0" + hourOfDay;
								}
								if (minute < 10) {
									str_minute = "0" + minute;
								}
								String hour = str_hourOfDay + ":" + str_minute + ":00";
								mSelectStartTime.setText(hour);
							}
						}, mStartHour, mStartMinute, true);
				break;
			case DATE_TIME_DIALOG_END :
				// Same as the start picker, but it is seeded from the end hour and minute and
				// writes to the end-time field.
				dialog = new TimePickerDialog(GongZhongInfoActivity.this, new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								String str_hourOfDay = Common.objectToString(hourOfDay);
								String str_minute = Common.objectToString(minute);
								if (hourOfDay < 10) {
									str_hourOfDay = "0" + hourOfDay;
								}
								if (minute < 10) {
									str_minute = "0" + minute;
								}
								String hour = str_hourOfDay + ":" + str_minute + ":00";
								mSelectEndTime.setText(hour);
							}
						}, mEndHour, mEndMinute, true);
				break;
		}
		// Any other id yields null.
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Only the progress dialog is dismissed here; the day dialog is left as is.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/**
	 * A single lock serves both the load and the post, so while either is running, taps that would
	 * start the other are silently ignored.
	 */
	private boolean mGongZhongInfoRunnableLock = false;
	/**
	 * 执行获取公众资料信息。
	 */
	private void startGongZhongInfoRunnable() {
		// The flag is cleared only in the refresh callback, which runs for every reply.
		if (!mGongZhongInfoRunnableLock) {
			mGongZhongInfoRunnableLock = true;
			// 览示对话框
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mGongZhongInfoRunnable == null) {
				mGongZhongInfoRunnable = new GongZhongRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						// A reply with what 1 and a null object leaves the form unchanged. Code 11
						// shows the message and closes the page, and every other code only shows
						// the message. The lock is cleared after the switch in all three cases.
						switch (msg.what) {
							case 1 : // 获取成功
								mGongZhongObject = (GongZhongObject) msg.obj;
								if (mGongZhongObject != null) {
									setContent();
								} else {
									break;
								}
								break;
								// 出错时关闭当前页面
							case 11 :
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								finish();
								break;
							default : // 失败显示提示消息
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						mGongZhongInfoRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// Case type 3 is used for this load and 4 for the post. The same runnable object is
			// reused, and its fields are set again before each new thread starts.
			mGongZhongInfoRunnable.mCaseType = 3;
			mGongZhongInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mGongZhongInfoRunnable).start();
		}
	}

	/**
	 * 执行提交公众资料。
	 */
	private void startGongZhongInfoPostRunnable() {
		// The post checks the same flag as the load, so tapping finish before the initial load
		// replies does nothing.
		if (!mGongZhongInfoRunnableLock) {
			// 览示对话框
			CustomProgressDialog.show(mCustomProgressDialog);
			mGongZhongInfoRunnableLock = true;
			if (mGongZhongInfoPostRunnable == null) {
				mGongZhongInfoPostRunnable = new GongZhongRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
							case 1 : // 提交成功
								mApplicationUtil.ToastShow(mContext, "修改成功，等待审核后生效");
								// 返回上一页，并通知更新数据
								Intent intent = new Intent();
								// A caller started for result receives 87 on success, after which
								// this page closes.
								setResult(87, intent);
								finish();
								break;
							default : // 失败显示提示消息
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						mGongZhongInfoRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mGongZhongInfoPostRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mGongZhongInfoPostRunnable.mCaseType = 4;
			mGongZhongInfoPostRunnable.mName = mTitle.getText().toString();
			mGongZhongInfoPostRunnable.mPhone = mPhone.getText().toString();
			mGongZhongInfoPostRunnable.mAddress = mAddress.getText().toString();
			mGongZhongInfoPostRunnable.mSelectDay = mSelectDay.getText().toString();
			mGongZhongInfoPostRunnable.mOpenStartTime = mSelectStartTime.getText().toString();
			mGongZhongInfoPostRunnable.mOpenEndTime = mSelectEndTime.getText().toString();
			mGongZhongInfoPostRunnable.mDescript = mDescript.getText().toString();
			// A located position is sent only when both coordinates are non-empty. Otherwise the
			// loaded object's coordinates are sent again when the load has finished.
			if (mGongZhongLocationLongitude.length() > 0 && mGongZhongLocationLatitude.length() > 0) {
				mGongZhongInfoPostRunnable.mCoord_X = mGongZhongLocationLongitude;
				mGongZhongInfoPostRunnable.mCoord_Y = mGongZhongLocationLatitude;
			} else if (mGongZhongObject != null) {
				mGongZhongInfoPostRunnable.mCoord_X = mGongZhongObject.sCoordx;
				mGongZhongInfoPostRunnable.mCoord_Y = mGongZhongObject.sCoordy;
			}
			new Thread(mGongZhongInfoPostRunnable).start();
		}
	}

	/**
	 * 定位的内部类。
	 */
	class location implements Runnable {
		/**
		 * 定位后的操作：提示所在位置并填写地址。
		 */
		@Override
		public void run() {
			// A latitude that is empty or exactly "0" counts as a failed fix.
			if (ManageData.getMapInfo().latitude.length() < 1 || ManageData.getMapInfo().latitude.equals("0")) {
				// 定位失败
				mApplicationUtil.ToastShow(mContext, getString(R.string.City_Location_Error));
			} else {
				// 读取地址
				String locatonAddress = ManageData.getMapInfo().address;
				if (locatonAddress == null) {
					locatonAddress = "";
				}
				mApplicationUtil.ToastShow(mContext,getString(R.string.City_Location_My) + locatonAddress);
				
				// Both coordinates are stored before the check below, so they are kept even when
				// the address field is not updated.
				mGongZhongLocationLongitude = ManageData.getMapInfo().longitude;
				mGongZhongLocationLatitude = ManageData.getMapInfo().latitude;
				
				if (!CommonUtil.strIsNull(mGongZhongLocationLongitude) && !CommonUtil.strIsNull(mGongZhongLocationLatitude)) {
					mAddress.setText(locatonAddress);
				}
			}
		}
	}
}
