/*
 * Lists the phone entries of one category, which arrives as a serialized "item" extra, and loads
 * them ten per page on a background thread. startPhoneRunnable fills one reusable PhoneRunnable
 * with the category id, city, coordinates and page, then starts a new Thread. Its refreshUI
 * callback appends the results to the adapter, advances mPage and clears mPhoneRunnableLock. The
 * lock keeps one request in flight, so taps on "more" or on the empty-state view during a load are
 * ignored. A page-1 load clears the list and shows the progress dialog; later pages only relabel
 * the footer button.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.PhoneAdapter;
import com.pritero.android.data.object.PhoneCatObject;
import com.pritero.android.data.object.PhoneObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.PhoneRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.List;

/**
 * 电话黄页：HomePhoneCatActivity传入的分类"item"（PhoneCatObject）下的电话，分页列出；
 * 每行可拨打电话、查看路线（PhoneAdapter）。
 */
public class HomePhoneActivity extends BaseActivity {
	/**
	 * The activity kept as a Context for toasts raised inside the anonymous callback.
	 */
	private Context mContext = this;
	private PhoneCatObject mItem;

	private ListView mListView;
	private TextView mNoInfoView;
	private View mFooter;
	private Button mButtonMore;
	private PhoneAdapter mPhoneAdapter;
	private CustomProgressDialog mCustomProgressDialog;

	private PhoneRunnable mPhoneRunnable;
	/**
	 * Set when a request starts and cleared at the end of refreshUI. Every branch of refreshUI
	 * reaches that reset.
	 */
	private boolean mPhoneRunnableLock = false;
	/**
	 * The next page to request, starting at 1. It is incremented only after a successful page that
	 * is not the last one.
	 */
	private int mPage = 1;
	private int mPageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_phone);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mItem = (PhoneCatObject) extras.getSerializable("item");
		}
		// Without a category there is nothing to query, so the screen closes before any view is
		// built.
		if (mItem == null) {
			finish();
			return;
		}
		builderUI();
		startPhoneRunnable();
	}

	private void builderUI() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText(mItem.cTitle);

		mNoInfoView = (TextView) findViewById(R.id.home_phone_no_info);
		mNoInfoView.setOnClickListener(onClick);

		mListView = (ListView) findViewById(R.id.home_phone_list);
		mPhoneAdapter = new PhoneAdapter(this, mManageData, mApplicationUtil);
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mListView.addFooterView(mFooter);
		mListView.setAdapter(mPhoneAdapter);
		// The footer starts hidden and is shown only when a loaded page reports more pages remain.
		mFooter.setVisibility(View.GONE);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.common_top_back_btn:
					finish();
					break;
				case R.id.home_phone_no_info:
					// Tapping the empty-state view retries from the first page.
					mPage = 1;
					startPhoneRunnable();
					break;
				case R.id.nearby_more_btn:
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					startPhoneRunnable();
					break;
				default:
					break;
			}
		}
	};

	//加载电话列表（首页或更多）
	private void startPhoneRunnable() {
		if (mPhoneRunnableLock) {
			return;
		}
		mPhoneRunnableLock = true;
		// A first-page load empties the adapter before requesting, so a retry does not append to
		// old rows.
		if (mPage == 1) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mPhoneAdapter.mPhoneObjects.clear();
			mPhoneAdapter.notifyDataSetChanged();
		}
		if (mPhoneRunnable == null) {
			mPhoneRunnable = new PhoneRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					mListView.setVisibility(View.VISIBLE);
					mNoInfoView.setVisibility(View.GONE);
					// msg.what 1 means success, with a List in obj and the total page count in
					// arg1. 999 means no data. Any other value is an error, and obj is shown as a
					// toast.
					switch (msg.what) {
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							List<PhoneObject> mlist = (List<PhoneObject>) msg.obj;
							if (mlist != null) {
								for (PhoneObject item : mlist) {
									mPhoneAdapter.addPhoneItem(item);
								}
								// The list handed over by the runnable is emptied after its items
								// are copied into the adapter.
								mlist.clear();
							}
							mPhoneAdapter.notifyDataSetChanged();
							// msg.arg1为总页数
							if (mPage >= msg.arg1) {
								// Example: arg1 = 3 after page 1 shows the footer and moves mPage
								// to 2. After page 3 loads, 3 >= 3 hides the footer.
								mFooter.setVisibility(View.GONE);
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						case 999://没有数据
							mFooter.setVisibility(View.GONE);
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							}
							break;
						default:
							// On page 1, an error swaps the list for the empty-state view, which
							// also serves as a retry button. On later pages the rows stay and the
							// footer shows an error label. mPage was not advanced, so "more"
							// retries the same page.
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							} else {
								mButtonMore.setText(R.string.Merchants_Text_LoadError);
							}
							mApplicationUtil.ToastShow(mContext, String.valueOf(msg.obj));
							break;
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
					mPhoneRunnableLock = false;
				}
			});
		}
		mPhoneRunnable.mPid = mItem.cId;
		mPhoneRunnable.mCity = ManageData.mConfigObject.sCity;
		// The coordinates default to "0" so that distance is not measured from a location in a
		// different city.
		mPhoneRunnable.mCoord_x = "0";
		mPhoneRunnable.mCoord_y = "0";
		// 只有所选城市即定位城市时才按当前位置计算距离
		if (!CommonUtil.strIsNull(ManageData.mConfigObject.sCity)
				&& ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)) {
			mPhoneRunnable.mCoord_x = ManageData.mConfigObject.longitude;
			mPhoneRunnable.mCoord_y = ManageData.mConfigObject.latitude;
		}
		// The page number is copied when the request starts; refreshUI advances mPage later.
		mPhoneRunnable.mPage = mPage;
		mPhoneRunnable.mPageSize = mPageSize;
		new Thread(mPhoneRunnable).start();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not outlive the activity.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		if (mPhoneAdapter != null) {
			mPhoneAdapter.mPhoneObjects.clear();
		}
		super.onDestroy();
	}
}
