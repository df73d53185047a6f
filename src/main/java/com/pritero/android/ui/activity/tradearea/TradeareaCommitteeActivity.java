/*
 * Shows the detail page of a trade area's committee. onCreate sets up the header and views, then
 * reads the intent extras. Depending on which ids are present, it starts one or both background
 * fetches on new threads. Each fetch reports back through an IRefreshUIContainer callback, which
 * stores the returned MarketObject in the shared item field and fills the views through
 * initLayout. The click handlers do nothing until item is set, and onDestroy removes pending
 * callbacks from both runnables' handlers.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.tools.weburl.WebUrlActivity;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.barcode.BusinessBuildeCostActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MarketRunnable;
import com.pritero.android.ui.runnable.tradearea.TradeareaCommitteeRunable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

/**
 * 商圈-管委会详细页
 */
public class TradeareaCommitteeActivity extends BaseActivity {
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	private TextView navTitleView;
	private ImageView imgView;
	private TextView titleView;
	private TextView addressView;
	private TextView phoneView;
	private TextView serviceView;
	private TextView infoView;
	private TradeareaCommitteeRunable mCommitteeRunable;
	private MarketRunnable mMarketOneRunnable;
	private MarketObject item;
	/**
	 * Keeps a second committee request from starting while one is still running; the callback
	 * clears it on success and on failure alike.
	 */
	private boolean mCommitteeRunableLock = false;
	private LinearLayout mToWebUrlLayout;// 前往企业网站
	/**
	 * Stays 0 when no extras arrive, and the committee fetch only runs for values above 0.
	 */
	public int mTradeAreaId;
	public String mCCId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradearea_committee);
		initHead();
		initView();
		// The order matters: initHead creates the progress dialog and navTitleView that initData
		// uses, and initView must bind the views before any fetch callback calls initLayout.
		initData();
	}

	private void initHead() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		navTitleView = (TextView) findViewById(R.id.common_top_title);
		navTitleView.setText("管委会");
		Button mSelectBtn = (Button) findViewById(R.id.common_top_post_btn);
		mSelectBtn.setVisibility(View.VISIBLE);
		mSelectBtn.setBackgroundResource(R.drawable.share_ico);
		mSelectBtn.setOnClickListener(onClick);
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.content_title);
		imgView = (ImageView) findViewById(R.id.content_img);
		addressView = (TextView) findViewById(R.id.content_address);
		phoneView = (TextView) findViewById(R.id.content_phone_textview);
		phoneView.setOnClickListener(onClick);

		LinearLayout Content_Line_Query = (LinearLayout) findViewById(R.id.content_line_query);
		Content_Line_Query.setOnClickListener(onClick);

		LinearLayout Bar_Code = (LinearLayout) findViewById(R.id.market_cost_bar_code);
		Bar_Code.setOnClickListener(onClick);

		mToWebUrlLayout = (LinearLayout) findViewById(R.id.market_cost_to_weburl);
		Button mTowebview = (Button) findViewById(R.id.market_cost_to_weburl_btn);
		mToWebUrlLayout.setOnClickListener(onClick);
		mTowebview.setOnClickListener(onClick);

		serviceView = (TextView) findViewById(R.id.content_product);
		infoView = (TextView) findViewById(R.id.content_info);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 for a missing "mTradeId" key, so the committee fetch is then
			// skipped.
			mTradeAreaId = Common.objectToInteger(bundle.getInt("mTradeId"));
			mCCId=bundle.getString("id");
			String tradeName = bundle.getString("tradeName");
			if (!CommonUtil.strIsNull(tradeName)) {
				// A tradeName of "A" gives the title "A管委会"; a blank name keeps the "管委会" set in
				// initHead.
				navTitleView.setText(tradeName + "管委会");
			}
		}
		// Both fetches can run. Whichever callback arrives last overwrites item and redraws the
		// page.
		if(mTradeAreaId>0){
			startCommitteeOneRunnable();
		}
		if(Common.objectToInteger(mCCId)>0){
			startMarketOneRunnable();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initLayout() {
		// Callers only invoke this after checking that item is non-null.
		ManageData.mAsynImageLoader.showImageAsyn(imgView, item.sLogo,
				R.drawable.no_pic);
		titleView.setText(item.sTitle);
		addressView.setText(item.sAddress);
		phoneView.setText(item.sMobile);
		serviceView.setText(item.sProduct);
		serviceView.setVisibility(CommonUtil.strIsNull(item.sProduct) ? View.GONE
				: View.VISIBLE);
		// Falls back to the Merchants_Text_Uninfo string resource when the info text is null or
		// blank.
		if(item.sInfo!=null&&!CommonUtil.strIsNull(item.sInfo)){
			infoView.setText(item.sInfo);
		}else{
			infoView.setText(getString(R.string.Merchants_Text_Uninfo));
		}
		
		// The website entry is only ever made visible here and is never hidden again, so a later
		// item without a URL leaves it showing.
		if (item.sHaveUrl==1)
			mToWebUrlLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id. Every action except
	 * back needs the fetched item, so taps made before a fetch completes are ignored.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.content_line_query:// 查看地图
				if (item != null)
					showMapChose(item.sLongitude, item.sLatitude, mContext);
				break;
			case R.id.market_cost_to_weburl:
			case R.id.market_cost_to_weburl_btn://官网
				if(item!=null){
					Intent intent = new Intent(mContext, WebUrlActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", Common.objectToString(item.sId));
					bundle.putString("name", item.sTitle);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.content_phone_textview:
				if (item != null)
					CommonUtil.startPhoneCall(mContext, item.sMobile);
				break;
			case R.id.market_cost_bar_code:// 交易工本费
				if (item != null) {
					Intent intent = new Intent(mContext,
							BusinessBuildeCostActivity.class);
					// The target activity gets the id, the whole MarketObject, and a tag naming
					// this activity as the caller.
					intent.putExtra("id", item.sId);
					intent.putExtra("item", item);
					intent.putExtra("fromactivity", "TradeareaCommitteeActivity");
					startActivity(intent);
				}
				break;
			case R.id.common_top_post_btn://分享
				if(item!=null){
					// Builds the share text from the title, adds the address only when it is
					// non-blank, and adds the phone only when CommonUtil.isNumber accepts it. Each
					// part ends with "；" and CRLF.
					String content="我在同城掌上搜发现一条不错的信息，快来看看吧："+item.sTitle+"；\r\n";
					if(!CommonUtil.strIsNull(item.sAddress)){
						content=content+"地址："+item.sAddress+"；\r\n";
					}
					if(CommonUtil.isNumber(item.sMobile)){
						content=content+"电话:"+item.sMobile+"；\r\n";
					}
					ShareForTczss(item.sTitle,content,null);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		// Removes this runnable from its handler's queue so nothing queued there runs after the
		// activity is gone.
		if (mCommitteeRunable != null)
			mCommitteeRunable.myHandler.removeCallbacks(mCommitteeRunable);
		if (mMarketOneRunnable != null)
			mMarketOneRunnable.myHandler.removeCallbacks(mMarketOneRunnable);
		super.onDestroy();
	}

	private void startCommitteeOneRunnable() {
		if (!mCommitteeRunableLock) {
			mCommitteeRunableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			// The runnable and its callback are created once and reused. The trade area id is set
			// again before each new thread starts.
			if (mCommitteeRunable == null) {
				mCommitteeRunable = new TradeareaCommitteeRunable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								switch (msg.what) {
								case 1:
									item = (MarketObject) msg.obj;
									if (item != null)
										initLayout();
									break;
								default:
									// Any result other than 1 is treated as an error, and its
									// message object is shown as a toast.
									mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								}
								// The lock reset and the hiding of the dialog run after either
								// branch, so a failed request still allows a retry.
								mCommitteeRunableLock = false;
								CustomProgressDialog.hide(mCustomProgressDialog);
							}
						});
			}
			mCommitteeRunable.mTradeareaId = mTradeAreaId;
			new Thread(mCommitteeRunable).start();
		}
	}

	private void startMarketOneRunnable() {
		// This fetch has no lock, so each call starts another thread on the same runnable
		// instance.
		CustomProgressDialog.show(mCustomProgressDialog);
		if (mMarketOneRunnable == null) {
			mMarketOneRunnable = new MarketRunnable(new IRefreshUIContainer() {

				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						item = (MarketObject) msg.obj;
						if (item != null)
							initLayout();
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
			});
		}
		// The id and the "one" operation are written into the shared runnable before its thread
		// starts.
		mMarketOneRunnable.mId = mCCId;
		mMarketOneRunnable.mOperation = "one";
		new Thread(mMarketOneRunnable).start();
	}
}
