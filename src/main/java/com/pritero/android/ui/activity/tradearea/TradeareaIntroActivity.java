/*
 * Shows one trade area: it reads the area's id, name and coordinates from the launching intent,
 * titles the screen and starts four background requests for ads, base info, notices and hot spots.
 * Each request reports back through an IRefreshUIContainer callback that fills its own views. Ad
 * results go into a gallery with a row of indicator views. A Timer advances the shared
 * mGalleryPisition every 5 seconds and messages autoGalleryHandler to select it; a touch stops the
 * Timer and lifting the finger restarts it. onDestroy stops the Timer and drops pending messages.
 * Clicks lead back, to the notice list, to the map chooser or to the committee screen.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pritero.android.R;
import com.pritero.android.data.adapter.AdvertAdapter;
import com.pritero.android.data.object.AdvertObject;
import com.pritero.android.data.object.tradearea.TradeareaNoticeObject;
import com.pritero.android.data.object.tradearea.TradeareaObject;
import com.pritero.android.data.object.tradearea.TradeareaSpotsObject;
import com.pritero.android.tools.ScrollTextView;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomGalleryAdvert;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.TradeareaAdRunable;
import com.pritero.android.ui.runnable.tradearea.TradeareaNoticeRunable;
import com.pritero.android.ui.runnable.tradearea.TradeareaRunnable;
import com.pritero.android.ui.runnable.tradearea.TradeareaSpotsRunable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 商圈介绍
 */
public class TradeareaIntroActivity extends BaseActivity implements ViewSwitcher.ViewFactory {
	

	/**
	 * Context for toasts and the map chooser; it is this activity itself.
	 */
	public Context mContext = this;
	private LinearLayout mAddressLayout, mCommitteeLayout;
	private TextView mAddressView, mContentView, mSpotsView;
	private TextSwitcher mWitcher;
	private ScrollTextView mNoticeTextView;
	// 数据对象
	private TradeareaObject mTradeObject;
	private CustomGalleryAdvert mAdvertGallery;
	private AdvertAdapter mAdvertAdapter;
	private LinearLayout mHintLayout;
	private FrameLayout mAdvetLayout;
	private ImageView mAdvImg;
	/**
	 * Index of the ad being shown. The timer task, the selection listener and the handler all
	 * share it.
	 */
	private int mGalleryPisition = 0;
	/**
	 * Number of ads last loaded; it sets how many indicators are built and where the rotation
	 * wraps to 0.
	 */
	private int mCount = 0;
	private Timer mAutoGallery;

	/**
	 * Defaults of 480 by 360 are used only until initImgWH replaces them with real sizes.
	 */
	private int mWidthPixels = 480;
	private int mHeightPixs_Img = 360;

	// 数据请求类
	private TradeareaRunnable mTradeareaContentRunable;
	private Thread mTradeareaContentThread;
	/**
	 * Each lock flag is set before its thread starts and is not cleared in this class, so each
	 * request runs at most once per activity instance.
	 */
	private boolean mTradeareaContentRunableLock;
	private TradeareaAdRunable mTradeareaAdRunable;
	private Thread mTradeareaAdThread;
	private boolean mTradeareaAdRuableLock;
	
	private TradeareaNoticeRunable mTradeareaNoticeRunable;
	private Thread mTradeareaNoticeThread;
	private boolean mTradeareaNoticeRuableLock;
	
	private TradeareaSpotsRunable mTradeareaSpotsRunable;
	private Thread mTradeareaSpotsThread;
	private boolean mTradeareaSpotsRuableLock;

	// 请求参数
	private int mTradeAreaId;
	private String mTradeareaName;
	private String mTradeCoord_x;
	private String mTradeCoord_y;
	/**
	 * Filled from sMid when base info arrives, and 0 until then, which is the value the committee
	 * click passes if tapped earlier.
	 */
	private int mTradeCommitteeId;
	// UI
	private TextView navTitleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the init methods look up views. initNav runs before
		// initView because initView writes the title into navTitleView. initImgWH runs before any
		// ad data arrives so the adapter gets the screen-based sizes.
		setContentView(R.layout.activity_tradearea_intro);
		
