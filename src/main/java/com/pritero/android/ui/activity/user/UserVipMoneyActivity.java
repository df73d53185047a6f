/*
 * Shows the membership card balance and the earned balance, with buttons to the transfer and
 * change-history screens. Cached values from ManageData.mConfigObject are shown at once in
 * onCreate. Every onResume then fetches the user info with the login key on a background thread.
 * On success the new values are written back to the config, saved and displayed.
 * mUserInfoRunnableLock blocks a second fetch while one is pending, and the reused runnable's
 * callback always clears it.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.UserLoginRunnable;

/**
 * 会员卡余额：余额、米卡，转账与变更明细入口
 * 来源：我的（UserHomeNewActivity）的余额行
 */
public class UserVipMoneyActivity extends BaseActivity {

	private Context mContext = this;
	private TextView mCashView;
	private TextView mCashEarnView;
	private CustomProgressDialog mCustomProgressDialog;
	private UserLoginRunnable mUserInfoRunnable;
	/**
	 * Starts false as a field default. It is set when a fetch starts and cleared in refreshUI.
	 */
	private boolean mUserInfoRunnableLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_vip_money);
		fillData();
	}

	private void fillData() {
		initHeader();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(R.string.User_Vip_Money_Top_Title);
	}

	private void initContent() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mCashView = (TextView) findViewById(R.id.user_vip_money_cash);
		mCashEarnView = (TextView) findViewById(R.id.user_vip_money_cash_earn);
		Button mTransferBtn = (Button) findViewById(R.id.user_vip_money_transfer_btn);
		mTransferBtn.setOnClickListener(onClick);
		Button mChangeBtn = (Button) findViewById(R.id.user_vip_money_change_btn);
		mChangeBtn.setOnClickListener(onClick);
		// The cached values appear before onResume starts the fetch, so the screen has numbers
		// before the server answers.
		setMoney(ManageData.mConfigObject.sUserCash, ManageData.mConfigObject.sUserCashEarn);
	}

	private void setMoney(String cash, String cashEarn) {
		// A null value is shown as "0" in the formatted text.
		mCashView.setText(getString(R.string.User_Vip_Money_Cash, cash == null ? "0" : cash));
		mCashEarnView.setText(getString(R.string.User_Vip_Money_Cash_Earn, cashEarn == null ? "0" : cashEarn));
	}

	/**
	 * 每次回到本页（如转账之后）重新读取余额
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so this also runs on the first display.
		startUserInfoRunnable();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.user_vip_money_transfer_btn:// 转账
				startActivity(new Intent(mContext, UserVipTransferActivity.class));
				break;
			case R.id.user_vip_money_change_btn:// 变更明细
				startActivity(new Intent(mContext, UserVipMoneyChangeActivity.class));
				break;
			}
		}
	};

	/**
	 * 读取用户信息中的余额（cash）与米卡（earn_cash）
	 */
	private void startUserInfoRunnable() {
		if (!mUserInfoRunnableLock) {
			mUserInfoRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mUserInfoRunnable == null) {
				mUserInfoRunnable = new UserLoginRunnable(new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							UserInfoObject info = (UserInfoObject) msg.obj;
							ManageData.mConfigObject.sUserCash = info.sCash;
							ManageData.mConfigObject.sUserCashEarn = info.sCashEarn;
							// Saved so that other screens reading sUserCash, such as the
							// change-history header, see the new value.
							ManageData.mConfigObject.save();
							setMoney(info.sCash, info.sCashEarn);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mUserInfoRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// The runnable is reused, so the operation and login key are set again on every call.
			mUserInfoRunnable.mOperation = 1;
			mUserInfoRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mUserInfoRunnable).start();
		}
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
