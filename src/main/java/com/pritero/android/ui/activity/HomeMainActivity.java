/*
 * Hosts the app's five bottom tabs and the city header, and runs the location work at startup.
 * onCreate sets up shared app objects, clears saved logins of type 2 or higher, and starts the
 * location client and a background city lookup before building the header and tabs. The lookup
 * saves coordinates and the detected city, retries after failure codes, and asks the user to
 * switch when the detected city differs from the saved one. Several fields are static and outlive
 * the instance; onDestroy nulls mTabHost so the next instance rebuilds the tabs.
 */
package com.pritero.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.crashlytics.android.Crashlytics;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.market.HomeMainHotActivity;
import com.pritero.android.ui.activity.tradearea.HomeYouHuiActivity;
import com.pritero.android.ui.activity.user.UserHomeNewActivity;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.RefreshLocationRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.DialogUtil;

public class HomeMainActivity extends TabActivity {
	private Context mContext;
	/**
	 * Static and set in initVar; used for the activity stack and the exit helper.
	 */
	private static ApplicationUtil mApplicationUtil = null;
	private ManageData mManageData = null;
	protected LayoutInflater mInflater = null;
	public static final int RESULT_CITY = 1;
	/**
	 * Checked on each gpsRefreshLocation call; while it is false, no lookup runs.
	 */
	public static boolean mIsRefreshLocation = true;
	public static AlertDialog mCityChangeAlert = null;
	/**
	 * When false, the next key event of any kind is swallowed and the flag is reset to true.
	 */
	public static boolean bDialogExitShow = true;

	private TextView mCityBtn;

	/**
	 * Index of the selected tab, kept up to date by changeTab so the city refresh can return to
	 * it.
	 */
	private int mCurrorTab = 0;
	public static TabHost mTabHost;
	private TabWidget mTabWidget;
	private View[] mTabView;
	/**
	 * One row per tab: tag, label string id, normal icon, selected icon and content Intent;
	 * changeTab reads columns 2 and 3.
	 */
	private Object[][] mTabSpecs;
	private static TextView mRockNumView;
	private static TextView mNewMsgView; 
	/**
	 * Retries used by the location lookup; at most 4 restarts per instance.
	 */
	private int mRLCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar must run first, because addActivity, gpsRefreshLocation and initTabHost rely on
		// the fields it sets.
		initVar(this);