		initNav();
		initImgWH();
		initAdView();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops new ticks, and removing message 1 drops a selection already
		// queued, so neither touches the gallery after destroy.
		if (mAutoGallery != null) {
			mAutoGallery.cancel();
			mAutoGallery = null;
		}
		autoGalleryHandler.removeMessages(1);
		super.onDestroy();
	}

	private void initNav() {
		Button backBtn = (Button) findViewById(R.id.common_top_back_btn);
		backBtn.setOnClickListener(buttonClickAction);
		navTitleView = (TextView) findViewById(R.id.common_top_title);
		Button postBtn = (Button) findViewById(R.id.common_top_post_btn);
		postBtn.setOnClickListener(buttonClickAction);
		postBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化图片宽高
	 */
	private void initImgWH() {
		// Width is the full display width; height is 230 scaled by mUseDP, e.g. a scale of 1.5
		// gives 345 pixels.
		getWindowWH();
		Display mDisplay = getWindowManager().getDefaultDisplay();
		mWidthPixels = mDisplay.getWidth();
		mHeightPixs_Img = (int) (230 * mUseDP);

	}

	/**
	 * 初始化广告区域的内容
	 */
	private void initAdView() {
		mAdvetLayout = (FrameLayout) findViewById(R.id.advertgallerylayout);
		mAdvImg = (ImageView) findViewById(R.id.adv_img_load);
		// 提示布局
		mHintLayout = (LinearLayout) findViewById(R.id.adverthintlayout);
		// 广告数据相对应的跳转内容布局
		mWitcher = (TextSwitcher) findViewById(R.id.adverttextswitcher01);
		// 设置工厂
		mWitcher.setFactory(this);
		// 广告内容布局
		mAdvertGallery = (CustomGalleryAdvert) findViewById(R.id.advertgallery);
		
	}
	
	private void initView() {
		mAddressView = (TextView) findViewById(R.id.tradearea_intor_address_textview);
		mContentView = (TextView) findViewById(R.id.tradearea_intro_content_view);
		mAddressLayout = (LinearLayout) findViewById(R.id.tradearea_intro_address_layout);
		mAddressLayout.setOnClickListener(buttonClickAction);
		mCommitteeLayout = (LinearLayout) findViewById(R.id.tadearea_intro_committee_layout);
		mCommitteeLayout.setOnClickListener(buttonClickAction);
		mNoticeTextView = (ScrollTextView) findViewById(R.id.tradearea_intro_notice_textview);
		mNoticeTextView.setOnClickListener(buttonClickAction);
		mSpotsView = (TextView) findViewById(R.id.tradearea_intro_spots_textview);
		
		//获取传来的值
		Bundle bundle = this.getIntent().getExtras();
		// Without extras nothing is requested and the title stays empty.
		if (bundle != null) {
			// The cast unboxes an Integer, so a missing "tradeId" extra throws a
			// NullPointerException here.
			mTradeAreaId = (Integer) bundle.get("tradeId");
			mTradeareaName = (String) bundle.get("tradeName");
			mTradeCoord_x = (String) bundle.get("tradeCoordX");
			mTradeCoord_y = (String) bundle.get("tradeCoordY");
			
			navTitleView.setText(mTradeareaName);
			
			//获取商圈广告
			startTradeareaAdRunable();
			//获取商圈内容
			startTradeareaContentRunable();
			//获取商圈公告
			startTradeareaNoticeRunable();
			//获取商圈热点
			startTradeareaSpotsRunable();
		}
	}
	
	/**
	 * 商圈商圈基础信息
	 */
	private void startTradeareaContentRunable() {
		if (!mTradeareaContentRunableLock) {
			mTradeareaContentRunableLock = true;
			// The runnable and its callback are built once; its request fields are set again
			// before every start.
			if (mTradeareaContentRunable == null) {
				mTradeareaContentRunable = new TradeareaRunnable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								// what 1 carries the TradeareaObject on success; what 0 carries an
								// error string that is toasted.
								switch (msg.what) {
								case 1:
									mTradeObject = (TradeareaObject) msg.obj;
									refreshBoundary(mTradeObject);
									break;
								case 0:
									mApplicationUtil.ToastShow(mContext,
											(String)msg.obj);
									break;
								}
							}
						});
			}
			mTradeareaContentRunable.mCaseType = 2;
			mTradeareaContentRunable.mTradeAreaId = mTradeAreaId;
			mTradeareaContentThread = new Thread(mTradeareaContentRunable);
			mTradeareaContentThread.start();
		}
	}
	
	/**
	 * 加载商圈内容
	 * @param tradeareaObj
	 */
	private void refreshBoundary(TradeareaObject tradeareaObj) {
		// Keeps the committee id for the committee click, then shows the address and description.
		mTradeCommitteeId = tradeareaObj.sMid;
		mAddressView.setText(tradeareaObj.sAddress);
		mContentView.setText(tradeareaObj.sDescript);
	}
	/**
	 * 商圈公告
	 */
	private void startTradeareaNoticeRunable() {
		if (!mTradeareaNoticeRuableLock) {
			mTradeareaNoticeRuableLock = true;
			if (mTradeareaNoticeRunable == null) {
				mTradeareaNoticeRunable = new TradeareaNoticeRunable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									List<TradeareaNoticeObject> noticeObj = (List<TradeareaNoticeObject>) msg.obj;
									// An empty list leaves the notice view as it was and starts no
									// scrolling.
									if(noticeObj.size() > 0){
										String noticeStr = "";
										
										// Joins the names that CommonUtil.strIsNull does not flag,
										// each followed by four spaces, e.g. "A" and "B" give "A
										// B    ".
										for(int i = 0; i < noticeObj.size(); i++){
											TradeareaNoticeObject nobj = noticeObj.get(i);
											if(!CommonUtil.strIsNull(nobj.sName)){
												noticeStr = noticeStr + nobj.sName + "    ";
											}
										}
										noticeStr.trim();
										mNoticeTextView.setText(noticeStr);
										mNoticeTextView.startScroll();
									}
									
									break;
								case 0:
									mApplicationUtil.ToastShow(mContext,
											(String)msg.obj);
									break;
								}
							}
						});
			}
			// Asks for the first page of at most 5 notices for the scrolling line.
			mTradeareaNoticeRunable.mTradeareaId = mTradeAreaId;
			mTradeareaNoticeRunable.mRequestType = 1;
			mTradeareaNoticeRunable.mPage = 1;
			mTradeareaNoticeRunable.mPagesize = 5;
			mTradeareaNoticeThread = new Thread(mTradeareaNoticeRunable);
			mTradeareaNoticeThread.start();
		}
	}
	
	/**
	 * 商圈热点
	 */
	private void startTradeareaSpotsRunable() {
		if (!mTradeareaSpotsRuableLock) {
			mTradeareaSpotsRuableLock = true;
			if (mTradeareaSpotsRunable == null) {
				mTradeareaSpotsRunable = new TradeareaSpotsRunable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									List<TradeareaSpotsObject> spotsObj = (List<TradeareaSpotsObject>) msg.obj;
									// Unlike the notice case, the view is always set, so an empty
									// list clears it to an empty string.
									String spotsStr = "";
									if(spotsObj.size() > 0){
										for(int i = 0; i < spotsObj.size(); i++){
											TradeareaSpotsObject ntragentobj = spotsObj.get(i);
											String spot = ntragentobj.sName;
											if(!CommonUtil.strIsNull(spot)){
												// Each kept name is followed by two spaces, e.g. "X"
												// and "Y" give "X  Y  ".
												spotsStr = spotsStr + spot + "  ";
											}
										}
										spotsStr.trim();
									}

									mSpotsView.setText(spotsStr);
									break;
								case 0:
									 mApplicationUtil.ToastShow(mContext,
									 (String)msg.obj);
									break;
								}
							}
						});
			}
			// This request sets only the area id and request type, with no paging fields.
			mTradeareaSpotsRunable.mTradeareaId = mTradeAreaId;
			mTradeareaSpotsRunable.mRequestType = 1;
			mTradeareaSpotsThread = new Thread(mTradeareaSpotsRunable);
			mTradeareaSpotsThread.start();
		}
	}
	
	/**
	 * 获取商圈广告
	 */
	private void startTradeareaAdRunable() {
		if (!mTradeareaAdRuableLock) {
			mTradeareaAdRuableLock = true;
			if (mTradeareaAdRunable == null) {
				mTradeareaAdRunable = new TradeareaAdRunable(
						new IRefreshUIContainer() {
							@Override
							public void refreshUI(Message msg) {
								// Only success is handled; any other what value leaves the ad area
								// unchanged.
								switch (msg.what) {
								case 1:
									refreshAdView((List<AdvertObject>) msg.obj);
									break;
								}
							}
						});
			}
			// Requests page 1 with up to 5 ads.
			mTradeareaAdRunable.mTradeareaID = mTradeAreaId;
			mTradeareaAdRunable.mPage = 1;
			mTradeareaAdRunable.mPagesize = 5;
			mTradeareaAdThread = new Thread(mTradeareaAdRunable);
			mTradeareaAdThread.start();
		}
	}
	

	/**
	 * Builds a new adapter on every call and copies the ads into it. It then empties the list that
	 * came in the message.
	 */
	private void refreshAdView(List<AdvertObject> adObj) {
		mAdvertGallery.setSelection(mGalleryPisition);
		mAdvertAdapter = new AdvertAdapter(this,mWidthPixels,mHeightPixs_Img);

		mAdvertAdapter.mAdvertObject.clear();
		if (adObj != null) {
			mAdvertAdapter.mAdvertObject.addAll(adObj);
			// If adObj is null, mCount keeps its previous value, 0 on first load, so no indicators
			// are built.
			mCount = adObj.size();
			adObj.clear();
		}

		// 设置数据源
		mAdvImg.setVisibility(View.GONE);
		mAdvetLayout.setVisibility(View.VISIBLE);
		mAdvertGallery.setAdapter(mAdvertAdapter);
		mAdvertGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long id) {
			}
		});

		// 触摸事件，这里手动停止了自动循环
		mAdvertGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// On DOWN the Timer is cancelled so it cannot move the gallery under the finger.
				// On UP a new one starts only if none is running.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mAutoGallery != null) {
						mAutoGallery.cancel();
						mAutoGallery = null;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mAutoGallery == null) {
						audoGallery();
					}
				}
				// canscoll is true only after a CANCEL event. Returning false lets the gallery
				// still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					canscoll = true;
				} else {
					canscoll = false;
				}
				return false;
			}
		});
		// gallery
		mAdvertGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int index, long id) {
						// Keeps the shared position in step, so the Timer continues from the item
						// the user reached.
						mGalleryPisition = index;
						
						// Resets every indicator to adv_ico, then marks the selected one with
						// adv_hover.
						for (int i = 0; i < mCount; i++) {
							((TextView) mHintLayout.getChildAt(i))
									.setBackgroundResource(R.drawable.adv_ico);

						}
						((TextView) mHintLayout.getChildAt(index))
								.setBackgroundResource(R.drawable.adv_hover);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Indicators are built after mCount is updated so their number matches the ads. The Timer
		// then starts.
		fillHintLayout();
		audoGallery();
	}
	
	private void fillHintLayout() {
		// Clears old indicators so a reload does not append to them, then adds one TextView per
		// ad.
		mHintLayout.removeAllViewsInLayout();
		for (int i = 0; i < mCount; i++) {
			TextView textView = new TextView(this);
			String textStr = String.valueOf(i + 1);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.adv_ico);
			mHintLayout.addView(textView);
		}
	}
	
	/**
	 * 自动轮转广告图
	 */
	private void audoGallery() {
		// 采用timer+handler方式
		if (mAutoGallery != null) {
			mAutoGallery.cancel();
			mAutoGallery.purge();
		}
		mAutoGallery = new Timer();
		// The first tick comes after 5000 ms and then every 5000 ms. With 3 ads the position goes
		// 0, 1, 2, 0. With 0 ads, mCount - 1 is -1, so it stays 0.
		mAutoGallery.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mGalleryPisition < mCount - 1)
					mGalleryPisition++;
				else
					mGalleryPisition = 0;
				// The TimerTask runs on the Timer's own thread, so the selection is passed to the
				// Handler. Built with no looper argument during construction, the Handler runs on
				// the activity's main thread.
				autoGalleryHandler.sendEmptyMessage(1);
			}
		}, 5000, 5000);
	}

	// gallery handler
	private Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				mAdvertGallery.setSelection(mGalleryPisition);

				break;
			}
		}
	};
	
	boolean canscoll = false;
	
	
	private View.OnClickListener buttonClickAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back button closes this screen.
			case R.id.common_top_back_btn:
				TradeareaIntroActivity.this.finish();
				;
				break;
			case R.id.tradearea_intro_notice_textview:
				// Passes the same id and name to the notice list, which reads "tradeId".
				Intent mNoticeIntent = new Intent(TradeareaIntroActivity.this,
						TradeareaNoticeActivity.class);
				mNoticeIntent.putExtra("tradeId", mTradeAreaId);
				mNoticeIntent.putExtra("tradeName", mTradeareaName);
				TradeareaIntroActivity.this.startActivity(mNoticeIntent);
				break;
			case R.id.tradearea_intro_address_layout:
				// The coordinates are the strings taken from the intent, passed on unchanged.
				showMapChose(mTradeCoord_x, mTradeCoord_y, mContext);
				break;
			case R.id.tadearea_intro_committee_layout:
				// Note the extra keys here are "committeeId", "mTradeId" and "tradeName".
				Intent mCommitteeIntent = new Intent(TradeareaIntroActivity.this,
						TradeareaCommitteeActivity.class);
				mCommitteeIntent.putExtra("committeeId", mTradeCommitteeId);
				mCommitteeIntent.putExtra("mTradeId", mTradeAreaId);
				mCommitteeIntent.putExtra("tradeName", mTradeareaName);
				TradeareaIntroActivity.this.startActivity(mCommitteeIntent);
				break;
			}
		}

	};

	/**
	 * ViewFactory的方法
	 */
	@Override
	public View makeView() {
		// Every TextSwitcher child is a white TextView at 18 sp.
		TextView tv = new TextView(TradeareaIntroActivity.this);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(18);
		return tv;
	}
}
