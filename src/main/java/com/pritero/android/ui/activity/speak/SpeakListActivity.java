/*
 * Shows a paged list of posts, filtered to one business when a positive business id is passed in.
 * startData picks the city and coordinates, and startSpeakListRunnable then requests one page at a
 * time on a new thread. The shared callback adds each page to the adapter and moves mPage forward
 * until the reply shows the last page. A lock flag stops requests from overlapping, and the footer
 * "more" button asks for the next page. The add button opens SpeakAddActivity with request 86, and
 * a result that is not cancelled resets to page 1 and reloads. Avatars and pictures are loaded
 * only once scrolling stops.
 */
package com.pritero.android.ui.activity.speak;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.SpeakListAdapter;
import com.pritero.android.data.object.user.SpeakObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.SpeakListRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.List;

/*
 * 说说列表页面
 */
public class SpeakListActivity extends BaseActivity
{
	private Button mButtonMore;
	private View mFooter;
	private ListView mListView;
	private TextView mNoInfoView;
	private SpeakListAdapter mSpeakListAdapter;
	private SpeakListRunnable mSpeakListRunnable;
	/**
	 * mPage is the next page to request. It starts at 1 and goes up only after a page arrives that
	 * is not the last.
	 */
	private int mPage = 1, mPageSize = 10;
	/**
	 * Set when a request starts and cleared in refreshUI for every message code, so more taps or
	 * reloads during a request do nothing.
	 */
	private boolean mSpeakListRunnableLock = false;
	/** 城市 */
	private String mCity;
	/** 纬度 */
	private String mLatitude;
	/** 经度 */
	private String mLongitude;
	/** 企业ID */
	private String mBid = "0";
	/** 企业标题 */
	private String mBTitle = "";
	/** 是否呈现明细 */
	private boolean mFormMarkContent = false;
	private CustomProgressDialog mCustomProgressDialog;
	private Context mContext = this;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_speak_list);
		fillData();
	}

	private void initVar()
	{
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void fillData()
	{
		startData();
		initTitle();
		initContent();
		startSpeakListRunnable();
	}

	/**
	 * 启动DATA数据
	 */
	private void startData()
	{
		mCity = ManageData.mConfigObject.sCity;
		mLatitude = "0";
		mLongitude = "0";
		// Real coordinates are sent only when the configured city is the GPS city; otherwise both
		// stay "0". A map GPS value other than "0" replaces the stored one and is also written
		// back into mConfigObject.
		if (mCity.equals(ManageData.mConfigObject.gpsCity))
		{
			mLatitude = ManageData.mConfigObject.latitude;
			mLongitude = ManageData.mConfigObject.longitude;
			if (!ManageData.getMapGpsX().equals("0"))
			{
				mLongitude = ManageData.getMapGpsX();
				ManageData.mConfigObject.longitude = mLongitude;
			}
			if (!ManageData.getMapGpsY().equals("0"))
			{
				mLatitude = ManageData.getMapGpsY();
				ManageData.mConfigObject.latitude = mLatitude;
			}
		}
	}

	/**
	 * 初始化标头
	 */
	private void initTitle()
	{
		try
		{
			// With no extras the exception is swallowed and both fields keep their defaults, "0"
			// and "".
			mBid = getIntent().getExtras().getString("mBid");
			mBTitle = getIntent().getExtras().getString("mTitle");
		} catch (Exception e)
		{}
		TextView mTopTitle = (TextView) findViewById(R.id.home_speak_add_top_title);
		// A positive id switches the title and turns on mFormMarkContent.
		if (Common.objectToInteger(mBid, 0) > 0)
		{
			mTopTitle.setText(R.string.Nearby_Text_Speak_Add);
			mFormMarkContent = true;
		}
		Button mBindBtn = (Button) findViewById(R.id.home_speak_list_back_btn);
		mBindBtn.setOnClickListener(onClick);
		ImageButton mSpeakBtn = (ImageButton) findViewById(R.id.home_speak_add_btn);
		mSpeakBtn.setOnClickListener(onClick);
		// For login type 2 the add button is hidden with INVISIBLE, so it still takes its space in
		// the title bar.
		if (ManageData.mConfigObject.iLoginType == 2)
		{
			mSpeakBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化说说对象
	 */
	private void initContent()
	{
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		// The footer stays hidden until a page shows that more pages remain.
		mFooter.setVisibility(View.GONE);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mListView = (ListView) findViewById(R.id.home_speak_list_view);
		mNoInfoView = (TextView) findViewById(R.id.home_speak_no_info);
		// ListView 适配器
		mSpeakListAdapter = new SpeakListAdapter(this, mManageData);
		// ListView 底栏
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		// setAdapter is called after addFooterView, which older Android versions require.
		mListView.setAdapter(mSpeakListAdapter);
		mListView.setFocusable(false);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setOnScrollListener(onScroll);
	}

	/**
	 * 获取返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_CANCELED) return;
		switch (requestCode)
		{
			case 86:
				if (requestCode != RESULT_OK)
				{
					// The dialog is shown, and clearListView resets to page 1 and reloads the
					// list.
					CustomProgressDialog.show(mCustomProgressDialog);
					clearListView();
				}
				break;
		}
	}

	/**
	 * 清空列表资料
	 */
	private void clearListView()
	{
		mPage = 1;
		mListView.clearTextFilter();
		// The rows are cleared and the adapter is set again so the view drops the old rows before
		// the reload arrives.
		mSpeakListAdapter.mList.clear();
		mListView.setAdapter(mSpeakListAdapter);
		startSpeakListRunnable();
	}

	/**
	 * 释放列表数据
	 */
	@Override
	protected void onDestroy()
	{
		if (mSpeakListAdapter.mList != null)
		{
			mSpeakListAdapter.mList.clear();
		}
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/**
	 * 建立网络线程
	 */
	private void startSpeakListRunnable()
	{
		if (!mSpeakListRunnableLock)
		{
			// Only the first page shows the progress dialog and empties the list; later pages are
			// appended.
			if (mPage == 1)
			{
				CustomProgressDialog.show(mCustomProgressDialog);
				mSpeakListAdapter.mList.clear();
			}
			mSpeakListRunnableLock = true;
			mListView.setVisibility(View.VISIBLE);
			mNoInfoView.setVisibility(View.GONE);
			mFooter.setVisibility(View.GONE);
			// Built once; the single callback handles every page, the first load and reloads.
			if (mSpeakListRunnable == null)
			{
				mSpeakListRunnable = new SpeakListRunnable(new IRefreshUIContainer()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg)
					{
						switch (msg.what)
						{
							case 1:
								mButtonMore.setText(R.string.Merchants_Text_More);
								// The items are copied into the adapter's list, then the message's
								// list is emptied.
								List<SpeakObject> mlist = (List<SpeakObject>) msg.obj;
								if (mlist != null)
								{
									mSpeakListAdapter.mList.addAll(mlist);
									mlist.clear();
								}

								mSpeakListAdapter.notifyDataSetChanged();
								// arg1 is compared with the page just loaded. For example, with
								// arg1 3 and mPage 1 the footer shows and mPage becomes 2; at
								// mPage 3 the footer is hidden.
								if (mPage == msg.arg1)
								{
									mFooter.setVisibility(View.GONE);
									mButtonMore.setVisibility(View.GONE);
								} else
								{
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mPage++;
								}
								break;
							case 0:
								// Because mPage is unchanged, tapping the error button asks for
								// the same page again.
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mButtonMore.setText(R.string.Merchants_Text_LoadError);
								break;
							// On the first page, an empty reply swaps the list for the no-info
							// text; on later pages it only hides the footer.
							case 999:
								mFooter.setVisibility(View.GONE);
								if (mPage == 1)
								{
									mListView.setVisibility(View.GONE);
									mNoInfoView.setVisibility(View.VISIBLE);
								}
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mSpeakListRunnableLock = false;
					}
				});
			}
			mSpeakListRunnable.mPage = mPage;
			mSpeakListRunnable.mPageSize = mPageSize;
			// The search distance is fixed at 40.0 for every request.
			mSpeakListRunnable.mDistance = 40.0;
			// mCid is only set when the id parses above 0. Otherwise the runnable keeps its
			// previous value.
			if (!CommonUtil.isNull(mBid) && Common.objectToInteger(mBid, 0) > 0)
			{
				mSpeakListRunnable.mCid = mBid;
			}
			// An empty key and the "list" operation are set again before each request, together
			// with the current page and location.
			mSpeakListRunnable.mKey = "";
			mSpeakListRunnable.mCity = mCity;
			mSpeakListRunnable.mCoord_x = mLongitude;
			mSpeakListRunnable.mCoord_y = mLatitude;
			mSpeakListRunnable.mOperation = "list";
			Thread thread = new Thread(mSpeakListRunnable);
			thread.start();
		}
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			SpeakObject item = (SpeakObject) mSpeakListAdapter.getItem(position);
			// The flag is set on the adapter's own item object before that object is serialized
			// into the intent.
			item.sFormContent = mFormMarkContent;
			Intent intent = new Intent(mContext, SpeakContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.home_speak_list_back_btn:
					finish();
					break;
				case R.id.nearby_more_btn:
					startSpeakListRunnable();
					break;
				case R.id.home_speak_add_btn:
					// When checkNoLogin returns true, nothing is opened.
					if (checkNoLogin(mContext))
					{
						break;
					}
					Intent intent = new Intent(mContext, SpeakAddActivity.class);
					intent.putExtra("mBid", mBid);
					intent.putExtra("mTitle", mBTitle);
					// Request 86 is the code that onActivityResult answers with a full reload.
					SpeakListActivity.this.startActivityForResult(intent, 86);
					break;
			}
		}
	};
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					/** 滚动 */
					ListIsScroll = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					/** 滚动 */
					ListIsScroll = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					/** 停止 */
					ListIsScroll = false;
					// Images are only requested once the list comes to rest.
					showImage(view);
					break;
				default:
					ListIsScroll = true;
					break;
			}
		}

		/**
		 * 呈现用户头像
		 */
		private void showImage(AbsListView view)
		{
			// Only the child views now attached are visited. The loop stops at the first child
			// that lacks either the view holder tag or the position tag.
			int count = view.getChildCount();
			SpeakListAdapter.ViewHolder mViewHolder = null;
			for (int i = 0; i < count; i++)
			{
				mViewHolder = (SpeakListAdapter.ViewHolder) view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if (mViewHolder == null)
				{
					break;
				}
				Object positionObj = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
				if (positionObj == null)
				{
					break;
				}
				int position = Common.objectToInteger(positionObj);
				// Positions beyond the pages loaded so far stop the loop; with mPage 2 and
				// mPageSize 10, only positions 0 to 19 are loaded.
				if (position >= mPage * mPageSize)
				{
					break;
				}
				// The head and img tags hold image URLs as strings; a view with no tag is skipped.
				Object headObj = mViewHolder.head.getTag();
				if (headObj != null)
				{
					String head = (String) headObj;
					ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.head, head, -1);
				}
				Object picObj = mViewHolder.img.getTag();
				if (picObj != null)
				{
					String pic = (String) picObj;
					ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mViewHolder.img, pic, -1);
				}
			}
		}
	};
}
