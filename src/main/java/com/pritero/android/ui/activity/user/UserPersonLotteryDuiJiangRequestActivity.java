/*
 * Builds and submits a request about one item named by the "id" extra. onCreate starts a
 * background fetch of reasons, then wires the views and the photo dialog. When reasons arrive
 * (what == 1) they fill a popup menu, and picking one sets mRid and the reason label. A photo
 * comes back through onActivityResult via camera or gallery and then crop, and sets mPicPath and
 * mChangLogo. The post button runs checkNull, which starts UserDuiJiangRequestRunnable only when
 * id, reason and description are all present. It sends them with the login key, coordinates and an
 * optional image file, and a success toasts and finishes.
 */
package com.pritero.android.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.UserDuiJiangRequestReasonObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserDuiJiangRequestReasonRunnable;
import com.pritero.android.ui.runnable.UserDuiJiangRequestRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.List;

public class UserPersonLotteryDuiJiangRequestActivity extends BaseActivity{
	/**
	 * Both activity and mContext refer to this instance, passed where helpers want one type or the
	 * other.
	 */
	private Activity activity = UserPersonLotteryDuiJiangRequestActivity.this;
	private Context mContext = UserPersonLotteryDuiJiangRequestActivity.this;
	//请求理由objects
	private List<UserDuiJiangRequestReasonObject> mList;
	//popmenu
	private CustomPopMune popMenu;
	//请求理由id
	private String mRid = "";
	//奖券id
	private String mId = "";
	
	//原点坐标
	private String mCoord_x = "";
	/**
	 * The coordinates are filled just before each submit, from map info or config.
	 */
	private String mCoord_y = "";
	
	//类别个数
	private int mCountCat = 0;
	//是否改变图标
	private boolean mChangLogo  = false;
	//是否能够选择请求理由
	private boolean canChoiseReason = false;
	
	//UI
	//请求理由选择view
	private LinearLayout mReasonChose;
	//请求理由
	private TextView mReason;
	//关于
	private EditText mReasonAbout;
	//照片
	private ImageView mImageView;
	//请求理由线程
	private UserDuiJiangRequestReasonRunnable mUserDuiJiangRequestReasonRunnable;
	//兑奖线程
	private UserDuiJiangRequestRunnable mUserDuiJiangRequestRunnable;
	//对话框
	private CustomProgressDialog mCustomProgressDialog;
	private CustomProgressDialog mCustomImageDialog;
	
