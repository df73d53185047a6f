/*
 * Edits an existing lottery activity: it loads one item by id, fills the form with its title,
 * price, count, distance, end time, description and thumbnails, lets the user change them, and
 * posts the result back. On create it starts two background jobs, a fetch of the price-to-distance
 * table and a "one" fetch of the item. Each job reports through IRefreshUIContainer.refreshUI,
 * where msg.what 1 means success. A price edit clears the chosen distance and rebuilds the
 * distance popup from that table. New images arrive through chained activity results that end in a
 * crop, and their paths go into the static LotteryEditRunnable.mThumbList. Submitting validates
 * the fields in order and starts the "add" runnable, one request at a time.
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
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.LotteryDistancePriceRunnable;
import com.pritero.android.ui.runnable.LotteryEditRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserBusinessLotteryEditActivity extends BaseActivity {
	private EditText mTitle;
	private EditText mPrice;
	private EditText mNumber;
	private TextView mDistanceView;
	/**
	 * Distance in meters as a digit string without the unit; "0" means nothing is chosen, and
	 * checkNullString rejects it because the value must be at least 1.
	 */
	private String mDistanceStr = "0";
	private TextView mEndTime;
	private EditText mDiscript;
	
	/**
	 * Replaced with the current time each time a dialog is built, so the pickers open at the time
	 * of creation.
	 */
	private Calendar mCalendar = null;
	
	private String mId;//活动id
	/**
	 * Holds the passed item's sCmd; when it ends with "1", initContent locks title, price, image,
	 * distance and description.
	 */
	private String mLotType;//用于判断活动状态，是否可以修改标题、金额、距离、描述及图片
	
	/**
	 * While false, the next accepted crop clears mThumbList before adding its own path; once an
	 * image is added it stays true.
	 */
	private boolean mChangLogo = false;//是否更改图片
	private String mPicPath = "";//临时缓存图片路径
	
	private ImageView mPicSrc;//选择图片控件
	private LinearLayout mImageLay;//图片容器
	private CustomProgressDialog mCustomProgressDialog;//数据加载对话框
	
	private CustomProgressDialog mCustomImageDialog;//图片弹出来源菜单
	private Activity activity = this;
	
	private CustomPopMune popMenu;//弹出菜单
	
	private Button mPostBtn;//发布按钮
	
	/**
	 * Set to true only after a parseable price of at least 1 is entered; nothing in this class
	 * sets it back to false.
	 */
	protected boolean canUsePopMune = false;//距离值选择是否可用
	private List<LotteryDistancePriceObject> mLotteryDistancePriceObject;
	private LotteryDistancePriceRunnable mLotteryDistancePriceRunnable;
	
	/**
	 * Counts the images shown in mImageLay, both loaded and newly cropped; it is also the
	 * insertion index and the number in each thumb file name.
	 */
	private int mPicNum = 0;// 用于记录图片数量
	/**
	 * When mPicNum reaches this value the add-image view is hidden, so no further picks can start.
	 */
	private int mMaxPicNum = 4;// 允许上传的最大数量
	
	/**
	 * A separate LotteryEditRunnable instance used only for the "one" load, so its callback stays
	 * apart from the submit callback.
	 */
	private LotteryEditRunnable mLotteryOneRunnable;
	private LotteryObject mLotteryObject;
	
	private LotteryEditRunnable mLotteryEditRunnable;
	/**
	 * Blocks a second submit while one is running; it is set before the worker starts and cleared
	 * in its callback.
	 */
	private boolean mLotteryEditRunnableLock = false;//是否提交过
	
	/**
	 * Becomes true once a time has been appended to mEndTime, so a repeated onTimeSet does not
	 * append twice; picking a new date resets it.
	 */
	private boolean TimerSet = false;
	private static final int DATE_DIALOG_END = 1;
	private static final int DATE_TIME_DIALOG = 2;

	private Context mContext  = this;
	
	/**
	 * Dispatches every click on this screen by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.business_add_lottery_back_btn://取消按钮
				finish();
				break;
			case R.id.business_add_lottery_post_btn://提交按钮
				// Runs field validation, which starts the submit only when every check passes.
				checkNullString();
				break;
				case R.id.business_lottery_add_img_old://选择图片控件
					CustomProgressDialog.show(mCustomImageDialog);
					break;
				case R.id.company_lottey_edit_destance_view://距离选择控件
					if (canUsePopMune && popMenu != null) {
						// popMenu exists only after setAbout has built choices for a price, so
						// this click does nothing before then.
						popMenu.showAsDropDown(v);
					}
					break;
				case R.id.business_lottery_add_end_time://时间选择
					// Opens the date picker, whose callback then opens the time picker, so the end
					// time is always set as a date first and then a time.
					showDialog(DATE_DIALOG_END);
					break;

				case R.id.business_lottert_treaty://活动协议
					CommonUtil.openBrowserList(activity, Uri.parse("http://www.lottery-app.example/index/active"));
					break;
			
			default:
				break;
			}
		}
	};

	
	/**
	 * Compares the price text before and after each edit, and acts only on a real change. For
	 * example, typing "5" into an empty field clears the distance, parses 5.0 and calls
	 * setAbout(5.0).
	 */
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
			beforePrice = mPrice.getText().toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			changePrice = mPrice.getText().toString();
			if (!beforePrice.equals(changePrice)) {
				// Any price change invalidates the chosen distance, because the allowed distances
				// depend on the price tier.
				mDistanceView.setText(""); // 选择控件显示值
				mDistanceStr = "0";
				if (!changePrice.equals("")) {
					Double afterPrice;
					try {
						afterPrice = Double.valueOf(changePrice);
					} catch (NumberFormatException e) {
						// Text that cannot be parsed, such as ".", leaves the distance cleared and
						// the popup and its flag unchanged.
						return;
					}
					// Prices below 1 build no new choices; any earlier popMenu and canUsePopMune
					// stay as they were.
					if (afterPrice < 1) {
					} else {
						canUsePopMune = true;
						setAbout(afterPrice);
					}
				}

			}
		}

	};
	
	/**
	 * Items are labels such as "300米"; removing the unit leaves digits that checkNullString parses
	 * as an int.
	 */
	private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String name = parent.getAdapter().getItem(position).toString();
			mDistanceView.setText(name); // 选择控件显示值
			mDistanceStr = name.replace("米", "");
			popMenu.dismiss();
		}
	};


	/**
	 * Dialogs are created in initVar before the layout. The distance-table fetch starts before the
	 * item load, but the two run concurrently; if the item's price arrives before the table,
	 * setAbout finds no data and builds no popup until the price is edited again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_lottery_add);
		startLotteryDistancePriceRunnable();
		fillData();
	}
	
	/**
	 * 初始化变量
	 */
	private void initVar(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);//数据加载进度
		mCustomImageDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mAddImageLayout);//图片弹出来源菜单
	}
	
	
	/**
	 * Clears the static thumb list so paths from an earlier screen are not posted with this edit.
	 * It then shows the loading dialog, which the load callback hides. The "item" extra must be a
	 * LotteryObject, and mLotType must be set before initContent reads it.
	 */
	private void fillData(){
		LotteryEditRunnable.mThumbList.clear();
		CustomProgressDialog.show(mCustomProgressDialog);
		LotteryObject item = (LotteryObject)getIntent().getSerializableExtra("item");
		mId = item.sId;
		mLotType = item.sCmd;
		initTitle();
		initContent();
		startLotteryOneRunnable();
		initCamera(activity, mCustomImageDialog);
		getWindowWH();
	}
	
	
	private void initTitle(){
		Button backButton = (Button) findViewById(R.id.business_add_lottery_back_btn);
		backButton.setOnClickListener(onClick);
		mPostBtn = (Button) findViewById(R.id.business_add_lottery_post_btn);
		mPostBtn.setOnClickListener(onClick);
	}
	
	
	/**
	 * Binds the form views and their listeners; this must run before setContent, which writes into
	 * these views.
	 */
	private void initContent(){
		mPicSrc = (ImageView) findViewById(R.id.business_lottery_add_img_old);
		mPicSrc.setOnClickListener(onClick);
		//初始化活动标题。。。。
		mImageLay = (LinearLayout) findViewById(R.id.business_add_lottery_img_linearlayout);
		mTitle = (EditText) findViewById(R.id.business_lottery_add_title);
		mPrice = (EditText) findViewById(R.id.business_lottery_add_price);//初始化领用金额
		mPrice.addTextChangedListener(onTextWatcher);
		mNumber = (EditText) findViewById(R.id.business_lottery_add_num);//初始化红包数量。。。。
		mDistanceView = (TextView) findViewById(R.id.company_lottey_edit_destance_view);//初始化显示距离
		mDistanceView.setOnClickListener(onClick);
		//初始化活动结束时间。。。。
		mEndTime = (TextView) findViewById(R.id.business_lottery_add_end_time);
		mEndTime.setOnClickListener(onClick);
		mDiscript = (EditText) findViewById(R.id.business_lottery_add_discript);//初始化活动说明。。。。
		
		//开始中的活动无法编辑标题、图片、金额、距离和描述
		if (mLotType.endsWith("1")) {
			mTitle.setEnabled(false);//活动标题
			mPrice.setEnabled(false);//价格不可编辑
			mPicSrc.setClickable(false);//图片lay不可点击
			mPrice.setClickable(false);//金额不可点击
			mDistanceView.setClickable(false);//距离不可点击
			mDiscript.setEnabled(false);//描述不可编辑
		}
		//阅读协议选择
		CheckBox mUserCheckRead = (CheckBox)findViewById(R.id.business_check_read);
		// The agreement checkbox gates the post button by toggling its clickability and its
		// background.
		mUserCheckRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {//选中点击可用
					mPostBtn.setClickable(true);
					mPostBtn.setBackgroundResource(R.drawable.login_btn);
				}else{//未阅读不可点击
					mPostBtn.setClickable(false);
					mPostBtn.setBackgroundResource(R.drawable.camera);
				}
			}
		});
		//用户协议
		TextView mUserRegisterTreaty = (TextView)findViewById(R.id.business_lottert_treaty);
		mUserRegisterTreaty.setOnClickListener(onClick);
	}

	
	//加载红包内容
	private void setContent(){
		if (mLotteryObject != null) {
			mTitle.setText(mLotteryObject.sTitle);
			mPrice.setText(mLotteryObject.sPrice);
			mNumber.setText(mLotteryObject.sNum);
			// These two lines come after mPrice.setText because the price watcher clears the
			// distance whenever the price changes; in this order the loaded distance survives.
			mDistanceView.setText(mLotteryObject.sDistance+"米");
			mDistanceStr = mLotteryObject.sDistance;
			mEndTime.setText(mLotteryObject.sEndTimeExt);
			mDiscript.setText(mLotteryObject.sInfo);
			
			JSONArray listary = null;
			try {
				// A null thumb string returns here, after the text fields are filled but before
				// any images are added.
				if (mLotteryObject.sThumb == null) {
					return;
				}
				// A parse failure only logs and leaves listary null, so no images are added.
				listary = new JSONArray(mLotteryObject.sThumb);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (listary != null && listary.length() >= 1) {
				String[] image = new String[listary.length()];
				// Each thumbnail is a square of 40 times mUseDP pixels; with mUseDP 2.0 that is 80
				// px per side.
				int width = Integer.valueOf((int) (40 * mUseDP));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width, width);
				params.setMargins(0, 0, 13, 0);
				for (int i = 0; i < listary.length(); i++) {
					try {
						// Thumb entries are paths on the server, so the host is prefixed before
						// the asynchronous load.
						image[i] =  "http://www.lottery-app.example" + listary.get(i).toString();
						mPicNum += 1;
						ImageView imageView = new ImageView(mContext);
						ApplicationUtil.getManageData();
						ManageData.mAsynImageLoader.showImageAsyn(imageView,
								image[i], -1);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setLayoutParams(params);
						// Inserting at mPicNum - 1 keeps the loaded images in order, ahead of any
						// children the layout already held.
						mImageLay.addView(imageView, mPicNum - 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (mPicNum >= mMaxPicNum) {
					mPicSrc.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Reuses a single runnable and starts it on a new thread in "one" mode with mEdit 1 for this
	 * id. On success with an object it fills the form; on any other code it shows the message and
	 * closes the screen.
	 */
	private void startLotteryOneRunnable() {
		if (mLotteryOneRunnable == null) {
			mLotteryOneRunnable = new LotteryEditRunnable(new IRefreshUIContainer() {

				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						mLotteryObject = (LotteryObject)msg.obj;
						if (mLotteryObject != null) {
							setContent();
						}else{
							return;
						}
						break;

					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						UserBusinessLotteryEditActivity.this.finish();
						break;
					}
					mCustomProgressDialog.hide();
				}
			});
		}
		mLotteryOneRunnable.mId = this.mId;
		mLotteryOneRunnable.mEdit = 1;
		mLotteryOneRunnable.mOperation = "one";
		new Thread(mLotteryOneRunnable).start();
	}
	
	
	/**
	 * Submits the form through the "add" operation with this item's id. On success it returns
	 * result code 5 to the caller and finishes; on failure it shows the message and clears the
	 * lock so the user can retry.
	 */
	private void startLotteryEditRunnable() {
		if (mLotteryEditRunnableLock) {
			return;
		}
		mLotteryEditRunnableLock = true;
		if (mLotteryEditRunnable == null) {
			mLotteryEditRunnable = new LotteryEditRunnable(new IRefreshUIContainer() {

				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_Success));
						Intent data= new Intent();
						setResult(5, data);//结果码返回给调用页面
						finish();
						break;

					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						CustomProgressDialog.hide(mCustomProgressDialog);
						break;
					}
					mLotteryEditRunnableLock = false;
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
			});
		}
		CustomProgressDialog.show(mCustomProgressDialog);
		mLotteryEditRunnable.mOperation = "add";
		mLotteryEditRunnable.mId = this.mId;
		// The location defaults to the configured city and coordinates; a non-empty GPS city below
		// replaces all three.
		mLotteryEditRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mLotteryEditRunnable.mTitle = mTitle.getText().toString();
		mLotteryEditRunnable.mPrice = mPrice.getText().toString();
		mLotteryEditRunnable.mNum = mNumber.getText().toString();
		mLotteryEditRunnable.mDistance = String.valueOf(mDistanceStr);
		mLotteryEditRunnable.mEndTime = mEndTime.getText().toString();
		mLotteryEditRunnable.mInfo = mDiscript.getText().toString();
		mLotteryEditRunnable.mCity = ManageData.mConfigObject.sCity;
		mLotteryEditRunnable.mCoord_x = ManageData.mConfigObject.longitude;
		mLotteryEditRunnable.mCoord_y = ManageData.mConfigObject.latitude;

		if (ManageData.mConfigObject.gpsCity != null
				&& !ManageData.mConfigObject.gpsCity.equals("")) {
			// 判断定位的城市
			mLotteryEditRunnable.mCity = ManageData.mConfigObject.gpsCity;
			mLotteryEditRunnable.mCoord_x = ManageData.getMapInfo().longitude;
			mLotteryEditRunnable.mCoord_y = ManageData.getMapInfo().latitude;
		}
		
		new Thread(mLotteryEditRunnable).start();

	}
	
	
	/**
	 * 检查提交数据是否为空
	 */
	private void checkNullString() {
		// Checks run in a fixed order: title, price, number, distance, end time, description. Only
		// the first failure is reported and focused.
		if (mTitle.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_Title_Must_Have));
			mTitle.requestFocus();
		} else {
			String str_price = mPrice.getText().toString();
			// A blank field becomes "0", so parsing yields 0 and fails the "at least 1" rule; for
			// example, a price of "0.5" also fails it.
			if (TextUtils.isEmpty(str_price) || str_price.trim().length() == 0) {
				str_price = "0";
			}
			if (mPrice.getText().length() < 1 || Double.valueOf(str_price) < 1) {
				mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_Price_Cannot_Zero));
				mPrice.requestFocus();
			} else {
				String str_number = mNumber.getText().toString();
				if (TextUtils.isEmpty(str_number) || str_number.trim().length() == 0) {
					str_number = "0";
				}
				if (mNumber.getText().length() < 1 || Integer.parseInt(str_number) < 1) {
					mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_Num_Cannot_Zero));
					mNumber.requestFocus();
				} else {
					// mDistanceStr comes either from the loaded item or from a popup choice, and a
					// cleared value of "0" fails here.
					if (Integer.valueOf(mDistanceStr) < 1) {
						mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_Distanc_Set_Error));
					} else if (mEndTime.getText().length() < 1) {
						mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_End_Time_Must_Have));
					} else if (mDiscript.getText().length() < 1) {
						mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_Must_Have_Discript));
						mDiscript.requestFocus();
					} else {
						// 合法数据
						startLotteryEditRunnable();
						

					}
				}
			}
		}
	}

	/**
	 * resultCode 0 is the cancel code, so a cancelled pick or crop changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 0) {
			return;
		}
		
		switch (requestCode) {
		// 如果是直接从相册获取
		case 99:
			if (requestCode != -1) {
				CommonUtil.startPhotoZoom(activity, 97, data.getData(), 0,0);
			}
			break;
		// 如果是调用相机拍照时
		case 98:
			if (requestCode != -1) {
				// A camera shot is read back from the temp file named by mTempName and then
				// cropped under request 97.
				File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil.startPhotoZoom(activity, 97, Uri.fromFile(temp), 0,0);
			}
			break;
		// 裁剪完成
		case 97:
			if (requestCode != -1 && CommonUtil.mTempImageUri != null) {
				if (!mChangLogo ) {
					LotteryEditRunnable.mThumbList.clear();//每次使用前清空
				}
				// Every crop writes to the same temp path, so the image is copied under a numbered
				// name before the next crop overwrites it.
				mPicPath = Constants.SDCARD_IMG_CUT_TEMP;//每次都是裁剪覆盖path至此
				//已经得到路径准备缓存，重命名图片名称拼接图片序号
				ImageObject imgobj =  CommonUtil.getimage(mPicPath, Constants.SDCARD_IMG_PATH + "thumb" + mPicNum + ".jpg");
				if (imgobj != null) {
					LotteryEditRunnable.mThumbList.add(imgobj.Path);
					mChangLogo = true;
					mPicNum += 1;
					int width = Integer.valueOf((int) (40 * mUseDP));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
					params.setMargins(0, 0, 13, 0);
					ImageView imageView = new ImageView(mContext);
					ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, imageView);
					ImgGetUtil.addPostImageObject(imgobj);//记录图片，销毁时统一释放
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(params);
					mImageLay.addView(imageView, mPicNum - 1);

					if (mPicNum >= mMaxPicNum) {
						mPicSrc.setVisibility(View.GONE);
					}
					// The source menu closes only when the image was added.
					CustomProgressDialog.hide(mCustomImageDialog);
				}
			}
			break;
		default:

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Clears the static path list and releases the bitmaps recorded by addPostImageObject, so
	 * nothing carries over to the next screen.
	 */
	@Override
	protected void onDestroy() {
		LotteryEditRunnable.mThumbList.clear();
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		
		super.onDestroy();
		System.gc();
	}
	
	//选时间
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this the first time showDialog uses an id and keeps that dialog for later
		// calls, so the picker defaults reflect the first opening.
		Dialog dialog = null;
		mCalendar = Calendar.getInstance();

		switch (id) {
		case DATE_DIALOG_END:
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					TimerSet = false;
					// monthOfYear starts at zero, so index 2 yields "3"; no parts are zero-padded,
					// and 9:05 becomes "9:5:00".
					String str = year + "-" + (monthOfYear + 1)
							+ "-" + dayOfMonth;
					mEndTime.setText(str);
					showDialog(DATE_TIME_DIALOG);
				}
			}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case DATE_TIME_DIALOG:
			if (!TimerSet) {
				dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Guards against a second time callback appending a second time string to
						// the same date.
						if (!TimerSet) {
							String hour = hourOfDay + ":" + minute + ":00";
							String str = mEndTime.getText().toString();
							mEndTime.setText(str + " " + hour);
							TimerSet = true;
						}
					}
				}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar
						.get(Calendar.MINUTE), false);
			}
			break;
		}
		return dialog;
	}
	
	/**红包领用金额对应距离*/
	private void setAbout(Double mPriceDone) {
		List<LotteryDistancePriceObject> data = null;
		data = mLotteryDistancePriceObject;
		if (data == null || data.size() < 1) {//活动设置的领用范围
			return;
		}
		int count = 0;//可选距离档数
		int minDistance = 0;//每人领用一份的距离范围
		int sizeData = data.size();
		for (int i = 0; i < sizeData; i++) {
			int min_i = Integer.parseInt(data.get(i).sMin);
			int max_i = Integer.parseInt(data.get(i).sMax);
			if ((double)min_i <= mPriceDone && mPriceDone < (double)max_i) {
				int allDistance = Integer.parseInt(data.get(i).sDistance);//设置范围
				minDistance = Integer.parseInt(data.get(i).sDiff);//单人距离
				count = allDistance / minDistance;// 可选距离档数
			}else if (mPriceDone > max_i){//当前设置金额大于已存在最大限度
				int allDistance = Integer.parseInt(data.get(sizeData -1).sDistance);//设置范围
				minDistance = Integer.parseInt(data.get(sizeData -1).sDiff);//单人距离
				count = allDistance / minDistance;// 可选距离档数
			}
		}
		
		if (count >= 1) {
			String[] list = new String[count];
			for (int i = 0; i < count; i++) {
				// Options are whole multiples of the step; with step 200 and count 5 the choices
				// are "200米" through "1000米".
				list[i] = String.valueOf((i + 1) * minDistance) + "米";			
			}
			createShowPop(list);
		}else{
			return;
		}
	}

	/**
	 * Builds a fresh popup each time, replacing the previous one along with its items.
	 */
	private void createShowPop(String[] catlist) {
		popMenu = new CustomPopMune(mContext, R.layout.custom_popmenu,
				R.layout.custom_popmenu_item);
		popMenu.addItems(catlist);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}
	
	
	/**
	 * Never reset, so across the activity's life the table fetch is retried five times; the sixth
	 * failure shows the message and closes the screen.
	 */
	private int mLoDiPriceRunNum = 0;//获取失败重试次数
	/**
	 * 启动获取distance-price-list
	 */
	private void startLotteryDistancePriceRunnable() {
		if (mLotteryDistancePriceRunnable == null) {
			mLotteryDistancePriceRunnable = new LotteryDistancePriceRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						mLotteryDistancePriceObject = (List<LotteryDistancePriceObject>) msg.obj;
						break;
					default:
						if (mLoDiPriceRunNum < 5) {
							mLoDiPriceRunNum += 1;
							startLotteryDistancePriceRunnable();
							break;
						}
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						finish();
						break;
					}
				}
			});
		}
		// Each attempt and each retry runs the same runnable instance on a new thread.
		new Thread(mLotteryDistancePriceRunnable).start();
	}
}
