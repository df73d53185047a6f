/*
 * Lets the user pick the current city from a list loaded on a background thread, with a
 * GPS-located city at the top and a letter side bar for jumping through alphabetical sections.
 * onCreate starts the shared location client, builds the views, then starts CityRunnable. Its
 * result arrives through an IRefreshUIContainer callback that fills CityAdapter's lists and the
 * side bar. Picking a city writes it, with coordinates when it is the located city, into
 * ManageData.mConfigObject, saves, and finishes with result code 1. Leaving by the back button or
 * back key is refused while no city is stored.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.CityAdapter;
import com.pritero.android.data.object.CityObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomSideBar;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.CityRunnable;
import com.pritero.android.ui.runnable.RefreshLocationRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.List;

public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener,CustomSideBar.OnTouchingLetterChangedListener {
	
	
	private static final String mTag = "CityActivity";
	
	private Button mButtonMore;//更多
	
	private ListView mListView;
	private CityRunnable mCityRunnable;
	/**
	 * True while a city load is running. It is set before the thread starts and cleared only in
	 * the result callback, so extra taps on the retry button do not start a second load.
	 */
	private boolean mCityRunnableLock=false;
	
	private Context mContext = this;
	
	private CustomProgressDialog mCustomProgressDialog;
	private CustomSideBar mCustomSideBar;
	
	private CityAdapter mCityAdapter;
	
	private TextView mCityLetter;
	private OverlayRunnable mOverlayRunnable= new OverlayRunnable();
	Handler myHandler = new Handler();
	
	
	/*定位*/
	private LocationClient mLocationClient;
	private View mCityEnd;
	
	private TextView mMyLocation;
	private RefreshLocationRunnable mRefreshLocationRunnable;
 
	/**
	 * Same guard for the relocation thread started from the list.
	 */
	private boolean myLocationLock = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initVar();//初始化 变量
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_change);		
		//定位监听服务初始化
		getLocation();
		builderUI();
		startCityRunnable();
		
	}
	
	private void getLocation() {
		/* 定位监听服务初始化 */
		mLocationClient = ((ApplicationUtil) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll");
		// Requests a fix every 15000 ms, with address data, in bd09ll coordinates, from the client
		// held by ApplicationUtil.
		option.setScanSpan(15000);
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	private void initVar() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);//进度条
	}
	
	
	/**
	 * Loads the city list one run at a time; the runnable object is reused across retries and is
	 * given the current map city before each run.
	 */
	private void startCityRunnable(){
		if(!mCityRunnableLock) {
			mCityRunnableLock=true;
			mCustomProgressDialog.show();
			if(mCityRunnable==null){
				mCityRunnable=new CityRunnable(new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						 case 0:
							 // Failure: the header button becomes a load-error retry control and
							 // the message in msg.obj is toasted.
							 mButtonMore.setText(R.string.Merchants_Text_LoadError);//加载失败
							 mButtonMore.setVisibility(View.VISIBLE);
							 mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							 break;
						 case 1:
							 //list
							 List<CityObject> mList=(List<CityObject>)msg.obj;
							 if(mList!=null){
								//更新
								 refreshData(mList);
								 // The runnable's list is emptied once its contents have been
								 // copied into the adapter.
								 mList.clear();
							 }
							 mButtonMore.setVisibility(View.GONE);		
							 // On success the header holding the retry button is removed from the
							 // list.
							 mListView.removeHeaderView(mCityEnd);						 
							 break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// Every outcome hides the progress dialog and releases the lock, allowing
						// a later retry.
						mCustomProgressDialog.hide();
						mCityRunnableLock=false;
					}
					
				});
			}
			mCityRunnable.mLocationCity=ManageData.getMapInfo().city;
			
			new Thread(mCityRunnable).start();
		}
	}
	
	private void builderUI() {
		Button btn = (Button)findViewById(R.id.city_back);
		btn.setOnClickListener(onClick);		
		
		mCityEnd = this.getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore=(Button)mCityEnd.findViewById(R.id.nearby_more_btn);//更多
		mButtonMore.setText(R.string.Merchants_Text_LoadError);
		mButtonMore.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);
		
		mCityLetter = (TextView)findViewById(R.id.city_letter);
		mCustomSideBar = (CustomSideBar)findViewById(R.id.city_customSideBar);
		mCustomSideBar.setOnTouchingLetterChangedListener(this);
		mCityAdapter = new CityAdapter(this);		
		mListView=(ListView)findViewById(R.id.city_listview);		
		// The footer layout is used as a list header, so it sits above every city row.
		mListView.addHeaderView(mCityEnd);//添加头部视图		
		mListView.setAdapter(mCityAdapter);
		mListView.setOnItemClickListener(this);
		
		mRefreshLocationRunnable=new RefreshLocationRunnable(mManageData, new IRefreshUIContainer() {
			@Override
			public void refreshUI(Message msg) {
				switch(msg.what){
				case 1:
					//保存城市名字
					ManageData.mConfigObject.gpsCity = msg.obj.toString();
					ManageData.mConfigObject.save();
					
					// Index 1 of mCityList holds the located city (index 0 is the location label,
					// see refreshData), so a successful relocation overwrites that entry.
					mCityAdapter.mCityList.set(1, msg.obj.toString());
					
					mCityAdapter.notifyDataSetChanged();
					mApplicationUtil.ToastShow(mContext, getString(R.string.City_Location_My) + ManageData.getMapInfo().address );
					break;
				default://定位失败
					mMyLocation.setText(R.string.City_Location_Error);
					break;
				}
				myLocationLock=false;
			}
		});
		
		
	
	}
	
	//列表框单击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//定位监听
		mMyLocation = (TextView)view.findViewById(R.id.city_name);
		// Position 1 is the located-city row; while its tag is the location-error string, a tap
		// retries location instead of choosing a city.
		if(position == 1 && mMyLocation.getTag().equals(R.string.City_Location_Error)) {
			//定位失败
			mMyLocation.setText(R.string.City_Location_Reset);
			
			//定位处理
			if(!myLocationLock) {
				myLocationLock=true;
				new Thread(mRefreshLocationRunnable).start();
			}
		}else {
			String name = mCityAdapter.getItem(position).toString();
			//判断是否是定位城市
			ManageData.mConfigObject.longitude = "0";
			ManageData.mConfigObject.latitude = "0";
			
			if(name.equals(ManageData.mConfigObject.gpsCity)){
				//保存定位地址经纬度
				ManageData.mConfigObject.longitude = ManageData.getMapInfo().longitude;//经度
				ManageData.mConfigObject.latitude = ManageData.getMapInfo().latitude;//纬度
				if(HomeMainActivity.mCityChangeAlert != null){
					HomeMainActivity.mCityChangeAlert.hide();
					HomeMainActivity.mCityChangeAlert = null;
				}
			}
			
			ManageData.mConfigObject.sCity= name;
			ManageData.mConfigObject.save();
			Intent intent=new Intent();
			setResult(1, intent);
			finish();
		}
	}
	
	//字母条选择
	@Override
	public void onTouchingLetterChanged(String s) {
		// Maps a side-bar letter to a list row: "#" jumps to the top, otherwise the first
		// mCityList entry equal to the letter is used. With entries [label, located city, "A",
		// ...], "A" selects row 2. An index below 1 returns without scrolling.
		int count=0;
		if(s.equals("#")){
			count=0;
		}else{
			count=mCityAdapter.mCityList.size();
			for(int i=0;i<count;i++){
				if(mCityAdapter.mCityList.get(i).equals(s)){
					count=i;
					
					break;
				}
			}
			if(count<1)return;
		}
		mListView.setSelection(count);
		mCityLetter.setText(s);
		mCityLetter.setVisibility(View.VISIBLE);
		// Each touch cancels the pending hide and restarts the 1500 ms timer, so the letter
		// overlay stays up while the user drags.
		myHandler.removeCallbacks(mOverlayRunnable);
		myHandler.postDelayed(mOverlayRunnable, 1500);
	}	
	
	private View.OnClickListener onClick=new View.OnClickListener() {		
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.city_back:
				//如果，城市选择为空！提示选择城市
				if(CommonUtil.strIsNull(ManageData.mConfigObject.sCity)){
					mApplicationUtil.ToastShow(mContext, getString(R.string.City_Selected));
					return;
				}
				finish();
				break;
			case R.id.nearby_more_btn:
				// Retry: the label switches to loading and the load starts again, which is ignored
				// if one is already running.
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startCityRunnable();
				break;
			}
			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bReturn = false;
		// The first back press is swallowed with a toast while no city is chosen, so the user
		// cannot leave without one; held-key repeats and all other cases go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& CommonUtil.strIsNull(ManageData.mConfigObject.sCity)){
			mApplicationUtil.ToastShow(mContext, getString(R.string.City_Selected));
		}else{
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
	
	class OverlayRunnable implements Runnable{
		@Override
		public void run() {
			mCityLetter.setVisibility(View.GONE);
		}
		
	}
	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		mCustomSideBar.clearLetter();
		
		// The adapter's weak map is emptied, along with the side-bar letters, when the screen goes
		// away.
		mCityAdapter.mWeakHashMap.clear();
		
		super.onDestroy();
	}
	
	/**
	 * Builds the adapter data: mCityTags holds the section headers and mCityList the rows in
	 * order. Rows are the location label, the located city (or "" while the map info has no city),
	 * then for each city its letter header on that letter's first appearance, followed by the
	 * name. Cities Anshan(A), Beijing(B), Baoding(B) give [label, gps, A, Anshan, B, Beijing,
	 * Baoding] and side-bar letters #, A, B. A letter is never added twice, so grouping relies on
	 * the list arriving ordered by letter.
	 */
	private void refreshData(List<CityObject> list){		
		mCityAdapter.mCityTags.add(getString(R.string.City_Location));
		mCityAdapter.mCityList.add(getString(R.string.City_Location));
		//判断是否已定位城市
		if(ManageData.getMapInfo().city == null){

			mCityAdapter.mCityList.add("");
		}else{
			mCityAdapter.mCityList.add(ManageData.mConfigObject.gpsCity);
		}
		mCustomSideBar.clearLetter();
		mCustomSideBar.addLetter("#");
		for(CityObject city:list){
			if(!mCityAdapter.mCityTags.contains(city.sLetter)){
				mCityAdapter.mCityTags.add(city.sLetter);
				mCityAdapter.mCityList.add(city.sLetter);
				mCustomSideBar.addLetter(city.sLetter);
			}
			mCityAdapter.mCityList.add(city.sName);
		}
		mCityAdapter.notifyDataSetChanged();
		mCustomSideBar.setVisibility(View.VISIBLE);
	}
	
	
}