		// 判断是否为发布版本
		if ("http://www.tc-app.example"
				.equals("http://www.tc-app.example")) {
			Crashlytics.start(this);
		}
		clearBusinessLoginInfo();
		mApplicationUtil.addActivity(this);// 将该activity加入堆栈
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_main);
		// The location client and lookup start before builderUI, whose getLocation may open the
		// city picker straight away.
		getMyLocation();
		gpsRefreshLocation();
		builderUI();
	}

	/**
	 * Reuses the LocationClient held by the Application, so every instance reconfigures and
	 * restarts the same client.
	 */
	private void getMyLocation() {

		mLocationClient = ((ApplicationUtil) getApplication()).mLocationClient;
		
		LocationClientOption option = new LocationClientOption();
		
		option.setOpenGps(true);//打开gps  
		option.setCoorType("bd09ll");     //设置坐标类型  
       	option.setScanSpan(15000);    //设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位(15秒)
        option.setIsNeedAddress(true);   //返回的定位结果包含地址信息
       	
       	mLocationClient.setLocOption(option);
       	mLocationClient.start();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!bDialogExitShow) {//弹出窗口禁止按键使用
			bDialogExitShow = true;
			return true;
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			CommonUtil.exitSoftWare(this, mApplicationUtil);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result (0) is ignored; when the city picker returns any other result, the
		// header shows the saved city.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case RESULT_CITY:
			if (requestCode != Activity.RESULT_OK) {
				mCityBtn.setText(ManageData.mConfigObject.sCity);
			} 
			break;
		default:
			break;
		}
	}

	private LinearLayout mTopTitle;

	// 初始化UI
	private void builderUI() {
		// Tapping the header opens the city picker; getLocation clicks it programmatically when no
		// city is saved.
		mTopTitle = (LinearLayout) findViewById(R.id.top_title);
		mTopTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeMainActivity.this, CityActivity.class);
				startActivityForResult(intent, RESULT_CITY);
			}
		});
		mCityBtn = (TextView) findViewById(R.id.top_city);
		mCityBtn.setText(ManageData.mConfigObject.sCity);
		initTabHost();
		getLocation();
	}

	private void initVar(Context context) {// 初始化变量
		mContext = context;

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mApplicationUtil = (ApplicationUtil) getApplication();
		mManageData = ApplicationUtil.getManageData();
	}

	/**
	 * Built only while the static mTabHost is null; onDestroy clears it so each new instance
	 * rebuilds the tabs.
	 */
	private void initTabHost() {
		if (mTabHost == null) {
			mTabHost = getTabHost();
			mTabWidget = mTabHost.getTabWidget();
			mTabSpecs = new Object[][] {
					new Object[] { "nearby", R.string.Menu_Bottom_Button_Home,
							R.drawable.bottom_btn_0,
							R.drawable.bottom_btn_0_sel,
							new Intent(getApplication(),
									HomeFristPageActivity.class) },
					new Object[] { "market", R.string.Menu_Bottom_Button_HotMarket,
							R.drawable.bottom_btn_1,
							R.drawable.bottom_btn_1_sel,
							new Intent(getApplication(),
									HomeYouHuiActivity.class) },
					new Object[] {
							"phone",
							R.string.Menu_Bottom_Button_Cat,
							R.drawable.bottom_btn_2,
							R.drawable.bottom_btn_2_sel,
							new Intent(getApplication(),
									HomeMainHotActivity.class) },
					new Object[] { "userhome",
							R.string.Menu_Bottom_Button_UserHome,
							R.drawable.bottom_btn_3,
							R.drawable.bottom_btn_3_sel,
							new Intent(getApplication(),
									UserHomeNewActivity.class) },
					new Object[] { "more", R.string.Menu_Bottom_Button_More,
							R.drawable.bottom_btn_4,
							R.drawable.bottom_btn_4_sel,
							new Intent(getApplication(), HomeMoreActivity.class) } };

			mTabView = new View[mTabSpecs.length];
			int count = mTabSpecs.length;
			for (int i = 0; i < count; i++) {
				Object[] spec = mTabSpecs[i];
				String tabname = spec[0].toString();
				mTabView[i] = mInflater.inflate(R.layout.activity_home_tabhost,	null);

				ImageView img = (ImageView) mTabView[i].findViewById(R.id.tab_img);
				img.setImageResource(Integer.valueOf(spec[2].toString()));

				TextView text = (TextView) mTabView[i].findViewById(R.id.tab_label);
				text.setText(Integer.valueOf(spec[1].toString()));
				// Tabs 3 and 4 expose their badge views; tab 4's badge becomes the new-message
				// marker that setNewMag toggles.
				switch (i) {
				case 3:
					mRockNumView = (TextView) mTabView[i].findViewById(R.id.tab_rock_num);
					break;
				case 4:
					mNewMsgView = (TextView) mTabView[i].findViewById(R.id.tab_rock_num);
					mNewMsgView.setBackgroundResource(R.drawable.new_message);
					break;
				}
				
				mTabHost.addTab(mTabHost.newTabSpec(tabname)
						.setIndicator(mTabView[i]).setContent((Intent) spec[4]));
			}
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				public void onTabChanged(String tabId) {
					changeTab(tabId);
				}
			});
			// changeTab is also called directly so the initial highlight is applied; its argument
			// is not used.
			mTabHost.setCurrentTab(0);
			changeTab("");
		}
	}
	
	/**
	 * Static, so it can be called without an instance; does nothing until the tabs exist, hides
	 * the marker for counts below 1 and shows it otherwise.
	 */
	public static void setNewMag(int msgCount) {
		if (mNewMsgView != null) {
			if (msgCount < 1) {
				mNewMsgView.setVisibility(View.GONE);
			} else {
				mNewMsgView.setVisibility(View.VISIBLE);				
			}
		}
	}

	/**
	 * Ignores cur and restyles every tab from getCurrentTab(): the selected tab gets orange text,
	 * its selected icon (column 3) and the highlight background, while the rest get grey text and
	 * their normal icon. Assumes the widget has no more children than mTabView.
	 */
	private void changeTab(String cur) {
		int count = mTabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView text = (TextView) mTabView[i].findViewById(R.id.tab_label);
			ImageView img = (ImageView) mTabView[i].findViewById(R.id.tab_img);
			if (mTabHost.getCurrentTab() == i) {
				mCurrorTab = i;
				text.setTextColor(Color.rgb(255, 144, 0));
				img.setImageResource(Integer.valueOf(mTabSpecs[i][3].toString()));
				mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.bottom_btn_sel);
			} else {
				text.setTextColor(Color.rgb(121, 121, 121));
				img.setImageResource(Integer.valueOf(mTabSpecs[i][2].toString()));
				mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.bottom_bg);
			}
		}
	}

	/**
	 * 获得位置
	 */
	private void getLocation() {
		// With no saved city, the city picker opens at once.
		if (CommonUtil.strIsNull(ManageData.mConfigObject.sCity)) {
			mTopTitle.performClick();
		}
	}

	private RefreshLocationRunnable mRefreshLocationRunnable;
	/**
	 * Creates the lookup runnable once and runs it on a new thread. Codes 0, 6 and 999 restart it
	 * while mRLCount is below 4, so at most four restarts follow the first run. Code 1 saves the
	 * coordinates and, when msg.obj holds a city, the GPS city.
	 */
	private void gpsRefreshLocation() {
		if (mIsRefreshLocation) {
			if (mRefreshLocationRunnable == null) {
				mRefreshLocationRunnable = new RefreshLocationRunnable(
						mManageData, new IRefreshUIContainer() {
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 0:
								case 6:
								case 999:
									if (mRLCount < 4) {
										mRLCount ++;
										new Thread(mRefreshLocationRunnable).start();
									}									
									break;
								case 1:
									ManageData.mConfigObject.longitude = ManageData.getMapInfo().longitude;
									ManageData.mConfigObject.latitude = ManageData.getMapInfo().latitude;
									ManageData.mConfigObject.save();
									if (msg.obj != null) {
										ManageData.mConfigObject.gpsCity = msg.obj.toString();
										ManageData.mConfigObject.save();
										// When the detected city matches the saved one, switching
										// to tab 4 and back re-enters the current tab, and if the
										// current tab is 4 both calls select it; otherwise the
										// user is asked to switch.
										if (ManageData.mConfigObject.gpsCity != null
												&& !ManageData.mConfigObject.gpsCity.equals("")
												&& ManageData.mConfigObject.sCity != null
												&& ManageData.mConfigObject.sCity.equals(msg.obj.toString())) {
											int cur = mCurrorTab;
											mTabHost.setCurrentTab(4);
											mTabHost.setCurrentTab(cur);
										} else {
											gpsChangeCity();
										}										
									}
									break;
								}
							}
						});
			}
			// 5000 is set before each start, and the retries reuse the same runnable and therefore
			// this value.
			mRefreshLocationRunnable.mSleepTime = 5000;
			new Thread(mRefreshLocationRunnable).start();
		}
	}

	/**
	 * Shows a dialog naming the detected city; confirming copies gpsCity and the map coordinates
	 * into the saved config and re-enters the current tab in the same way as a matching city does.
	 */
	private void gpsChangeCity() {
		String msg = getString(R.string.Dialog_City_ChangeMessage);
		msg = String.format(msg, ManageData.mConfigObject.gpsCity);
		mCityChangeAlert = DialogUtil.getINTERNAL().showChangeCancel(this,	R.string.Dialog_City_ChangeTitle, msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mCityBtn.setText(ManageData.mConfigObject.gpsCity);
								ManageData.mConfigObject.sCity = ManageData.mConfigObject.gpsCity;
								ManageData.mConfigObject.latitude = ManageData.getMapInfo().latitude;
								ManageData.mConfigObject.longitude = ManageData.getMapInfo().longitude;
								ManageData.mConfigObject.save();
								int cur = mCurrorTab;
								mTabHost.setCurrentTab(4);
								mTabHost.setCurrentTab(cur);
							}
						}, R.string.Dialog_Button_Change);
		mCityChangeAlert.show();
	}

	private LocationClient mLocationClient;
	@Override
	protected void onDestroy() {
		// Cleared so the next instance's initTabHost rebuilds the tabs instead of keeping the old
		// host.
		mTabHost = null;
		if (mCityChangeAlert != null) {
			mCityChangeAlert.dismiss();
		}
		if (mRefreshLocationRunnable != null) {
			// Drops any pending posts of the lookup runnable on its handler.
			mRefreshLocationRunnable.myHandler.removeCallbacks(mRefreshLocationRunnable);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Refreshes the new-message marker from the saved count each time the activity resumes.
		setNewMag(ManageData.mConfigObject.sMessageNum);
		super.onResume();
	}	
	
	/**
	 * Logs out saved logins of type 2 or higher on every launch, clearing the key, type and id and
	 * saving; lower login types stay logged in.
	 */
	private void clearBusinessLoginInfo() {
		if (ManageData.mConfigObject.bIsLogin
				&& ManageData.mConfigObject.iLoginType >= 2) {
			ManageData.mConfigObject.bIsLogin = false;
			ManageData.mConfigObject.sLoginKey = "";
			ManageData.mConfigObject.iLoginType = 0;
			ManageData.mConfigObject.sLoginId = 0;
			ManageData.mConfigObject.save();
		}
	}
}
