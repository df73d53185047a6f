/*
 * Shows the merchant list of one trade area, with a banner pager in the list header, three filter
 * pop-up menus (category, distance, sort) and a slide-out side menu that opens the area's intro,
 * notices, committee and map screens. onCreate builds every view in fillData before initViewData
 * runs, because initViewData writes to the title and the list adapter. The trade area arrives
 * either in the launch extras or from the area picker's result, and each time it does,
 * refreshMarketList resets paging and starts the banner and list requests on new threads. Each
 * request reports back through an IRefreshUIContainer callback keyed on msg.what. A boolean lock
 * per request type makes a second start call do nothing until the callback of the running request
 * has cleared it.
 */
package com.pritero.android.ui.activity.tradearea;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketNewAdapter;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.tools.slidemenu.CustomSlideMenu;
import com.pritero.android.tools.slidemenu.CustomSlideMenuProtocol;
import com.pritero.android.tools.viewpager.ViewPagerAdapter;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.activity.StreetMapActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.GetSelectCatRunnable;
import com.pritero.android.ui.runnable.tradearea.GongZhongCatRunnable;
import com.pritero.android.ui.runnable.tradearea.TradeareaRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈首页
 * 
 */
public class TradeareaHomeActivity extends BaseActivity {
	private PullToRefreshListView mListView;
	/**
	 * One-based number of the next list page to request: refreshMarketList sets it back to 1, and
	 * a successful load raises it only when more pages remain.
	 */
	private int mPage = 1;
	private int mPagesize = 10;
	/**
	 * Set when a list request starts and cleared at the end of its callback; while it is set,
	 * startTradeareaMarketRunnable returns without doing anything, so scrolling, the more button
	 * and filter changes cannot start overlapping page loads.
	 */
	private boolean mTradeareaMarketRunnableLock = false;
	private View mHeader;
	private View mFooter;
	private Button mButtonMore;
	private MarketNewAdapter mTradeareaHomeAdapter;
	// 获取页头广告条
	private GongZhongCatRunnable mGongZhongCatRunnable;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;

	// 商户类型
	private int mTypeCatId = 0;
	/**
	 * The three ID_TYPE values are what mChoiceType holds, telling the shared click, pop-up and
	 * option-fetch handlers which filter, option list and pop-up menu to act on.
	 */
	private static final int ID_TYPE_CAT = 1;
	private TextView mTypeCatTextView;
	private LinearLayout mTypeCat;
	// 距离
	private String mTypeDisId = "0";
	private static final int ID_TYPE_DIS = 2;
	private TextView mTypeDisTextView;
	private LinearLayout mTypeDis;
	// 排序方式
	private String mTypeSortId = "";
	private static final int ID_TYPE_SORT = 3;
	private TextView mTypeSortTextView;
	private LinearLayout mTypeSort;

	private CustomProgressDialog mCustomProgressDialog;

	private Intent mIntent;
	private Context mContext = this;
	private int mTradeId;
	private int mCommitteeId;
	private String mTradeName;
	private String mTradeCoordX;
	private String mTradeCoordY;
	private String mRange;
	private Button mBackBtn;
	private TextView mTopTitle;
	private TextView mNoInfoView;
	/**
	 * Written by the filter bar click handler before anything else reads it; the option-fetch
	 * callback, showPop and the pop-up item listener all branch on it, so it must still name the
	 * filter the user clicked when those run.
	 */
	private int mChoiceType;
	/**
	 * Each option list stays empty until its first fetch; the fetch callback puts a "全部" entry at
	 * index 0, so list positions match the pop-up rows built from them.
	 */
	private List<GongZhongCatObject> mSelectTypeCat = new ArrayList<GongZhongCatObject>();
	private List<GongZhongCatObject> mSelectTypeDis = new ArrayList<GongZhongCatObject>();
	private List<GongZhongCatObject> mSelectTypeSort = new ArrayList<GongZhongCatObject>();
	/**
	 * Built only in showPop, after the matching option list has been filled; the filter bar
	 * handler shows an existing menu only when its list is non-empty, which means the menu exists
	 * by then.
	 */
	private CustomPopMune popMenu1;
	private CustomPopMune popMenu2;
	private CustomPopMune popMenu3;
	private int mCountCat;
	private String mCheckMenu;
    /**
     * Flipped by changeViewState on every show or hide callback from the slide menu, so after each
     * callback it tells whether the menu is open.
     */
    private boolean isShowed = false;
    /**
     * 注册滑动菜单
     */
    private CustomSlideMenu mCustomSlideMenu;
    /**
     * 内容视图
     */
    private LinearLayout contentLayout;
    /**
     * 右边菜单栏
     */
    private LinearLayout rightMenuLayout;
    
