/*
 * Collects a text review, a star rating and up to four cropped photos for either a coupon or a
 * shop, then posts them on a background thread. onCreate builds the header, then reads the intent
 * extras to choose coupon mode (type 0, from the "item" object) or shop mode (type 1, from the
 * "cid" string), and wires the rating bar and the photo picker. Picked or captured photos are sent
 * to a crop step (request 97), whose output is compressed into a numbered thumb file, added to the
 * static thumbnail list of CashCouponRequestRunnable and shown in the image row. Submitting checks
 * the text, locks against repeat posts and starts the request, whose callback unlocks and, on
 * success, sets result 87 and closes.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRequestRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

import java.io.File;

public class UserCashSpeakAddActivity  extends BaseActivity {
	private Context mContext = this;
	private Activity activity = this;
	/**
	 * Counts accepted photos; it numbers the thumb files (thumb0.jpg, thumb1.jpg, and so on),
	 * gives the insert index in the image row, and reaching mMaxPicNum hides the add icon.
	 */
	private int mPicNum = 0;
	private int mMaxPicNum = 4;
	private ImageView mPicSrc;
	private LinearLayout mImageLay;
	private boolean mChangLogo = false;
	private CustomProgressDialog mCustomImageDialog;
	private TextView mTopTile;
	private String mStrTopTitle;
	/**
	 * Stays 0 until the user touches the rating bar; startPostSpeak raises anything below 1 to 1.
	 */
	private float mSetScore = 0;
	private TextView mSpeakStr;
	private TextView mSpeakContent;
	private TextView mImageAddStr;
	private CashCouponObject mCashObject;
	private String mAddImageString = "我要晒单";
	/**
	 * mId and mCid identify what is reviewed; mType is 0 in coupon mode and 1 in shop mode.
	 */
	private int mId = 0;
	private int mCid = 0;
	private int mType = 0;

	private String mCoord_x;

	private String mCoord_y;
	
	
	private CustomProgressDialog mCustomProgressDialog;
	private CashCouponRequestRunnable mCashCouponRequestRunnable;
	/**
	 * True while a post is in flight; cleared only in the request callback, which runs on success
	 * and failure alike.
	 */
	private boolean mCashCouponRequestRunnableLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_cash_can_speak);

		fillData();
	}

	// 添加数据
	private void fillData() {
		// 标题栏
		initHeader();
		// 加载其他动态添加的内容
		initContent();
		// 设置评分
		setRatBar();
		// 设置添加图片
		setAddImg();
	}

	// 初始化标题栏
	private void initHeader() {
		// 返回键
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		// 标题
		mTopTile = (TextView) findViewById(R.id.common_top_title);
		// 返回事件
		mBackBtn.setOnClickListener(onClick);
		mTopTile.setText("");
	}

	/**
	 * One listener shared by the back, submit and add-photo views, dispatched by view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.cash_can_speak_post_btn:
				checkNullString();
				break;
			case R.id.cash_can_speak_add_img_old:
				CustomProgressDialog.show(mCustomImageDialog);
				break;
			}
		}
	};

	private void initContent() {
		
		mCustomProgressDialog= CustomProgressDialog.createDialog(this);
		CustomProgressDialog.setBackCanncel(false);
		// 图片上传框
		mCustomImageDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mAddImageLayout);
		// 加载摄像头
		initCamera(activity, mCustomImageDialog);
		// 如果有传过来的商品对象
		Bundle bundle = getIntent().getExtras();
		// The bundle can be null when started without extras; both branches below allow for that.
		if (bundle != null) {
			mCashObject = (CashCouponObject) bundle.get("item");
		}
		// 有对象
		if (mCashObject != null) {
			mId = mCashObject.sId;
			mCid = mCashObject.sCId;
			mType = 0;
			mStrTopTitle = mCashObject.sTitle;
			mAddImageString = "我要晒单";
		} else {
			mId = 0;
			// With no bundle, or a cid below 1, there is nothing to review, so the activity
			// closes.
			mCid = bundle != null ? Common.objectToInteger(bundle.getString("cid")) : 0;
			if (mCid < 1) {
				// 没有CID没有对象 直接关闭
				finish();
				// This return only leaves initContent; fillData still goes on to setRatBar and
				// setAddImg after finish().
				return;
			}
			mType = 1;
			mStrTopTitle = "商铺评价";
			mAddImageString = "上传图片";
		}
		// 文字评分标识
		mSpeakStr = (TextView) findViewById(R.id.cash_can_speak_get_score_str);
		mSpeakStr.setVisibility(View.INVISIBLE);
		// 评论内容
		mSpeakContent = (TextView) findViewById(R.id.cash_can_speak_add_content);
		// 提交按钮
		Button mPostBtn = (Button) findViewById(R.id.cash_can_speak_post_btn);
		mPostBtn.setOnClickListener(onClick);
		// 标题
		mTopTile.setText(mStrTopTitle);
	}

	// 给星级打分
	private void setRatBar() {
		RatingBar ratingBar_Small = (RatingBar) findViewById(R.id.cash_can_speak_ratingbar);
		ratingBar_Small
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						System.out.println("rating-->" + rating);
						String str = "";
						// Bands are at most 1, above 1 up to 3, and above 3; for example 3.5 gets
						// the 好评 label.
						if (rating <= 1) {
							str = "差评";
						}
						if (rating > 1 && rating <= 3) {
							str = "中评";
						}
						if (rating > 3) {
							str = "好评";
						}
						mSpeakStr.setText(str);
						mSpeakStr.setVisibility(View.VISIBLE);
						// Kept as a float here; it is truncated to an int only when posting.
						mSetScore = rating;
					}
				});
	}

	// 设置添加图片
	private void setAddImg() {
		// 上传图片图标
		mPicSrc = (ImageView) findViewById(R.id.cash_can_speak_add_img_old);
		mPicSrc.setOnClickListener(onClick);
		// 显示图片的框
		mImageLay = (LinearLayout) findViewById(R.id.cash_can_speak_add_img_linearlayout);
		// 文字说明
		mImageAddStr = (TextView) findViewById(R.id.cash_can_speak_add_img_text);
		mImageAddStr.setText(mAddImageString);
	}

	// 判断文本框内容
	private void checkNullString() {
		String content = mSpeakContent.getText().toString().trim();
		// Length is checked after trimming, so whitespace-only text is rejected, though the
		// untrimmed text is what gets posted.
		if (content.length() < 1) {
			mApplicationUtil.ToastShow(mContext, "评论不能为空");
			mSpeakContent.requestFocus();
		} else {
			startPostSpeak();
		}
	}
	/**
	 * 当您调用 startActivityForResult() 方法时，Android 系统会显示相应的界面，
	 * 并且在用户使用完相应的界面后，会自动调用您的 Activity 的 
	 * onActivityResult() 方法。系统返回的数据就存储在了 data 参数里。
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop
		// returns early without reaching super.
		if (resultCode == 0)
			return;
		switch (requestCode) {
		// 拍照返回
		case 98:
			if (requestCode != Activity.RESULT_OK) {
				File temp = new File(Constants.SDCARD_IMG_PATH
						+ mTempName);
				// 用系统提供的图片裁
				CommonUtil.startPhotoZoom(activity,
						97, Uri.fromFile(temp), 0, 0);
			}
			break;
			
		// 直接把图片显示在窗体上,而不是显示成文件路径....
		case 97:
			if (requestCode != Activity.RESULT_OK) {
				// Proceeds only when CommonUtil holds a crop output URI; the cropped image itself
				// is read from the fixed cut temp path.
				if (CommonUtil.mTempImageUri != null) {
					// The first photo clears the static list shared with the runnable, so
					// thumbnails left from an earlier screen are not posted again.
					if (mPicNum == 0)
						CashCouponRequestRunnable.mThumbList.clear();
					// 取到图片
					mPicPath = Constants.SDCARD_IMG_CUT_TEMP;
					// 把图片保存为本地文件
					ImageObject imgobj = CommonUtil.getimage(mPicPath,
							Constants.SDCARD_IMG_PATH + "thumb" + mPicNum
									+ ".jpg");
					if (imgobj != null) {
						CashCouponRequestRunnable.mThumbList.add(imgobj.Path);
						mChangLogo = true;
						mPicNum++;
						int tW, tH;
						// Square thumbnail of 50 dp; for example, with mUseDP at 2.0 it is 100 by
						// 100 pixels.
						tW = tH = Integer.valueOf((int) (50 * BaseActivity.mUseDP));
						// 适应分辨率(dp)
						LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
								tW, tH);
						l.setMargins(0, 0, 13, 0);
						// 开始显示图片
						ImageView imageView = new ImageView(mContext);
						ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap,
								imageView);
						ImgGetUtil.addPostImageObject(imgobj);// 加入到图片队列
						// 图片填充
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setLayoutParams(l);
						// Inserted at index mPicNum - 1, so photos keep their order at the start
						// of the row ahead of views already placed after them.
						mImageLay.addView(imageView, (mPicNum - 1));
						if (mPicNum >= mMaxPicNum) {
							// 达到最大图片数后隐藏添加按钮
							mPicSrc.setVisibility(View.GONE);
						}
						// The picker dialog is hidden only when compression produced an image;
						// otherwise it stays open.
						CustomProgressDialog.hide(mCustomImageDialog);
					}
				}
			}
			break;
		// Gallery pick: the returned URI goes straight to the crop step with request code 97.
		case 99:// 读取SD里的图片
			// 用系统提供的图片裁
			if (requestCode != Activity.RESULT_OK) {
				CommonUtil.startPhotoZoom(activity,
						97, data.getData(), 0, 0);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Both dialogs were created on this activity, so they are dismissed before it is
		// destroyed.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		super.onDestroy();
	}

	// 提交评论
	private void startPostSpeak() {
		if (!mCashCouponRequestRunnableLock) {
			// 显示对话框
			CustomProgressDialog.show(mCustomProgressDialog);
			// 加锁防止重复提交
			mCashCouponRequestRunnableLock = true;
			// The runnable is built once and reused; its request fields are overwritten before
			// every run.
			if (mCashCouponRequestRunnable == null) {
				mCashCouponRequestRunnable = new CashCouponRequestRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									mApplicationUtil.ToastShow(mContext, "评论成功");
									Intent data = new Intent();
									// Result 87 together with mNeedReflesh tells the earlier
									// screen to reload.
									setResult(87, data);
									// 标示需要刷新之前的界面
									ManageData.mConfigObject.mNeedReflesh = true;
									finish();
									break;
								default:
									// Any other message code shows msg.obj as text, so failure
									// messages need a non-null obj.
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								mCashCouponRequestRunnableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
			}
			mCashCouponRequestRunnable.mCaseType = 1;
			mCashCouponRequestRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mCashCouponRequestRunnable.mId = mId;
			mCashCouponRequestRunnable.mCid = mCid;
			mCashCouponRequestRunnable.mType = mType;
			// The cast truncates: a rating of 3.5 posts 3, and an untouched bar (0) posts 1.
			int score = (int) mSetScore;
			if(score<1)
				score =1;
			mCashCouponRequestRunnable.mStar = score;
			mCashCouponRequestRunnable.mDiscript = mSpeakContent.getText()
					.toString();
			// The map position is used when its longitude is present and not "0"; otherwise both
			// coordinates fall back to the config values, so latitude always comes from the same
			// source as longitude.
			if (ManageData.getMapInfo().longitude!=null&&!ManageData.getMapInfo().longitude.equals("0")) {
				mCoord_x = ManageData.getMapInfo().longitude;
				mCoord_y = ManageData.getMapInfo().latitude;
			} else {
				mCoord_x = ManageData.mConfigObject.longitude;
				mCoord_y = ManageData.mConfigObject.latitude;
			}
			// Coordinates are set last; the thread started next reads every field set above.
			mCashCouponRequestRunnable.mCoord_x = mCoord_x;
			mCashCouponRequestRunnable.mCoord_y = mCoord_y;
			// 运行进程
			new Thread(mCashCouponRequestRunnable).start();
		}
	}
}
