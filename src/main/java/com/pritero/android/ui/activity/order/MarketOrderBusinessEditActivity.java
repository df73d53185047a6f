/*
 * Lets the user edit an existing market order item that arrives as the Serializable intent extra
 * "item", then send the changes back through MarketOrderRunnable. On create it binds the views and
 * starts a background fetch (caseType 7) whose callback fills the form through setContent. The
 * post button runs checkNullString, which checks every field and, only if all pass, calls
 * startMarketOrderRunnable to submit the edited values (caseType 8) on a new thread. New pictures
 * come from the album or camera, pass through a crop step in onActivityResult, and are collected
 * in the static MarketOrderRunnable.mThumbList, with mPicNum counting them up to mMaxPicNum. The
 * end time is built from a date dialog followed by a time dialog, and both write into mEndTime.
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
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.MarketOrderRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

import java.io.File;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 说明：修改商品界面数据
 */
public class MarketOrderBusinessEditActivity extends BaseActivity {
	/**
	 * Holds this activity so anonymous listeners, where this means the listener, can pass it to
	 * CommonUtil and initCamera.
	 */
	private Activity	activity				= this;

	// 常量
	private static final int		DATE_DIALOG_END		= 1;
	// 日期时间常量
	private static final int		DATE_TIME_DIALOG	= 2;

	/**
	 * Counts the thumbnails in mImageLay, both those loaded from the server and those added after
	 * cropping; it also sets each insert index (mPicNum-1) and the thumb file name.
	 */
	private int						mPicNum			= 0;
	/**
	 * When mPicNum reaches this value the add-picture view is hidden; for example, 3 server images
	 * plus 1 cropped image make 4 and hide it.
	 */
	private int						mMaxPicNum		= 4;

	/**
	 * Stays false until the first crop is accepted; that first crop clears the static thumb list
	 * so paths left over from earlier use are dropped, and later crops append to it.
	 */
	private boolean					mChangLogo		= false;
	/**
	 * Copied from the item's sId and sent as a string by both the fetch and the submit.
	 */
	private int								mId;							// 商品id

	private Context							mContext		= this;
	/**
	 * The progress dialog covers network calls; the image dialog offers the picture sources and is
	 * handed to initCamera.
	 */
	private CustomProgressDialog	mCustomProgressDialog, mCustomImageDialog;

	// 商品业务
	private MarketOrderRunnable				mMarketOrderRunnable;
	private MarketOrderObject				mMarketOrderObj;
	/**
	 * Set when a submit starts and cleared in its callback, so taps made while a submit is running
	 * do nothing.
	 */
	private boolean							mMarketOrderRunnableLock;
	/**
	 * Separate instance for the initial fetch, so its callback stays apart from the submit
	 * callback.
	 */
	private MarketOrderRunnable				mMarketOrderOneRunnable;

	// ui
	private LinearLayout			mImageLay;