	/**
	 * Defaults to "1" and is replaced by the "type" extra when present; "2" only triggers a toast.
	 */
	private String mType = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar runs before super.onCreate, and the reason fetch starts before the views are
		// found. The fetch callback touches only the list and the popup menu.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_lottery_duijiang_request);
		startDuiJiangRequestReasonRunnable();
		fillData();
	}
	//初始化变量
	private void initVar() {
		// setBackCanncel(false) is called between the two dialogs, after the progress dialog is
		// created and before the image dialog.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		
		CustomProgressDialog.setBackCanncel(false);
		mCustomImageDialog = CustomProgressDialog.createDialog(this,CustomProgressDialog.ModelType.mAddImageLayout);
	}
	//初始化view
	private void fillData() {
		initTitle();
		initContent();
		
		// initCamera receives the image dialog, which the image tap shows and a successful crop
		// hides.
		initCamera(activity, mCustomImageDialog);
	}
	//标题
	private void initTitle() {
		
		// The "id" extra must be present; unlike "type", this read has no try around it.
		mId = getIntent().getStringExtra("id").toString();
		
		try {
			// A missing "type" throws inside the try and leaves the default "1".
			mType = getIntent().getStringExtra("type").toString();
		} catch (Exception e) {
		}
		
		if (mType.equals("2")) {
			mApplicationUtil.ToastShow(mContext, "这是现金券投诉界面");
		}
		
		Button mBackBtn = (Button) findViewById(R.id.user_duijiang_back_btn);
		mBackBtn.setOnClickListener(onClick);
		
		Button mRequestBtn = (Button) findViewById(R.id.user_duijiang_request_post_btn);
		mRequestBtn.setOnClickListener(onClick);
	}
	//内容
	private void initContent() {
		mReasonChose = (LinearLayout) findViewById(R.id.user_duijiang_request_reason_chose);
		mReasonChose.setOnClickListener(onClick);
		mReason = (TextView) findViewById(R.id.user_duijiang_request_reason);
		
		mReasonAbout = (EditText) findViewById(R.id.user_duijiang_request_about);
		mImageView = (ImageView) findViewById(R.id.user_duijiang_request_addimage);
		mImageView.setOnClickListener(onClick);
	}
	
	//按钮点击事件
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_duijiang_back_btn:
				finish();
				break;
			case R.id.user_duijiang_request_reason_chose:
				// Until the reasons load, popMenu is null and canChoiseReason is false, so a tap
				// here does nothing.
				if (canChoiseReason) {
					popMenu.showAsDropDown(v);
				}
				break;
			case R.id.user_duijiang_request_addimage:
				CustomProgressDialog.show(mCustomImageDialog);
				break;
			case R.id.user_duijiang_request_post_btn:
				checkNull();
				break;
			default:
				break;
			}
		}
	};
	//检测空
	protected void checkNull() {
		// The checks run in order and only the first failure is shown. The description is trimmed,
		// so text of only spaces is rejected.
		if (mId.equals("")) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Lottery_DuiJiang_Request_No_Id));
		}else if (mRid.equals("") || mReason.getText().toString().equals("")) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Lottery_DuiJiang_Request_Reason_Null));
		}else if (mReasonAbout.getText().toString().trim().length() < 1){
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Lottery_DuiJiang_Request_About_String_Null));
		}else {
			startDuiJiangRequestRunnable();
		}
	}
	//启动兑奖线程
	private void startDuiJiangRequestRunnable() {
		// The submit runnable is built once; its fields are set again on every submit.
		if (mUserDuiJiangRequestRunnable == null) {
			mUserDuiJiangRequestRunnable = new UserDuiJiangRequestRunnable(new IRefreshUIContainer() {
				
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						mApplicationUtil.ToastShow(mContext, getString(R.string.User_Lottery_DuiJiang_Request_Success));
						finish();
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
			});
		}
		
		// The dialog is shown before the thread starts and hidden in refreshUI for any result
		// code.
		CustomProgressDialog.show(mCustomProgressDialog);
		
		mUserDuiJiangRequestRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
		mUserDuiJiangRequestRunnable.mId = mId;
		mUserDuiJiangRequestRunnable.mRid = mRid;
		mUserDuiJiangRequestRunnable.mTitle = mReason.getText().toString();
		mUserDuiJiangRequestRunnable.mDiscript = mReasonAbout.getText().toString();
		// The image file is attached only after a crop has succeeded and set mPicPath.
		if (mChangLogo) {
			mUserDuiJiangRequestRunnable.mImgFile = new File(mPicPath);
		}
		// Map info wins unless its longitude is null or "0". For example, a map longitude of "0"
		// sends the config longitude and latitude; latitude always comes from the same source as
		// longitude.
		if (ManageData.getMapInfo().longitude != null && !ManageData.getMapInfo().longitude.equals("0")) {
			mCoord_x = ManageData.getMapInfo().longitude;
			mCoord_y = ManageData.getMapInfo().latitude;
		}else {
			mCoord_x = ManageData.mConfigObject.longitude;
			mCoord_y = ManageData.mConfigObject.latitude;
		}
		mUserDuiJiangRequestRunnable.mCoord_x = mCoord_x;
		mUserDuiJiangRequestRunnable.mCoord_y = mCoord_y;
		new Thread(mUserDuiJiangRequestRunnable).start();
	}
	//启动兑奖请求理由线程
	private void startDuiJiangRequestReasonRunnable() {
		if (mUserDuiJiangRequestReasonRunnable == null) {
			mUserDuiJiangRequestReasonRunnable = new UserDuiJiangRequestReasonRunnable(new IRefreshUIContainer() {
				
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 0:
						// A code of 0 starts the same runnable again on a new thread, so the fetch
						// repeats until another code arrives.
						startDuiJiangRequestReasonRunnable();
						break;
					case 1:
						mList = (List<UserDuiJiangRequestReasonObject>)msg.obj;
						canChoiseReason = true;
						setAbout();
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
				}
			});
		}
		new Thread(mUserDuiJiangRequestReasonRunnable).start();
	}
	//填充选择原因
	private void setAbout() {
		// The title array keeps list order; an empty list gives an empty menu and leaves mRid
		// empty.
		mCountCat = mList.size();
		String[] list = new String[mCountCat];
		if (mCountCat>0) {
			for (int i=0; i<mCountCat; i++) {
				list[i] = mList.get(i).sTitle;
			}
		}
		createShowPop(list);
	}
	//创建popmenu
	private void createShowPop(String[] catlist) {
		popMenu = new CustomPopMune(mContext, R.layout.custom_popmenu,
				R.layout.custom_popmenu_item);
		popMenu.addItems(catlist);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
	}
	//popmenu item 点击变量
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parnet, View view, int position,
				long id) {
			// The pick is matched by title text, not position. With duplicate titles, the last
			// match sets mRid.
			String name = parnet.getAdapter().getItem(position)
					.toString();
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++) {
					if (name.equals(mList.get(i).sTitle)) {
						mRid = mList.get(i).sId;
						mReason.setText(mList.get(i).sTitle);
					}
				}
			}
			// The menu closes even when no title matched.
			popMenu.dismiss();
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored completely, including the super call.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {

			// Codes 98 (camera) and 99 (gallery) both start a crop that returns with code 97. The
			// camera case crops the temporary file named mTempName under SDCARD_IMG_PATH.
			case 98:
				// 拍张图完成后只要不返回错误,直接裁剪制作
				if (requestCode != Activity.RESULT_OK) {
					File temp = new File(Constants.SDCARD_IMG_PATH+ mTempName);
					CommonUtil.startPhotoZoom(activity,97, Uri.fromFile(temp), 0, 0);
				}
				break;

			case 99:
				if (requestCode != Activity.RESULT_OK) { // 照片选择
					CommonUtil.startPhotoZoom(activity,97, data.getData(), 0, 0);
				}
				break;
			case 97:
				if (requestCode != Activity.RESULT_OK) { // 截图完成
					// A crop result is read back from SDCARD_IMG_CUT_TEMP. On success the image is
					// shown and registered with ImgGetUtil, and its path is kept for upload.
					if (CommonUtil.mTempImageUri != null) {
						ImageObject imgobj = CommonUtil.getimage(Constants.SDCARD_IMG_CUT_TEMP);
						if (imgobj != null) {
							ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap,mImageView);
							ImgGetUtil.addPostImageObject(imgobj);
							mImageView.setVisibility(View.VISIBLE);
							mChangLogo = true;
							mPicPath = imgobj.Path;
							CustomProgressDialog.hide(mCustomImageDialog);
						}
					}
				}
				break;
			default:
				break;
			}// switch
			super.onActivityResult(requestCode, resultCode, data);

		}
	}
	
	@Override
	protected void onDestroy() {
		//清空变量
		if (mList != null) {
			mList.clear();
		}
		// onDestroy empties the reason list and removes the stored post image, then dismisses both
		// dialogs.
		ImgGetUtil.delPostImageObject();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomImageDialog);
		super.onDestroy();
	}
	
	
	
}
