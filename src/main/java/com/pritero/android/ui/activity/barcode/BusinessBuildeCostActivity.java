/*
 * Generates a QR code image for a market item passed in the launching intent, shows it, and offers
 * share or save actions from a drop-down popup. onCreate runs initData, which finishes the
 * activity if the "item" extra is missing, then builds the header and popup, then renders the
 * code. The rendered bitmap and the tmepIsExist flag are shared between rendering and the popup
 * handler, which retries the temporary save before sharing. onDestroy releases the bitmap and
 * dismisses the popup.
 */
package com.pritero.android.ui.activity.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.pritero.android.R;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.tools.zxing.decoding.EncodingHandler;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

import java.io.File;

public class BusinessBuildeCostActivity extends BaseActivity {
	private static final String cancel = "取消";
	private static final String share = "分享";
	private static final String save = "保存";
	private Bitmap qrCodeBitmap = null;// 二维码图片
	private String vmPath;// 图片路径文件名
	private ImageView mImgView;
	private String mId;
	private String title;
	private String phone;
	private String imgpath;
	private Button mSaveBtn;
	/**
	 * Holds the result of the first temporary save in showBarCodeImg; while it is false, the share
	 * action retries the save before sharing.
	 */
	private boolean tmepIsExist = false;// 临时图片是否已保存
	private Context mContext = BusinessBuildeCostActivity.this;
	private CustomPopMune popMenu;
	/**
	 * Value of the "fromactivity" extra; initHeader and showBarCodeImg call equals on it, so the
	 * launching intent is expected to supply it.
	 */
	private String userformActivity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_cost_barcode_builde);
		
		fillData();
	}
	
	private void fillData(){
		initData();
		// 参数无效时页面已关闭，不再初始化界面
		if (isFinishing()) {
			return;
		}
		initHeader();
		initContent();
	}
	
	@SuppressWarnings("static-access")
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			finish();
			return;
		}
		MarketObject item = (MarketObject)bundle.get("item");
		userformActivity = bundle.getString("fromactivity");
		if(item == null){
			finish();
			return;
		}
		mId = item.sId;
		title = item.sTitle;
		phone = item.sMobile;
		imgpath = item.sLogo;
		// The temporary file is named after the title, e.g. title Shop gives SDCARD_IMG_2VM_TEMP +
		// "Shop.jpg"; the save action reuses the same name under SDCARD_IMG_PATH.
		vmPath = Constants.SDCARD_IMG_2VM_TEMP+title+".jpg";
		// A null-like phone becomes an empty string before it is passed to the QR renderer as its
		// web argument.
		phone = !CommonUtil.isNull(phone)?phone:"";
	}
	
	@SuppressWarnings("static-access")
	private void initHeader(){
		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
		mSaveBtn = (Button)findViewById(R.id.common_top_post_btn);
		TextView mTopTitle = (TextView)findViewById(R.id.common_top_title);
		mTopTitle.setText(R.string.More_Bar_Code_Builde);
		// When opened from the business's own edit or home screen, the "my" title is shown and the
		// explanatory block is made visible.
		if (userformActivity.equals("UserBusinessInfoEditAcivity") || userformActivity.equals("UserBusinessHomeActivity")) {
			LinearLayout mAboutStr = (LinearLayout)findViewById(R.id.business_cost_barcode_builde_about_str);
			mTopTitle.setText(R.string.More_Bar_Code_Builde_My);
			mAboutStr.setVisibility(mAboutStr.VISIBLE);
		}
		
		// This check runs after the one above, so for the committee entry the item title replaces
		// any title set earlier.
		if (userformActivity.equals("TradeareaCommitteeActivity")) {
			mTopTitle.setText(title);
		}
		mBackBtn.setOnClickListener(onClick);
		mSaveBtn.setOnClickListener(onClick);
		mSaveBtn.setVisibility(mSaveBtn.VISIBLE);
		// The popup is only built here; the post button's click shows it.
		showPop();
	}
	
	//	显示分享pop
	private void showPop(){
		popMenu = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item, 2);
		popMenu.addItems(new String[]{share, save , cancel});
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		// Restores the normal button background, which the post button's click swaps to the hover
		// image while the menu is open.
		popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mSaveBtn.setBackgroundResource(R.drawable.topfx_btn_0);
			}
		});
	}
	
	private void initContent(){
		mImgView = (ImageView)findViewById(R.id.business_cost_barcode_builde_image);
		
		showBarCodeImg();
	}
	
	/**
	 * 生成二维码并显示
	 */
	private void showBarCodeImg(){
		// The payload is the download link with the item id, encoded by CommonUtil.NumberEncode,
		// appended as rand; committee items also get type=1, which CaptureActivity.getShopID reads
		// back to open the committee screen.
		String contents = "http://www.app-host.example/download/app?rand=";
		String mEncoId = mId;
		String mEid = CommonUtil.NumberEncode(Common.objectToString(mEncoId));
		contents = contents + mEid;
		if (userformActivity.equals("TradeareaCommitteeActivity")) {
			contents = contents + "&type=1";
		}
		
		if(contents.equals("")){
			mApplicationUtil.ToastShow(mContext, "请先登录");
		}else{
			// 关闭弹出键盘
			if (getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			try {
				String web = phone;
				// Renders a 550-pixel code and passes along the title, phone and logo path; on
				// WriterException qrCodeBitmap stays null, so the post button shows a toast
				// instead of the menu.
				qrCodeBitmap = EncodingHandler.createQRCode(getApplication().getResources(), contents, 550,title,web,imgpath);
				// caseMode 1 first wipes the temp directory, so only the latest code image is kept
				// there.
				tmepIsExist = savePicture(qrCodeBitmap,vmPath,1);
				ImgGetUtil.setBitmapImageView(qrCodeBitmap, mImgView);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}	
	}
	
	@Override
	protected void onDestroy() {
		ImgGetUtil.delBitMap(qrCodeBitmap);
		if (popMenu != null) {
			popMenu.dismiss();
		}
		super.onDestroy();
	}
	
    /**
     * 保存二维码
     *
     * @param bitmap
     */
    @SuppressWarnings("static-access")
	private boolean savePicture(Bitmap bitmap,String fileName,int caseMode){
    	// Returns false for a null bitmap, or after a toast when there is no SD card; otherwise it
    	// returns ImgGetUtil.saveImage's result.
    	if(bitmap == null){
    		return false;
    	}else{
    		if(!CommonUtil.hasSdcard()){
				mApplicationUtil.ToastShow(mContext, getString(R.string.SoftWare_Update_NoHaveSdcard));
				return false;
			}else {//存在SD卡
				// Mode 1 is the temporary copy used for sharing; mode 2, used by the save action,
				// leaves existing files alone.
				if(caseMode == 1){//保存条形码到临时
					ImgGetUtil.cleanDisk(Constants.SDCARD_IMG_2VM_TEMP);
				}
				
				File mImg2VMDir = new File(Constants.SDCARD_IMG_2VM_TEMP);
				if(!mImg2VMDir.exists()){//目录不存在，就创建它
					mImg2VMDir.mkdir();
				}
				return ImgGetUtil.saveImage(bitmap, fileName, Bitmap.CompressFormat.JPEG);
			}
    	}
    }
    
	private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The tapped label is compared with the share and save constants; cancel matches
			// neither and only dismisses the menu.
			String item = ((Adapter) parent.getAdapter()).getItem(position).toString();
			String toastStr = "";
			if (share.equals(item)) {//分享
				if(!tmepIsExist){
					// Up to four save attempts (i = 0 to 3); the toast appears only when the
					// fourth attempt also fails, and sharing of vmPath follows either way.
					for (int i = 0; i <= 3; i++) {
						if(savePicture(qrCodeBitmap,vmPath,1))break;
						if(i == 3){
							toastStr = "分享失败！请退出软件后再试！";
							mApplicationUtil.ToastShow(mContext, toastStr);
						}
					}
				}
				ShareForTczss(share," ",vmPath);
			} else if (save.equals(item)) {//保存到手机
				// The phone copy goes to SDCARD_IMG_PATH under the title, and on success the toast
				// reports that path.
				String savePath = Constants.SDCARD_IMG_PATH+title+".jpg";
				boolean caseInt = savePicture(qrCodeBitmap,savePath,2);
				toastStr = "保存失败！";
				if(caseInt){
					toastStr = "保存到："+savePath;
				}
				mApplicationUtil.ToastShow(mContext, toastStr);
			}
			popMenu.dismiss();
		}    	
    };
    
	private View.OnClickListener onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn://返回
				finish();
				break;
			case R.id.common_top_post_btn://分享
				if(qrCodeBitmap == null){
					mApplicationUtil.ToastShow(mContext, "请生成一张二维码");
					return;
				}
				// The hover background remains until the popup's dismiss listener resets it.
				mSaveBtn.setBackgroundResource(R.drawable.topfx_btn_0_hover);
				popMenu.showAsDropDown(v);
				break;
			default:
				break;
			}
		}
	};
}
