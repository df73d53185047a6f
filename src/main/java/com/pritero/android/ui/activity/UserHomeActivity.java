/*
 * Shows the signed-in user's home screen in a personal or a business variant, chosen from the
 * stored login type. onCreate wires the views and a bottom picture-chooser dialog, then starts a
 * background "info" request whose callback fills in the name, tag, image and menu. An album or
 * camera pick goes through onActivityResult to a crop step, then to an "edit" request that uploads
 * the cropped file and shows it in the header. The temporary image name is kept in a static field
 * and saved instance state, so the camera result can still find its file. Menu rows open other
 * activities and pass along the uid that the info callback stored.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.data.object.UserPersonalObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserBusinessesInfoRunnable;
import com.pritero.android.ui.runnable.UserPersonalInfoRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.AsynImageLoader;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserHomeActivity extends Activity implements AdapterView.OnItemClickListener{

	private Context mContext;
	public ManageData  mManageData = null;
	public ApplicationUtil mApplicationUtil = null;
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Overwritten from the stored login type in builderUI; it also picks the row group in menuData
	 * and which request variant runs.
	 */
	private int mType = 0;//0表示个人 1表示商家
	/**
	 * Stays null until an info callback succeeds; onItemClick passes it as the "uid" extra.
	 */
	private String mUid;
	
	private ImageView mUserHeader;
	private TextView mUserTag;
	private TextView mUserName;
	private ImageView mUserSex;
	private Button mUserBack;
	private Button mUserExit;
	private TextView mUserTitle;
	private ListView mUserMenu;
	private UserPersonalInfoRunnable mUserPersonalInfoRunnable;
	private UserBusinessesInfoRunnable mUserBusinessesInfoRunnable;
	//change header
	private CustomProgressDialog mCustomProgressHeaderDialog;
	private Button   mCustomImageCannelBtn;
	private Button   mCustomImageAlbum;
	private Button   mCustomImageCamera;
	private TextView mCustomImageTitle;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	public static final int RESULT_ALBUM = 2;
	public static final int RESULT_CAMERA = 3;
	public static final int RESULT_PIC_CUT_SAVE = 4;
	/**
	 * Static, so it is shared across instances; onCreate restores it from the "tempName" key if
	 * the activity was recreated.
	 */
	private static String mTempName = "";
	private File mFileSdCard;  //相机源文件
	/**
	 * Separate runnable instances for uploads, so the "edit" callbacks stay apart from the "info"
	 * ones.
	 */
	private UserPersonalInfoRunnable mUserPersonalInfoHeaderRunnable;
	private UserBusinessesInfoRunnable mUserBusinessesInfoImageRunnable;
	//编辑必须
	public static final int RESULT_TYPE_EDIT = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must run before builderUI and builderHeader, which use mManageData and both dialogs.
    	this.initVar(this);
        mApplicationUtil.addActivity(this);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("tempName")) {
        	mTempName = savedInstanceState.getString("tempName");
        }
        setContentView(R.layout.activity_user_home);
        this.builderUI();
        this.builderHeader();
        // Tested only after builderUI has copied the login type into mType.
        if(mType < 1){
        	this.userPersonalInfoRunnable();
        }else {
        	this.userBusinessesInfoRunnable();
        }
    }

    private void initVar(Context context){
    	mContext = context;
    	mApplicationUtil = (ApplicationUtil)this.getApplication();
    	mManageData = ApplicationUtil.getManageData();
    	mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
    	CustomProgressDialog.setBackCanncel(true);
    	mCustomProgressHeaderDialog = CustomProgressDialog.createDialog(mContext,CustomProgressDialog.ModelType.mAddProductLayout);
    }
	@Override
	protected void onDestroy() {
		// Dismisses both dialogs so neither is left attached to a window that is being destroyed.
		mCustomProgressDialog.dismiss();
		mCustomProgressHeaderDialog.dismiss();
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file name across recreation; the RESULT_CAMERA branch rebuilds the path
		// from it.
		outState.putString("tempName", mTempName);
	}
	private void builderUI(){
		// The spinner stays up until an info callback's refreshUI hides it, whatever message
		// arrives.
		mCustomProgressDialog.show();
		mType = mManageData.mConfigObject.iLoginType;
		mUserHeader = (ImageView)this.findViewById(R.id.user_header);
		mUserHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomProgressHeaderDialog.show();
			}
		});
		mUserTag = (TextView)this.findViewById(R.id.user_tag);
		mUserName = (TextView)this.findViewById(R.id.user_name);
		mUserSex = (ImageView)this.findViewById(R.id.user_sex);
		
		

		mUserBack = (Button)this.findViewById(R.id.user_back);
		mUserBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mUserExit = (Button)this.findViewById(R.id.user_exit);
		mUserExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the login state and persists it before showing the toast and switching to
				// the login screen.
				mManageData.mConfigObject.bIsLogin = false;
				mManageData.mConfigObject.sLoginKey = "";
				mManageData.mConfigObject.save();
				ApplicationUtil.ToastShow(mContext, R.string.User_Text_ExitSuccess);
				HomeMainActivity.setLoginBtn(R.string.User_Button_Login);
				Intent intent = new Intent(UserHomeActivity.this, UserLoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		mUserTitle = (TextView)this.findViewById(R.id.user_title);
		if(mType < 1){
			mUserTitle.setText(R.string.User_Text_PersonalCenter);
		}else {
			mUserTitle.setText(R.string.User_Text_BusinessesCenter);
		}
	}
	private void builderHeader(){
		// Anchors the chooser dialog to the bottom of the screen.
		mCustomProgressHeaderDialog.getWindow().setGravity(Gravity.BOTTOM);
		mCustomImageTitle = (TextView)mCustomProgressHeaderDialog.findViewById(R.id.product_dialog_title);
		if(mManageData.mConfigObject.iLoginType==0){
			mCustomImageTitle.setText(R.string.User_Text_PersonalHeaderDialogTitle);
		}else {
			mCustomImageTitle.setText(R.string.User_Text_BusinessesImageDialogTitle);
		}
		mCustomImageCannelBtn = (Button)mCustomProgressHeaderDialog.findViewById(R.id.product_dialog_cancel);
		mCustomImageCannelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomProgressHeaderDialog.hide();
			}
		});
		mCustomImageAlbum = (Button)mCustomProgressHeaderDialog.findViewById(R.id.product_dialog_album);
		mCustomImageAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh millisecond-based name for each pick gives every attempt its own file
				// under SDCARD_IMG_PATH.
				mTempName = System.currentTimeMillis() + ".jpg";           
				mFileSdCard = new File(Constants.SDCARD_IMG_PATH + mTempName);
    			CommonUtil.startAlbumCall(UserHomeActivity.this, RESULT_ALBUM);
			}
		});
		mCustomImageCamera = (Button)mCustomProgressHeaderDialog.findViewById(R.id.product_dialog_camera);
		mCustomImageCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTempName = System.currentTimeMillis() + ".jpg";           
				mFileSdCard = new File(Constants.SDCARD_IMG_PATH + mTempName);
				// The camera call is given the target file. The album call is only given the
				// request code.
				CommonUtil.startCameraCall(UserHomeActivity.this, RESULT_CAMERA, mFileSdCard);
			}
		});
	}
	
	
	/**
	 * Creates the runnable once and reuses it. Each call resets the operation and login key and
	 * runs the request on a new thread. refreshUI writes to the views directly.
	 */
	private void userPersonalInfoRunnable(){
		if(mUserPersonalInfoRunnable==null){
			mUserPersonalInfoRunnable = new UserPersonalInfoRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msgUI) {
					switch (msgUI.what) {
					case 1: {
						// On success the message carries a UserPersonalObject; its id becomes mUid
						// for later menu launches.
						UserPersonalObject userPersonalObject = (UserPersonalObject) msgUI.obj;
						mUid = userPersonalObject.sId;
						mUserName.setText(userPersonalObject.sNickName);
						mManageData.mAsynImageLoader.loadImageAsyn(
								userPersonalObject.sHead,
								new AsynImageLoader.ImageCallback() {
									@Override
									public void loadImage(String imageName,Bitmap bitmap) {
										mUserHeader.setImageBitmap(bitmap);
									}
								});
						// Builds, for example, "25" plus the localized age suffix from sAge.
						mUserTag.setText(new StringBuilder()
								.append(userPersonalObject.sAge)
								.append(getString(R.string.User_Text_Age))
								.toString());
						mUserSex.setVisibility(View.VISIBLE);
						// Any value other than the localized "man" string, including another
						// spelling, shows the girl icon.
						if (userPersonalObject.sSex
								.equals(getString(R.string.User_Sex_Man))) {
							mUserSex.setImageResource(R.drawable.man_ico);
						} else {
							mUserSex.setImageResource(R.drawable.girl_ico);
						}
						
						// The menu is bound only after a successful info response, so no rows
						// exist before mUid is set.
						bindMenu();
					}
						break;
					case 11: {
						// The message object's text is parsed as a string resource id for the
						// toast, then the user is sent to login.
						ApplicationUtil.ToastShow(mContext, Integer.valueOf(msgUI.obj.toString()));
						CommonUtil.skipUserLogin(UserHomeActivity.this,mContext);
						break;
					}

					default:
						break;
					}
					// Hides the spinner for every message code, including unhandled ones.
					mCustomProgressDialog.hide();
				}
			});
		}
		mUserPersonalInfoRunnable.mOperation = "info";
		mUserPersonalInfoRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
		new Thread(mUserPersonalInfoRunnable).start();
	}
	/**
	 * Uploads the cropped image at SDCARD_IMG_CUT_TEMP. On success it decodes that same file into
	 * the header instead of downloading it again.
	 */
	private void userPersonalInfoHeaderRunnable(){
		if(mUserPersonalInfoHeaderRunnable==null){
			mUserPersonalInfoHeaderRunnable = new UserPersonalInfoRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msgUI) {
					switch (msgUI.what) {
					case 1: {
						mUserHeader.setImageBitmap(BitmapFactory.decodeFile(Constants.SDCARD_IMG_CUT_TEMP));
					}
						break;
					default:
						break;
					}
					mCustomProgressDialog.hide();
				}
			});
		}
		// This personal upload path shows the spinner itself; the callback hides it.
		mCustomProgressDialog.show();
		mUserPersonalInfoHeaderRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
		mUserPersonalInfoHeaderRunnable.mOperation = "edit";
		mUserPersonalInfoHeaderRunnable.mImgFile = new File(Constants.SDCARD_IMG_CUT_TEMP);
		
		new Thread(mUserPersonalInfoHeaderRunnable).start();
	}
	
	/**
	 * Business counterpart of userPersonalInfoRunnable. It fills the header from sImg and the tag
	 * from sDescript, and hides the sex icon.
	 */
	private void userBusinessesInfoRunnable(){
		if(mUserBusinessesInfoRunnable==null){
			mUserBusinessesInfoRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msgUI) {
					switch (msgUI.what) {
					case 1:
						UserBusinessesObject userBusinessesObject = (UserBusinessesObject)msgUI.obj;
						mUid = userBusinessesObject.sId;
						mManageData.mAsynImageLoader.loadImageAsyn(userBusinessesObject.sImg, new AsynImageLoader.ImageCallback() {
							@Override
							public void loadImage(String imageName, Bitmap bitmap) {
								mUserHeader.setImageBitmap(bitmap);
							}
						});
						mUserName.setText(userBusinessesObject.sName);
						mUserTag.setText(userBusinessesObject.sDescript);
			    		mUserSex.setVisibility(View.GONE);
						bindMenu();
						break;
					case 11: {
						ApplicationUtil.ToastShow(mContext, Integer.valueOf(msgUI.obj.toString()));
						CommonUtil.skipUserLogin(UserHomeActivity.this,mContext);
						// Unlike the personal variant, this also finishes the activity after
						// redirecting to login.
						finish();
						break;
					}
					default:
						break;
					}
					mCustomProgressDialog.hide();
				}
			});
		}
		mUserBusinessesInfoRunnable.mOperation = "info";
		mUserBusinessesInfoRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
		new Thread(mUserBusinessesInfoRunnable).start();
	}
	/**
	 * Business upload of the cropped file, using the same "edit" operation and the same temp path
	 * as the personal upload.
	 */
	private void userBusinessesInfoImageRunnable(){
		if(mUserBusinessesInfoImageRunnable==null){
			mUserBusinessesInfoImageRunnable = new UserBusinessesInfoRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msgUI) {
					switch (msgUI.what) {
					case 1: {
						mUserHeader.setImageBitmap(BitmapFactory.decodeFile(Constants.SDCARD_IMG_CUT_TEMP));
					}
						break;
					default:
						break;
					}
					mCustomProgressDialog.hide();
				}
			});
		}
		mUserBusinessesInfoImageRunnable.mLoginKey = mManageData.mConfigObject.sLoginKey;
		mUserBusinessesInfoImageRunnable.mOperation = "edit";
		mUserBusinessesInfoImageRunnable.mImgFile = new File(Constants.SDCARD_IMG_CUT_TEMP);
		new Thread(mUserBusinessesInfoImageRunnable).start();
	}
	
	
	
	/**
	 * Rebuilds the menu on every call. Each menuData row holds an icon drawable id, a label string
	 * id and the target activity class. For example, mType 0 gives two rows and mType 1 gives
	 * three.
	 */
	private void bindMenu(){
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		menuData =  new Object[][][] {
				{
					{R.drawable.business_ico1, R.string.User_Menu_Info, UserPersonalInfoEditActivity.class},
					{R.drawable.bookmark_iocpic, R.string.User_Menu_Collect, UserPersonalCollectActivity.class}
				},
				{
					{R.drawable.business_ico2, R.string.User_Menu_InfoComplete, UserBusinessInfoEditActivity.class},
					{R.drawable.business_ico5, R.string.User_Menu_ManageAddProduct, UserBusinessProductTypeActivity.class},
					{R.drawable.business_ico4, R.string.User_Menu_ManageProduct, UserBussinessProductListActivity.class}
				}
		};
		for (int i = 0; i < menuData[mType].length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", menuData[mType][i][0]);			
			// The label id is kept as an Object, so it is converted to text and back to Integer
			// before getString.
			map.put("name", this.getString(Integer.valueOf(menuData[mType][i][1].toString())));			
			listItem.add(map);
		}		
		// Only "icon" and "name" are put into each map; the adapter maps them to the icon and name
		// views.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,R.layout.adapter_user_menu_item,
				new String[] {"icon", "name", "cls"},
				new int[] {R.id.user_menu_icon, R.id.user_menu_name });
		mUserMenu =(ListView)this.findViewById(R.id.user_menu);
		mUserMenu.setAdapter(listItemAdapter);
		mUserMenu.setOnItemClickListener(this);
		// The divider is removed, while the next lines add a transparent selector and 10 pixels of
		// spacing between rows.
		mUserMenu.setDivider(null);
		mUserMenu.setFocusable(false);//去掉焦点，这样进程打开第一个按钮就不会自动选择了
		mUserMenu.setCacheColorHint(0);
		mUserMenu.setSelector(new ColorDrawable(0));
		mUserMenu.setDividerHeight(10);
	}

    /**
     * Filled in by bindMenu. onItemClick reads it with the same mType, so list positions line up
     * with the rows.
     */
    private Object[][][] menuData;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
        // With mType 1, for example, index 2 opens UserBussinessProductListActivity, the third
        // class in the business group.
        Intent intent = new Intent(UserHomeActivity.this, (Class<?>)menuData[mType][index][2]);
        intent.putExtra("uid", mUid);
        startActivity(intent);                     
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Results that were cancelled are ignored entirely.
		if (resultCode != RESULT_CANCELED)
		{
			// 用户选择（更换头像） 或者拍照的时候
			switch (requestCode) {
			// 当选择从相册中获取时
			case RESULT_ALBUM:
				if (requestCode != RESULT_OK) {
					// The picked image's Uri is passed on to the crop step together with the
					// RESULT_PIC_CUT_SAVE code and the values 800 and 800.
					CommonUtil.startPhotoZoom(UserHomeActivity.this,
							RESULT_PIC_CUT_SAVE, data.getData(), 800, 800);
				}
				break;
			case RESULT_CAMERA:
				if (requestCode != RESULT_OK) {
					// The path is rebuilt from mTempName rather than mFileSdCard. The name is
					// restored from saved state, but the File field is not.
					File file = new File(Constants.SDCARD_IMG_PATH
							+ mTempName);
					CommonUtil.startPhotoZoom(UserHomeActivity.this,
							RESULT_PIC_CUT_SAVE, Uri.fromFile(file), 800, 800);
				}
				break;
			// After cropping, the upload runs only if CommonUtil holds a crop Uri. The chooser is
			// hidden first, then the upload variant matching mType runs.
			case RESULT_PIC_CUT_SAVE:// 已经裁剪好图片
				if (requestCode != RESULT_OK) {
					// 判断裁剪结果是否存在
					if (CommonUtil.mTempImageUri != null) {
						//直接上传图片
						mCustomProgressHeaderDialog.hide();
						// As in onCreate, any mType below 1 is treated as personal and anything
						// else as business.
						if(mType<1){
							userPersonalInfoHeaderRunnable();
						}else {
							userBusinessesInfoImageRunnable();
						}
					}

				}
				break;
			default:
				break;
			}
		}
	}
}
