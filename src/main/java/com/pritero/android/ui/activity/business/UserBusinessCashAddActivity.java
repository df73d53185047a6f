/*
 * Lets a business create or edit a cash coupon through a form: face value, shop price, an optional
 * VIP price, quantity, per-use count, advance booking, a daily use-hour window, an expiry
 * date-time, a recommend flag and pictures. When the launching intent carries a coupon with a
 * positive id, a background CashCouponRunnable with case type 2 loads it, and refreshView fills
 * the form from the reply. Gallery or camera photos go through a crop step. Each cropped result is
 * thumbnailed into the static CashCouponRunnable.mThumbList and the image row. The post button
 * runs checkNullString; on success a second runnable sends case type 5 for a new coupon or 6 for
 * an edit. Each runnable has a boolean lock that blocks a new start until its IRefreshUIContainer
 * callback releases it.
 */
package com.pritero.android.ui.activity.business;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class UserBusinessCashAddActivity extends BaseActivity {
	private Activity activity = this;
	
	/**
	 * Blocking progress dialog shown while either runnable is working; back cannot cancel it.
	 */
	private CustomProgressDialog             mCustomProgressDialog;
	
	/**
	 * Picture-source dialog, shown when the add-picture view is tapped and hidden once a cropped
	 * thumbnail has been added.
	 */
	private CustomProgressDialog             mCustomImageDialog;
	
	private TextView                             mZoneCountDescript;
	
	/**
	 * Holds an hour number; the watcher from setTextChangeEvent rejects values above 24.
	 */
	private EditText                             mUseStartTime;//使用时间段开始时间
	
	private EditText                             mUseEndTime;//使用时间段结束时间
	
	private CheckBox                             mRecommendBox;
	
	private LinearLayout                       mImageLay;
	
	private ImageView                            mPicSrc;
	
	/**
	 * Count of thumbnails added so far. It also names the next thumbnail file and gives the insert
	 * position in mImageLay.
	 */
	private int                                  mPicNum         = 0;
	
	/**
	 * Once mPicNum reaches this, the add-picture view is hidden.
	 */
	private int                                  mMaxPicNum      = 4;
	
	private EditText                             mOldPrice;
	
	private EditText                             mOnLinePrice;
	
	private EditText                             mVipPrice;
	
	private EditText                             mNewPrice;
	
	private EditText                             mNumber;
	
	private EditText                             mOneceNumber;
	
	private EditText                             mBeforeOrderTime;
	
	private TextView                             mEndTime;
	
	private Context mContext        = this;
	
	private CashCouponRunnable                   mCashCouponRunnable;
	
	/**
	 * True while the save or update request is running, so repeated taps on the post button start
	 * nothing new.
	 */
	private boolean                                  mCashCouponRunnableLock;
	
	private CashCouponRunnable                   mCashCouponOneRunnable;
	
	private Button                               mPostBtn;
	
	private CashCouponObject                     mCashObj;
	
	/**
	 * Id of the coupon passed in by the caller; it stays 0 for a new coupon.
	 */
	private int                                  mCashCouponId;
	
	/**
	 * Set from the "cashEdit" extra. Together with a positive id it switches the save request to
	 * the update case.
	 */
	private boolean                                  bEditFlat       = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_business_cash_coupon_add);
		fillData();
	}
	
	private void fillData() {
		initHeader();
		initContent();
	}
	
	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText(R.string.Business_Cash_Coupon_Add_Top_Title);
		mPostBtn = (Button) findViewById(R.id.cash_coupon_post_btn);
		mPostBtn.setOnClickListener(onClick);
	}
	
	private void initContent() {
		// Both dialogs are created before initCamera, which receives the image dialog.
		this.mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		this.mCustomProgressDialog.setBackCanncel(false);
		this.mCustomImageDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mAddImageLayout);
		mUseStartTime = (EditText) findViewById(R.id.cash_coupon_use_starttime);
		setTextChangeEvent(mUseStartTime);
		
		mUseEndTime = (EditText) findViewById(R.id.cash_coupon_use_endtime);
		setTextChangeEvent(mUseEndTime);
		
		
		mRecommendBox = (CheckBox) findViewById(R.id.cash_coupon_recommmend);
		
		
		mZoneCountDescript = (TextView) findViewById(R.id.cash_coupon_add_zone_count_descript);
		// Shows the maximum face value from config; checkNullString rejects a face value above the
		// same iBusinessZoneCount.
		mZoneCountDescript.setText(String.format("您当前能发行的最大面额%d元", ManageData.mConfigObject.iBusinessZoneCount));
		
		this.initCamera(activity, mCustomImageDialog);
		
		mPicSrc = (ImageView) findViewById(R.id.cash_coupon_add_img_old);
		mPicSrc.setOnClickListener(onClick);
		mImageLay = (LinearLayout) findViewById(R.id.cash_coupon_add_img_linearlayout);
		mOldPrice = (EditText) findViewById(R.id.cash_coupon_add_oldprice);
		
		mNewPrice = (EditText) findViewById(R.id.cash_coupon_add_newprice);
		
		mNumber = (EditText) findViewById(R.id.cash_coupon_add_num);
		
		mOneceNumber = (EditText) findViewById(R.id.cash_coupon_add_onece_use_num);
		mEndTime = (TextView) findViewById(R.id.cash_coupon_add_last_time);
		mEndTime.setOnClickListener(onClick);
		
		mBeforeOrderTime = (EditText) findViewById(R.id.cash_coupon_add_before_order_time);
		// Extras are present when editing. Only a positive sId triggers the load, so a coupon
		// object with id 0 opens an empty form.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			CashCouponObject cashCouponObj = (CashCouponObject) bundle.get("cashObj");
			mCashCouponId = cashCouponObj.sId > 0 ? cashCouponObj.sId : 0;
			bEditFlat = bundle.getBoolean("cashEdit");
			if (mCashCouponId > 0) {
				startCashCouponOneRunnable();
			}
		}
		// The online-price row is always hidden; the VIP-price row is shown only when config
		// enables iBusinessVip, yet mVipPrice's text is sent either way.
		LinearLayout mOnLinePriceLay = (LinearLayout) findViewById(R.id.cash_coupon_add_online_price_layout);
		mOnLinePrice = (EditText) findViewById(R.id.cash_coupon_add_online_price);
		mOnLinePriceLay.setVisibility(View.GONE);
		
		LinearLayout mVipPriceLay = (LinearLayout) findViewById(R.id.cash_coupon_add_vip_price_layout);
		mVipPrice = (EditText) findViewById(R.id.cash_coupon_add_vip_price);
		mVipPriceLay.setVisibility(View.GONE);
		if (ManageData.mConfigObject.iBusinessVip) {
			mVipPriceLay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 监听用户输入
	 * 
	 * @param editView
	 */
	private void setTextChangeEvent(final EditText editView) {
		// Attaches a watcher that treats the field as a whole-number hour and rejects values above
		// 24.
		if (editView != null) {
			editView.addTextChangedListener(new TextWatcher() {
				private int temp = 0, editStart, editEnd;
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The whole text is parsed here, before afterTextChanged runs, so temp holds
					// the value after the edit.
					temp = s.length() > 0 ? Integer.parseInt(String.format("%s", s)) : 0;
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				public void afterTextChanged(Editable s) {
					editStart = editView.getSelectionStart();
					editEnd = editView.getSelectionEnd();
					// When the value exceeds 24, the character just before the cursor is deleted
					// and the text written back with the cursor restored.
					if (temp > 24) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						editView.setText(s);
						editView.setSelection(tempSelection);
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and crops are ignored, so data is never read for them.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// The gallery pick is sent to the crop screen at 800 by 600, and the crop result comes
		// back with request code 97.
		case 99: // picked from gallery
			CommonUtil.startPhotoZoom(activity, 97, data.getData(), 800, 600);
			break;
		case 98: // taken with camera
			// The camera stores its shot as mTempName under SDCARD_IMG_PATH, and that file is what
			// gets cropped.
			File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
			CommonUtil.startPhotoZoom(activity, 97, Uri.fromFile(temp), 800, 600);
			break;
		case 97: // cropped image
			// Nothing is added when the crop produced no image uri.
			if (CommonUtil.mTempImageUri == null) {
				break;
			}
			// On the first picture the static thumbnail list is cleared, so it starts empty for
			// this form.
			if (mPicNum == 0) {
				CashCouponRunnable.mThumbList.clear();
			}
			mPicPath = Constants.SDCARD_IMG_CUT_TEMP;
			
			// The cropped image at SDCARD_IMG_CUT_TEMP is scaled into a per-index file; for
			// example, the third picture becomes thumb2.jpg.
			ImageObject imgobj = CommonUtil.getimage(mPicPath,Constants.SDCARD_IMG_PATH + "thumb"+mPicNum+".jpg");
			if (imgobj != null) {
				CashCouponRunnable.mThumbList.add(imgobj.Path);
				mPicNum++;
				// The square thumbnail side is 40 times mUseDP, with a 13-pixel right margin.
				Integer singleI = (int) (40 * mUseDP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleI, singleI);
				params.setMargins(0, 0, 13, 0);
				ImageView imageView = new ImageView(mContext);
				ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, imageView);
				ImgGetUtil.addPostImageObject(imgobj);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(params);
				// Inserting at mPicNum - 1 keeps thumbnails at the front of the row in the order
				// they were added.
				mImageLay.addView(imageView, mPicNum - 1);
				if (mPicNum >= mMaxPicNum) {
					mPicSrc.setVisibility(View.GONE);
				}
				CustomProgressDialog.hide(mCustomImageDialog);
			}
			break;
		default:
			break;
		}
		// The base class gets the result after the cases here have handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fills the form from a loaded coupon. The stored pictures are only displayed by URL, so the
	 * upload thumbnail list is cleared rather than filled.
	 */
	private void refreshView(final CashCouponObject cashObj) {
		CashCouponRunnable.mThumbList.clear();
		try {
			JSONArray imgAry = new JSONArray(cashObj.sArrImg);
			// Every stored picture gets a thumbnail; at mMaxPicNum the add view is hidden below.
			for (int i = 0, c = imgAry.length(); i < c; i++) {
				mPicNum++;
				Integer singleI = (int) (40 * mUseDP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleI, singleI);
				params.setMargins(0, 0, 13, 0);
				ImageView imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(params);
				mImageLay.addView(imageView, mPicNum - 1);
				ApplicationUtil.getManageData();
				// Each stored path is prefixed with the image host; an empty path passes an empty
				// URL to the loader.
				ManageData.mAsynImageLoader.showImageAsyn(imageView, CommonUtil.strIsNull(imgAry.getString(i)) ? ""
						: String.format("%s%s", "http://www.coupon-host.example", imgAry.getString(i)), 0);
			}
			if (imgAry.length() >= mMaxPicNum) {
				mPicSrc.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Null strings become empty text, and non-positive counts are shown as 0.
		mOldPrice.setText(!CommonUtil.strIsNull(cashObj.sPrice) ? cashObj.sPrice : "");
		mNewPrice.setText(!CommonUtil.strIsNull(cashObj.sPriceToShop) ? cashObj.sPriceToShop : "");
		mNumber.setText(String.format("%d", cashObj.sNum > 0 ? cashObj.sNum : 0));
		mOneceNumber.setText(String.format("%d", cashObj.sZoneUser > 0 ? cashObj.sZoneUser : 0));
		mBeforeOrderTime.setText(String.format("%d", cashObj.sReserve > 0 ? cashObj.sReserve : 0));
		
		// The use window is stored as "start,end". For example, "9,21" fills 9 and 21; a value
		// without a comma leaves both fields unchanged.
		String useEnableTimeNum = cashObj.sUserEnableTimeNum;
		if(!CommonUtil.strIsNull(useEnableTimeNum) && useEnableTimeNum.contains(",")){
			String[] useTime = useEnableTimeNum.split(",");
			mUseStartTime.setText(useTime[0]);
			mUseEndTime.setText(useTime[1]);
		}
		
		// The expiry is stored in seconds since the epoch, so it is multiplied by 1000 and
		// formatted in the device's default time zone.
		if (!CommonUtil.strIsNull(cashObj.sEndUseTime)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = dateFormat.format(new Date(Long.parseLong(cashObj.sEndUseTime) * 1000));
			mEndTime.setText(time);
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows a toast and focuses the
	 * offending field. Only when every check passes is the request started. Empty prices count as
	 * 0.
	 */
	private void checkNullString() {
		String str_old_price = mOldPrice.getText().toString();
		if ((TextUtils.isEmpty(str_old_price) || str_old_price.trim().length() == 0)) {
			str_old_price = "0";
		}
		// The face value is compared, as an integer, with the configured maximum.
		int oldprice = Integer.parseInt(str_old_price);
		if (oldprice > ManageData.mConfigObject.iBusinessZoneCount) {
			mApplicationUtil.ToastShow(mContext, "现金券面值已经超过发行范围!");
			mOldPrice.requestFocus();
			return;
		}
		
		String str_new_price = mNewPrice.getText().toString();
		if ((TextUtils.isEmpty(str_new_price) || str_new_price.trim().length() == 0)) {
			str_new_price = "0";
		}
		// Both face value and shop price are capped at 50000.
		if (Double.parseDouble(str_old_price) > 50000) {
			mApplicationUtil.ToastShow(mContext, "优惠券价值不能大于50000");
			mOldPrice.requestFocus();
			return;
		} else if (Double.parseDouble(str_new_price) > 50000) {
			mApplicationUtil.ToastShow(mContext, "优惠券价值不能大于50000");
			mNewPrice.requestFocus();
			return;
		}
		//免费优惠券，每张每次只能用一受卡
		String sOneceNumber = mOneceNumber.getText().toString();
		// An empty per-use count counts as 1. A shop price below 1 marks a free coupon, which
		// allows only one per use; price 0 with per-use 2 is rejected.
		if (sOneceNumber == null || sOneceNumber.length() < 1) {
			sOneceNumber = "1";
		}
		if (Double.parseDouble(str_new_price) < 1 && Integer.parseInt(sOneceNumber) > 1) {
			mApplicationUtil.ToastShow(mContext, "免费优惠券单次使用量只能是1张");
			mNewPrice.requestFocus();
			return;
		}
		String startTime = mUseStartTime.getText().toString();
		if(TextUtils.isEmpty(startTime) || startTime.trim().length() == 0){
			mApplicationUtil.ToastShow(mContext, "请输入使用时段开始时间");
			mUseStartTime.requestFocus();
			return;
		}
		
		String endTime = mUseEndTime.getText().toString();
		if(TextUtils.isEmpty(endTime) || endTime.trim().length() == 0){
			mApplicationUtil.ToastShow(mContext, "请输入使用时段结束时间");
			mUseEndTime.requestFocus();
			return;
		}
		
		// The end hour must be strictly later; 9 to 9 is rejected, 9 to 10 passes.
		int numStart = Integer.parseInt(startTime);
		int numEnd = Integer.parseInt(endTime);
		if(numEnd<=numStart){
			mApplicationUtil.ToastShow(mContext, "时段结束时间必须大于开始时间");
			mUseEndTime.requestFocus();
			return;
		}
		
		
		String str_number = mNumber.getText().toString();
		if ((TextUtils.isEmpty(str_number) || str_number.trim().length() == 0)) {
			str_number = "0";
		}
		
		// Empty quantity was turned into "0" above, so both empty and zero fail with the same
		// message.
		if ((mNumber.getText().length() < 1) || (Integer.parseInt(str_number) < 1)) {
			mApplicationUtil.ToastShow(mContext, "数量不能小于1");
			mNumber.requestFocus();
			return;
		}
		
		
		
		
		startCashCouponRunnable();
	}
	
	/**
	 * One listener is shared by the back button, post button, add-picture view and expiry field,
	 * and it dispatches on view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener(){
		public void onClick(View action) {
			switch (action.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
				
			case R.id.cash_coupon_post_btn:
				checkNullString();
				
				break;
			case R.id.cash_coupon_add_img_old:
				CustomProgressDialog.show(mCustomImageDialog);
				break;
			case R.id.cash_coupon_add_last_time:
				// DATE_TIME_DIALOG - 1 equals DATE_DIALOG_END, so the date picker opens first and
				// its callback then opens the time picker.
				showDialog(DATE_TIME_DIALOG - 1);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Releases the posted image objects and both dialogs before the base class tears down.
	 */
	protected void onDestroy() {
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		if (mCalendar != null) {
			mCalendar.clear();
		}
		super.onDestroy();
	}
	
	// setup date
	private Calendar mCalendar = null;
	
	/**
	 * Id of the time picker, shown after the date is chosen.
	 */
	private static final int DATE_TIME_DIALOG = 2;
	
	/**
	 * Id of the date picker, opened from the expiry field.
	 */
	private static final int DATE_DIALOG_END = 1;
	
	/**
	 * Activity.showDialog calls this only the first time each id is shown and then reuses that
	 * dialog, so the defaults are the current date and time at first use.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		mCalendar = Calendar.getInstance();
		switch (id) {
		case DATE_DIALOG_END:
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					TimerSet = false;
					// DatePicker months are zero-based, hence the +1. Parts are not zero-padded,
					// and the trailing space separates the time appended next.
					String str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " ";
					mEndTime.setText(str);
					showDialog(DATE_TIME_DIALOG);
				}
			}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case DATE_TIME_DIALOG:
			// The date callback clears TimerSet, so the time is appended to the date text once per
			// date choice.
			if (!TimerSet) {
				dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						if (!TimerSet) {
							// Hour and minute are not padded; 9 and 5 give "9:5:00".
							String hour = hourOfDay + ":" + minute + ":00";
							String str = mEndTime.getText().toString();
							mEndTime.setText(str + hour);
							TimerSet = true;
						}
					}
				}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
			}
			break;
		default:
			break;
		}
		return dialog;
	}
	
	private boolean TimerSet = false;
	
	/**
	 * Creates the save runnable once and reuses it. Its fields are rewritten from the form on each
	 * start, then it runs on a new thread.
	 */
	private void startCashCouponRunnable() {
		if (!mCashCouponRunnableLock) {
			mCashCouponRunnableLock = true;
			if (mCashCouponRunnable == null) {
				mCashCouponRunnable = new CashCouponRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 82:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						case 1:
							// On success, the screen shows a toast, returns result code 87 to the
							// caller and closes.
							mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_Success));
							Intent data = new Intent();
							setResult(87, data);
							UserBusinessCashAddActivity.this.finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// The lock is released and the progress dialog hidden after each reply, so
						// the user can retry after an error.
						mCashCouponRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			CustomProgressDialog.show(mCustomProgressDialog);
			
			// Case 5 creates a coupon; it is replaced by case 6 with the coupon id when editing.
			mCashCouponRunnable.mCaseType = 5;
			mCashCouponRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mCashCouponRunnable.mNewPrice = mNewPrice.getText().toString();
			mCashCouponRunnable.mOldPrice = mOldPrice.getText().toString();
			mCashCouponRunnable.mVipPrice = mVipPrice.getText().toString();
			mCashCouponRunnable.mNum = mNumber.getText().toString();
			
			mCashCouponRunnable.mOnceNum = mOneceNumber.getText().toString();
			
			Editable startTime = mUseStartTime.getText();
			Editable endTime = mUseEndTime.getText();
			// The use-window hours are sent as integers, and an empty field is sent as 0.
			mCashCouponRunnable.mUseStartTime = startTime.length() > 0 ? Integer.parseInt(String.format("%s", startTime.toString()).trim()) : 0;
			mCashCouponRunnable.mUseEndTime = endTime.length() > 0 ? Integer.parseInt(String.format("%s", endTime.toString()).trim()) : 0;
			
			mCashCouponRunnable.mEndTime = mEndTime.getText().toString();
			// A checked recommend box is sent as type 1, unchecked as 0.
			mCashCouponRunnable.mType = mRecommendBox.isChecked() ? 1 : 0;
			if (bEditFlat && Common.objectToInteger(mCashCouponId) > 0) {
				mCashCouponRunnable.mCaseType = 6;
				mCashCouponRunnable.mId = Common.objectToInteger(mCashCouponId);
			}
			mCashCouponRunnable.mBeforeOrderTime = mBeforeOrderTime.getText().toString();
			// An empty advance-booking field is sent as "1".
			if (mCashCouponRunnable.mBeforeOrderTime.length() < 1) {
				mCashCouponRunnable.mBeforeOrderTime = "1";
			}
			
			Thread thread = new Thread(mCashCouponRunnable);
			thread.start();
		}
	}
	
	/**
	 * True while the single-coupon load is running; initContent starts it only when an id was
	 * passed in.
	 */
	private boolean mCashCouponOneRunnableLock = false;
	
	/**
	 * Loads one coupon by id with case type 2 and the configured coordinates. On a successful
	 * reply, refreshView fills the form.
	 */
	private void startCashCouponOneRunnable() {
		if (!mCashCouponOneRunnableLock) {
			mCashCouponOneRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mCashCouponOneRunnable == null) {
				mCashCouponOneRunnable = new CashCouponRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mCashObj = (CashCouponObject) msg.obj;
							if (mCashObj != null) {
								refreshView(mCashObj);
							} else {
								return;
							}
							break;
						default:
							// Any other reply code carries a message object that is shown as a
							// toast.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mCashCouponOneRunnableLock = false;
					}
				});
			}
			
			mCashCouponOneRunnable.mCaseType = 2; // 2获取一条信息
			mCashCouponOneRunnable.mId = Common.objectToInteger(mCashCouponId);
			// The configured longitude and latitude are sent with the request as X and Y.
			mCashCouponOneRunnable.mCoord_X = ManageData.mConfigObject.longitude;
			mCashCouponOneRunnable.mCoord_Y = ManageData.mConfigObject.latitude;
			Thread thread = new Thread(mCashCouponOneRunnable);
			thread.start();
		}
	}
}
