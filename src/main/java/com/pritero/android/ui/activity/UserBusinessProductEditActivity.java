/*
 * Lets the user add a product: it shows the image whose path arrives in the "imgPath" extra,
 * collects a title and a description, and submits them with the product id from the "pid" extra.
 * Image, voice and crop actions start other activities under the RESULT_* request codes, and
 * onActivityResult routes their replies back. Album and camera picks both pass through an 800x800
 * crop whose output replaces mPicPath. Submitting runs a reused ProductRunnable on a new thread,
 * guarded by mProductRunnableLock until its refreshUI callback clears the lock and hides the
 * progress dialog.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.msc.MscSpeakModel;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.ArrayList;

public class UserBusinessProductEditActivity extends Activity {

	public static final int RESULT_VOICE = 1;
	public static final int RESULT_ALBUM = 2;
	public static final int RESULT_PIC_CUT_SAVE = 3;
	public static final int RESULT_CAMERA = 4;

	/**
	 * Static, so the name given to a camera shot outlives this instance and is still there when
	 * onActivityResult rebuilds the file path.
	 */
	private static String mTempName = "";

	private Button mUserBusinessProductEditBack;
	private Button mUserBusinessProductEditSuccess;
	private ImageView mUserBusinessProductEditImage;
	private ImageButton mUserBusinessProductEditImageClose;

	private Button mUserBusinessProductEditVoice;
	private Button mUserBusinessProductEditVoice2;
	private EditText mUserBusinessProductEditContent;
	private EditText mUserBusinessProductEditContentTitle;
	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCustomImageDialog;
	private ProductRunnable mProductRunnable;

	private Context mContext;
	public ManageData mManageData = null;
	public ApplicationUtil mApplicationUtil = null;

	/**
	 * Set when an upload thread starts and cleared in refreshUI, so repeated taps on the submit
	 * button start no second upload while one is running.
	 */
	private boolean mProductRunnableLock = false;
	private String mPicPath = "";
	private String mPid;

	private TextView mCustomImageTitle;
	private Button mCustomImageCannelBtn;
	private Button mCustomImageAlbum;
	private Button mCustomImageCamera;
	private File mFileSdCard;
	private String mAppid = "YOUR_IFLYTEK_APPID";
	private RecognizerDialog isrDialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar runs before super.onCreate, and it must come before addActivity because it is
		// what assigns mApplicationUtil.
		initVar(UserBusinessProductEditActivity.this);
		mApplicationUtil.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_product_edit);
		// builderUI calls findViewById, so it has to run after setContentView has inflated the
		// layout.
		builderUI();
	}

	private void initVar(Context pContext) {
		mContext = pContext;
		mApplicationUtil = (ApplicationUtil) getApplication();
		mManageData = ApplicationUtil.getManageData();
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(UserBusinessProductEditActivity.this);
		CustomProgressDialog.setBackCanncel(true);
		mCustomImageDialog = CustomProgressDialog
				.createDialog(mContext,
						CustomProgressDialog.ModelType.mAddProductLayout);
	}

	private void builderUI() {
		// mPicPath starts as the passed image and is later overwritten only by a successful crop.
		// It is what the upload reads.
		mPicPath = getIntent().getStringExtra("imgPath");
		mPid = getIntent().getStringExtra("pid");

		mUserBusinessProductEditBack = (Button) findViewById(R.id.user_business_product_edit_back);
		mUserBusinessProductEditBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mUserBusinessProductEditSuccess = (Button) findViewById(R.id.user_business_product_edit_success);
		mUserBusinessProductEditSuccess
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The title is checked before the description, so with both empty only the
						// title message is shown. Only when both are non-empty is the progress
						// dialog shown and the upload started.
						if (mUserBusinessProductEditContentTitle.getText()
								.length() < 1) {
							ApplicationUtil.ToastShow(mContext,
									R.string.User_Text_BusinessesProductTitleEmpty);
						} else if (mUserBusinessProductEditContent.getText()
								.length() < 1) {
							ApplicationUtil.ToastShow(mContext,
									R.string.User_Text_BusinessesProductEditEmpty);
						} else {
							mCustomProgressDialog.show();
							productRunnable();
						}
					}
				});

		mUserBusinessProductEditImage = (ImageView) findViewById(R.id.user_business_product_edit_image);
		mUserBusinessProductEditImage.setImageBitmap(BitmapFactory
				.decodeFile(mPicPath));

		// Places the image-choice dialog at the bottom of the window. Its buttons are looked up
		// inside the dialog, not in the activity layout.
		mCustomImageDialog.getWindow().setGravity(Gravity.BOTTOM);
		mCustomImageTitle = (TextView) mCustomImageDialog
				.findViewById(R.id.product_dialog_title);
		mCustomImageTitle.setText(R.string.User_Text_BusinessesProductDialog);

		mCustomImageCannelBtn = (Button) mCustomImageDialog
				.findViewById(R.id.product_dialog_cancel);
		mCustomImageCannelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide rather than dismiss keeps the dialog and its listeners intact, so the same
				// instance can be shown again.
				mCustomImageDialog.hide();
			}
		});

		mCustomImageAlbum = (Button) mCustomImageDialog
				.findViewById(R.id.product_dialog_album);
		mCustomImageAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A millisecond count of 1234 gives "1234.jpg" under Constants.SDCARD_IMG_PATH.
				// The album reply itself is read from the returned Uri, not from this file.
				mTempName = System.currentTimeMillis() + ".jpg";
				mFileSdCard = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil.startAlbumCall(
						UserBusinessProductEditActivity.this,
						UserBusinessProductEditActivity.RESULT_ALBUM);

			}
		});

		mCustomImageCamera = (Button) mCustomImageDialog
				.findViewById(R.id.product_dialog_camera);
		mCustomImageCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is handed mFileSdCard as its target. RESULT_CAMERA later rebuilds
				// that same path from mTempName.
				mTempName = System.currentTimeMillis() + ".jpg";
				mFileSdCard = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil
						.startCameraCall(
								UserBusinessProductEditActivity.this,
								UserBusinessProductEditActivity.RESULT_CAMERA,
								mFileSdCard);

			}
		});

		mUserBusinessProductEditImageClose = (ImageButton) findViewById(R.id.user_business_product_edit_image_close);
		mUserBusinessProductEditImageClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This button opens the album/camera choice dialog, not a close action.
				mCustomImageDialog.show();
			}
		});

		mUserBusinessProductEditVoice = (Button) findViewById(R.id.user_business_product_edit_voice_btn);
		mUserBusinessProductEditVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonUtil.startVoiceCall(
						UserBusinessProductEditActivity.this,
						UserBusinessProductEditActivity.RESULT_VOICE);
			}
		});
		mUserBusinessProductEditVoice2 = (Button) findViewById(R.id.user_business_product_edit_voice_btn2);
		// Without system voice input, offer the iFlytek recognizer instead
		if (mManageData.mConfigObject.bIsVoice) {
		} else {
			mUserBusinessProductEditVoice.setVisibility(View.GONE);
			// The dialog is built only in this branch. If bIsVoice is set, isrDialog2 stays null
			// and the click handler below does nothing.
			isrDialog2 = new RecognizerDialog(mContext, "appid=" + mAppid);
			if (null != isrDialog2) {
				mUserBusinessProductEditVoice2.setVisibility(View.VISIBLE);
			}
		}
		mUserBusinessProductEditVoice2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != isrDialog2) {
					// The engine and the 16k sample rate are set again on each click, just before
					// the dialog is shown.
					isrDialog2.setEngine("vsearch", null, null);
					isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
					isrDialog2.show();
					// A new listener, with a fresh MscSpeakModel, is set on every click, so text
					// from an earlier session is never appended again.
					isrDialog2.setListener(new RecognizerDialogListener() {
						MscSpeakModel data = new MscSpeakModel();

						@Override
						public void onEnd(SpeechError error) {
							// Appends to the description only when something was recognised, then
							// moves the cursor to the end. The dialog is dismissed only in that
							// case.
							if (data.speakString != null
									&& !data.speakString.equals("")) {

								mUserBusinessProductEditContent.setText(mUserBusinessProductEditContent
										.getText()
										.toString()
										+ data.speakString);
								mUserBusinessProductEditContent
										.setFocusable(true);
								mUserBusinessProductEditContent.requestFocus();
								mUserBusinessProductEditContent
										.setSelection(mUserBusinessProductEditContent
												.length());

								isrDialog2.dismiss();
							}
						}

						@Override
						public void onResults(ArrayList<RecognizerResult> results,
								boolean isLast) {

							// Concatenates the text of every result in the batch, e.g. "red " and
							// "cup" become "red cup".
							if (null != results) {
								StringBuilder ret = new StringBuilder();
								for (RecognizerResult recognizerResult : results) {
									ret.append(recognizerResult.text);
								}
								// Each result batch is appended to the text already recognised.
								if (null == data.speakString) {
									data.speakString = (String.valueOf(ret));
								} else {
									data.speakString += ret;
								}

							}

						}

					});
				}

			}
		});

		mUserBusinessProductEditContent = (EditText) findViewById(R.id.user_business_product_edit_content);
		mUserBusinessProductEditContentTitle = (EditText) findViewById(R.id.user_business_product_edit_content_title);
	}

	private void productRunnable() {
		// The runnable and its callback are created once and reused, so each upload overwrites the
		// same fields before a new thread is started.
		if (mProductRunnable == null) {
			mProductRunnable = new ProductRunnable(new IRefreshUIContainer() {

				@Override
				public void refreshUI(Message pMsg) {
					// What 1 means success: a toast, then the product list is opened and this
					// screen finishes. Any what value not listed shows nothing but still reaches
					// the unlock below.
					switch (pMsg.what) {
					case 1:

						ApplicationUtil.ToastShow(mContext, R.string.User_Prouduct_Add_Success);

						Intent mIntent = new Intent(
								UserBusinessProductEditActivity.this,
								UserBussinessProductListActivity.class);
						startActivity(mIntent);
						finish();

						break;
					case 0:
					case 27:
					case 29:
					case 30:
					case 31:
					case 32:
						// The message carries the string resource id to show
						ApplicationUtil.ToastShow(mContext, Integer.valueOf(pMsg.obj.toString()));
						break;
					}
					// Runs for every message, so the lock is released and the progress dialog
					// hidden whether the upload succeeded or failed.
					mProductRunnableLock = false;
					mCustomProgressDialog.hide();
				}
			});
		}
		if (!mProductRunnableLock) {
			// The lock is taken before the fields are filled and the thread started, so a second
			// tap arriving meanwhile sees it already set.
			mProductRunnableLock = true;
			mProductRunnable.mTitle = mUserBusinessProductEditContentTitle
					.getText().toString();
			mProductRunnable.mDescript = mUserBusinessProductEditContent
					.getText().toString();
			// The operation is always "add" here, sent with the login key held in the shared
			// config.
			mProductRunnable.mOperation = "add";
			mProductRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
			// The upload uses the "imgPath" extra, or the cropped image once one has been chosen.
			mProductRunnable.mImgFile = new File(mPicPath);
			mProductRunnable.mPid = mPid;
			new Thread(mProductRunnable).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 0 is Activity.RESULT_CANCELED. A cancelled voice, album, crop or camera action changes
		// nothing.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		// 语音
		case RESULT_VOICE:
			if (requestCode == -1) {
			} else {
				ArrayList<String> results = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// Only the first recognised candidate is used. It is appended to the existing
				// description, not substituted for it.
				String pieData = results.get(0);

				mUserBusinessProductEditContent
						.setText(mUserBusinessProductEditContent.getText()
								.toString() + pieData);
				mUserBusinessProductEditContent.setFocusable(true);
				mUserBusinessProductEditContent.requestFocus();
				mUserBusinessProductEditContent
						.setSelection(mUserBusinessProductEditContent.length());
			}

			break;
		// 相册
		case RESULT_ALBUM:
			if (requestCode == -1) {
			} else {
				// Sends the picked image's Uri to the crop step with an 800 by 800 size. Its reply
				// returns as RESULT_PIC_CUT_SAVE.
				CommonUtil.startPhotoZoom(
						UserBusinessProductEditActivity.this,
						UserBusinessProductEditActivity.RESULT_PIC_CUT_SAVE,
						data.getData(), 800, 800);
			}
			break;
		// 剪切
		case RESULT_PIC_CUT_SAVE:
			if (requestCode == -1) {
			} else {
				// The image and mPicPath switch to the fixed crop path
				// Constants.SDCARD_IMG_CUT_TEMP only when CommonUtil.mTempImageUri is set.
				// Otherwise the earlier image stays in use.
				if (null != CommonUtil.mTempImageUri) {
					mUserBusinessProductEditImage.setImageBitmap(BitmapFactory
							.decodeFile(Constants.SDCARD_IMG_CUT_TEMP));
					mPicPath = Constants.SDCARD_IMG_CUT_TEMP;
					mCustomImageDialog.hide();

				}
			}
			break;
		// 相机
		case RESULT_CAMERA:
			if (requestCode == -1) {
			} else {
				// Rebuilds the shot's path from the static mTempName and sends it to the same crop
				// step as the album.
				File mTempFile = new File(Constants.SDCARD_IMG_PATH + mTempName);
				CommonUtil
						.startPhotoZoom(
								UserBusinessProductEditActivity.this,
								UserBusinessProductEditActivity.RESULT_PIC_CUT_SAVE,
								Uri.fromFile(mTempFile), 800, 800);

			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy, so their windows do not stay attached
		// after the activity is gone.
		mCustomImageDialog.dismiss();
		mCustomProgressDialog.dismiss();
		super.onDestroy();
	}

}
