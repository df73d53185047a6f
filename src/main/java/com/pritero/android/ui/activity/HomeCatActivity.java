/*
 * Shows the category-browsing menu: a title bar with its back button hidden and five category
 * tiles that share one click listener. Three tiles open their activities (lottery, cash coupons,
 * speak list) through a single startActivity call at the end of the listener. The other two only
 * show a toast, and one of them also hides its own tile.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.activity.lottery.HomeLotteryActivity;
import com.pritero.android.ui.activity.speak.SpeakListActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponListActivity;

public class HomeCatActivity extends BaseActivity {
	
	/**
	 * Kept as a field, unlike the other tiles, so the click listener can hide it.
	 */
	LinearLayout mGZ;
	
	private Context mContext = this;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_cat_select);
		fillData();//构造
	}

	private void fillData() {//构造
		initHeader();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button)findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		// The back button gets the shared listener but is made invisible, so it never receives
		// taps.
		mBackBtn.setVisibility(View.INVISIBLE);
		TextView mTopTitle = (TextView)findViewById(R.id.common_top_title);
		mTopTitle.setText("分类浏览");
	}
	
	private void initContent() {
		//各分类入口
		LinearLayout mSQ = (LinearLayout)findViewById(R.id.home_cat_sq);
		LinearLayout mTTQ = (LinearLayout)findViewById(R.id.home_cat_ttq);
		mGZ = (LinearLayout)findViewById(R.id.home_cat_gz);
		LinearLayout mXJQ = (LinearLayout)findViewById(R.id.home_cat_xjq);
		LinearLayout mDJS = (LinearLayout)findViewById(R.id.home_cat_djs);
		
		mSQ.setOnClickListener(onClick);
		mTTQ.setOnClickListener(onClick);
		mGZ.setOnClickListener(onClick);
		mXJQ.setOnClickListener(onClick);
		mDJS.setOnClickListener(onClick);
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stays null for the toast-only tiles, so no activity is started for them.
			Intent intent=null;
			switch (v.getId()) {
			case R.id.home_cat_sq:
				mApplicationUtil.ToastShow(mContext, "点击了商圈");
				break;
			case R.id.home_cat_ttq://团团抢
				intent=new Intent(mContext, HomeLotteryActivity.class);
				break;
			case R.id.home_cat_gz://公众
				mApplicationUtil.ToastShow(mContext, "点击了公众,一期会隐藏");
				mGZ.setVisibility(View.GONE);
				break;
			case R.id.home_cat_xjq://现金券
				intent=new Intent(mContext, CashCouponListActivity.class);
				break;
			case R.id.home_cat_djs:
				intent=new Intent(mContext, SpeakListActivity.class);
				break;			
			}
			if(intent != null) {
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
