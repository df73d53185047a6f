/*
 * Lets the user write a text post with up to four cropped photos and an address line, then uploads
 * it through a SpeakAddRunnable on a new thread. A single click listener handles back, post,
 * opening the image dialog and refreshing the address. Photos return through onActivityResult:
 * requests 98 and 99 pass an image on to cropping under request 97, and each cropped result
 * becomes a thumbnail. The thumbnail's path goes into the static SpeakAddRunnable.mThumbList and
 * the image goes into ImgGetUtil's post list. On success the activity sets result 86 and finishes.
 * onDestroy clears the posted images and dismisses both dialogs.
 */
package com.pritero.android.ui.activity.speak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.SpeakAddRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;

public class SpeakAddActivity extends BaseActivity
{
	/**
	 * Both activity and mContext alias this so the anonymous listeners and the callback can reach
	 * the activity directly.
	 */
	private Activity activity = this;
	private ImageView mPicSrc;
	private LinearLayout mImageLay;
	/**
	 * mPicNum counts the thumbnails added so far. It also numbers the next thumbnail file and
	 * gives its insert position in the image row.
	 */
	private int mPicNum = 0;
	private int mMaxPicNum = 4;
	private SpeakAddRunnable mSpeakAddRunnable;
	/**
	 * Set when an upload starts and cleared only in refreshUI, so further post taps are ignored
	 * while a request is running.
	 */
	private boolean mSpeakAddRunnableLock = false;
	private CustomProgressDialog mCustomProgressDialog, mCustomImageDialog;
	private EditText mContent;
	private String mBid;
	private String mBTitle = "";
	private TextView mAddressView;
	private location mlocation = new location();
	private Handler myHandler = new Handler();
	private Context mContext = this;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The dialogs are created before super.onCreate runs, and the layout must be set before
		// fillData looks up any views.
		initVar();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home_speak_add);
		fillData();
	}

	private void initVar()
	{
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mCustomImageDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mAddImageLayout);
	}

	private void fillData()
	{
		try
		{
			// If there are no extras the call throws and is caught, so mBid stays null and
			// initContent later turns it into "0".
			mBid = this.getIntent().getExtras().getString("mBid");
			mBTitle = this.getIntent().getExtras().getString("mTitle");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		initTitle();
		initContent();
		this.initCamera(activity, mCustomImageDialog);
		getWindowWH();
	}

	/**
	 * 初始化标头
	 */
	private void initTitle()
	{
		Button mBackBtn = (Button) findViewById(R.id.speak_add_back_btn);
		mBackBtn.setOnClickListener(onClick);
		Button mPostBtn = (Button) findViewById(R.id.speak_add_post_btn);
		mPostBtn.setOnClickListener(onClick);
	}

	/**
	 * 初始化发表内容
	 */
	private void initContent()
	{
		mPicSrc = (ImageView) findViewById(R.id.speak_add_img_btn);
		mPicSrc.setOnClickListener(onClick);
		mImageLay = (LinearLayout) findViewById(R.id.speak_add_img_linearlayout);
		mContent = (EditText) findViewById(R.id.speak_add_about_content);
		LinearLayout mAddressLay = (LinearLayout) findViewById(R.id.speak_add_address_layout);
		mAddressLay.setOnClickListener(onClick);
		// The simulated click schedules the first address fill as soon as the screen opens, 1500
		// ms later.
		mAddressLay.performClick();
		mAddressView = (TextView) findViewById(R.id.speak_add_address);
		// A missing or non-positive business id becomes "0", so startSpeakAddRunnable leaves
		// mBusinessId unset.
		if (mBid == null || Integer.valueOf(mBid) < 1)
		{
			mBid = "0";
		}
	}

	/**
	 * 验证为空数据
	 */
	private void checkNullString()
	{
		// Empty text only shows a toast and moves focus to the field; no request is sent.
		if (mContent.getText().length() < 1)
		{
			mApplicationUtil.ToastShow(mContext, mContext.getString(R.string.Speak_Add_Must_Have_Content));
			mContent.requestFocus();
		} else
		{
			startSpeakAddRunnable();
		}
	}

	/**
	 * 释放列表数据
	 */
	@Override
	protected void onDestroy()
	{
		// Clears the image objects collected by addPostImageObject while photos were added.
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled result is ignored for every request code, and then super is not called
		// either.
		if (resultCode == RESULT_CANCELED) return;
		switch (requestCode)
		{
			case 97:
				if (requestCode != Activity.RESULT_OK && CommonUtil.mTempImageUri != null)
				{
					if (mPicNum == 0)
					{
						// The first photo of this screen empties the shared static thumbnail list,
						// so paths from an earlier post are not sent again.
						SpeakAddRunnable.mThumbList.clear();
					}
					mPicPath = Constants.SDCARD_IMG_CUT_TEMP;
					// Each thumbnail gets its own file; for example the third photo, with mPicNum
					// 2, is written as thumb2.jpg.
					ImageObject imgobj = CommonUtil.getimage(mPicPath, Constants.SDCARD_IMG_PATH + "thumb" + mPicNum + ".jpg");
					if (imgobj != null)
					{
						SpeakAddRunnable.mThumbList.add(imgobj.Path);
						mPicNum++;
						// The thumbnail is a square of 40 scaled by mUseDP; with mUseDP at 1.5 it
						// is 60 px wide.
						int width = (int) (40.0 * mUseDP);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
						params.setMargins(0, 0, 13, 0);
						ImageView imageView = new ImageView(mContext);
						ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, imageView);
						ImgGetUtil.addPostImageObject(imgobj);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setLayoutParams(params);
						// Inserting at mPicNum - 1 keeps the thumbnails in order, ahead of any
						// later children in the row.
						mImageLay.addView(imageView, mPicNum - 1);
						// When the fourth photo is added, the add button is hidden so no more can
						// be picked.
						if (mPicNum >= mMaxPicNum)
						{
							mPicSrc.setVisibility(View.GONE);
						}
						CustomProgressDialog.hide(mCustomImageDialog);
					}
				}
				break;
			case 98:
				if (requestCode != Activity.RESULT_OK)
				{
					File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
					CommonUtil.startPhotoZoom(activity, 97, Uri.fromFile(temp), 0, 0);
				}
				break;
			case 99:
				if (requestCode != Activity.RESULT_OK)
				{
					CommonUtil.startPhotoZoom(activity, 97, data.getData(), 0, 0);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理地址
	 * 
	 */
	class location implements Runnable
	{
		/**
		 * When the map latitude is empty or "0", the configured city name is shown; otherwise the
		 * map address is shown.
		 */
		public void run()
		{
			if (ManageData.getMapInfo().latitude.length() < 1 || ManageData.getMapInfo().latitude.equals("0"))
			{
				mAddressView.setText(ManageData.mConfigObject.sCity);
			} else
			{
				mAddressView.setText(ManageData.getMapInfo().address);
			}
		}
	}

	/**
	 * 建立网络线程
	 */
	private void startSpeakAddRunnable()
	{
		if (!mSpeakAddRunnableLock)
		{
			mSpeakAddRunnableLock = true;
			// The runnable and its callback are built once and reused. Every field is set again
			// before each upload starts.
			if (mSpeakAddRunnable == null)
			{
				mSpeakAddRunnable = new SpeakAddRunnable(new IRefreshUIContainer()
				{
					@Override
					public void refreshUI(Message msg)
					{
						switch (msg.what)
						{
							case 82:
								// For code 82 the server's message is shown before the same
								// success toast.
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								// falls through to the success handling
							case 1:
								mApplicationUtil.ToastShow(mContext, getString(R.string.Business_Lottery_Add_Success));
								Intent data = new Intent();
								// Any result that is not cancelled makes SpeakListActivity, which
								// opened this screen with request 86, reload its list.
								setResult(86, data);
								finish();
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						// The lock is released and the dialog hidden for every message code,
						// including errors.
						mSpeakAddRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			CustomProgressDialog.show(mCustomProgressDialog);
			mSpeakAddRunnable.mOperation = "add";
			mSpeakAddRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mSpeakAddRunnable.mBusinessName = mBTitle;
			mSpeakAddRunnable.mAddress = mAddressView.getText().toString();
			mSpeakAddRunnable.mContent = mContent.getText().toString();
			// With id "0" mBusinessId is not assigned, so the runnable keeps whatever value it
			// already had.
			if (Integer.valueOf(mBid) > 0)
			{
				mSpeakAddRunnable.mBusinessId = mBid;
			}
			// When a GPS city is known, the live map coordinates are used (x is longitude, y is
			// latitude); otherwise the configured city and stored coordinates are used.
			if (ManageData.mConfigObject.gpsCity != null && !ManageData.mConfigObject.gpsCity.equals(""))
			{
				mSpeakAddRunnable.mCity = ManageData.mConfigObject.gpsCity;
				mSpeakAddRunnable.mCoord_x = ManageData.getMapInfo().longitude;
				mSpeakAddRunnable.mCoord_y = ManageData.getMapInfo().latitude;
			} else
			{
				mSpeakAddRunnable.mCity = ManageData.mConfigObject.sCity;
				mSpeakAddRunnable.mCoord_x = ManageData.mConfigObject.longitude;
				mSpeakAddRunnable.mCoord_y = ManageData.mConfigObject.latitude;
			}
			Thread thread = new Thread(mSpeakAddRunnable);
			thread.start();
		}
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.speak_add_back_btn:
					finish();
					break;
				case R.id.speak_add_post_btn:
					checkNullString();
					break;
				case R.id.speak_add_img_btn:
					CustomProgressDialog.show(mCustomImageDialog);
					break;
				case R.id.speak_add_address_layout:
					// Removing the pending callback first means repeated taps lead to one refresh,
					// 1500 ms after the last tap.
					myHandler.removeCallbacks(mlocation);
					myHandler.postDelayed(mlocation, 1500);
					break;
			}
		}
	};
}
