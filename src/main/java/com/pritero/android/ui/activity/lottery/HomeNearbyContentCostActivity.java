/*
 * Shows a member's discount card for one merchant and lets the user record a purchase against it.
 * On start it reads the merchant id from the intent and fetches the card data on a background
 * thread through GetVipRunnable. Only when that fetch succeeds does it fill in the card and wire
 * up the discount, amount and submit controls. The discount label is the shared state: the minus
 * and plus buttons and the amount watcher each read it back, parse the number and recompute the
 * payable amount. Submitting checks the amount and password, then sends them with the discount and
 * payable amount through UserMarketCostRunnable, and the screen closes on success.
 */
package com.pritero.android.ui.activity.lottery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.order.VipOrderDownobject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.order.MarketUserVipCardActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MarketRunnable;
import com.pritero.android.ui.runnable.UserMarketCostRunnable;
import com.pritero.android.ui.runnable.order.GetVipRunnable;
import com.pritero.util.Common;

public class HomeNearbyContentCostActivity extends BaseActivity {
	
	private TextView mCostDownString;
	private TextView mCostDownShow;
	private EditText mYuanJian;
	private TextView mPostMoney;
	private TextView mMoneyChaScore;
	private EditText mPassWord;	
	private TextView mTitle;
	private TextView mNickName;
	private TextView mVipType;
	private TextView mDownView;
	private LinearLayout mVipLayout;
	
	private CustomProgressDialog mCustomProgressDialog;
	
	private String mId;
	private String mDown;
	private String mMinDown;
	/**
	 * Currently chosen discount percent. It is re-read from the discount label before each change,
	 * so it always matches what is on screen.
	 */
	private int mDownNum=0;
	/**
	 * Lowest discount percent the minus button allows, parsed from the card's discount text.
	 */
	private int mMinDownNum;
	
