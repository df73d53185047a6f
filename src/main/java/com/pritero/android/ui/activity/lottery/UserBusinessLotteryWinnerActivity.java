/*
 * Shows one lottery item's header (price, title, end time and an image pager) above a paged list
 * of winners, with the data fetched on background threads. onCreate needs a serializable "item"
 * extra. It builds the header and the list, and then starts two requests. LotteryRunnable fetches
 * the full item to fill the image pager, and UserBusinessCollectRunnable fetches pages of winners
 * into the adapter's static list. Both return through IRefreshUIContainer.refreshUI. The winner
 * callback moves the page counter forward and clears a lock flag, so only one page request is in
 * flight at a time. onDestroy empties the shared static list.
 */
package com.pritero.android.ui.activity.lottery;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.BusinessLotteryWinnerAdapter;
import com.pritero.android.data.object.BusinessCollectObject;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomViewPager;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.LotteryRunnable;
import com.pritero.android.ui.runnable.UserBusinessCollectRunnable;

import java.util.ArrayList;
import java.util.List;

public class UserBusinessLotteryWinnerActivity extends BaseActivity{

	private Context mContext = this;
	
	private View mHeader;
	
	private TextView mPrice;

	private TextView mTitle;
	
	private TextView mEndTimeTitle;

	private TextView mEndTime;
	
	private BusinessLotteryWinnerAdapter mBusinessLotteryWinnerAdapter;

	private UserBusinessCollectRunnable mBusinessLotteryWinnerRunnable;
	
	private LotteryRunnable mLotteryOneRunnable;
	
	private ListView mListView;

	/**
	 * Next winner page to request, starting at 1; the winner callback compares it with msg.arg1
	 * and increments it only when they differ.
	 */
	private int mPage = 1;
	
	private int mPageSize = 10;
	
	private TextView mButtonMore;
	
	private View mFooterEnd;
	
	private TextView mNoInfoTextView;

	private CustomProgressDialog mCustomProgressDialog;
	
	/**
	 * Set when a winner request starts and cleared at the end of every refreshUI branch, so "more"
	 * clicks during a request are ignored.
	 */
	private boolean mBusinessLotteryWinnerRunnableLock = false;

	private LotteryObject mItem;
	
	private CustomViewPager mCustomViewPager;
	
	/**
	 * Header image URLs, filled by the lottery callback; it is still null in onDestroy if that
	 * callback never arrived.
	 */
	private String[] image =null;
	
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog must exist before fillData, because initHead starts the lottery request,
		// which shows it.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_lottery_winner_list);

		// Returning here stops initHead and the winner request from running on an activity that
		// has no item.
		if (getIntent().getSerializableExtra("item") == null) {
			finish();
			return;
		}

		fillData();
		
