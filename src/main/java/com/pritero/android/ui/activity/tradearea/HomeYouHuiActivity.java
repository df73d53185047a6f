/*
 * Shows a paged, filterable list of cash coupons, either citywide or for a single merchant. Taps
 * on the category, area and sort bars load each filter menu once through GetSelectCatRunnable and
 * cache it per bar. CashCouponRunnable then fetches pages with the chosen filters, search key and
 * city. Each runnable reports back through an IRefreshUIContainer callback that updates the list
 * and footer and releases the lock its start method set. Static fields let other screens preset a
 * category or a member-only view, which onResume applies, together with city changes, by resetting
 * the list.
 */
package com.pritero.android.ui.activity.tradearea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.YouHuiAdapter;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.BaseSearchActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomProgressDialog.ModelType;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.android.ui.runnable.tradearea.GetSelectCatRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The public static fields are shared by every instance and can be set before the activity is
 * launched; onResume reads them and refreshView clears bTypeSkip and needVip once they are
 * applied. Each boolean lock lets only one request of its kind run at a time, from start until its
 * callback finishes.
 */
@SuppressWarnings( { "rawtypes", "unchecked" })
public class HomeYouHuiActivity extends BaseSearchActivity {
	/**
	 * 是否带类型跳转
	 */
	public static boolean bTypeSkip = false;
	/**
	 * 选择方式
	 */
	public static int choiceType;
	/**
	 * 类型值
	 */
	public static int iTypeCatVal = 0;
	/**
	 * 类型名称
	 */
	public static String sTypeCatName;
	/**
	 * 当前城市
	 */
	private static String sCity = "";
	/**
	 * 是否需要会员
	 */
	public static int needVip = 0;
	/**
	 * 标准监听
	 */
	private View.OnClickListener eventOnClick;
	/**
	 * 列表条目监听
	 */
	private AdapterView.OnItemClickListener eventOnItemClick;
	/**
	 * 菜单条目监听
	 */
	private AdapterView.OnItemClickListener eventOnItemClickMenu;
	/**
	 * 返回按钮
	 */
	private Button mNavigationBack;
	/**
	 * 标题
	 */
	private TextView mNavigationTitle;
	/**
	 * 当前activity
	 */
	private Activity activity = this;
	/**
	 * 商家id
	 */
	private int mUid = 0;
	/**
	 * 选择条
	 */
	private LinearLayout mTypeSelectLayout;
	/**
	 * 类型
	 */
	private LinearLayout mTypeCat;
	/**
	 * 类型文本
	 */
	private TextView mTypeCatTextView;
	/**
	 * 区域
	 */
	private LinearLayout mTypeDis;
	/**
	 * 区域文本
	 */
	private TextView mTypeDisTextView;
	/**
	 * 排序
	 */
	private LinearLayout mTypeSort;
	/**
	 * 排序文本
	 */
	private TextView mTypeSortTextView;
	/**
	 * 排序参数
	 */
	private String sTypeSortVal = "";
	/**
	 * 区域参数
	 */
	private String iTypeDisVal;
	/**
	 * 选择菜单
	 */
	private CustomPopMune mTypeMenu;
	/**
	 * 进度对话框
	 */
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * 列表
	 */
	private PullToRefreshListView mListView;
	/**
	 * 列表适配器
	 */
	private BaseAdapter mListViewAdapter;
	/**
	 * 空结果提示条
	 */
	private TextView mListViewEmpty;
	/**
	 * 页脚视图
	 */
	private View mListViewFooter;
	/**
	 * 加载提示
	 */
	private Button mListViewHint;
	/**
	 * 菜单数据
	 */
	private HashMap<eTypeList, List> mTypeList;
	/**
	 * 类型
	 */
	private enum eTypeList {
		/**
		 * val is both the menu type code sent to GetSelectCatRunnable and the index into
		 * iTypeMenuX, so cat, dis and sort pick offsets 10, 130 and 230.
		 */
		cat(1), dis(2), sort(3);
		int val = 1;
		private eTypeList(int value){
			val = value;
		}
	}
	/**
	 * 跳转方式
	 */
	private enum eSkip {
		/**
		 * onResume works out one of these values, and any value but none makes it call
		 * refreshView.
		 */
		type, city, typeAndcity, none
	}
	/**
	 * 菜单横向偏移
	 */
	private int[] iTypeMenuX = {0,10,130,230};
	/**
	 * 当前选择
	 */
	private eTypeList eCurrentTypeList = eTypeList.cat;
	/**
	 * 菜单位置
	 */
	private int iTypeMenuPostion;
	/**
	 * 页码
	 */
	public int iPage = 1;
	/**
	 * 现金券线程
	 */
	private CashCouponRunnable mCashCouponRunnable;
	/**
	 * 菜单数据线程
	 */
	private GetSelectCatRunnable mGetSelectCatRunnable;
	/**
	 * 每页条数
	 */
	private final int iPageSize = 10;
	/**
	 * 上下文
	 */
	private final Context mContext = this;
	/**
	 * 现金券线程锁
	 */
	private boolean bCashCouponRunnableLock;
	/**
	 * 菜单数据线程锁
	 */
	private boolean bGetSelectCatRunnableLock;
	/**
	 * 变更锁
	 */
	private boolean mChangedLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initEvent must run before initHeader and initUI, because those attach eventOnClick and
		// the item listeners, which would still be null otherwise.
		setContentView(R.layout.activity_cash_coupon_list_pull);
		//初始化事件
		initEvent();
		//初始化头部显示
		initHeader();
		//初始化页面显示
		initUI();
		//初始化线程配置
		initRunnable();
	}

	@Override
	protected void onResume() {
		eSkip skipType = eSkip.none;
		//判断是否有参数带过来，并且切换了城市
		if (bTypeSkip && !sCity.startsWith(ManageData.mConfigObject.sCity)) {
			// A preset category together with a city change: the label shows the preset name,
			// iTypeCatVal keeps the value the caller set, and all three cached menus are dropped
			// because they were loaded for the old city.
			skipType = eSkip.typeAndcity;
			mTypeCatTextView.setText(sTypeCatName);
			//清空菜单关联的数据值
			mTypeList.get(eTypeList.cat).clear();
			mTypeList.get(eTypeList.dis).clear();
			mTypeList.get(eTypeList.sort).clear();
		}else if(!sCity.startsWith(ManageData.mConfigObject.sCity)){
			// sCity stays empty until the first refreshView, so on the first resume a non-empty
			// configured city counts as a change. This branch also clears the category value, so
			// the list starts unfiltered.
			skipType = eSkip.city;
			//清空菜单关联的数据值
			iTypeCatVal = 0;
			mTypeList.get(eTypeList.cat).clear();
			mTypeList.get(eTypeList.dis).clear();
			mTypeList.get(eTypeList.sort).clear();
			mTypeCatTextView.setText(R.string.Common_Select_Type);
		}else if(bTypeSkip){
			// Same city with a preset category: only the label changes, and the cached menus stay
			// valid for this city.
			skipType = eSkip.type;
			mTypeCatTextView.setText(sTypeCatName);
		}else if(needVip == 1){
			//首页会员按钮跳转
			skipType = eSkip.type;
		}
		// Any jump resets the area and sort labels. refreshView also resets their values and
		// clears bTypeSkip and needVip, so the jump is handled only once.
		if(skipType != eSkip.none){
			mTypeDisTextView.setText(R.string.Common_Select_Dis);
			mTypeSortTextView.setText(R.string.Common_Select_Sort);
			//清空列表数据并重新获取数据
			refreshView();
		}
		// In merchant mode the list reloads on every resume, whether or not a jump was detected.
		if (mUid > 0) {
			//商家现金券列表
			refreshView();
		}
		super.onResume();
	}
	/**
	 * 清空列表数据并重新获取数据
	 */
	private void refreshView(){
		// Unlike clearListView, this also resets the area and sort values and records the city.
		// Pull-from-end mode and noLoadMore are restored because the last page or an empty first
		// page turns them off.
		mListView.setMode(Mode.PULL_FROM_END);
		//设置表尾的限制条件为否
		noLoadMore = false;
		//页码为1
		iPage = 1;
		//菜单重新选择
		sTypeSortVal = "";
		iTypeDisVal = "0";
		bTypeSkip = false;
		// 只有会员按钮的跳转只看会员券
		choiceType = needVip;
		// A member-button jump sets needVip to 1, so this load uses choiceType 1. The next
		// refreshView sets it back to 0, but clearListView leaves it as it is.
		needVip = 0;
		// Recording the city here is what lets the next onResume tell whether the city has
		// changed.
		sCity = ManageData.mConfigObject.sCity;
		mListViewFooter.setVisibility(View.GONE);
		mListViewHint.setVisibility(View.GONE);
		mListView.getRefreshableView().clearTextFilter();
		((YouHuiAdapter) mListViewAdapter).mList.clear();
		((YouHuiAdapter) mListViewAdapter).notifyDataSetChanged();
		mSearchKey = "";
		startCashCouponRunnable();
	}
	
	
	@Override
	protected void onDestroy() {
		// 销毁对话框进度框
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/**
	 * 初始化首部视图及功能
	 */
	private void initHeader(){
		//标题
		mNavigationTitle = (TextView) findViewById(R.id.common_top_title);
		mNavigationTitle.setText(getString(R.string.Menu_Bottom_Button_HotMarket));
		mNavigationTitle.setVisibility(View.VISIBLE);
		//返回
		mNavigationBack = (Button) findViewById(R.id.common_top_back_btn);
		mNavigationBack.setVisibility(View.INVISIBLE);
		mNavigationBack.setOnClickListener(eventOnClick);
		//搜索
		Button mTopSearch = (Button) findViewById(R.id.common_top_post_btn);
		mTopSearch.setVisibility(View.VISIBLE);
		mTopSearch.setOnClickListener(eventOnClick);
		mTopSearch.setBackgroundResource(R.drawable.search_btn);
	}
	/**
	 * 初始化页面控件
	 */
	private void initUI(){
		//页面菜单选择条
		mTypeSelectLayout = (LinearLayout) findViewById(R.id.type_select);
		//类型
		mTypeCat = (LinearLayout) findViewById(R.id.layout_select_type);
		// The tag of each bar is its eTypeList value. onClick reads it back to set
		// eCurrentTypeList, and the tags also serve as the keys of mTypeList.
		mTypeCat.setTag(eTypeList.cat);
		mTypeCat.setOnClickListener(eventOnClick);
		mTypeCatTextView = (TextView) findViewById(R.id.layout_select_type_textview);
		//区域
		mTypeDis = (LinearLayout) findViewById(R.id.layout_select_distance);
		mTypeDis.setTag(eTypeList.dis);
		mTypeDis.setOnClickListener(eventOnClick);
		mTypeDisTextView = (TextView) findViewById(R.id.layout_select_distance_textview);
		//排序
		mTypeSort = (LinearLayout) findViewById(R.id.layout_select_sort);
		mTypeSort.setTag(eTypeList.sort);
		mTypeSort.setOnClickListener(eventOnClick);
		mTypeSortTextView = (TextView) findViewById(R.id.layout_select_sort_textview);
		mTypeList = new HashMap<eTypeList, List>();
		// Each bar starts with an empty list, so its first tap triggers startCatRunnable rather
		// than showTypeMenu.
		mTypeList.put((eTypeList) mTypeCat.getTag(), new ArrayList());
		mTypeList.put((eTypeList) mTypeDis.getTag(), new ArrayList());
		mTypeList.put((eTypeList) mTypeSort.getTag(), new ArrayList());
		
		//进度对话框
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(this, ModelType.Default);
		//列表加载
		mListViewFooter = getLayoutInflater()
				.inflate(R.layout.adapter_home_nearby_footer, null);
		mListViewFooter.setVisibility(View.GONE);
		mListViewHint = (Button) mListViewFooter
				.findViewById(R.id.nearby_more_btn);
		mListViewHint.setOnClickListener(eventOnClick);
		mListViewAdapter = new YouHuiAdapter(this);
		mListViewEmpty = (TextView) findViewById(R.id.common_list_view_text_noinfo);
		mListViewEmpty.setText("暂时没有符合条件的现金券");
		mListViewEmpty.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) findViewById(R.id.common_list_view_show);
		// The footer holds the load-more button and stays hidden until a page arrives that is not
		// the last.
		mListView.getRefreshableView().addFooterView(mListViewFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setFocusable(false);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(eventOnItemClick);
		mListView.setMode(Mode.PULL_FROM_END);
		// Fires when the list reaches its end; whether that loads more depends on auto-load and
		// noLoadMore.
		mListView.setOnLastItemVisibleListener(onLastItem);
		//进入获取参数
		Bundle bundle = this.getIntent().getExtras();
		// Merchant mode applies only when the caller passes this fromActivity value. It hides the
		// filter bar and puts the trade name before the title.
		if(bundle != null && "HomeNearbyContentActivity".equals(bundle.getString("fromActivity"))){
			String tradeName = bundle.getString("tradeName");
			// An empty uid leaves mUid at 0, which keeps citywide mode. A non-numeric uid makes
			// parseInt throw NumberFormatException.
			mUid = CommonUtil.strIsNull(bundle.getString("uid")) ? 0 : Integer.parseInt(bundle.getString("uid"));
			//标题
			mNavigationTitle.setText(String.format("%s%s", CommonUtil.strIsNull(tradeName) ? "" : tradeName,getString(R.string.Menu_Bottom_Button_HotMarket)));
			mTypeSelectLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化事件
	 */
	private void initEvent(){
		//标准事件
		eventOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				//搜索内容提交
				case R.id.common_top_post_btn:
					setHaveSearch();
					break;
				case R.id.nearby_more_btn:
					//下一页
					mListViewHint.setText(R.string.Merchants_Text_More);
					// iPage has already moved past the last loaded page in the list callback, so
					// this fetches the next page.
					startCashCouponRunnable();
					break;
				case R.id.layout_select_type:
				case R.id.layout_select_distance:
				case R.id.layout_select_sort:
					//页面选择切换菜单
					eCurrentTypeList = (eTypeList) v.getTag();
					//获取菜单
					if(mTypeList.get(eCurrentTypeList).size() < 1){
						// A menu is fetched only while its cache is empty. After that it is served
						// from mTypeList until onResume clears the caches on a city change.
						startCatRunnable();
					}else{
						showTypeMenu();
					}
					break;
				default:
					break;
				}
			}
		};
		//列表条目事件
		eventOnItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parent's adapter is the list's wrapping adapter, so position counts header
				// and footer rows. A footer row yields null and is skipped by the check below.
				CashCouponObject item = (CashCouponObject) ((Adapter) parent
						.getAdapter()).getItem(position);
				if (item != null) {
					//参数，现金券id
					Intent intent = new Intent(mContext,
							CashCouponShowActivity.class);
					intent.putExtra("id", Common.objectToString(item.sId));
					startActivity(intent);
				}
			}
		};
		//菜单条目事件
		eventOnItemClickMenu = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list that showTypeMenu turned into item names, and
				// index 0 is the blank default item inserted by the menu callback.
				GongZhongCatObject obj = (GongZhongCatObject) mTypeList.get(eCurrentTypeList).get(position);
				String name = obj.sName;
				//和对话框菜单中的变量对照
				if(eCurrentTypeList == eTypeList.cat){
					//类型
					if(position < 1){
						// Position 0 is the default item, so the label goes back to the
						// placeholder word while the value comes from that blank object.
						name = "类型";
					}
					mTypeCatTextView.setText(name);
					iTypeCatVal = obj.sId;
				}
				if(eCurrentTypeList == eTypeList.dis){
					//区域
					if(position < 1){
						name = "区域";
					}
					mTypeDisTextView.setText(name);
					iTypeDisVal = obj.sField;
				}
				if(eCurrentTypeList == eTypeList.sort){
					//排序
					if(position < 1){
						name = "排序";
					}
					mTypeSortTextView.setText(name);
					sTypeSortVal = obj.sField;
				}
				//关闭对话框
				mTypeMenu.dismiss();
				
				//清空列表
				clearListView();
			}
		};
	}
	/**
	 * 清空列表
	 */
	private void clearListView(){
		// Keeps every filter and choiceType and reloads from page 1 after a menu choice. The
		// search key is cleared, so a choice drops any earlier search.
		iPage = 1;
		// 设置表尾的限制条件为否
		mListView.setMode(Mode.PULL_FROM_END);
		noLoadMore = false;
		//表示关闭掉脚部视图
		mListViewFooter.setVisibility(View.GONE);
		mListViewHint.setVisibility(View.GONE);
		((YouHuiAdapter) mListViewAdapter).mList.clear();
		((YouHuiAdapter) mListViewAdapter).notifyDataSetInvalidated();
		mSearchKey = "";
		startCashCouponRunnable();
	}
	
	/**
	 * 初始化线程
	 */
	private void initRunnable(){
		//现金券列表
		mCashCouponRunnable = new CashCouponRunnable(new IRefreshUIContainer() {
			@Override
			public void refreshUI(Message msg) {
				//1表示有数据，arg1为总页数
				//999表示为空
				//一般默认报错
				int what = msg.what;
				// arg1 is the total page count and is used only for what == 1.
				int pageCount = msg.arg1;
				mListViewHint.setVisibility(View.VISIBLE);
				switch (what) {
				case 1:
					@SuppressWarnings("unchecked")
					List<CashCouponObject> list = (List<CashCouponObject>) msg.obj;
					//判读是否有新数据
					if (list != null && list.size() > 0) {
						((YouHuiAdapter) mListViewAdapter).mList.addAll(list);
						// The page's items are appended to the adapter list, and then the
						// message's own list is emptied.
						list.clear();
					}
					mListView.setVisibility(View.VISIBLE);
					mListViewEmpty.setVisibility(View.GONE);
					//更新底部界面
					mListViewFooter.setVisibility(View.VISIBLE);
					mListViewHint.setVisibility(View.VISIBLE);
					// Worked example: with pageCount 3, pages 1 and 2 keep the footer, and after
					// page 3 the condition 3 >= 3 hides it and disables pulling. iPage then
					// becomes 4.
					if (iPage >= pageCount) {
						// 表示关闭掉脚部视图
						mListViewFooter.setVisibility(View.GONE);
						mListViewHint.setVisibility(View.GONE);
						//表尾不允许执行下拉事件
						mListView.setMode(Mode.DISABLED);
						//不再加载更多
						noLoadMore = true;
					}
					//页码加一
					iPage++;
					mListViewAdapter.notifyDataSetChanged();
					break;
				case 999: //表示没有数据列表的时候不显示列表
					//更新底部界面
					mListViewFooter.setVisibility(View.GONE);
					// An empty result shows the no-coupons text only on the first page. On a later
					// page only the footer is hidden, and loaded items stay.
					if (iPage == 1) {
						mListView.setVisibility(View.GONE);
						mListViewEmpty.setVisibility(View.VISIBLE);
						// 表尾不允许执行下拉事件
						mListView.setMode(Mode.DISABLED);
						//不再加载更多
						noLoadMore = true;
					}
					break;
				// A failed request shows the error text on the footer button, and tapping that
				// button calls startCashCouponRunnable again with the same page.
				case 0:
					//更新底部界面
					mListViewFooter.setVisibility(View.VISIBLE);
					mListViewHint.setVisibility(View.VISIBLE);
					mListViewHint.setText(R.string.Merchants_Text_LoadError);
					mApplicationUtil.ToastShow(mContext, "请求失败");
					break;
				default:
					// 默认提示
					mApplicationUtil.ToastShow(mContext, msg.obj.toString());
					break;
				}
				// Every result code ends here, so the lock is always released and the next request
				// can start.
				mChangedLock = false;
				bCashCouponRunnableLock = false;
				mCustomProgressDialog.hide();
			}
		});
		//菜单数据
		mGetSelectCatRunnable = new GetSelectCatRunnable(new IRefreshUIContainer() {
			@Override
			public void refreshUI(Message msg) {
				//1表示有数据
				//999表示为空
				//一般默认报错
				int what = msg.what;
				switch (what) {
				case 1:
					@SuppressWarnings("unchecked")
					List<GongZhongCatObject> list = (List<GongZhongCatObject>) msg.obj;
					//判读是否有新数据
					if (list != null && list.size() >= 1) {
						//加入选择项，首项为默认项
						mTypeList.get(eCurrentTypeList).clear();
						mTypeList.get(eCurrentTypeList).addAll(list);
						// A blank entry goes in at index 0 as the default choice, so the menu
						// shows the fetched items from position 1.
						mTypeList.get(eCurrentTypeList).add(0, new GongZhongCatObject());
						showTypeMenu();
					}
					break;
				case 999:
					//没有数据
					mApplicationUtil.ToastShow(mContext, "没有查询到更多区域");
					break;
				default:
					// 默认提示
					mApplicationUtil.ToastShow(mContext, msg.obj.toString());
					break;
				}
				bGetSelectCatRunnableLock = false;
				mCustomProgressDialog.hide();
			}
		});
	}
	/**
	 * 启动现金券线程
	 */
	private void startCashCouponRunnable() {
		// A call made while a request is in flight is dropped, not queued, so repeated last-item
		// or button events send only one request.
		if (!bCashCouponRunnableLock) {
			bCashCouponRunnableLock = true;
			//提交保护
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mUid > 0) {
				// Merchant mode sends only the merchant id and page size, and none of the filter,
				// search or city values.
				mCashCouponRunnable.mCaseType = 9;
				mCashCouponRunnable.mPageSize = iPageSize;
				mCashCouponRunnable.mId = mUid;
			} else {
				mCashCouponRunnable.mCaseType = 1;
				mCashCouponRunnable.mKeys = mSearchKey;
				mCashCouponRunnable.mChoiceType = choiceType;
				mCashCouponRunnable.mCatType = iTypeCatVal;
				mCashCouponRunnable.mCatSort = sTypeSortVal;
				// A null or empty area value becomes 0; refreshView sets it to "0".
				mCashCouponRunnable.mAreaId = CommonUtil.strIsNull(iTypeDisVal) ? 0 : Integer.parseInt(iTypeDisVal);
				mCashCouponRunnable.mCity = ManageData.mConfigObject.sCity;
				mCashCouponRunnable.mCoord_X = "0";
				mCashCouponRunnable.mCoord_Y = "0";
				// Real coordinates are sent only when the chosen city matches the GPS city;
				// otherwise both stay "0".
				if (ManageData.mConfigObject.sCity
						.equals(ManageData.mConfigObject.gpsCity)) {
					mCashCouponRunnable.mCoord_X = ManageData.mConfigObject.longitude;
					mCashCouponRunnable.mCoord_Y = ManageData.mConfigObject.latitude;
				}
				mCashCouponRunnable.mPage = iPage;
				mCashCouponRunnable.mPageSize = iPageSize;
			}
			new Thread(mCashCouponRunnable).start();
		}
	}
	/**
	 * 启动菜单数据线程
	 */
	private void startCatRunnable() {
		if (!bGetSelectCatRunnableLock) {
			bGetSelectCatRunnableLock = true;
			//提交保护
			CustomProgressDialog.show(mCustomProgressDialog);
			// Tells the server which menu to return: 1 for category, 2 for area, 3 for sort.
			mGetSelectCatRunnable.mChoiceType = eCurrentTypeList.val;
			mGetSelectCatRunnable.mCity = ManageData.mConfigObject.sCity;
			mGetSelectCatRunnable.mCaseType = 2;
			new Thread(mGetSelectCatRunnable).start();
		}
	}
	/**
	 * 弹出菜单
	 */
	private void showTypeMenu(){
		String sCurrentMenuName = mTypeCatTextView.getText().toString();
		if(eCurrentTypeList == eTypeList.dis){
			sCurrentMenuName = mTypeDisTextView.getText().toString();
		}else if(eCurrentTypeList == eTypeList.sort){
			sCurrentMenuName = mTypeSortTextView.getText().toString();
		}
		//定位当前选中项
		iTypeMenuPostion = 0;
		int size = mTypeList.get(eCurrentTypeList).size();
		String catlist[] = new String[size];
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				catlist[i] = ((GongZhongCatObject) mTypeList.get(eCurrentTypeList)
						.get(i)).sName;
				// Picks the item whose name starts with the bar's current label. If several match,
				// the last one wins; if none do, position 0 stays selected.
				if(catlist[i].startsWith(sCurrentMenuName)){
					iTypeMenuPostion = i;
				}
			}
		}
		
		// The horizontal offset comes from iTypeMenuX scaled by mUseDP; for example, the area menu
		// uses 130 times mUseDP.
		mTypeMenu = new CustomPopMune(mContext, R.layout.custom_popmenu, R.layout.custom_popmenu_item,
                1, 14, (int)(iTypeMenuX[eCurrentTypeList.val] * BaseActivity.mUseDP));
		mTypeMenu.addItems(catlist);
		mTypeMenu.setOnItemClickListener(eventOnItemClickMenu);
		mTypeMenu.setPosition(iTypeMenuPostion);
		// Every menu drops down from the category bar, and only the offset above moves it under
		// the tapped bar.
		mTypeMenu.showAsDropDown(mTypeCat);
	}
	/**
	 * 浮出搜索框
	 */
	private void setHaveSearch() {
		if (mCustomDialogSearch != null) {
			mCustomDialogSearch.show();
			// win is set only on the first call, so the search UI and its listeners are built once
			// and later calls just show the dialog.
			if (win == null) {
				win = mCustomDialogSearch.getWindow();
				win.setGravity(Gravity.TOP);
				win.setLayout(-1, -1);
				builderSearchUI();
				builderVoiceUI();
				
				// 语音回调
				mVoiceBtn.setOnClickListener(new View.OnClickListener() {
					// Request code 1 must match the case in onActivityResult that handles the
					// speech result.
					@Override
					public void onClick(View v) {
						//语音回调必须传当前的activity
						CommonUtil.startVoiceCall(activity, 1);
					}
				});

				// 搜索提交
				mSearchBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String str = mSearchEditText.getText().toString();
						// Empty input only hides the search box, and no request is made.
						if (str.length() < 1) {
							hiddenOrShowSearch(true);
						} else {
							//由线程赋予提示和关闭对话框
							mCustomProgressDialog.show(1000L);
							hiddenOrShowSearch(true);
							//关闭软键盘
							InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							manager.hideSoftInputFromWindow(mSearchEditText
									.getWindowToken(), 0);
							mSearchDefTextView.setText(str);
							mSearchEditText.setText(str);
							// Unlike clearListView, a search keeps the current filters and sends
							// the typed key with them.
							mSearchKey = str;
							iPage = 1;
							((YouHuiAdapter)mListViewAdapter).mList.clear();
							((YouHuiAdapter)mListViewAdapter).notifyDataSetInvalidated();
							startCashCouponRunnable();
							mCustomDialogSearch.hide();
						}
					}
				});
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理返回结果
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1: // 语音处理
				// A result that is not OK or has no data is ignored, so an empty recognition
				// leaves the search untouched.
				if (resultCode != RESULT_OK || data == null) {
					break;
				}
				mSearchDefTextView.performClick();
				// 处理结果
				ArrayList<String> results = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first recognition result is used.
				String str = results.get(0);
				mSearchEditText.setText(str);
				// Clicking the button sends the recognized text through the same path as a typed
				// search.
				mSearchBtn.performClick();
				break;
			default:
				break;
			}
		}
	}


	
	
	/**
	 * 表尾更新事件
	 */
	private boolean noLoadMore = false;
	private PullToRefreshBase.OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			//判断当前设置是否为自动加载
			if(ManageData.mConfigObject.iAutoLoad && ! noLoadMore){
				// Loads the next page only with auto-load on and the last page not yet reached;
				// manual mode relies on the footer button.
				mListViewHint.setText(R.string.Merchants_Text_Loading);
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				startCashCouponRunnable();
			}
		}
	};
}
