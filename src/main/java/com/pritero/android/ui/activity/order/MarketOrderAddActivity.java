/*
 * Collects a market listing (up to four cropped photos, a title, an original and a discount price,
 * a quantity, a description, a deadline and two flags), checks it, and hands it to a
 * MarketOrderRunnable that runs on a background thread. Photos arrive through onActivityResult: a
 * gallery pick (99) or a camera shot (98) is sent to cropping (97), and each crop becomes a
 * numbered thumbnail whose path goes into the runnable's static mThumbList and whose bitmap is
 * shown as a preview. The deadline text is built in two steps, a date picker followed by a time
 * picker. The post button runs checkNullString, which starts the upload only when every rule
 * passes, and a lock flag blocks a second upload until the runnable's callback answers.
 */
package com.pritero.android.ui.activity.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.MarketOrderRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.Calendar;

public class MarketOrderAddActivity extends BaseActivity {
	private Activity activity = this;

	private ImageView mPicSrc;
	/**
	 * Counts accepted pictures. It also numbers the next thumbnail file and sets where the next
	 * preview is inserted.
	 */
	private int mPicNum = 0;
	/**
	 * When mPicNum reaches this value the add-image view is hidden, so no more than four pictures
	 * can be added.
	 */
	private int mMaxPicNum = 4;
	private LinearLayout mImageLay;

	private EditText mTitle;
	private EditText mOldPrice;
	private EditText mNewPrice;
	private EditText mNumber;
	private EditText mDiscript;
	private TextView mEndTime;
	private CheckBox mPush;
	private CheckBox mSpecial;
	private Button mPostBtn;

