/*
 * Shows one swipeable tab per product type passed in the launching intent. initVar reads the
 * serialized type list and a uid from the extras, and setTitle copies each type's sName into
 * TITLE. The nested adapter then builds an ItemFragment per tab from that title and the type's
 * sId. The uid is held in a public static field, so every reader of GongZhongImageActivity.mUid
 * sees the value from the latest launch. initVar must run before setContent, since the adapter
 * reads TITLE and mlist by position.
 */
package com.pritero.android.ui.activity.gongzhong;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.ui.util.ApplicationUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class GongZhongImageActivity extends FragmentActivity {
	private ApplicationUtil mApplicationUtil = (ApplicationUtil) this.getApplication();
	private Context mContext = this;
	public static String mUid = "0";
	TabPageIndicator indicator;
	/**
	 * TITLE and mlist are parallel arrays: index i of TITLE holds the sName of mlist element i, so
	 * a tab's title and its pid always come from the same type.
	 */
	private String[] TITLE;
	private ArrayList<ProductTypeObject> mlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar runs before super.onCreate, so finish() on missing extras happens before any
		// layout is set. TITLE and mlist are then left null, so onCreate returns before setContent.
		initVar(this);
		super.onCreate(savedInstanceState);
		if (TITLE == null) {
			return;
		}
		setContentView(R.layout.activity_gong_zhong_image);
		initHeader();
		setContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mBackBtn.setOnClickListener(onClick);
		mTopTitle.setText("管理图库");
		// Login types below 2 replace the manage title set just above with the view-only title.
		if (ManageData.mConfigObject.iLoginType < 2) {
			mTopTitle.setText("图库查看");
		}
	}
	
	private void initVar(Context context) {
		mContext = context;
		mApplicationUtil = (ApplicationUtil) this.getApplication();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			mlist = (ArrayList<ProductTypeObject>) bundle.getSerializable("listtype");
			// A launch whose extras lack "uid" sets the shared mUid to null, replacing the default
			// "0".
			mUid = (String) bundle.get("uid");
			setTitle(mlist);
			mApplicationUtil.addActivity(this);
		}
	}

	private void setContent() {
		TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager_for_img_activity);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator_for_image_activity);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		adapter.notifyDataSetChanged();
	}

	private void setTitle(ArrayList<ProductTypeObject> mlist) {
		this.TITLE = new String[mlist.size()];
		for (int i = 0, j = mlist.size(); i < j; i++) {
			TITLE[i] = mlist.get(i).sName;
		}
	};

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
		 * position yet. Each fragment gets its tab title as "arg" and its type id as "pid".
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new ItemFragment();
			Bundle args = new Bundle();
			args.putString("arg", TITLE[position]);
			args.putString("pid", mlist.get(position).sId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE. Pager positions are always below getCount,
			// so in practice this returns TITLE[position]; with 3 titles, position 4 would map to
			// index 1.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}
	
	// 设置监听器
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_top_back_btn:
					finish();
					break;
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning false tells the framework this activity does not consume context menu
		// selections.
		return false;
	}

}
