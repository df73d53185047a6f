/*
 * Shows the user's membership card for one merchant: it reads "uid" and "cid" from the launching
 * Intent, fetches card data with GetVipRunnable on a background thread, then fills the card views
 * and draws a QR code. The card layout stays as declared until the fetch callback calls
 * initVipLayout with a non-null result. A lock stops a second fetch from starting while one is
 * pending.
 */
package com.pritero.android.ui.activity.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.pritero.android.R;
import com.pritero.android.data.object.order.VipOrderDownobject;
import com.pritero.android.tools.zxing.decoding.EncodingHandler;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.GetVipRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

public class MarketUserVipCardActivity extends BaseActivity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order_user_vip_card);
		mCustomProgressDialog=CustomProgressDialog.createDialog(this);
		setHeader();
		setBaseData();
		setBaseView();
		startUserGetVipInMarket();
	}
	
	private void setHeader() {
		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitleView = (TextView)findViewById(R.id.common_top_title);
		mTitleView.setText("我的会员卡");
	}
	
	private void setBaseData(){
		try{
			// A missing extras bundle throws here. The exception is swallowed, both ids stay null,
			// and the check below then finishes the activity.
			mUid = getIntent().getExtras().getString("uid");
			mCid = getIntent().getExtras().getString("cid");	
		}catch (Exception e) {
		}
		if(CommonUtil.strIsNull(mUid) || CommonUtil.strIsNull(mCid)){
			finish();
		}
	}
	
	private void setBaseView(){
		mLayout = (LinearLayout)findViewById(R.id.market_order_user_vip_card_img);
		mTitle = (TextView)findViewById(R.id.market_order_user_vip_title);
		mBarCode = (ImageView)findViewById(R.id.market_order_user_vip_barcode);
		mNickName = (TextView)findViewById(R.id.market_order_user_vip_nickname);
		mLevel = (TextView)findViewById(R.id.market_order_user_vip_level);
		mTotals = (TextView)findViewById(R.id.market_order_user_vip_totalcost);
		mDownStr = (TextView)findViewById(R.id.market_order_user_vip_downstr);
		mVipNum = (TextView)findViewById(R.id.market_order_user_vip_number);
	}
	
	/**
	 * 初始化会员信息布局
	 */
	private void initVipLayout(){
		if(mVipObj  != null){
			// When sVip is 0 the card gets the plain background, the first badge image is hidden
			// and the second gets the name icon. Other values keep the layout's defaults.
			if(mVipObj.sVip==0){
				mLayout.setBackgroundResource(R.drawable.pt_card_bj);
				ImageView isvipimg = (ImageView)findViewById(R.id.market_order_user_is_vip_img);
				ImageView isvipimg1 = (ImageView)findViewById(R.id.market_order_user_is_vip_img1);
				isvipimg.setVisibility(View.GONE);
				isvipimg1.setBackgroundResource(R.drawable.c_nameico);
			}
			mLayout.setVisibility(View.VISIBLE);
			mTitle.setText(mVipObj.sTitle);
			mNickName.setText(mVipObj.sNickName);
			mLevel.setText(mVipObj.sLevel);
			mTotals.setText("已消费"+mVipObj.sTotalCost+"元");
			mDownStr.setText(mVipObj.sDownStr);
			mVipNum.setText("NO."+mVipObj.sCardNum);
			// The QR code is built from the merchant id mCid, not from the user id.
			showBarCodeImg(mCid, mBarCode);
		}
	}
	
	/**
	 * 生成二维码
	 * @param id
	 */
	private void showBarCodeImg(String id,ImageView img) {
		// The QR content is a fixed address with the NumberEncode-encoded id appended as a query
		// value.
		String contentString = "http://www.shop-app.example/download/app?rand="+CommonUtil.NumberEncode(Common.objectToString(id));
		if (!contentString.equals("")) {
			// The soft keyboard is hidden only when some view has focus, because it needs that
			// view's window token.
			if (getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
			try {
				// If encoding throws WriterException, the error is logged and the ImageView keeps
				// whatever it showed before.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 5);
				ImgGetUtil.setBitmapImageView(qrCodeBitmap,img);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
	}
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_top_back_btn:
				finish();
				break;
			}
		}
	};
	
	private GetVipRunnable mGetVipRunnable;
	/**
	 * True from the start of a card fetch until its callback runs, whatever the outcome.
	 */
	private boolean mGetVipRunnableLock=false;
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	private String mCid,mUid;
	private VipOrderDownobject mVipObj;
	private LinearLayout mLayout;
	private TextView mTitle,mNickName,mLevel,mTotals,mDownStr,mVipNum;
	private ImageView mBarCode;
	/**
	 * 获取用户的会员信息
	 */
	private void startUserGetVipInMarket(){
		if(!mGetVipRunnableLock){
			mGetVipRunnableLock=true;
			CustomProgressDialog.show(mCustomProgressDialog);
			// The runnable is created once. Its ids and case type are set again before every
			// thread start, so a reused instance sends current values.
			if(mGetVipRunnable==null){
				mGetVipRunnable=new GetVipRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch(msg.what){
						case 1:
							// Only a what of 1 fills the card. Any other value shows the message
							// object's text as a toast and leaves the card unchanged.
							mVipObj = (VipOrderDownobject)msg.obj;
							initVipLayout();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mGetVipRunnableLock=false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mGetVipRunnable.caseType = 1;
			mGetVipRunnable.mCid = mCid;
			mGetVipRunnable.mUid = mUid;
			new Thread(mGetVipRunnable).start();
		}
	}
	
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, so it does not outlive the activity
		// window.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