	private CustomProgressDialog mCustomImageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_market_order_add);

		setBaseData();
		setBaseView();
	}

	/**
	 * 设置初始化变量
	 */
	private MarketOrderRunnable mMarketOrderRunnable;
	/**
	 * Set while an upload is running. It is cleared only in the runnable's refreshUI callback.
	 */
	private boolean mMarketOrderRunnableLock;
	private CustomProgressDialog mCustomProgressDialog;

	private void setBaseData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.setBackCanncel(false);
		mCustomImageDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mAddImageLayout);

		initCamera(activity, mCustomImageDialog);
	}

	/**
	 * 设置初始化View
	 */

	private void setBaseView() {
		setHeader();

		mPicSrc = (ImageView) findViewById(R.id.market_order_add_img_old);
		mPicSrc.setOnClickListener(onClick);

		mImageLay = (LinearLayout) findViewById(R.id.market_order_add_img_linearlayout);
		mTitle = (EditText) findViewById(R.id.market_order_add_title);
		mOldPrice = (EditText) findViewById(R.id.market_order_add_oldprice);
		mNewPrice = (EditText) findViewById(R.id.market_order_add_newprice);
		mNumber = (EditText) findViewById(R.id.market_order_add_num);
		mDiscript = (EditText) findViewById(R.id.market_order_add_discript);
		mEndTime = (TextView) findViewById(R.id.market_order_add_last_time);
		mEndTime.setOnClickListener(onClick);
		mPush = (CheckBox) findViewById(R.id.market_order_add_push);
		mSpecial = (CheckBox) findViewById(R.id.market_order_add_special);

		TextView mPushTextView = (TextView) findViewById(R.id.market_order_add_push_textview);
		TextView mSpecialTextView = (TextView) findViewById(R.id.market_order_add_special_textview);
		mPushTextView.setOnClickListener(onClick);
		mSpecialTextView.setOnClickListener(onClick);

		CheckBox mUserCheckRead = (CheckBox) findViewById(R.id.market_order_read);

		// The post button is clickable only while the agreement box is ticked, and its background
		// changes to match.
		mUserCheckRead
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mPostBtn.setClickable(true);
							mPostBtn.setBackgroundResource(R.drawable.login_btn);
						} else {
							mPostBtn.setClickable(false);
							mPostBtn.setBackgroundResource(R.drawable.camera);
						}
					}
				});

		TextView mUserRegisterTreaty = (TextView) findViewById(R.id.market_order_treaty);
		mUserRegisterTreaty.setOnClickListener(onClick);
	}

	private void setHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);

		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText(R.string.Market_Order_Add_Top_Title);

		mPostBtn = (Button) findViewById(R.id.market_order_post_btn);
		mPostBtn.setOnClickListener(onClick);
	}

	/**
	 * 定义按钮监听接口
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.market_order_add_img_old:
				CustomProgressDialog.show(mCustomImageDialog);
				break;

			case R.id.market_order_add_last_time:
				// The value 1 is DATE_DIALOG_END. The dialog is built in onCreateDialog, and its
				// date listener then opens the time dialog.
				showDialog(1);
				break;

			case R.id.market_order_add_special_textview:
				// Tapping the label flips its checkbox, so the text works as a second tap target.
				mSpecial.setChecked(mSpecial.isChecked() ? false : true);
				break;

			case R.id.market_order_add_push_textview:
				mPush.setChecked(mPush.isChecked() ? false : true);
				break;

			case R.id.market_order_treaty:
				CommonUtil.openBrowserList(activity,
						Uri.parse("http://www.market.example/index/goods"));
				break;
			case R.id.market_order_post_btn:
				checkNullString();
				break;

			case R.id.common_top_back_btn:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 检查输入项，通过后提交
	 */
	private boolean mChangLogo = false;
	private Context mContext = this;

	/**
	 * Needs at least one picture first, because mChangLogo becomes true only after a crop
	 * succeeds. Blank prices and a blank quantity are replaced by "0", so they fail the below-1
	 * check and get a message instead of reaching the parser empty. The rules are checked in a
	 * fixed order and only the first failure is shown, with focus moved to that field. Example: an
	 * original price of 100 and a discount price of 120 pass both range checks but stop at the
	 * rule that the discount must not exceed the original.
	 */
	private void checkNullString() {

		if (!mChangLogo) {
			mApplicationUtil.ToastShow(mContext, "至少上传一张图片");
		} else {

			String str_old_price = mOldPrice.getText().toString();
			if (TextUtils.isEmpty(str_old_price)
					|| str_old_price.trim().length() == 0) {
				str_old_price = "0";
			}

			String str_new_price = mNewPrice.getText().toString();
			if (TextUtils.isEmpty(str_new_price)
					|| str_new_price.trim().length() == 0) {
				str_new_price = "0";
			}

			if (mOldPrice.getText().length() < 1
					|| Double.parseDouble(str_old_price) < 1) {
				mApplicationUtil.ToastShow(mContext, "原价不能小于1");
				mOldPrice.requestFocus();
			} else if (Double.parseDouble(str_old_price) > 50000) {
				mApplicationUtil.ToastShow(mContext, "原价不能大于50000");
				mOldPrice.requestFocus();
			} else if (mNewPrice.getText().length() < 1
					|| Double.parseDouble(str_new_price) < 1) {
				mApplicationUtil.ToastShow(mContext, "优惠价不能小于1");
				mNewPrice.requestFocus();
			} else if (Double.parseDouble(str_new_price) > 50000) {
				mApplicationUtil.ToastShow(mContext, "优惠价不能大于50000");
				mNewPrice.requestFocus();
			} else if (Double.parseDouble(str_new_price) > Double
					.parseDouble(str_old_price)) {
				mApplicationUtil.ToastShow(mContext, "优惠价不能大于原价");
				mNewPrice.requestFocus();
			} else {

				String str_number = mNumber.getText().toString();
				if (TextUtils.isEmpty(str_number)
						|| str_number.trim().length() == 0) {
					str_number = "0";
				}

				if (mNumber.getText().length() < 1
						|| Integer.parseInt(str_number) < 1) {
					mApplicationUtil.ToastShow(mContext, "数量不能小于1");
					mNumber.requestFocus();
				} else if (mTitle.getText().length() < 1) {
					mApplicationUtil.ToastShow(mContext, "产品标题不能为空");
					mTitle.requestFocus();
				} else if (mDiscript.getText().length() < 1) {
					mApplicationUtil.ToastShow(mContext, "描述不能为空");
					mDiscript.requestFocus();
				} else if (mEndTime.getText().length() < 1) {
					mApplicationUtil.ToastShow(mContext, "请选择截止日期");
				} else if (CommonUtil.isNotAfterNow(mEndTime.getText().toString())) {
					mApplicationUtil.ToastShow(mContext, "日期不能小于今天");
				} else {
					startMarketOrderRunnable();
				}
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips everything, including the call to super.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case 99:
				if (resultCode != Activity.RESULT_CANCELED) {
					CommonUtil.startPhotoZoom(activity, 97,
							data.getData(), 0, 0);
				}
				break;
			// 如果是调用相机拍照时
			case 98:
				if (resultCode != Activity.RESULT_CANCELED) {
					// 调用裁剪
					File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
					// The camera result is read from SDCARD_IMG_PATH plus mTempName, so this path
					// must match the file the camera was told to write.
					CommonUtil.startPhotoZoom(activity, 97,
							Uri.fromFile(temp), 0, 0);
				}
				break;

			// 裁剪完成
			case 97:
				if (resultCode != Activity.RESULT_CANCELED
						&& CommonUtil.mTempImageUri != null) {
					// mThumbList is static and can still hold paths from an earlier screen, so it
					// is emptied when the first picture of this screen arrives.
					if (mPicNum == 0) {
						MarketOrderRunnable.mThumbList.clear();
					}

					mPicPath = Constants.SDCARD_IMG_CUT_TEMP;

					// The crop output is turned into its own file per picture. For example, with
					// mPicNum at 2 the file is "thumb2.jpg".
					ImageObject imgobj = CommonUtil.getimage(mPicPath,
							Constants.SDCARD_IMG_PATH + "thumb" + mPicNum + ".jpg");
					if (imgobj != null) {
						MarketOrderRunnable.mThumbList.add(imgobj.Path);

						mChangLogo = true;
						mPicNum++;

						// The preview is a square 40 dp on a side. With mUseDP at 2.0 that gives
						// 80 by 80 pixels.
						int mImageSize = Integer
								.valueOf((int) (mUseDP * 40.0));

						LinearLayout.LayoutParams mLParams = new LinearLayout.LayoutParams(
								mImageSize, mImageSize);
						mLParams.setMargins(0, 0, 13, 0);

						ImageView mImageView = new ImageView(mContext);
						ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, mImageView);
						ImgGetUtil.addPostImageObject(imgobj);
						mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						mImageView.setLayoutParams(mLParams);
						// mPicNum has already been increased, so the first preview goes in at
						// index 0 and the second at index 1. This keeps the previews in the order
						// they were picked.
						mImageLay.addView(mImageView, mPicNum - 1);

						if (mPicNum >= mMaxPicNum) {
							mPicSrc.setVisibility(View.GONE);
						}
						// The image-source dialog closes only when a thumbnail was made. A failed
						// conversion leaves it open.
						CustomProgressDialog.hide(mCustomImageDialog);
					}
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the image objects registered through addPostImageObject for this post.
		ImgGetUtil.delPostImageObject();

		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);

		if (null != mCalendar) {
			mCalendar.clear();
		}

		super.onDestroy();
	}

	private Calendar mCalendar = null;

	private final static int DATE_DIALOG_END = 1;
	private final static int DATE_TIME_DIALOG = 2;
	/**
	 * Makes sure the time is appended only once for each date chosen. onDateSet resets it to
	 * false.
	 */
	private boolean TimerSet = false;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		// Sets the calendar to the current moment, which the pickers use as their starting values.
		mCalendar = Calendar.getInstance();

		switch (id) {
		case DATE_DIALOG_END:
			mDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							TimerSet = false;

							// monthOfYear starts at zero, hence the +1. The trailing space
							// separates the date from the time that is appended next.
							String str = (year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth + " ");

							mEndTime.setText(str);
							// Chains straight into the time picker, so a date choice is always
							// followed by a time choice.
							showDialog(DATE_TIME_DIALOG);
						}

					}, mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;

		case DATE_TIME_DIALOG:
			if (TimerSet == false) {

				mDialog = new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if (TimerSet == false) {

									// Example: hour 9 and minute 5 give "9:5:00", which is
									// appended after the date and its space. The last constructor
									// argument false selects 12-hour display, but hourOfDay still
									// runs from 0 to 23.
									String hour = hourOfDay + ":" + minute
											+ ":" + "00";
									String str = mEndTime.getText().toString();

									mEndTime.setText(str + hour);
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

		return mDialog;
	}

	/**
	 * 启动MarketOrderRunnable
	 */
	private void startMarketOrderRunnable() {
		// Thread执行--必须是未执行状态
		int i = 1;
		// Without this check a second tap during an upload would start another thread on the same
		// runnable.
		if (!mMarketOrderRunnableLock) {
			mMarketOrderRunnableLock = true;

			// The runnable is created once and reused for later attempts. Its fields are
			// overwritten before each start.
			if (mMarketOrderRunnable == null) {
				mMarketOrderRunnable = new MarketOrderRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 82:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								case 1:
									mApplicationUtil
											.ToastShow(
													mContext,
													getString(R.string.Business_Lottery_Add_Success));
									Intent data = new Intent();
									// Result code 5 with an empty Intent tells the calling screen
									// that the listing was posted.
									setResult(5, data);
									finish();
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}

								// Runs for every message code, so the lock is released and the
								// progress dialog hidden after both success and failure.
								mMarketOrderRunnableLock = false;
								CustomProgressDialog
										.hide(mCustomProgressDialog);
							}
						});
			}

			CustomProgressDialog.show(mCustomProgressDialog);

			// All request fields are set before the thread starts, because the runnable reads them
			// on its own thread.
			mMarketOrderRunnable.caseType = 3;
			mMarketOrderRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;

			mMarketOrderRunnable.mTitle = mTitle.getText().toString();
			mMarketOrderRunnable.mNewPrice = mNewPrice.getText().toString();
			mMarketOrderRunnable.mOldPrice = mOldPrice.getText().toString();
			mMarketOrderRunnable.mNum = mNumber.getText().toString();
			mMarketOrderRunnable.mInfo = mDiscript.getText().toString();
			mMarketOrderRunnable.mEndTime = mEndTime.getText().toString();
			mMarketOrderRunnable.mPush = mPush.isChecked() ? 1 : 0;
			// i is always 1, so the type is 1 when the special box is ticked and 0 when it is not.
			mMarketOrderRunnable.mType = mSpecial.isChecked() ? i : 0;

			new Thread(mMarketOrderRunnable).start();
		}
	}
}