		startBusinessLotteryWinnerRunnable();
	}
	
	private void initVar(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void fillData() {
		initTitle();
		initHead();
		initContent();
	}
	
	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.business_lottery_winner_list_back_btn);

		mBackBtn.setOnClickListener(onClick);
	}

	private void initHead() {
		mItem = (LotteryObject) getIntent().getSerializableExtra("item");

		if (mItem == null) finish();
		
		mHeader = (View) this.getLayoutInflater().inflate(R.layout.adapter_user_business_lottery_winner_list_header, null);
		
		mPrice = (TextView) mHeader.findViewById(R.id.business_lottery_winner_list_price);

		mTitle = (TextView) mHeader.findViewById(R.id.business_lottery_winner_list_title);
		
		mEndTimeTitle = (TextView) mHeader.findViewById(R.id.business_lottery_winner_list_end_time_title);
		
		mEndTime = (TextView) mHeader.findViewById(R.id.business_lottery_winner_list_end_time);
		
		// Both runnables send mId, so it is set before either request starts.
		mId = mItem.sId;
		mPrice.setText(mItem.sPrice);
		mTitle.setText(mItem.sTitle);
		mEndTime.setText(mItem.sEndTime);
		
		// mCustomViewPager is looked up on the next line; the callback that fills it only runs
		// when the background request returns.
		startLotteryOneRunnable();
		mCustomViewPager = (CustomViewPager) mHeader.findViewById(R.id.viewpager);
	}
	
	private void initContent() {
		mListView = (ListView) findViewById(R.id.user_business_lottery_winner_list_view);
		
		mFooterEnd = (View) getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		// The footer holding the "more" button stays hidden until a page reports that further
		// pages exist.
		mFooterEnd.setVisibility(View.GONE);
		
		mButtonMore = (Button) mFooterEnd.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		
		mBusinessLotteryWinnerAdapter = new BusinessLotteryWinnerAdapter(this);
		
		// The header and footer are added before setAdapter, so the ListView wraps the adapter
		// with both.
		mListView.addHeaderView(mHeader);		
		mListView.addFooterView(mFooterEnd);
		
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mBusinessLotteryWinnerAdapter);
		mListView.setFocusable(false);
		
		mNoInfoTextView = (TextView) findViewById(R.id.user_business_lottery_winner_no_info);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.business_lottery_winner_list_back_btn:
				finish();
				break;
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startBusinessLotteryWinnerRunnable();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Creates the winner runnable once and reuses it, refreshing its paging fields and login key
	 * on every call before running it on a new thread.
	 */
	public void startBusinessLotteryWinnerRunnable() {
		if (!mBusinessLotteryWinnerRunnableLock) {
			mBusinessLotteryWinnerRunnableLock = true;
			if (mBusinessLotteryWinnerRunnable == null) {

				mBusinessLotteryWinnerRunnable = new UserBusinessCollectRunnable(new IRefreshUIContainer() {

					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							List<BusinessCollectObject> mList = (List<BusinessCollectObject>) msg.obj;

							if (mList != null) {
								// The rows are appended to the adapter's static list, then the
								// received list is cleared, so repeated pages accumulate in the
								// adapter.
								BusinessLotteryWinnerAdapter.mList.addAll(mList);
								mList.clear();
							}

							mButtonMore.setText(R.string.Merchants_Text_More);
							mBusinessLotteryWinnerAdapter.notifyDataSetChanged();
							mListView.setVisibility(View.VISIBLE);

							if (mPage == 1) {
								// Only the first page scrolls back to the top, so appended pages
								// keep the user's scroll position.
								mListView.setSelection(0);
							}

							// Example: with arg1 = 3, page 1 sets mPage to 2 and shows the footer,
							// page 2 sets it to 3, and page 3 matches arg1, so the footer is
							// hidden and no further request is offered.
							if (mPage == msg.arg1) {
								mFooterEnd.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
							} else {
								mFooterEnd.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage++;
							}

							break;
						// For code 999, the first page replaces the list with the no-info text;
						// later pages only drop the footer and keep the rows already shown.
						case 999:
							mFooterEnd.setVisibility(View.GONE);
							if (mPage == 1) {
								mButtonMore.setVisibility(View.GONE);
								mListView.setVisibility(View.GONE);
								mNoInfoTextView.setVisibility(View.VISIBLE);
							}
							break;
						default:
							mListView.setVisibility(View.VISIBLE);
							mFooterEnd.setVisibility(View.VISIBLE);
							// Any other code leaves the footer visible with an error label, so
							// clicking the button retries the same mPage.
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							mButtonMore.setVisibility(View.VISIBLE);
							
							mApplicationUtil.ToastShow(mContext ,msg.obj.toString());
							break;
						}
						
						// Runs for every code, so the dialog is always hidden and the lock always
						// released after a response.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mBusinessLotteryWinnerRunnableLock = false;
					}
				});
			}
			
			if (mPage == 1) {
				// Later pages signal progress through the button's loading text instead of the
				// dialog.
				CustomProgressDialog.show(mCustomProgressDialog);
			}
			
			mBusinessLotteryWinnerRunnable.mOperation = "onelist";
			mBusinessLotteryWinnerRunnable.mPage = mPage;
			mBusinessLotteryWinnerRunnable.mPageSize = mPageSize;
			mBusinessLotteryWinnerRunnable.mId = mId;
			mBusinessLotteryWinnerRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			
			// Each request gets a new thread but shares one runnable instance; the lock keeps a
			// second start from overwriting its fields before the callback runs.
			new Thread(mBusinessLotteryWinnerRunnable).start();
		}
	}
	
	@Override
	protected void onDestroy() {
		clearImage(image);
		
		// The adapter list is static, so without this clear the winners would remain when the
		// screen is opened again.
		if (BusinessLotteryWinnerAdapter.mList != null)
			BusinessLotteryWinnerAdapter.mList.clear();
		
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		
		super.onDestroy();
	}

	/**
	 * Fetches the item in full ("one" operation, with the configured coordinates and company info
	 * flag "1") and fills the header image pager from the result.
	 */
	private void startLotteryOneRunnable() {
		CustomProgressDialog.show(mCustomProgressDialog);
		
		if (mLotteryOneRunnable == null) {
			mLotteryOneRunnable = new LotteryRunnable( new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					switch (msg.what) {
					case 1:
						List<Object> arrayObject = new ArrayList<Object>();
						arrayObject = (List<Object>) msg.obj;
						// The first element of the returned list replaces the item passed in the
						// intent.
						mItem = (LotteryObject) arrayObject.get(0);
						// When sThumb is present, getImage turns it into the URL array; otherwise
						// the pager shows the single sImage.
						if(mItem.sThumb!=null){
							image = getImage(mItem.sThumb);
						}else{
							image = new String[1];
							image[0]= mItem.sImage;
						}
						setImageView(image, mCustomViewPager, getApplicationContext());
						break;
					default:
						mApplicationUtil.ToastShow(mContext, msg.obj.toString());
						break;
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
			});
		}
		mLotteryOneRunnable.mId = mId;
		mLotteryOneRunnable.mOperation="one";
		mLotteryOneRunnable.mCoord_x = ManageData.mConfigObject.longitude;
		mLotteryOneRunnable.mCoord_y = ManageData.mConfigObject.latitude;
		mLotteryOneRunnable.mCmpinfo = "1";
		
		new Thread(mLotteryOneRunnable).start();
	}
}
