/*
 * Shows the details of one cash coupon whose id comes from the launching intent's extras. onCreate
 * wires the header and content views, then starts a background load whose callback fills the views
 * through setContent and stores the coupon, its company id and its goods category in fields. The
 * bottom button reads that category: category 1 opens the submit screen for a result, category 2
 * starts a second background request, and a user who is not logged in is sent to the login screen
 * instead. Each background request is guarded by its own boolean flag, which is set before its
 * thread starts and cleared in its callback.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.activity.UserLoginNewActivity;
import com.pritero.android.ui.activity.user.UserCashListActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomViewPager;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import org.json.JSONArray;
import org.json.JSONException;

public class CashCouponShowActivity extends BaseActivity {
	private Context mContext = this;
	/**
	 * Goods category copied from the loaded coupon. It stays 0 until a load succeeds, so the
	 * bottom button does nothing before then.
	 */
	private int mGoodsCatId = 0;
	private String mFromeActivity = "";

	private TextView mTopTitle, mPriceNow, mPriceToShop, mEndUseTime,
			mEndUseDay, mNumRead, mNum, mDiscript, mAddress, mBusinessName,
			mBusinessAddr, mBusinessDis, mBusinessProduct;
	private ImageButton mBusinessPhone, mChengNuoShu;
	private CashCouponRunnable mCashCouponOneRunnable, mCashCouponGetRunnable;
	private ImageView mImageView;
	private CustomViewPager mCustomViewPager;
	private String[] image;
	private Button mPostBtn;
	private LinearLayout mPostLayout;
	private String sId;
	private CustomProgressDialog mCustomProgressDialog,
			mCustomCanNotBuyDialog;
	/**
	 * Company id copied from the loaded coupon; both company links open the company screen only
	 * once it is at least 1.
	 */
	private int mCid;
	private CashCouponObject mCashObj;

	/**
	 * One listener serves every clickable view on this screen and in the can-not-buy dialog,
	 * dispatching on the view id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cash_coupon_show_business_to_content:
			case R.id.cash_coupon_show_to_company:
				if (mCid >= 1) {
					Intent intent = new Intent(mContext,
							HomeNearbyContentActivity.class);
					Bundle bundle = new Bundle();
					// The item extra is put as null, so only the id as a string and this screen's
					// name are passed on.
					bundle.putSerializable("item", null);
					intent.putExtras(bundle);
					intent.putExtra("id", String.valueOf(mCid));
					intent.putExtra("fromActvity", "CashCouponShowActivity");
					startActivity(intent);
				}
				break;
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.cash_coupon_show_business_phone:
				// The phone number is read from the button's tag, which setContent fills; before a
				// load sets a non-empty tag, a tap does nothing.
				if (v.getTag() != null && v.getTag().toString().length() >= 1) {
					CommonUtil.startPhoneCall(mContext, v.getTag().toString());
				}
				break;
			case R.id.market_progress_pic:
				// The image inside the can-not-buy dialog closes that dialog when tapped.
				CustomProgressDialog.hide(mCustomCanNotBuyDialog);
				break;
			case R.id.post_submit:
				// 领取现金券
				// 先判断是否登陆
				if (ManageData.mConfigObject.bIsLogin
						&& !ManageData.mConfigObject.sLoginKey.equals("")) {
					if (mGoodsCatId >= 1) {
						switch (mGoodsCatId) {
						case 1:// 购物买单
							// With category 1 set but no coupon object, a toast is shown and the
							// detail load starts again instead of the submit screen.
							if (mCashObj == null) {
								mApplicationUtil.ToastShow(mContext, "参数错误");
								startCashCouponOneRunnable();
								return;
							}
							Intent intent = new Intent(mContext,
									CashCouponSubmitActivity.class);
							intent.putExtra("item", mCashObj);
							// Request code 83 is the one matched in onActivityResult.
							startActivityForResult(intent, 83);
							break;
						case 2: // 免费领取
							startCashCouponGetRunnable();
							break;
						default:
							// Any category other than 1 or 2 leaves the button without effect.
							break;
						}
					}
				} else {
					// The login type is set to 1 and saved before the login screen opens.
					ManageData.mConfigObject.mLastLoginType = 1;
					ManageData.mConfigObject.save();
					startActivity(new Intent(mContext, UserLoginNewActivity.class));
				}
				break;
			case R.id.common_top_post_btn:
				// 分享
				if (mCashObj != null) {

					String content = "我在同城掌上搜发现一家不错的店，快来看看吧："
							+ mCashObj.sTitle + "；\r\n";
					// The price line is added only when both prices are present, and category 2
					// gets the free wording instead of the sale price. The phone line is added
					// only when the phone passes the number check.
					if (!CommonUtil.strIsNull(mCashObj.sPrice)
							&& !CommonUtil.strIsNull(mCashObj.sPriceToShop)) {
						if (mCashObj.sGoodsCatId == 2) { // 免费领取
							content += "价值：" + mCashObj.sPrice
									+ "元现金券  现在免费领取 \r\n";
						} else {
							content += "价值：" + mCashObj.sPrice
									+ "元现金券  现在售价：" + mCashObj.sPriceToShop
									+ "元  \r\n";
						}
					}
					if (!CommonUtil.strIsNull(mCashObj.sAddress)) {
						content += "地址：" + mCashObj.sAddress + "；\r\n";
					}
					if (CommonUtil.isNumber(mCashObj.sCPhone)) {
						content += "电话:" + mCashObj.sCPhone + "；\r\n";
					}
					ShareForTczss(mCashObj.sTitle, content, null);
				}
				break;
			case R.id.cash_coupon_show_chengnuoshu:
				if (v.getTag() != null && !CommonUtil.strIsNull(v.getTag().toString())){
					// The tag holds a path set by setContent, which is appended to a fixed host
					// prefix to form the full image address.
					showImage(String.format("%s%s", "http://www.coupon-server.example", v.getTag().toString()));
				} 
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before fillData, since fillData and its helpers look up views in
		// it.
		setContentView(R.layout.activity_cash_coupon_show);
		fillData();
		startCashCouponOneRunnable();
	}

	/**
	 * Each flag is true while its request runs, so repeated taps or calls start no second thread.
	 */
	private boolean mCashCouponOneRunnableLock = false;
	private boolean mCashCouponGetRunnableLock = false;

	private void fillData() {
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(this, CustomProgressDialog.ModelType.Default);
		mCustomCanNotBuyDialog = CustomProgressDialog
		.createDialog(this, CustomProgressDialog.ModelType.mHotMarketLoad);
		// setBackCanncel is called on the class, not on either dialog instance.
		CustomProgressDialog.setBackCanncel(true);
		// This image view belongs to the can-not-buy dialog, not to the activity layout.
		mImageView = (ImageView) mCustomCanNotBuyDialog
				.findViewById(R.id.market_progress_pic);
		mImageView.setBackgroundResource(R.drawable.no_buypic);
		mImageView.setOnClickListener(onClick);
		initHeader();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mTopTitle = ((TextView) findViewById(R.id.common_top_title));
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("现金券详情");
		mTopTitle.setTextSize(18);
		mTopTitle.setMaxLines(1);
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setBackgroundResource(R.drawable.share_ico);
		mPostBtn.setVisibility(View.VISIBLE);
	}

	private void initContent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sId = bundle.getString("id");
			mFromeActivity = bundle.getString("fromeActivity");
		}
		// Without an id, none of the content views are looked up or wired, so those fields stay
		// null.
		if (!CommonUtil.strIsNull(sId)) {
			mPriceNow = (TextView) findViewById(R.id.cash_coupon_show_price_now);
			mPriceToShop = (TextView) findViewById(R.id.cash_coupon_show_price_to_shop);
			mEndUseTime = (TextView) findViewById(R.id.cash_coupon_show_end_use_time);
			mEndUseDay = (TextView) findViewById(R.id.cash_coupon_show_end_use_day);
			mNumRead = (TextView) findViewById(R.id.cash_coupon_show_num_read);
			mNum = (TextView) findViewById(R.id.cash_coupon_show_num_have);
			mDiscript = (TextView) findViewById(R.id.cash_coupon_show_discript);
			mAddress = (TextView) findViewById(R.id.cash_coupon_show_address);
			mBusinessName = (TextView) findViewById(R.id.cash_coupon_show_business_name);
			mBusinessAddr = (TextView) findViewById(R.id.cash_coupon_show_business_addr);
			mBusinessDis = (TextView) findViewById(R.id.cash_coupon_show_business_dis);
			mChengNuoShu = (ImageButton) findViewById(R.id.cash_coupon_show_chengnuoshu);
			mChengNuoShu.setOnClickListener(onClick);
			mBusinessPhone = (ImageButton) findViewById(R.id.cash_coupon_show_business_phone);
			mBusinessPhone.setOnClickListener(onClick);
			LinearLayout mToCompany = (LinearLayout) findViewById(R.id.cash_coupon_show_to_company);
			mToCompany.setOnClickListener(onClick);
			LinearLayout mToCompany_TopLay = (LinearLayout) findViewById(R.id.cash_coupon_show_business_to_content);
			mToCompany_TopLay.setOnClickListener(onClick);
			mPostLayout = (LinearLayout) findViewById(R.id.bottom_panel);
			mPostBtn = (Button) findViewById(R.id.post_submit);
			mPostBtn.setOnClickListener(onClick);
			// 商户登录或从商户历史列表进入时隐藏底部按钮
			if (ManageData.mConfigObject.iLoginType == 2
					|| (!CommonUtil.strIsNull(mFromeActivity) && mFromeActivity
							.equals("UserBusinessCashListHistoryActivity"))) {
				mPostLayout.setVisibility(View.GONE);
			}
			mBusinessProduct = (TextView) findViewById(R.id.cash_coupon_show_bus_product);
		}
	}

	/**
	 * Copies a loaded coupon into the views and fields; a null item leaves everything unchanged.
	 */
	private void setContent(CashCouponObject item) {
		if (item != null) {
			mCashObj = item;
			mTopTitle.setText(item.sTitle + "");
			mPriceNow.setText("￥" + item.sPrice);
			mPriceToShop.setText("￥" + item.sPriceToShop);
			mEndUseTime.setText(item.sEndUseTimeStr);
			mEndUseDay.setText(item.sEndUseDay + "");
			mNumRead.setText(item.sNumRead + "");
			mNum.setText(item.sNum + "张");
			mBusinessName.setText(item.sTitle);
			mBusinessAddr.setText(item.sAddress);
			mBusinessDis.setText(String.format("距离：%s", item.sDistance));
			mBusinessPhone.setTag(item.sCPhone);
			mCid = item.sCId;
			mGoodsCatId = item.sGoodsCatId;
			mAddress.setText(item.sAddress);
			mChengNuoShu.setTag(item.sChengNuoShu);
			mBusinessProduct.setText(item.sProdouct);
			if (mGoodsCatId == 2) {
				mPostBtn.setText("免费领取");
			}
			// 判断是否被领取
			if (item.sFreeOwn == 1 && mGoodsCatId == 2) {
				mPostBtn.setEnabled(false);
				mPostBtn.setText("免费领取");
				mPostBtn.setBackgroundResource(R.drawable.no_b_collection_btn);
			}
			// 判断过期
			if (Long.valueOf(item.sNowTime) > Long.valueOf(item.sEndUseTime)) {
				mPostBtn.setEnabled(false);
				mPostBtn.setText("已过期");
				mPostBtn.setBackgroundResource(R.drawable.no_b_collection_btn);
			}
			// 使用须知
			StringBuffer desc = new StringBuffer();
			// Numbering starts at 1 and advances for every array entry, so the lines read "1、…",
			// "2、…" and so on.
			int descNum = 1;
			JSONArray useMsgArr = null;
			if (item.sUseMsg != null) {
				try {
					// A value that does not parse leaves the array null, so the usage notes come
					// out empty.
					useMsgArr = new JSONArray(item.sUseMsg);
				} catch (JSONException e) {
				}
				if (useMsgArr != null && useMsgArr.length() > 0) {
					int n = useMsgArr.length();
					for (int i = 0; i < n; i++) {
						try {
							// The item text is an argument, not part of the pattern, so a '%'
							// in it is shown as is; numbering still advances when an item fails
							// to read.
							desc.append(String.format("%d、%s\r\n", descNum,
									useMsgArr.getString(i).toString()));
						} catch (JSONException e) {
						}
						descNum++;
					}
				}
			}
			mDiscript.setText(desc.toString());
			// 图片设置
			mCustomViewPager = ((CustomViewPager) findViewById(R.id.viewpager));
			// An image list string longer than four characters is split by getImage; otherwise the
			// single main image is the only page.
			if (item.sArrImg != null && item.sArrImg.length() > 4) {
				image = getImage(item.sArrImg);
			} else {
				image = new String[1];
				image[0] = item.sImg;
			}
			setImageView(image, mCustomViewPager,
					CashCouponShowActivity.this
							.getApplicationContext());
			// 暂存VIP电话
			ManageData.mConfigObject.sVipApplyPhone = item.sVipApplyPhone;
			ManageData.mConfigObject.save();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is 0, so any other result from the submit screen opens the user's cash
		// coupon list.
		if (resultCode != 0) {
			switch (requestCode) {
			case 83:
				// 回到现金券列表
				startActivity(new Intent(mContext, UserCashListActivity.class));
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomCanNotBuyDialog);
		// The pager is dropped and the images are released before the superclass finishes
		// destroying the activity.
		mCustomViewPager = null;
		clearImage(image);
		super.onDestroy();
	}

	/**
	 * Loads the coupon details on a new thread; calls made while the lock is held are ignored.
	 */
	private void startCashCouponOneRunnable() {
		if (!mCashCouponOneRunnableLock) {
			mCashCouponOneRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			// The runnable is built once and reused; its request fields are set again on every
			// call before the thread starts.
			if (mCashCouponOneRunnable == null) {
				mCashCouponOneRunnable = new CashCouponRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								// Only message code 1 carries a coupon; its object replaces
								// mCashObj even when null.
								case 1:
									mCashObj = (CashCouponObject) msg.obj;
									if (mCashObj != null) {
										setContent(mCashObj);
										break;
									}
									// A success message with a null object shows nothing, but
									// still hides the progress dialog and clears the lock below.
									break;
								default:
									// Any other code shows the message object's text as a toast.
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								// Whatever the code, the progress dialog is hidden and the lock
								// cleared, which lets a later call run again.
								CustomProgressDialog
										.hide(mCustomProgressDialog);
								mCashCouponOneRunnableLock = false;
							}
						});
			}
			// Case type 2 is what this runnable uses for the detail load; the claim request uses
			// 3.
			mCashCouponOneRunnable.mCaseType = 2;
			mCashCouponOneRunnable.mId = (Common.objectToInteger(sId));
			// 商户登录时不传登录密钥
			if (ManageData.mConfigObject.iLoginType != 2) {
				mCashCouponOneRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			}
			// Coordinates default to "0" and are replaced by the stored longitude and latitude
			// only when the selected city equals the GPS city.
			mCashCouponOneRunnable.mCoord_X = "0";
			mCashCouponOneRunnable.mCoord_Y = "0";
			if (ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)) {
				mCashCouponOneRunnable.mCoord_X = ManageData.mConfigObject.longitude;
				mCashCouponOneRunnable.mCoord_Y = ManageData.mConfigObject.latitude;
			}
			new Thread(mCashCouponOneRunnable).start();
		}
	}

	// 领取现金券
	private void startCashCouponGetRunnable() {
		// Claims a free coupon on a new thread; reached only from the bottom button after the
		// login check passes.
		if (!mCashCouponGetRunnableLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mCashCouponGetRunnableLock = true;
			if (mCashCouponGetRunnable == null) {
				mCashCouponGetRunnable = new CashCouponRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								// On success the shared config is marked for refresh and saved,
								// and the button is disabled so the coupon cannot be claimed twice
								// from this screen.
								case 1:
									mApplicationUtil.ToastShow(mContext,
											"领取成功");
									ManageData.mConfigObject.mNeedReflesh = true;
									ManageData.mConfigObject.save();
									mPostBtn.setEnabled(false);
									mPostBtn.setBackgroundResource(R.drawable.no_b_collection_btn);
									break;
								// Code 168 shows the can-not-buy dialog, while code 167 only
								// disables the button.
								case 168:
									CustomProgressDialog.show(mCustomCanNotBuyDialog);
									break;
								case 167:
									mPostBtn.setEnabled(false);
									mPostBtn.setBackgroundResource(R.drawable.no_b_collection_btn);
									break;
								default:
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
									break;
								}
								CustomProgressDialog
										.hide(mCustomProgressDialog);
								mCashCouponGetRunnableLock = false;
							}
						});
			}
			mCashCouponGetRunnable.mCaseType = 3;
			// The login key is always sent here, since this path runs only for a logged-in user
			// with a non-empty key.
			mCashCouponGetRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			mCashCouponGetRunnable.mId = (Common.objectToInteger(sId));
			new Thread(mCashCouponGetRunnable).start();
		}
	}
}
