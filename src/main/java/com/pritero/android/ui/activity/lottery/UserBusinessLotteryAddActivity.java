/*
 * Lets a merchant fill in a new lottery entry (pictures, title, value, prize count, draw distance,
 * end time and description) and submits it on a background thread. On creation it fetches a table
 * mapping value ranges to distance steps in the background. Each edit of the value clears the
 * chosen distance and, once that table is loaded, rebuilds a dropdown of distances for the new
 * value. Cropped pictures are appended as thumbnails and their paths collected in a static list on
 * LotteryEditRunnable. The post button follows the agreement checkbox; checkNullString validates
 * the fields in order before the submit runnable starts and reports back through refreshUI.
 */
package com.pritero.android.ui.activity.lottery;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.LotteryDistancePriceObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.LotteryDistancePriceRunnable;
import com.pritero.android.ui.runnable.LotteryEditRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * @description 商家添加抽奖
 * @Page activity_user_business_lottery_add
 */
public class UserBusinessLotteryAddActivity extends BaseActivity {
	private Button mPostBtn; // 发送按钮
	private ImageView mPicSrc; // 图片 new
	private LinearLayout mImageLay;
	private EditText mTitle; // 标题
	private EditText mPrice; // 价值
	private EditText mNumber; // 奖项数量
	private TextView mDistanceView; // 抽奖距离
	private String mDistanceStr = "0";
	private TextView mEndTime; // 开奖时间
	private EditText mDiscript; // 活动说明
	private CustomPopMune popMenu;// 距离数值
	private CustomProgressDialog mCustomImageDialog;// 增加图片
	private CustomProgressDialog mCustomProgressDialog;// 进度条
	private LotteryDistancePriceRunnable mLotteryDistancePriceRunnable;// 抽奖距离
	private LotteryEditRunnable mLotteryEditRunnable;// 抽奖编辑
	private List<LotteryDistancePriceObject> mLotteryDistancePriceObject;// 抽奖距离
	private static final int DATE_DIALOG_END = 1;
	private static final int DATE_TIME_DIALOG = 2;
	private Calendar mCalendar = null;
	/**
	 * Set only once a cropped picture loads successfully; checkNullString refuses to submit until
	 * it is true.
	 */
	private boolean mChangLogo = false;// 只是用在用户是否选择了图片
	private Activity activity = this;
	private boolean myLocationLock = false;
	private boolean TimerSet = false;
	private int mPicNum = 0;
	private int mMaxPicNum = 4;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_lottery_add);
		// The distance table is requested before the form is built. Until it arrives setAbout
		// returns quietly, so a value typed earlier produces no distance menu until the value is
		// edited again.
		startLotteryDistancePriceRunnable();
		fillData();
	}

	/**
	 * @description 初始化变量
	 */
	private void initVar() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.setBackCanncel(false);
		mCustomImageDialog = CustomProgressDialog.createDialog(this,CustomProgressDialog.ModelType.mAddImageLayout);
	}

	/**
	 * @description 填充数据
	 */
	private void fillData() {
		initTitle();
		initContent();
		initCamera(activity, mCustomImageDialog);
		getWindowWH();
	}

	/**
	 * @description 初始化标题
	 */
	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.business_add_lottery_back_btn);
		mBackBtn.setOnClickListener(onClick);
		mPostBtn = (Button) findViewById(R.id.business_add_lottery_post_btn);
		mPostBtn.setOnClickListener(onClick);
	}

	/**
	 * @description 初始化内容
	 */
	private void initContent() {
		mPicSrc = (ImageView) findViewById(R.id.business_lottery_add_img_old);
		mPicSrc.setOnClickListener(onClick);
		mImageLay = (LinearLayout) findViewById(R.id.business_add_lottery_img_linearlayout);
		mTitle = (EditText) findViewById(R.id.business_lottery_add_title);
		mPrice = (EditText) findViewById(R.id.business_lottery_add_price);
		mPrice.addTextChangedListener(onTextWatcher);
		mNumber = (EditText) findViewById(R.id.business_lottery_add_num);
		mDistanceView = (TextView)findViewById(R.id.company_lottey_edit_destance_view);
		mDistanceView.setOnClickListener(onClick);
		 
		mEndTime = (TextView)findViewById(R.id.business_lottery_add_end_time);
		mEndTime.setOnClickListener(onClick);
		mDiscript = (EditText)findViewById(R.id.business_lottery_add_discript);
		CheckBox mUserCheckRead = (CheckBox) findViewById(R.id.business_check_read);
		mUserCheckRead.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The post button's clickability follows this checkbox. Unchecking also swaps its
				// background, so both must be restored together.
				if (isChecked) {
					mPostBtn.setClickable(true);
					mPostBtn.setBackgroundResource(R.drawable.login_btn);
				} else {
					mPostBtn.setClickable(false);
					mPostBtn.setBackgroundResource(R.drawable.camera);
				}
			}
		});
		TextView mUserRegisterTreaty = (TextView) findViewById(R.id.business_lottert_treaty);
		mUserRegisterTreaty.setOnClickListener(onClick);
	}

	/**
	 * Blocks a second submit while one is running; refreshUI clears it for every result code.
	 */
	private boolean mLotteryEditRunnableLock = false;

	/**
	 * @description 编辑抽奖信息 添加抽奖信息
	 */
	private void startLotteryEditRunnable() {
		if (!mLotteryEditRunnableLock) {
			mLotteryEditRunnableLock = true;
			// The runnable and its callback are created once and reused; every field below is
			// overwritten on each submit.
			if (mLotteryEditRunnable == null) {
				mLotteryEditRunnable = new LotteryEditRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 82: // 未登录状态
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								case 1: // 添加成功
									mApplicationUtil.ToastShow(mContext,
											getString(R.string.Business_Lottery_Add_Success));
									Intent data = new Intent();
									// Result code 5 with an empty intent tells the calling screen
									// that the add succeeded.
									UserBusinessLotteryAddActivity.this
											.setResult(5,
													data);
									UserBusinessLotteryAddActivity.this
											.finish();
									break;
								default: // 添加失败
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								// The lock is released and the progress dialog hidden after every
								// outcome, including success, where the activity is already
								// finishing.
								mLotteryEditRunnableLock = false;
								// 取消进度条
								CustomProgressDialog
										.hide(mCustomProgressDialog);
							}
						});
			}
			CustomProgressDialog.show(mCustomProgressDialog);
			mLotteryEditRunnable.mOperation = "add";
			mLotteryEditRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey; // 账户勇士密钥
			mLotteryEditRunnable.mTitle = mTitle.getText().toString(); // 抽奖标题
			mLotteryEditRunnable.mPrice = mPrice.getText().toString(); // 价值
			mLotteryEditRunnable.mNum = mNumber.getText().toString(); // 奖项
			mLotteryEditRunnable.mDistance = String.valueOf(mDistanceStr); // 距离
			mLotteryEditRunnable.mEndTime = mEndTime.getText().toString(); // 开奖时间
			mLotteryEditRunnable.mInfo = mDiscript.getText().toString();
			// A non-empty GPS city means the live map position is sent. Otherwise the configured
			// city and stored coordinates are used. x carries longitude and y latitude in both
			// cases.
			if (ManageData.mConfigObject.gpsCity != null
					&& !ManageData.mConfigObject.gpsCity.equals("")) {
				mLotteryEditRunnable.mCity = ManageData.mConfigObject.gpsCity;
				mLotteryEditRunnable.mCoord_x = ManageData.getMapInfo().longitude;
				mLotteryEditRunnable.mCoord_y = ManageData.getMapInfo().latitude;

			} else {
				mLotteryEditRunnable.mCity = ManageData.mConfigObject.sCity;
				mLotteryEditRunnable.mCoord_x = ManageData.mConfigObject.longitude; // 坐标
				mLotteryEditRunnable.mCoord_y = ManageData.mConfigObject.latitude; // 坐标
			}
			new Thread(mLotteryEditRunnable).start();
		}
	}

	/**
	 * Checks run in a fixed order: picture, title, value between 1 and 50000, prize count at least
	 * 1, distance at least 1, end time, then description. The first failure shows its toast and
	 * stops, and most failures move focus to the field. For example, a value of 60000 passes the
	 * zero check but fails the upper bound.
	 */
	private void checkNullString() {
		if (!mChangLogo) {
			mApplicationUtil.ToastShow(mContext,
					getString(R.string.Business_Lottery_Add_Must_Have_Pic));

		} else if (mTitle.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext,
					getString(R.string.Business_Lottery_Add_Title_Must_Have));
			mTitle.requestFocus();
		} else {
			String str_price = mPrice.getText().toString();
			// A blank value is treated as "0", so it reaches the "cannot be zero" message instead
			// of being parsed as empty text.
			if (TextUtils.isEmpty(str_price) || str_price.trim().length() == 0) {
				str_price = "0";
			}
			if (mPrice.getText().length() < 1
					|| Long.parseLong(str_price) < 1) {
				mApplicationUtil.ToastShow(mContext,
						getString(R.string.Business_Lottery_Add_Price_Cannot_Zero));
				mPrice.requestFocus();
			} else if (Long.parseLong(str_price) > 50000) {
				mApplicationUtil.ToastShow(mContext,
						getString(R.string.Business_Lottery_Add_Price_Too_Lager));
				mPrice.requestFocus();
			} else {
				String str_number = mNumber.getText().toString();
				if (TextUtils.isEmpty(str_number)
						|| str_number.trim().length() == 0) {
					str_number = "0";
				}
				if (mNumber.getText().length() < 1
						|| Integer.parseInt(str_number) < 1) {
					mApplicationUtil
							.ToastShow(mContext,
									getString(R.string.Business_Lottery_Add_Num_Cannot_Zero));

					mNumber.requestFocus();
				}
				else if ( Integer.valueOf(mDistanceStr) < 1) {
					mApplicationUtil
							.ToastShow(mContext,
									getString(R.string.Business_Lottery_Add_Distanc_Set_Error));
				} else if (mEndTime.getText().length() < 1) {
					mApplicationUtil
							.ToastShow(mContext,
									getString(R.string.Business_Lottery_Add_End_Time_Must_Have));
				} else if (mDiscript.getText().length() < 1) {
					mApplicationUtil
							.ToastShow(mContext,
									getString(R.string.Business_Lottery_Add_Must_Have_Discript));
					mDiscript.requestFocus();
				} else {
					startLotteryEditRunnable();
				}
			}
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.business_add_lottery_back_btn: // 返回
				finish();
				break;
			case R.id.business_lottery_add_img_old: // 选择照片
				CustomProgressDialog.show(mCustomImageDialog);
				break;
			case R.id.company_lottey_edit_destance_view:
				// The menu exists only after a value of at least 1 has produced a distance list.
				if (canUsePopMune && popMenu != null) {
					popMenu.showAsDropDown(v);
				}
				break;
			case R.id.business_lottery_add_end_time:
				// Choosing an end time is a chain: the date dialog opens the time dialog when a
				// date is set.
				showDialog(DATE_DIALOG_END);
				break;
			case R.id.business_lottert_treaty: // 商家注册合同
				CommonUtil.openBrowserList(activity, Uri
						.parse("http://www.lottery-site.example/index/active"));
				break;
			case R.id.business_add_lottery_post_btn:
				checkNullString();
				break;
			default:
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 skips all handling, including the call to super.
		if (resultCode != 0) {
			switch (requestCode) {
			case 98: { // 手机拍照
				if (requestCode != -1) {
					// The camera photo is read back from the image folder under mTempName and sent
					// to cropping with request code 97.
					File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
					CommonUtil.startPhotoZoom(activity,
							97,
							Uri.fromFile(temp), 0, 0);
				}
			}
				break;
			case 99: { // 手机相册
				if (requestCode != -1) {
					// Both gallery and camera results go through cropping, so only request 97 adds
					// a picture.
					CommonUtil.startPhotoZoom(activity,
							97, data.getData(), 0, 0);
				}
			}
				break;
			case 97:
				if (requestCode != -1 && CommonUtil.mTempImageUri != null) {
					// The static thumbnail list is emptied when the first picture of this screen
					// arrives.
					if (mPicNum == 0) {
						LotteryEditRunnable.mThumbList.clear();
					}
					mPicPath = Constants.SDCARD_IMG_CUT_TEMP;
					// The crop output is read from the shared crop temp file and saved as a
					// numbered thumbnail. For example, the third picture (mPicNum 2) becomes
					// thumb2.jpg.
					ImageObject imgobj = CommonUtil.getimage(
							mPicPath,Constants.SDCARD_IMG_PATH + "thumb" + mPicNum + ".jpg");

					if (imgobj != null) {
						LotteryEditRunnable.mThumbList.add(imgobj.Path);

						mChangLogo = true;
						mPicNum++;
						// Thumbnails are 40 dp square: with mUseDP at 2.0 each side is 80 px.
						int setpicSize = Integer.valueOf((int) (40 * mUseDP));
						LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams(
								setpicSize, setpicSize);
						ivparams.setMargins(0, 0, 13, 0);
						ImageView imageView = new ImageView(mContext);
						ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap,
								imageView);
						ImgGetUtil.addPostImageObject(imgobj);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setLayoutParams(ivparams);
						// Inserting at index mPicNum - 1 places each new thumbnail after the
						// earlier ones and ahead of any other children of the row.
						mImageLay.addView(imageView, mPicNum - 1);
						// Once mMaxPicNum (4) pictures are added, the add-picture view is hidden,
						// so no more can be picked.
						if (mPicNum >= mMaxPicNum) {
							mPicSrc.setVisibility(View.GONE);
						}
						CustomProgressDialog.hide(mCustomImageDialog);
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the collected post images and dismisses both dialogs so neither outlives the
		// activity.
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Android caches dialogs created through showDialog, so these defaults reflect the moment
		// each dialog was first built.
		mCalendar = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG_END:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
							// Re-arms the time dialog so the chosen time is appended exactly once
							// after this date.
							TimerSet = false;
							// The month arrives zero-based, hence + 1. Parts are not zero-padded:
							// year Y, monthOfYear 2, day 5 gives "Y-3-5".
							String str = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							mEndTime.setText(str);
							showDialog(DATE_TIME_DIALOG);
						}
					}, mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case DATE_TIME_DIALOG:
			// When TimerSet is already true, no dialog is built and null is returned for this id.
			if (!TimerSet) {
				dialog = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
												  int hourOfDay, int minute) {
								if (!TimerSet) {
									// Minutes are not padded: 9 and 5 become "9:5:00", appended
									// after a space to the date already in the field.
									String hour = hourOfDay + ":" + minute
											+ ":00";
									String str = mEndTime.getText().toString();
									mEndTime.setText(str + " " + hour);
									TimerSet = true;
								}
							}
						}, mCalendar.get(Calendar.HOUR_OF_DAY),
						mCalendar.get(Calendar.MINUTE), false);
			}
			break;
		default:
			break;
		}
		return dialog;
	}

	private TextWatcher onTextWatcher = new TextWatcher() {
		String beforePrice;
		String changePrice;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// The value before the edit is kept so afterTextChanged can tell whether the text
			// really changed.
			beforePrice = mPrice.getText().toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			changePrice = mPrice.getText().toString();
			// Any real change drops the chosen distance. A value below 1 builds no menu and leaves
			// canUsePopMune unchanged.
			if (!beforePrice.equals(changePrice)) {
				mDistanceView.setText("");
				mDistanceStr = "0";
				if (!changePrice.equals("")) {
					Double afterPrice = Double.valueOf(changePrice);
					if (afterPrice < 1) {
					} else {
						canUsePopMune = true;
						setAbout(afterPrice);
					}
				}
			}
		}
	};

	protected boolean canUsePopMune = false;

	/**
	 * Scans every row. A row where min <= value < max supplies its total distance and step. A
	 * value above a row's max takes the last row instead. The final assignment wins. Example rows
	 * (0,100,500,100) and (100,1000,2000,500) with value 150 give 2000/500 = 4 entries: 500米,
	 * 1000米, 1500米, 2000米.
	 */
	private void setAbout(Double afterPrice) {
		List<LotteryDistancePriceObject> data = mLotteryDistancePriceObject;
		if (data == null || data.size() < 1) {
			return;
		}
		String[] list;
		int i, oneDistance = 0;
		int listSize = 0;
		int num = data.size();
		for (i = 0; i < num; i++) {
			int min = Integer.parseInt(data.get(i).sMin);
			int max = Integer.parseInt(data.get(i).sMax);
			if (min <= afterPrice && afterPrice < max) {
				int allDistance = Integer.parseInt(data.get(i).sDistance);
				oneDistance = Integer.parseInt(data.get(i).sDiff);
				listSize = allDistance / oneDistance;

			} else if (afterPrice > max) {
				int allDistance = Integer.parseInt(data.get(num - 1).sDistance);
				oneDistance = Integer.parseInt(data.get(num - 1).sDiff);
				listSize = allDistance / oneDistance;
			}
		}
		// A size of 0 (no matching row, or a total smaller than the step) returns without
		// replacing any previous menu.
		if (listSize >= 1) {
			list = new String[listSize];
		} else {
			return;
		}
		for (i = 0; i < listSize; i++) {
			list[i] = String.valueOf((i + 1) * oneDistance) + "米";
		}
		createShowPop(list);
	}

	private void createShowPop(String[] catlist) {
		// A fresh popup is built on every call, replacing the previous one.
		popMenu = new CustomPopMune(mContext, R.layout.custom_popmenu,
				R.layout.custom_popmenu_item);
		popMenu.addItems(catlist);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}

	private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressWarnings({"unchecked", "rawtypes"})
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			String str = ((Adapter) parent.getAdapter()).getItem(position)
					.toString();
			mDistanceView.setText(str);
			// Stripping the unit leaves the number used for validation and submission, e.g.
			// "1500米" becomes "1500".
			mDistanceStr = str.replace("米", "");
			popMenu.dismiss();
		}

	};

	/**
	 * @descripton 抽奖距离 选择
	 */
	private int mLoDiPriceRunNum = 0;

	/**
	 * Each call starts a new thread on the same runnable instance. The failure branch below calls
	 * this method again to retry.
	 */
	private void startLotteryDistancePriceRunnable() {
		if (mLotteryDistancePriceRunnable == null) {
			mLotteryDistancePriceRunnable = new LotteryDistancePriceRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							switch (msg.what) {
							case 1: // 获取抽奖范围列表成功
								mLotteryDistancePriceObject = ((List<LotteryDistancePriceObject>) msg.obj);
								break;
							default:
								// The counter allows five retries, six requests in all, before the
								// error is shown and the screen closes.
								if (mLoDiPriceRunNum < 5) {
									++mLoDiPriceRunNum;
									startLotteryDistancePriceRunnable();
								} else {

									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									finish();
								}
								break;
							}
						}
					});
		}
		new Thread(mLotteryDistancePriceRunnable).start();
	}

}