	private EditText				mTitle;
	private EditText				mOldPrice;
	private EditText				mNewPrice;
	private EditText				mNumber;
	private EditText				mDiscript;
	private TextView				mEndTime;
	private CheckBox				mPush;
	private CheckBox				mSpecial;
	private ImageView				mPicSrc;
	private Button						mPostBtn;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order_edit);

		setBaseData();
		// Views must be bound before the fetch starts, because the fetch callback fills them
		// through setContent.
		setBaseView();

		// 执行一次获取该商品业务数据runnable
		startMarketOrderOneRunnable();

	}

	private void setBaseData() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.setBackCanncel(false);

		/* ***** ***** ***** ***** ***** ***** ***** 部件 ***** ***** ***** ***** ***** ***** ***** */
		mCustomImageDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mAddImageLayout);

		/* ***** ***** ***** ***** ***** ***** ***** 启动初始化 ***** ***** ***** ***** ***** ***** ***** */
		mMarketOrderObj = (MarketOrderObject)getIntent().getSerializableExtra("item");
		// Without an item there is no id to edit; initCamera runs only when an item is present.
		if (mMarketOrderObj == null) {
			finish();
		} else {
			mId = mMarketOrderObj.sId;
			initCamera(activity, mCustomImageDialog);
		}

	}

	private void setBaseView() {
		setHeader();
		/* ***** ***** ***** ***** ***** ***** ***** content ***** ***** ***** ***** ***** ***** ***** */
		mPicSrc = (ImageView) findViewById(R.id.market_order_add_img_old);
		// Tapping the add-picture view opens the image-source dialog.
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
		// Tapping a label toggles its checkbox in onClick, so the text works as part of the box.
		mPushTextView.setOnClickListener(onClick);
		mSpecialTextView.setOnClickListener(onClick);
		
		
		//同意协议
		CheckBox mUserCheckRead = (CheckBox) findViewById(R.id.market_order_read);
		// The agreement box controls submission: unchecked makes the post button non-clickable and
		// swaps its background, and checked restores both.
		mUserCheckRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPostBtn.setClickable(true);
					mPostBtn.setBackgroundResource(R.drawable.login_btn);
				} else {
					mPostBtn.setClickable(false);
					mPostBtn.setBackgroundResource(R.drawable.camera);
				}
			}
		});
		//注册协议
		TextView mUserRegisterTreaty = (TextView) findViewById(R.id.market_order_treaty);
		mUserRegisterTreaty.setOnClickListener(onClick);
	}

	/* ***** ***** ***** ***** ***** ***** ***** UI显示效果 ***** ***** ***** ***** ***** ***** ***** */
	/**
	 * 说明：顶部信息
	 */
	private void setHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		((TextView) findViewById(R.id.common_top_title)).setText(R.string.Market_Order_Edit_Top_Title);
		// setHeader runs first in setBaseView, so mPostBtn is already assigned when the agreement
		// listener uses it.
		mPostBtn = (Button) findViewById(R.id.market_order_post_btn);
		mPostBtn.setOnClickListener(onClick);
	}

	/**
	 * 说明：对应页面详情各控件赋值
	 */
	private void setContent(MarketOrderObject item) {
		// A null item leaves the form untouched. Text fields are filled before the images, so a
		// missing or unparsable image array still leaves the text in place.
		if(item != null){
			mTitle.setText(item.sTitle);
			mOldPrice.setText(item.sOldPrice);
			mNewPrice.setText(Common.objectToString(item.sNewPrice));
			mNumber.setText(Common.objectToString(item.sNum));
			mEndTime.setText(item.sEndTime);
			mDiscript.setText(Common.objectToString(item.sContent));
			JSONArray listary = null;
			try {
				// With a null image array the method returns after the text is set. A
				// JSONException leaves listary null, which goes to the else branch below and
				// returns.
				if (item.sArrImg == null) {
					return;
				}else {
					listary = new JSONArray(item.sArrImg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(listary != null && listary.length() >= 1) {
				String[] image = new String[listary.length()];
				// Each thumbnail is a square 40 × mUseDP wide with a 13-pixel right margin, the
				// same as those added after cropping.
				Integer width = (int) (40 * mUseDP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
				params.setMargins(0, 0, 13, 0);
				for(int i = 0; i < listary.length(); i++) {
					try {
						// Each entry is a path appended to a fixed host prefix. mPicNum is bumped
						// before the insert, so starting from 0, two entries go to indices 0 and 1
						// and mPicNum ends at 2.
						image[i] = "http://www.shop.example" + listary.get(i).toString();
						mPicNum = mPicNum + 1;
						ImageView imageView = new ImageView(mContext);
						mApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(imageView, image[i], -1);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setLayoutParams(params);
						mImageLay.addView(imageView,mPicNum-1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Hides the add-picture view when the server already holds the maximum number of
				// images.
				if(mPicNum >= mMaxPicNum){
					mPicSrc.setVisibility(View.GONE);
				}
			}else {
				return;
			}
		}
	}
	
	/**
	 * Checks the fields in a fixed order. The first failure shows a toast and, for most fields,
	 * focuses that field. Only when every check passes does it start the submit. Blank price or
	 * quantity text is replaced by "0" before parsing, so an empty field fails the "less than 1"
	 * check and does not reach parseDouble as an empty string.
	 */
	private void checkNullString(){
		String str_old_price = mOldPrice.getText().toString();
		if(TextUtils.isEmpty(str_old_price) || str_old_price.trim().length() == 0){
			str_old_price = "0";
		}
		String str_new_price = mNewPrice.getText().toString();
		if(TextUtils.isEmpty(str_new_price) || str_new_price.trim().length() == 0){
			str_new_price = "0";
		}
		// Both prices must lie between 1 and 50000 inclusive. For example, an empty original price
		// becomes "0", parses to 0, and shows the "原价不能小于1" toast.
		if(mOldPrice.getText().length() < 1 || Double.parseDouble(str_old_price)<1){
			mApplicationUtil.ToastShow(mContext, "原价不能小于1");
			mOldPrice.requestFocus();
		}else if(Double.parseDouble(str_old_price) > 50000){
			mApplicationUtil.ToastShow(mContext, "原价不能大于50000");
			mOldPrice.requestFocus();
		}else if(mNewPrice.getText().length() < 1 || Double.parseDouble(str_new_price)<1){
			mApplicationUtil.ToastShow(mContext, "优惠价不能小于1");
			mNewPrice.requestFocus();
		}else if(Double.parseDouble(str_new_price) > 50000){
			mApplicationUtil.ToastShow(mContext, "优惠价不能大于50000");
			mNewPrice.requestFocus();
		}else if(Double.parseDouble(str_new_price) > Double.parseDouble(str_old_price)){
			mApplicationUtil.ToastShow(mContext, "优惠价不能大于原价");
			mNewPrice.requestFocus();
		}else{
			// Quantity, title, description and end time are checked only after both prices pass.
			String str_number = mNumber.getText().toString();
			if(TextUtils.isEmpty(str_number) || str_number.trim().length() == 0){
				str_number = "0";
			}
			if(mNumber.getText().length() < 1 || Integer.parseInt(str_number) < 1){
				mApplicationUtil.ToastShow(mContext, "数量不能小于1");
				mNumber.requestFocus();
			}else if(mTitle.getText().length() < 1){
				mApplicationUtil.ToastShow(mContext, "产品标题不能为空");
				mTitle.requestFocus();
			}else if(mDiscript.getText().length() < 1){
				mApplicationUtil.ToastShow(mContext, "描述不能为空");
				mDiscript.requestFocus();
			}else if(mEndTime.getText().length() < 1){
				mApplicationUtil.ToastShow(mContext, "请选择截止日期");
			}else if(CommonUtil.isNotAfterNow(mEndTime.getText().toString())){
				mApplicationUtil.ToastShow(mContext, "日期不能小于今天");
			}else{
				//业务数据处理
				startMarketOrderRunnable();
			}
		}
	}
	/* ***** ***** ***** ***** ***** ***** ***** 监听 ***** ***** ***** ***** ***** ***** ***** */
	/**
	 * 说明：监听器
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.market_order_add_img_old:
				CustomProgressDialog.show(mCustomImageDialog);
				break;
			case R.id.market_order_add_last_time:
				// Activity manages dialogs by id, so onCreateDialog builds this picker the first
				// time and the same one is shown again later.
				showDialog(DATE_DIALOG_END);
				break;
			case R.id.market_order_add_special_textview:
				mSpecial.setChecked(mSpecial.isChecked()?false:true);
				break;
			case R.id.market_order_add_push_textview:
				mPush.setChecked(mPush.isChecked()?false:true);
				break;
				//注册协议
			case R.id.market_order_treaty:
				CommonUtil.openBrowserList(activity, Uri.parse("http://www.shop.example/index/goods"));
				break;
			case R.id.market_order_post_btn:
				// Posting always goes through validation, which submits only when every check
				// passes.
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
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including the call to super. Album (99) and
		// camera (98) both pass into a crop request (97), whose result returns here.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				// 裁剪结果
				case 97:
					if (requestCode != Activity.RESULT_OK && CommonUtil.mTempImageUri != null) {
						if(!mChangLogo){
							MarketOrderRunnable.mThumbList.clear();
						}
						// The cropped image is read from the fixed cut-temp path and written as a
						// thumbnail named with the count before it is bumped, e.g. SDCARD_IMG_PATH
						// + "thumb0.jpg" for the first one.
						mPicPath = Constants.SDCARD_IMG_CUT_TEMP;
						ImageObject imgobj = CommonUtil.getimage(mPicPath, Constants.SDCARD_IMG_PATH+ "thumb" +mPicNum+ ".jpg");
						// When getimage returns null, nothing is added and the image dialog stays
						// open.
						if(imgobj !=null){
							// The path goes into a static list on MarketOrderRunnable, so the list
							// outlives this activity.
							MarketOrderRunnable.mThumbList.add(imgobj.Path);
							mChangLogo = true;
							mPicNum = mPicNum +1;
							Integer width = (int) (40 * mUseDP);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
							params.setMargins(0, 0, 13, 0);
							ImageView imageView = new ImageView(mContext);
							ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, imageView);
							// Registers the image with ImgGetUtil; onDestroy releases these
							// registrations with delPostImageObject.
							ImgGetUtil.addPostImageObject(imgobj);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setLayoutParams(params);
							mImageLay.addView(imageView,mPicNum-1);
							if(mPicNum >= mMaxPicNum){
								mPicSrc.setVisibility(View.GONE);
							}
							CustomProgressDialog.hide(mCustomImageDialog);
						}
					}
					break;
				// 拍照
				case 98:
					if (requestCode != Activity.RESULT_OK) {
						// The camera photo is saved under SDCARD_IMG_PATH as mTempName, and that
						// file is handed to the crop step with request code 97.
						File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
						CommonUtil.startPhotoZoom(activity, 97, Uri.fromFile(temp), 0, 0);
					}
					break;
				// 相册
				case 99:
					if (requestCode != Activity.RESULT_OK) {
						// The album result carries the chosen image's Uri in data.
						CommonUtil.startPhotoZoom(activity, 97, data.getData(), 0, 0);
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 说明：释放图片与对话框
	 */
	@Override
	protected void onDestroy() {
		// Releases the posted images and both dialogs before the activity goes away.
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		// mCalendar stays null until a dialog has been created.
		if(mCalendar!=null){
			mCalendar.clear();
		}
		super.onDestroy();
	}

	/* ***** ***** ***** ***** ***** ***** ***** 日期时间处理部分 ***** ***** ***** ***** ***** ***** ***** */
	// 时间
	private Calendar	mCalendar		= null;
	/**
	 * True once a time has been appended for the current date pick; onDateSet resets it, so a time
	 * is appended at most once per date.
	 */
	private boolean		TimerSet		= false;

	/**
	 * 说明：重载时间对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// A fresh Calendar each time, so the pickers open at the current date and time.
		mCalendar = Calendar.getInstance();
		switch (id) {
			case DATE_DIALOG_END:
				dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						TimerSet = false;
						// The month is shifted by one because Calendar months start at 0. There is
						// no zero padding, and the trailing space separates the time that is
						// appended next.
						String str = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " ";
						mEndTime.setText(str);
						// Picking a date goes straight on to the time dialog.
						showDialog(DATE_TIME_DIALOG);
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH));
				break;
			case DATE_TIME_DIALOG:
				// A time dialog is built only while no time has been appended; otherwise null is
				// returned.
				if (!TimerSet) {
					dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							if(!TimerSet){
								// The time is unpadded with seconds fixed at 00; for example, hour
								// 9 and minute 5 append "9:5:00" after the date text.
								String hour = hourOfDay + ":" + minute + ":" + "00";
								String str = mEndTime.getText().toString();
								mEndTime.setText(str + hour);
								TimerSet = true;
							}
						}
					}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
				}
				break;
		}
		// Any other id gets null.
		return dialog;
	}

	/* ***** ***** ***** ***** ***** ***** ***** 业务数据处理 ***** ***** ***** ***** ***** ***** ***** */
	/**
	 * 说明：启动runnable更新页面数据
	 */
	private void startMarketOrderOneRunnable() {
		// Built once and reused; its fields are reset on each call, and each call runs it on a new
		// thread.
		if (mMarketOrderOneRunnable == null) {
			mMarketOrderOneRunnable = new MarketOrderRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					// What 1 carries the fetched item. Any other code treats obj as a message,
					// shows it and closes the activity, and a null item leaves the form empty.
					switch (msg.what) {
					case 1:
						MarketOrderObject item = (MarketOrderObject) msg.obj;
						if (item == null) {
							return;
						} else {
							setContent(item);
						}
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						finish();
						break;
					}
					mCustomProgressDialog.hide();
				}
			});
		}
		mMarketOrderOneRunnable.mId = Common.objectToString(mId);
		mMarketOrderOneRunnable.mLoginKey = mApplicationUtil.getManageData().mConfigObject.sLoginKey;
		mMarketOrderOneRunnable.caseType = 7;
		new Thread(mMarketOrderOneRunnable).start();
	}
	
	/**
	 * 说明：提交操作
	 */
	private void startMarketOrderRunnable(){
		// The lock drops repeat submits until the callback below releases it.
		if (!mMarketOrderRunnableLock) {
			mMarketOrderRunnableLock = true;
			if (mMarketOrderRunnable == null) {
				mMarketOrderRunnable = new MarketOrderRunnable(new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						// Code 82 has no break, so after showing the returned message it runs the
						// same path as code 1: the success toast, result code 20 and finish.
						case 82:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						case 1:
							mApplicationUtil.ToastShow(mContext, "修改成功，等待审核");
							Intent data = new Intent();
							// Result code 20 with an empty Intent tells the caller the edit was
							// sent.
							setResult(20, data);
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// The lock is released for every code, so a rejected submit can be
						// retried.
						mMarketOrderRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			CustomProgressDialog.show(mCustomProgressDialog);
			// Sends the raw field text, not the "0" substitutes used during validation; the
			// checkboxes map to 1 or 0.
			mMarketOrderRunnable.caseType = 8;
			mMarketOrderRunnable.mLoginKey = mApplicationUtil.getManageData().mConfigObject.sLoginKey;
			mMarketOrderRunnable.mId = Common.objectToString(mId);
			mMarketOrderRunnable.mTitle = mTitle.getText().toString();
			mMarketOrderRunnable.mNewPrice = mNewPrice.getText().toString();
			mMarketOrderRunnable.mOldPrice = mOldPrice.getText().toString();
			mMarketOrderRunnable.mNum = mNumber.getText().toString();
			mMarketOrderRunnable.mInfo = mDiscript.getText().toString();
			mMarketOrderRunnable.mEndTime = mEndTime.getText().toString();
			mMarketOrderRunnable.mPush = mPush.isChecked()?1:0;
			mMarketOrderRunnable.mType = mSpecial.isChecked()?1:0;
			new Thread(mMarketOrderRunnable).start();
		}
	}
}