    /**
     * Set once the last page has loaded or the area has no merchants, which stops automatic
     * loading when the list end becomes visible; refreshMarketList clears it.
     */
    private boolean noLoadMore = false;
	
	/**
	 * 监听下滑事件
	 */
	private PullToRefreshBase.OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {

        // Loads the next page automatically only when the global config allows auto-loading and
        // pages remain; otherwise the user has to tap the more button.
        public void onLastItemVisible() {
            if (ManageData.mConfigObject.iAutoLoad && !noLoadMore) {
                    mButtonMore.setText(R.string.Merchants_Text_Loading);
                    mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
                    startTradeareaMarketRunnable();
            }
        }
	};

	/**
	 * 监听popmenu点击事件
	 */
	private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped row's label, shown on the filter bar unless the choice means "no filter".
			mCheckMenu = parent.getAdapter().getItem(position).toString();
			switch (mChoiceType) {
			case ID_TYPE_CAT:
				// The position indexes the option list directly, because showPop built the menu
				// rows in the same order. Position 0 is the "全部" entry with sId 0, so choosing it
				// removes the category filter and the bar shows "类型" again.
				popMenu1.setPosition(position);
				mTypeCatId = mSelectTypeCat.get(position).sId;
				clearListView();
				mTypeCatTextView.setText((mTypeCatId > 0) ? mCheckMenu : "类型");
				popMenu1.dismiss();
				break;
			case ID_TYPE_DIS:
				popMenu2.setPosition(position);
				// sField must parse as a float, since it is parsed here and again when the request
				// is built. The "全部" entry holds "0", which is not greater than zero, so the bar
				// goes back to "距离" and no distance is sent.
				mTypeDisId = mSelectTypeDis.get(position).sField;
				clearListView();
				mTypeDisTextView
						.setText((!CommonUtil.strIsNull(mTypeDisId) && Float.parseFloat(mTypeDisId) > 0) ? mCheckMenu
								: "距离");
				popMenu2.dismiss();
				break;
			case ID_TYPE_SORT:
				popMenu3.setPosition(position);
				// Here the "全部" entry holds "0", which is not empty, so choosing it shows "全部" on
				// the bar and sends "0" as the sort value rather than the initial empty string.
				mTypeSortId = mSelectTypeSort.get(position).sField;
				mTypeSortTextView.setText(
						(!CommonUtil.strIsNull(mTypeSortId) && !mTypeSortId.equals("")) ? mCheckMenu : "排序");
				clearListView();
				popMenu3.dismiss();
				break;
			default:
				break;
			}
			// clearListView already ran refreshMarketList; this call resets the page and empties
			// the adapter again, and the start methods return early if the first call's requests
			// are still under way.
			refreshMarketList();
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// The tags passed to enterToContent are 0 intro, 1 notices, 2 committee, 3 street map
			// and 4 area picker; the map row uses 3 and the committee row uses 2.
			case R.id.tradearea_order_introduction:
				enterToContent(0);
				break;
			case R.id.tradearea_order_notice:// 触发公告
				enterToContent(1);
				break;
			case R.id.tradearea_order_map:
				enterToContent(3);
				break;
			case R.id.tradearea_order_committee:
				enterToContent(2);
				break;
			case R.id.common_top_back_btn:
				TradeareaHomeActivity.this.finish();
				break;
			case R.id.common_top_title:
				enterToContent(4);
				break;
			// Manual load of the next page. The button is hidden once no pages remain, so this
			// path needs no noLoadMore check.
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startTradeareaMarketRunnable();
				break;
			case R.id.layout_select_type:
				// On the first tap the options are fetched, and the fetch callback builds and
				// shows the menu; after that the menu built then is shown again without another
				// request.
				mChoiceType = ID_TYPE_CAT;
				if (mSelectTypeCat == null || mSelectTypeCat.isEmpty()) {
					startGetSelectCatRunnable();
				} else {
					popMenu1.showAsDropDown(mTypeCat);
				}
				break;
			case R.id.layout_select_distance:
				mChoiceType = ID_TYPE_DIS;
				if (mSelectTypeDis == null || mSelectTypeDis.isEmpty()) {
					startGetSelectCatRunnable();
				} else {
					popMenu2.showAsDropDown(mTypeDis);
				}
				break;
			case R.id.layout_select_sort:
				mChoiceType = ID_TYPE_SORT;
				if (mSelectTypeSort == null || mSelectTypeSort.isEmpty()) {
					startGetSelectCatRunnable();
				} else {
					popMenu3.showAsDropDown(mTypeSort);
				}
				break;
			case R.id.common_top_post_btn:
                // isShowed changes only in the slide menu callbacks, not here.
                if (!isShowed) {
                    mCustomSlideMenu.show();
                } else {
                    mCustomSlideMenu.hidden();
                }
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onitemclick
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list's adapter wraps the merchant adapter with header and footer rows, so the
			// position counts those rows; they return a null item, which the check below skips.
			MarketObject item=(MarketObject)parent.getAdapter().getItem(position);
			if(item!=null){
				Intent intent=new Intent(mContext,HomeNearbyContentActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fillData has to come first: initViewData uses the title view, list view and adapter that
		// fillData creates. With no extras nothing loads until the user picks an area through the
		// title.
		setContentView(R.layout.activity_tradearea_home);
		fillData();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			initViewData(bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode, so any screen returning RESULT_OK with
		// extras switches the area; the extras must not be null here.
		switch (resultCode) {
		case RESULT_OK:// 区域切换
			Bundle bundle = data.getExtras();
			initViewData(bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换区域，重新加载页面数据
	 */
	private void initViewData(Bundle bundle) {
		// Missing int keys read as 0 and missing strings as null. A trade id of 0 makes the intro
		// entry in enterToContent do nothing.
		mTradeId = bundle.getInt("tradeId");
		mCommitteeId = bundle.getInt("committeeId");
		String tadeName = bundle.getString("tradeName");
		mTradeCoordX = bundle.getString("tradeCoordX");
		mTradeCoordY = bundle.getString("tradeCoordY");
		mRange = bundle.getString("tradeRange");
		mTradeName = tadeName;
		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(tadeName);
		refreshMarketList();
	}

	/**
	 * 重新刷新列表顶部广告条和列表数据
	 */
	private void refreshMarketList() {
		// Undoes what the last page or an empty result set: pull-from-end loading is turned back
		// on and noLoadMore is cleared.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		noLoadMore = false;
		mFooter.setVisibility(View.GONE);
		mButtonMore.setVisibility(View.GONE);
		mListView.getRefreshableView().clearTextFilter();
		// 获取顶部广告栏和类型名称
		startGongZhongCatRunnable();
		// mPage has to be back at 1 before startTradeareaMarketRunnable, which copies mPage into
		// the request when it starts.
		mPage = 1;
		// The adapter is notified right after its list is cleared, so the list view stays in step
		// with it until the next load result arrives.
		mTradeareaHomeAdapter.mList.clear();
		mTradeareaHomeAdapter.notifyDataSetChanged();
		startTradeareaMarketRunnable();
	}

	/**
	 * 重新填充数据
	 */
	private void fillData() {
		// initTypeSelect inflates mHeader, which is added to the list below, so both init calls
		// must run before the list is set up. Header and footer are added before setAdapter, which
		// older ListView versions require.
		initHeader();
		initTypeSelect();
		mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.Default);
		mListView = (PullToRefreshListView) findViewById(R.id.tradearea_order_listview);
		// Inflated with no parent; it is attached only through addFooterView.
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		mButtonMore.setVisibility(View.GONE);
		mTradeareaHomeAdapter = new MarketNewAdapter(this);
		mListView.getRefreshableView().addHeaderView(mHeader);
		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mTradeareaHomeAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnLastItemVisibleListener(onLastItem);
		
		mNoInfoView = (TextView) findViewById(R.id.tradearea_order_text_noinfo);
		
		// 初始化外层布局
        contentLayout = (LinearLayout) findViewById(R.id.tradearea_order_content_layout);
        rightMenuLayout = (LinearLayout) findViewById(R.id.tradearea_order_menu_layout);
        //侧滑菜单中间按钮
        LinearLayout tradingAreaIntro = (LinearLayout) findViewById(R.id.tradearea_order_introduction);
        tradingAreaIntro.setOnClickListener(onClick);
        LinearLayout tradingAreaNotice = (LinearLayout) findViewById(R.id.tradearea_order_notice);
        tradingAreaNotice.setOnClickListener(onClick);
        LinearLayout tradingAreaCommittee = (LinearLayout) findViewById(R.id.tradearea_order_committee);
        tradingAreaCommittee.setOnClickListener(onClick);
        LinearLayout tradingAreaMap = (LinearLayout) findViewById(R.id.tradearea_order_map);
        tradingAreaMap.setOnClickListener(onClick);
        
        // 初始化滑动菜单
        mCustomSlideMenu = new CustomSlideMenu(mContext, contentLayout, rightMenuLayout, 0.6f,
            new CustomSlideMenuProtocol() {
                public void showCallBack() {
                    // 状态改变时触发
                    changeViewState();
                }

                public void hiddenCallBack() {
                    // 状态改变时触发
                    changeViewState();
                }
            });
     // 设置打开时的效果
        mCustomSlideMenu.customSlideMenuShowStyle = 2;
	}
	
	/**
     * 切换视图状态，是否显示或隐藏
     */
    private void changeViewState() {
        // 可用状态
        mListView.setEnabled(isShowed);
        // isShowed still holds the old state here: when the menu opens it is false, so the list
        // and the three filter bars are disabled, and the flip below then sets it to true. Closing
        // runs the reverse.
        mTypeCat.setEnabled(isShowed);
        mTypeDis.setEnabled(isShowed);
        mTypeSort.setEnabled(isShowed);
        isShowed = !isShowed;
    }

	/**
	 * 初始化头部控件
	 */
	private void initHeader() {
		mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setOnClickListener(onClick);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// the drawable's minimum size first.
		Drawable imgDraw = getResources().getDrawable(R.drawable.circle_filter_ico);
		imgDraw.setBounds(0, 0, imgDraw.getMinimumWidth(), imgDraw.getMinimumHeight());
		mTopTitle.setCompoundDrawables(null, null, imgDraw, null);
		// Hidden until initViewData has a trade area name to show; tapping it later opens the area
		// picker.
		mTopTitle.setVisibility(View.GONE);
		// This button opens and closes the slide menu.
		Button mSelectBtn = (Button) findViewById(R.id.common_top_post_btn);
		mSelectBtn.setVisibility(View.VISIBLE);
		mSelectBtn.setBackgroundResource(R.drawable.circle_cate);
		mSelectBtn.setOnClickListener(onClick);
	}

	/**
	 * 添加条件筛选布局
	 */
	private void initTypeSelect() {
		// Only the ViewPager is looked up inside mHeader; the three filter bars and their labels
		// come from the activity layout.
		mHeader = getLayoutInflater().inflate(R.layout.header_of_order_list, null);
		mTypeCat = (LinearLayout) findViewById(R.id.layout_select_type);
		mTypeDis = (LinearLayout) findViewById(R.id.layout_select_distance);
		mTypeSort = (LinearLayout) findViewById(R.id.layout_select_sort);

		mTypeCatTextView = (TextView) findViewById(R.id.layout_select_type_textview);
		mTypeDisTextView = (TextView) findViewById(R.id.layout_select_distance_textview);
		mTypeDisTextView.setText("距离");
		mTypeSortTextView = (TextView) findViewById(R.id.layout_select_sort_textview);
		mTypeCat.setOnClickListener(onClick);
		mTypeDis.setOnClickListener(onClick);
		mTypeSort.setOnClickListener(onClick);

		mViewPager = (ViewPager) mHeader.findViewById(R.id.gongzhong_cat_viewpager);
	}

	/**
	 * 显示功能选项面板
	 */
	private void showPop() {
		switch (mChoiceType) {
		case ID_TYPE_CAT:
			// Copies the labels in list order so a tapped row's position matches an index in the
			// same list. The "全部" entry at index 0 is included.
			mCountCat = mSelectTypeCat.size();
			// Names are copied for every entry, including a list holding only the "全部" entry.
			String[] catlist = new String[mCountCat];
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++) {
					catlist[i] = mSelectTypeCat.get(i).sName;
				}
			}
			// A new menu replaces any earlier one each time options are fetched. Each of the three
			// menus gets its own last constructor argument, scaled by mUseDP.
			popMenu1 = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item, 1, 14,
					(int) (10 * mUseDP));
			popMenu1.addItems(catlist);
			popMenu1.setOnItemClickListener(popmenuItemClickListener);
			popMenu1.showAsDropDown(mTypeCat);
			break;
		case ID_TYPE_DIS:
			mCountCat = mSelectTypeDis.size();
			String[] dislist = new String[mCountCat];
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++) {
					dislist[i] = mSelectTypeDis.get(i).sName;
				}
			}
			popMenu2 = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item, 1, 14,
					(int) (130 * mUseDP));
			popMenu2.addItems(dislist);
			popMenu2.setOnItemClickListener(popmenuItemClickListener);
			popMenu2.showAsDropDown(mTypeDis);
			break;
		case ID_TYPE_SORT:
			mCountCat = mSelectTypeSort.size();
			String[] sortlist = new String[mCountCat];
			if (mCountCat > 0) {
				for (int i = 0; i < mCountCat; i++) {
					sortlist[i] = mSelectTypeSort.get(i).sName;
				}
			}
			popMenu3 = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item, 1, 14,
					(int) (230 * mUseDP));
			popMenu3.addItems(sortlist);
			popMenu3.setOnItemClickListener(popmenuItemClickListener);
			popMenu3.showAsDropDown(mTypeSort);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转内容界面
	 */
	private void enterToContent(int viewTag) {
		switch (viewTag) {
		// 进入区域介绍
		case 0:
			// Needs a trade id above zero, which only initViewData sets.
			if (mTradeId > 0) {
				mIntent = new Intent(this, TradeareaIntroActivity.class);
				mIntent.putExtra("tradeId", mTradeId);
				mIntent.putExtra("tradeName", mTradeName);
				mIntent.putExtra("tradeCoordX", mTradeCoordX);
				mIntent.putExtra("tradeCoordY", mTradeCoordY);
				startActivity(mIntent);
			}
			break;
		// 进入区域最新动态列表
		case 1:
			mIntent = new Intent(this, TradeareaNoticeActivity.class);
			mIntent.putExtra("tradeId", mTradeId);
			mIntent.putExtra("tradeName", mTradeName);
			startActivity(mIntent);
			break;
		// 进入区域部落列表
		case 2:
			mIntent = new Intent(this, TradeareaCommitteeActivity.class);
			mIntent.putExtra("committeeId", mCommitteeId);
			mIntent.putExtra("mTradeId", mTradeId);
			mIntent.putExtra("tradeName", mTradeName);
			startActivity(mIntent);
			break;
		case 3:
			mIntent = new Intent(this, StreetMapActivity.class);
			mIntent.putExtra("tradeareaCoordX", mTradeCoordX);
			mIntent.putExtra("tradeareaCoordY", mTradeCoordY);
			mIntent.putExtra("tradeName", mTradeName);
			startActivity(mIntent);
			break;
		// 切换商圈
		case 4:
			// Started for a result so the chosen area returns through onActivityResult and reloads
			// this screen.
			mIntent = new Intent();
			mIntent = mIntent.setClass(mContext, TradeareaSelectActivity.class);
			mIntent.putExtra("fromeActivity", "TradeareaHomeActivity");
			startActivityForResult(mIntent, 0);
			break;
		default:
			break;
		}
		// Every entry except the area picker also closes the slide menu; the picker is opened from
		// the title, outside the menu.
		if(viewTag != 4){
	        mCustomSlideMenu.hidden();
		}
	}

	/**
	 * 触发条件查询数据
	 */
	private void clearListView() {
		mFooter.setVisibility(View.GONE);
		mButtonMore.setVisibility(View.GONE);
		// The list stays hidden until the next load callback makes it visible again, so stale rows
		// are not shown under a new filter.
		mListView.setVisibility(View.GONE);
		mListView.getRefreshableView().clearTextFilter();
		refreshMarketList();
	}

	@Override
	protected void onDestroy() {
		// Each runnable's pending posts are taken off its handler. Threads already started keep
		// running; this only drops the queued Runnable entries.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		if (mGongZhongCatRunnable != null) {
			mGongZhongCatRunnable.myHandler.removeCallbacks(mGongZhongCatRunnable);
		}
		if (mGetSelectCatRunnable != null) {
			mGetSelectCatRunnable.myHandler.removeCallbacks(mGetSelectCatRunnable);
		}
		if (mTradeareaMarketRunnable != null) {
			mTradeareaMarketRunnable.myHandler.removeCallbacks(mTradeareaMarketRunnable);
		}
		super.onDestroy();
	}
	private boolean mGongZhongCatRunnableLock;
	/**
	 * Counts banner fetch attempts. It starts at 1 and is never reset, so failures retry until the
	 * fifth attempt over the whole life of the screen: a failure at count 4 raises it to 5 and
	 * retries, and a failure at 5 stops.
	 */
	private int mCatRunNum = 1;// 获取数据次数记录
	// 获取页头广告条
	private void startGongZhongCatRunnable() {
		if (!mGongZhongCatRunnableLock) {
			mGongZhongCatRunnableLock = true;
			// Made once and reused; its request fields are overwritten before every start.
			if (mGongZhongCatRunnable == null) {

				mGongZhongCatRunnable = new GongZhongCatRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							List<GongZhongCatObject> mlist = (List<GongZhongCatObject>) msg.obj;
							mViewPagerAdapter = new ViewPagerAdapter(mContext, mlist, 1, 4, mTradeId);
							mViewPager.setAdapter(mViewPagerAdapter);
							mViewPagerAdapter.notifyDataSetChanged();
							break;
						default:
							// 失败时最多重试到第5次
							if (mCatRunNum < 5) {
								mCatRunNum += 1;
								// The lock is cleared first so the nested start call is not
								// ignored.
								mGongZhongCatRunnableLock = false;
								startGongZhongCatRunnable();
							}
							break;
						}
						mGongZhongCatRunnableLock = false;
					}

				});
			}
			mGongZhongCatRunnable.mCaseType = 3;
			mGongZhongCatRunnable.mPage = 1;
			// Up to 120 banner entries are asked for in a single page.
			mGongZhongCatRunnable.mPagesize = 120;
			mGongZhongCatRunnable.mTradearea_coordX = mTradeCoordX;
			mGongZhongCatRunnable.mTradearea_coordY = mTradeCoordY;
			mGongZhongCatRunnable.mCity = ManageData.mConfigObject.sCity;
			mGongZhongCatRunnable.mRange = mRange;
			new Thread(mGongZhongCatRunnable).start();
		}
	}

	private boolean mGetSelectCatRunnableLock = false;
	// 获取筛选类型
	private GetSelectCatRunnable mGetSelectCatRunnable;

	private void startGetSelectCatRunnable() {
		// The progress dialog shown here is hidden in the callback whatever message arrives.
		if (!mGetSelectCatRunnableLock) {
			mGetSelectCatRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mGetSelectCatRunnable == null) {

				mGetSelectCatRunnable = new GetSelectCatRunnable(new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							switch (mChoiceType) {
							case ID_TYPE_CAT:
								GongZhongCatObject typeCat = new GongZhongCatObject();
								typeCat.sId = 0;
								typeCat.sName = "全部";
								// The entry inserted at 0 has sId 0, which the category filter
								// treats as "no category".
								mSelectTypeCat = (List<GongZhongCatObject>) msg.obj;
								mSelectTypeCat.add(0, typeCat);
								break;
							case ID_TYPE_DIS:
								mSelectTypeDis = (List<GongZhongCatObject>) msg.obj;
								GongZhongCatObject disCat = new GongZhongCatObject();
								// "0" parses to zero, which the request treats as no distance
								// limit.
								disCat.sField = "0";
								disCat.sName = "全部";
								mSelectTypeDis.add(0, disCat);
								break;
							case ID_TYPE_SORT:
								mSelectTypeSort = (List<GongZhongCatObject>) msg.obj;
								GongZhongCatObject sortCat = new GongZhongCatObject();
								sortCat.sField = "0";
								sortCat.sName = "全部";
								mSelectTypeSort.add(0, sortCat);
								break;
							default:
								break;
							}
							// showPop reads the list just stored for the current mChoiceType, so
							// the list must be stored before this call.
							showPop();
							mTypeCatTextView.performClick();
							break;
						default:
							break;
						}
						// Cleared for every message code, so a failed fetch can be retried with
						// the next tap.
						mGetSelectCatRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mGetSelectCatRunnable.mChoiceType = mChoiceType;
			new Thread(mGetSelectCatRunnable).start();
		}

	}

	private TradeareaRunnable mTradeareaMarketRunnable;

	// 获取当前政事的商户列表
	protected void startTradeareaMarketRunnable() {

		if (!mTradeareaMarketRunnableLock) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mTradeareaMarketRunnableLock = true;
			if (mTradeareaMarketRunnable == null) {
				mTradeareaMarketRunnable = new TradeareaRunnable(new IRefreshUIContainer() {

					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						// 获取商户列表成功
						case 1:
							// clearListView hides the list when a filter changes, and a successful
							// load shows it again.
							if (mListView.getVisibility() == View.GONE) {
								mListView.setVisibility(View.VISIBLE);
							}
							mNoInfoView.setVisibility(View.GONE);
							mButtonMore.setText(R.string.Merchants_Text_More);
							ArrayList<MarketObject> mlist = (ArrayList<MarketObject>) msg.obj;
							if (mlist != null) {
								// The rows are appended to the adapter's own list, so later pages
								// add to what is already shown.
								mTradeareaHomeAdapter.mList.addAll(mlist);
								mlist.clear();
							}
							mTradeareaHomeAdapter.notifyDataSetChanged();
							// After the first page of a new query the list scrolls back to the
							// top.
							if (mPage == 1) {
								((ListView) mListView.getRefreshableView()).setSelection(0);
							}
							// arg1 is compared with the page just loaded to find the last page.
							// With arg1 = 3, pages 1 and 2 raise mPage to 2 and 3; loading page 3
							// matches, which hides the footer, turns pull loading off and sets
							// noLoadMore.
							if (mPage == msg.arg1) {
								mFooter.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
								noLoadMore = true;// 是否能加载更多的标志
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage = mPage + 1;
							}
							break;
						// mPage is left unchanged, so tapping the more button asks for the same
						// page again.
						case 0:// 获取数据失败
							mListView.setVisibility(View.VISIBLE);
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						// On the first page this shows the empty-area text; on a later page only
						// the footer is hidden.
						case 999:// 当前商圈暂无商户
							mFooter.setVisibility(View.GONE);
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
								mListView.setMode(PullToRefreshBase.Mode.DISABLED);
								noLoadMore = true;
							}
							break;
						default:
							break;
						}
						// Runs for every message code, so the lock never stays set after a reply.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mTradeareaMarketRunnableLock = false;
					}
				});
			}
			mTradeareaMarketRunnable.mCaseType = 3;
			mTradeareaMarketRunnable.mCity = ManageData.mConfigObject.sCity;
			mTradeareaMarketRunnable.mCoord_X = "0";
			mTradeareaMarketRunnable.mCoord_Y = "0";
			// The device location is sent only when the selected city is the GPS city; otherwise
			// both coordinates stay "0".
			if (ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)) {
				mTradeareaMarketRunnable.mCoord_X = ManageData.mConfigObject.longitude;
				mTradeareaMarketRunnable.mCoord_Y = ManageData.mConfigObject.latitude;
			}

			mTradeareaMarketRunnable.mType = mTypeCatId;
			// The "全部" distance entry holds "0", so it gives 0 here, the same as no choice.
			mTradeareaMarketRunnable.mDistance = (!CommonUtil.strIsNull(mTypeDisId) && Float.parseFloat(mTypeDisId) > 0)
					? Float.parseFloat(mTypeDisId) : 0;
			mTradeareaMarketRunnable.mSort = mTypeSortId;
			mTradeareaMarketRunnable.mZoneCoord_X = mTradeCoordX;
			mTradeareaMarketRunnable.mZoneCoord_Y = mTradeCoordY;
			mTradeareaMarketRunnable.mRange = mRange;
			// Copied at start, so the request uses the page number current at this moment.
			mTradeareaMarketRunnable.mPage = mPage;
			mTradeareaMarketRunnable.mPageSize = mPagesize;
			new Thread(mTradeareaMarketRunnable).start();
		}
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press closes the open slide menu, or ends the screen if the menu is closed.
        // The method returns true for every key event, so none reaches the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isShowed) {
                mCustomSlideMenu.hidden();
            } else {
                finish();
            }
        }
        return true;
    }
    
}
