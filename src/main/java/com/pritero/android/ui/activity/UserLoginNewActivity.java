/*
 * Login screen for three account kinds, numbered 1, 2 and 3. It reshapes its title, links and
 * prefilled account from the last kind stored in ManageData.mConfigObject. Picking another kind
 * writes it back to that shared config and restarts this same activity, so initContent rebuilds
 * the screen for the new kind. A login tap checks both fields, shows the progress dialog and runs
 * LoginRunnable on a new thread. Its IRefreshUIContainer callback saves the returned session into
 * the config and calls skipHomeActivity to route by kind, while mLoginRunnableLock keeps taps from
 * starting a second login until the callback clears it.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.activity.business.UserBusinessHomeNewActivity;
import com.pritero.android.ui.activity.business.UserRegisterBusinessActivity;
import com.pritero.android.ui.activity.gongzhong.GongZhongHomeActivity;
import com.pritero.android.ui.activity.user.UserRegisterOneActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.LoginRunnable;

public class UserLoginNewActivity extends BaseActivity {
	private Context mContext = UserLoginNewActivity.this;
	/**
	 * Selected account kind (1, 2 or 3). It is read from the config in initContent, changed by the
	 * kind buttons, and sent as mLoginType with each login.
	 */
	private int mLastLoginType;
	private TextView mTopTitle;
	private LinearLayout mChangeLayout;
	private LinearLayout mChoiceLayout;
	private ImageView mChoiceImage;
	private TextView mChoiceTextview;
	private TextView mTypeUser;
	private TextView mTypeBusiness;
	private TextView mTypeGongZhong;
	private EditText mUserAccount;
	private EditText mUserPwd;
	private TextView mUserRegister;
	private TextView mForgetPass;
	private Button mLoginBtn;
	/**
	 * Created in initContent, shown when a login starts, hidden by the login callback and
	 * dismissed in onDestroy.
	 */
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Created on the first login and reused afterwards. Each attempt overwrites its account,
	 * password and type, then runs it on a fresh Thread.
	 */
	private LoginRunnable mLoginRunnable;
	/**
	 * Set when a login starts and cleared in the callback; while it is set, startLoginRunnable
	 * ignores further requests.
	 */
	private boolean mLoginRunnableLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login_new);
		fillData();
	}

	@Override
	protected void onDestroy() {
		// Releases broadcasts registered under this context, such as the one checkRegister
		// registers before opening user registration.
		Boradcast.unregisterByKey(mContext);
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/*-----------------------------------------Fill Data Start------------------------------------------------*/
	private void fillData() {
		initHeader();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) this.findViewById(R.id.common_top_back_btn);
		mTopTitle = (TextView) this.findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		// This title is replaced by the switch in initContent for kinds 1 to 3; any other stored
		// kind keeps it.
		mTopTitle.setText("登录");
	}

	private void initContent() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		// The stored kind decides the layout below and which register screen opens.
		mLastLoginType = ManageData.mConfigObject.mLastLoginType;

		// 登录方式切换
		mChangeLayout = (LinearLayout) this
				.findViewById(R.id.user_login_type_change_layout);
		mChangeLayout.setOnClickListener(onClick);
		mChoiceLayout = (LinearLayout) this
				.findViewById(R.id.user_login_type_choice_layout);
		// The kind choice panel starts collapsed; tapping the change layout toggles it.
		mChoiceLayout.setVisibility(View.GONE);
		mChoiceImage = (ImageView) this
				.findViewById(R.id.user_login_type_choice_img);
		mChoiceTextview = (TextView) this
				.findViewById(R.id.user_login_type_choice_textview);
		mTypeUser = (TextView) this
				.findViewById(R.id.user_login_type_user_textview);
		mTypeBusiness = (TextView) this
				.findViewById(R.id.user_login_type_company_textview);
		mTypeGongZhong = (TextView) this
				.findViewById(R.id.user_login_type_gongzhong_textview);
		mTypeUser.setOnClickListener(onClick);
		mTypeBusiness.setOnClickListener(onClick);
		mTypeGongZhong.setOnClickListener(onClick);

		mUserAccount = (EditText) this.findViewById(R.id.user_account);
		mUserPwd = (EditText) this.findViewById(R.id.user_pwd);
		mUserRegister = (TextView) this.findViewById(R.id.user_login_new_regist);
		mUserRegister.setOnClickListener(onClick);
		mForgetPass = (TextView) this.findViewById(R.id.user_login_password_fogert);
		mForgetPass.setOnClickListener(onClick);

		// Each case hides the button for the kind already shown, so the panel offers only the
		// other kinds. Only kind 1 shows the forgot-password link, kind 3 hides the register link,
		// and any other value leaves the layout as inflated.
		switch (mLastLoginType) {
		case 1:
			mTopTitle.setText(getString(R.string.User_Login_New_User_Title));
			mUserAccount.setText(ManageData.mConfigObject.sLoginAccountUser);
			mUserRegister.setText("新注册用户");
			mForgetPass.setVisibility(View.VISIBLE);
			mTypeUser.setVisibility(View.GONE);
			break;
		case 2:
			mTypeBusiness.setVisibility(View.GONE);
			mTopTitle.setText(getString(R.string.User_Login_New_Business_Title));
			mUserAccount.setText(ManageData.mConfigObject.sLoginAccountBus);
			mUserRegister.setText("新注册商户");
			mForgetPass.setVisibility(View.INVISIBLE);
			break;
		case 3:
			mForgetPass.setVisibility(View.INVISIBLE);
			mTopTitle
					.setText(getString(R.string.User_Login_New_GongZhong_Title));
			mUserAccount.setText(ManageData.mConfigObject.sLoginAccountGz);
			mUserRegister.setVisibility(View.GONE);
			mTypeGongZhong.setVisibility(View.GONE);
			break;
		}

		mLoginBtn = (Button) this.findViewById(R.id.user_login_new_btn);
		mLoginBtn.setOnClickListener(onClick);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_top_back_btn:
				UserLoginNewActivity.this.finish();
				break;
			case R.id.user_login_new_btn:
				checkLogin();
				break;
			case R.id.user_login_new_regist:
				checkRegister();
				break;
			case R.id.user_login_type_change_layout:
				// Toggles the panel: visible collapses it through hideChoiceTypeLayout, and gone
				// expands it with the close icon and hides the label. INVISIBLE matches neither
				// case, so nothing changes.
				switch (mChoiceLayout.getVisibility()) {
				case View.VISIBLE:
					hideChoiceTypeLayout();
					break;
				case View.GONE:
					mChoiceLayout.setVisibility(View.VISIBLE);
					mChoiceImage
							.setBackgroundResource(R.drawable.close_loginpic);
					mChoiceTextview.setVisibility(View.GONE);
					break;
				}
				break;
			case R.id.user_login_type_user_textview:
				hideChoiceTypeLayout();
				// The new kind is passed to turnActivity, which stores it and reopens this screen
				// for that kind.
				mLastLoginType = 1;
				turnActivity(mLastLoginType);
				break;
			case R.id.user_login_type_company_textview:
				hideChoiceTypeLayout();
				mLastLoginType = 2;
				turnActivity(mLastLoginType);
				break;
			case R.id.user_login_type_gongzhong_textview:
				hideChoiceTypeLayout();
				mLastLoginType = 3;
				turnActivity(mLastLoginType);
				break;
			case R.id.user_login_password_fogert:
				// Only kind 1 opens password recovery, in WebUrlViewActivity, with url and title
				// extras that its initTitle reads.
				if (mLastLoginType == 1) {
					Intent intent = new Intent(mContext, WebUrlViewActivity.class);
					String url = "http://www.portal.example/api/user_pwd_find";
					intent.putExtra("url", url);
					intent.putExtra("title", "个人用户密码找回");
					UserLoginNewActivity.this.startActivity(intent);
				}
				break;
			}
		}
	};

	// 登录操作
	private void checkLogin() {
		// The account is checked first, so with both fields empty only the account prompt shows
		// and focus goes to the account field.
		if (mUserAccount.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Prompt_NoAccount));
			mUserAccount.requestFocus();
			return;
		}
		if (mUserPwd.getText().length() < 1) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.User_Prompt_NoPwd));
			mUserPwd.requestFocus();
			return;
		}
		// The dialog stays up until the login callback hides it.
		CustomProgressDialog.show(mCustomProgressDialog);
		startLoginRunnable();
	}

	/**
	 * Reverses the expand branch in onClick: hides the panel, restores the open icon and shows the
	 * label again.
	 */
	private void hideChoiceTypeLayout() {
		mChoiceLayout.setVisibility(View.GONE);
		mChoiceImage.setBackgroundResource(R.drawable.open_loginpic);
		mChoiceTextview.setVisibility(View.VISIBLE);
	}

	// 注册操作
	private void checkRegister() {
		Intent intent = null;
		// Both handled kinds use request code 89, which onActivityResult matches; kind 1 also
		// registers the UserRegisterClose broadcast first.
		switch (mLastLoginType) {
		case 1:
			// Registered under mContext, so Boradcast.unregisterByKey in onDestroy releases it.
			Boradcast.register(mContext,
					Boradcast.BoradcastName.UserRegisterClose);
			intent = new Intent(this, UserRegisterOneActivity.class);
			break;
		case 2:
			intent = new Intent(this, UserRegisterBusinessActivity.class);
			break;
		}
		startActivityForResult(intent, 89);
	}

	private void turnActivity(int iType) {
		// The kind must be stored before the new instance starts, because its initContent reads
		// mLastLoginType from the config. This instance then finishes, so only the rebuilt screen
		// remains.
		ManageData.mConfigObject.mLastLoginType = iType;
		Intent intent = new Intent(mContext, UserLoginNewActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		finish();
	}

	/*-----------------------------------------Fill Data End------------------------------------------------*/

	/*-----------------------------------------Other Start--------------------------------------------------*/
	private void skipHomeActivity() {
		// 跳转
		switch (ManageData.mConfigObject.iLoginType) {
		// Routes by iLoginType, which the login callback sets just before calling here. Kind 1
		// only closes this screen and returns to the caller; kinds 2 and 3 open their home screen
		// first.
		case 1:
			finish();
			break;
		case 2:
			Intent intent = new Intent(this, UserBusinessHomeNewActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case 3:
			Intent intent_gz = new Intent(this, GongZhongHomeActivity.class);
			startActivity(intent_gz);
			this.finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is Activity.RESULT_CANCELED, so a cancelled registration returns without
		// routing.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case 89:
			if (requestCode != UserLoginNewActivity.RESULT_OK) {
				skipHomeActivity();
			}
			break;
		}
	}

	/*-----------------------------------------Other End----------------------------------------------------*/

	/*-----------------------------------------HandlerEventListener Start--------------------------------------*/

	private void startLoginRunnable() {
		// Guarded by the lock, so a second tap while a login runs does nothing.
		if (!mLoginRunnableLock) {
			mLoginRunnableLock = true;
			if (mLoginRunnable == null) {
				mLoginRunnable = new LoginRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						// what 1 means success, with msg.obj holding the account object for the
						// current kind. Any other what shows msg.obj's text as a toast.
						switch (msg.what) {
						case 1:
							switch (mLastLoginType) {
							case 1:
								// The three cases differ only in the cast object type and in which
								// per-kind account field is saved; the cast must match the kind
								// that was sent.
								UserInfoObject mUserObject = (UserInfoObject) msg.obj;
								if (mUserObject == null) {
									return;
								}
								// Both iLoginType and mLastLoginType are set, so skipHomeActivity
								// routes by this kind and the next visit opens on it.
								ManageData.mConfigObject.bIsLogin = true;
								ManageData.mConfigObject.iLoginType = mLastLoginType;
								ManageData.mConfigObject.mLastLoginType = mLastLoginType;
								// The account is read from the field when the callback runs, not
								// from the value the runnable sent.
								ManageData.mConfigObject.sLoginAccountUser = mUserAccount
										.getText().toString();
								ManageData.mConfigObject.sLoginKey = mUserObject.sLoginkey;
								ManageData.mConfigObject.sLoginId = mUserObject.sId;
								ManageData.mConfigObject.save();
								break;
							case 2:
								UserBusinessesObject mBusObject = (UserBusinessesObject) msg.obj;
								if (mBusObject == null) {
									return;
								}
								ManageData.mConfigObject.bIsLogin = true;
								ManageData.mConfigObject.iLoginType = mLastLoginType;
								ManageData.mConfigObject.mLastLoginType = mLastLoginType;
								ManageData.mConfigObject.sLoginAccountBus = mUserAccount
										.getText().toString();
								ManageData.mConfigObject.sLoginKey = mBusObject.sLoginkey;
								ManageData.mConfigObject.sLoginId = mBusObject.sId;
								ManageData.mConfigObject.save();
								break;
							case 3:
								GongZhongObject mGzObject = (GongZhongObject) msg.obj;
								if (mGzObject == null) {
									return;
								}
								ManageData.mConfigObject.bIsLogin = true;
								ManageData.mConfigObject.iLoginType = mLastLoginType;
								ManageData.mConfigObject.mLastLoginType = mLastLoginType;
								ManageData.mConfigObject.sLoginAccountGz = mUserAccount
										.getText().toString();
								ManageData.mConfigObject.sLoginKey = mGzObject.sLoginkey;
								ManageData.mConfigObject.sLoginId = mGzObject.sId;
								ManageData.mConfigObject.save();
								break;
							}

							// Runs only after a non-null object was saved for a handled kind.
							skipHomeActivity();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// Reached on both the success and the error-toast paths, so the user can
						// retry after an error.
						mLoginRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			// Copied from the fields on every attempt, so the reused runnable always sends the
			// current input and kind.
			mLoginRunnable.mAccount = mUserAccount.getText().toString();
			mLoginRunnable.mPwd = mUserPwd.getText().toString();
			mLoginRunnable.mLoginType = mLastLoginType;
			new Thread(mLoginRunnable).start();
		}
	}

	/*-----------------------------------------HandlerEventListener End----------------------------------------*/
}