	private MarketRunnable mMarketOneRunnable;
	private UserMarketCostRunnable mUserMarketCostRunnable;
	private boolean mUserMarketCostRunnableLock = false;
	private boolean mRunnableLock = false;
	private Context mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the static back-cancel setting is applied and the dialog
		// exists before the base activity sets up.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_nearby_content_cost);
		fillData();
	}
	
	private void initVar(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	
	private void fillData(){
		Bundle bd = getIntent().getExtras();
		mId = bd.getString("id");
		// Without an id the screen closes before any view is wired or any request is started.
		if (mId == null) {
			finish();
		} else {
			initHead();
			initVipView();
			startUserGetVipInMarket();
		}
	}
	
	private void initVipView(){
		mTitle = (TextView) findViewById(R.id.vipcard_business_title);
		mNickName = (TextView) findViewById(R.id.vipcard_nick_name);
		mVipType = (TextView) findViewById(R.id.vipcard_type_string);
		mDownView = (TextView) findViewById(R.id.vipcard_cost_and_down);
		mVipLayout = (LinearLayout) findViewById(R.id.vipcard_layout);
		mVipLayout.setOnClickListener(onClick);
	}
	
	/**
	 * Runs only on a successful card fetch. With a null object the card stays hidden and the
	 * purchase controls are never wired, because initContent is called only from here.
	 */
	private void initVipLayout(VipOrderDownobject mVipObj){
		if(mVipObj != null){
			mTitle.setText(mVipObj.sTitle);
			mNickName.setText(mVipObj.sNickName);
			
			// 处理会员等级的颜色
			switch (mVipObj.sVip) {
			// Level 1 also swaps the card background; every level gets the same text and text
			// color.
			case 1:
				mVipType.setText(mVipObj.sLevel);
				mVipLayout.setBackgroundResource(R.drawable.s_dd_cardbj);
				mVipType.setTextColor(Color.parseColor("#fffc00"));
				break;
			default:
				mVipType.setText(mVipObj.sLevel);
				mVipType.setTextColor(Color.parseColor("#fffc00"));
				break;
			}
			// Must run before initContent, which reads mMinDown.
			changeToNumber(mVipObj.sDownStr);
			mVipLayout.setVisibility(View.VISIBLE);
			mDownView.setText("已消费" + mVipObj.sTotalCost + "元，可享受" + mVipObj.sDownStr + "优惠");
			initContent();
		}
	}
	
	/**
	 * Keeps the card's discount text as the minimum. The values "惠" and "暂无" become "0%", which
	 * initContent treats as having no discount.
	 */
	private void changeToNumber(String down){
		mMinDown = down;
		if(down.equals("惠")||down.equals("暂无")){
			mMinDown="0%";
		}
	}
	
	private void initHead(){
		Button mCostBtn = (Button) findViewById(R.id.cost_dialog_back_btn);
		mCostBtn.setOnClickListener(onClick);
	}
	private void initContent(){
		
		ImageButton mDownBtn = (ImageButton) findViewById(R.id.cost_dialog_change_down_btn);
		mDownBtn.setOnClickListener(onClick);
		ImageButton mUpBtn = (ImageButton) findViewById(R.id.cost_dialog_change_up_btn);
		mUpBtn.setOnClickListener(onClick);
		
		Button mPostBtn = (Button) findViewById(R.id.cost_dialog_post_buy);
		mPostBtn.setOnClickListener(onClick);
		
		mCostDownShow = (TextView) findViewById(R.id.cost_dialog_down_show);
		
		mCostDownString = (TextView) findViewById(R.id.cost_dialog_down_string);
		mYuanJian = (EditText) findViewById(R.id.cost_dialog_write_cost_moeny);
		mYuanJian.addTextChangedListener(onTextWatcher);
		mPostMoney = (TextView) findViewById(R.id.cost_dialog_write_post_moeny);
		mPassWord = (EditText) findViewById(R.id.cost_dialog_marketpasswords);
		mMoneyChaScore = (TextView) findViewById(R.id.cost_dialog_money_chang_score);
		
		String msg = getString(R.string.Nearby_Cost_Money_Change_Score);
		//假设是1
		msg = String.format(msg, 1);
		mMoneyChaScore.setText(msg);
		mCostDownShow.setText(mMinDown);
	
		mCostDownString.setText(mMinDown);
		
		// The whole discount row is hidden when the minimum is 0%, although the value is still
		// stored in the labels.
		if(mMinDown.equals("0%")){
			// 没有折扣时隐藏折扣百分比
			findViewById(R.id.cost_dialog_down_layout).setVisibility(View.GONE);
		}
		// For example, "15%" becomes "15" and then 15; 0 is passed as the default for text that
		// does not convert.
		mMinDownNum = Common.objectToInteger(getStringInt(mMinDown), 0);
	}
	
	/**
	 * Lowers the discount by one but not below the card minimum. With a minimum of 15, 16 becomes
	 * 15, while 15 stays at 15.
	 */
	private void cutDown(){
		mDownNum = getDownNumber();
		if(mDownNum > mMinDownNum){
			mDownNum--;
		}
		mCostDownString.setText(mDownNum + "%");
		setTextPostMoney();
	}
	/**
	 * Raises the discount by one, up to 100; at 100 the payable amount is 0.0.
	 */
	private void addDown(){
		mDownNum =getDownNumber();
		if(mDownNum < 100)
			mDownNum++;
		mCostDownString.setText(mDownNum + "%");
		setTextPostMoney();
	}
	
	/**
	 * Payable amount = original * (100 - discount) / 100, e.g. 200 at 15% gives 170.0. Amounts
	 * below 1 or non-integer text clear the label.
	 */
	private void setTextPostMoney(){
		int mYuanMoneys = Common.objectToInteger(mYuanJian.getText().toString() , 0); 
		if(mYuanMoneys >= 1){
			double postmoney = ((100-mDownNum)*mYuanMoneys) / 100.0;
			mPostMoney.setText(String.valueOf(postmoney));
		}else{
			mPostMoney.setText("");
		}
	}
	
	/**
	 * Parses the label shown on screen, so "16%" gives 16.
	 */
	private int getDownNumber(){
		String numString  = mCostDownString.getText().toString();
		int down = Common.objectToInteger(getStringInt(numString), 0);
		return down;
	}
	
	/**
	 * Strips every percent sign; a null input gives "".
	 */
	private String getStringInt(String str){
		String strInt = "";
		if(str != null){
			strInt = str.replace("%", "");
		}
		return strInt;
	}
	
	private TextWatcher onTextWatcher = new TextWatcher() {
		String beforePrice;
		String changePrice;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Takes a snapshot of the old text so afterTextChanged can tell whether the value
			// really changed.
			beforePrice = mYuanJian.getText().toString();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the field also clears the payable amount.
			changePrice = mYuanJian.getText().toString(); 
			if(changePrice.equals("")){
				mPostMoney.setText("");
			}
			// Recomputes only on a real change, refreshing mDownNum from the label first.
			if(!beforePrice.equals(changePrice)){
				mDownNum = getDownNumber();
				setTextPostMoney();
			}
		}
	};
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cost_dialog_back_btn:
				finish();
				break;
			case R.id.vipcard_layout:
				// Opens the card detail screen with the logged-in user's id and this merchant's
				// id.
				Intent intent = new Intent(mContext,
						MarketUserVipCardActivity.class);
				intent.putExtra("uid",
						String.valueOf(ManageData.mConfigObject.sLoginId));
				intent.putExtra("cid", String.valueOf(mId));
				startActivity(intent);
				break;
			case R.id.cost_dialog_change_down_btn:
				cutDown();
				break;
			case R.id.cost_dialog_change_up_btn:
				addDown();
				break;
			case R.id.cost_dialog_post_buy :
				checkNull();
				break;
			}
		}
	};
	
	/**
	 * An empty amount or an empty password blocks submission with a toast.
	 */
	private void checkNull(){
		String mYuanMoeny = mYuanJian.getText().toString();
		boolean isRight = true;
		if(mYuanMoeny.equals("")){
			isRight = false;
			mApplicationUtil.ToastShow(mContext, getString(R.string.Nearby_Cost_Post_Cost_Money_No_Have));
		}else{
				// The password is checked only when the amount is filled in, so at most one toast
				// appears.
				if(mPassWord.getText().toString().equals("")){
					isRight = false;
					mApplicationUtil.ToastShow(mContext,
							getString(R.string.Nearby_Cost_Post_Pass_Words));
				}
		}
		if(isRight){
			// The dialog is shown here and hidden in the submit callback.
			CustomProgressDialog.show(mCustomProgressDialog);
			startUserMarketCostRunnable();
		}
	}
	
	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	
	/**
	 * The lock stops a second submit thread from starting while one is pending; the callback
	 * releases it and hides the dialog for both outcomes. The runnable is built once and its
	 * fields are overwritten on each submission.
	 */
	private void startUserMarketCostRunnable() {
		if(!mUserMarketCostRunnableLock){
			mUserMarketCostRunnableLock = true;
			if(mUserMarketCostRunnable == null){
				mUserMarketCostRunnable = new UserMarketCostRunnable(new IRefreshUIContainer(){
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						// Code 1 means success: a toast is shown and the screen closes. Any other
						// code shows the text in msg.obj.
						case 1:
							mApplicationUtil.ToastShow(mContext, getString(R.string.Nearby_Cost_Post_Success));
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext,
									msg.obj.toString());
							break;
						}
						mUserMarketCostRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mUserMarketCostRunnable.mCid = mId;
			mUserMarketCostRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			String numString  = mCostDownString.getText().toString();
			numString = getStringInt(numString);
			// The discount is sent as a bare number, for example "16" for a label of "16%".
			mUserMarketCostRunnable.mDisCount = String.valueOf(numString);
			mUserMarketCostRunnable.mCostPrice = mYuanJian.getText().toString();
			// Sends the payable label as shown, which is "" when the amount is below 1.
			mUserMarketCostRunnable.mDisPrice = mPostMoney.getText().toString();
			mUserMarketCostRunnable.mPassWord = mPassWord.getText().toString();
			new Thread(mUserMarketCostRunnable).start();
		}
	}
	
	private GetVipRunnable mGetVipRunnable;
	private boolean mGetVipRunnableLock = false;
	/**
	 * Uses the same lock, reuse and callback pattern as the submit request, but shows the dialog
	 * itself before the thread starts.
	 */
	private void startUserGetVipInMarket() {
		if (!mGetVipRunnableLock) {
			mGetVipRunnableLock = true;
			if (mGetVipRunnable == null) {
				mGetVipRunnable = new GetVipRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									VipOrderDownobject vipObj = (VipOrderDownobject) msg.obj;
									initVipLayout(vipObj);
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								mGetVipRunnableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
			}
			CustomProgressDialog.show(mCustomProgressDialog);
			mGetVipRunnable.caseType = 1;
			mGetVipRunnable.mUid = Common
					.objectToString(ManageData.mConfigObject.sLoginId);
			mGetVipRunnable.mCid = Common.objectToString(mId);
			new Thread(mGetVipRunnable).start();
		}
	}

	

}
