/*
 * Shows a paged list of trade areas (商圈) for the configured city, with keyword search,
 * search-history suggestions and voice input. Each load goes through startTradeareaRunnable, which
 * fills a reused TradeareaRunnable and runs it on a new thread. The result comes back through
 * refreshUI, which adds the rows and inserts two group header rows. A boolean lock lets only one
 * request run at a time. A first-page request made during a load is held in mPendingKey and run
 * when that load returns. Tapping a row either opens TradeareaHomeActivity or returns the choice
 * to the caller, depending on the extra that launched this screen.
 */
package com.pritero.android.ui.activity.tradearea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.SearchHistoryAdapter;
import com.pritero.android.data.adapter.tradearea.TradeareaAdapter;
import com.pritero.android.data.model.SearchHistoryModel;
import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.data.object.tradearea.TradeareaObject;
import com.pritero.android.tools.msc.MscSpeakModel;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.TradeareaRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈选择列表
 */
public class TradeareaSelectActivity extends BaseActivity {
	/**
	 * Title of the header row that refreshUI inserts at index 0 of the adapter list; it is also
	 * registered in the adapter's mGroupTags.
	 */
	public static final String groupOneStr = "离你最近的商圈";
	/**
	 * Title of the header row that refreshUI inserts at index 2, so the first group holds only the
	 * row at index 1.
	 */
	public static final String groupTwoStr = "其他";

	private CustomProgressDialog mCustomProgressDialog;//加载提示
	private PullToRefreshListView mListView;
	private TextView mNoInfoView;// 无数据提示
	private TradeareaAdapter mTradeareaAdapter;
	private TradeareaRunnable mTradeareaRunnable;
	/**
	 * True while a request is in flight; it is set in startTradeareaRunnable and cleared at the
	 * end of refreshUI or in its pending-key branch.
	 */
	private boolean mTradeareaRunnableLock;
	private Button mButtonMore;
	private View mFooter;// 列表底部自动加载按钮..

	/**
	 * Page to request next. Each new query resets it to 1, and refreshUI increments it after a
	 * page that is not the last.
	 */
	private int mPage = 1;
	private int mPagesize = 10;
	private Context mContext = this;

	private LinearLayout mHeaderLayout;// 标题布局..

	private SearchHistoryAdapter mSearchHistoryAdapter;// 搜索历史适配器
	private Button mSearchBtn;// 搜索按钮..
	private LinearLayout mSearchDefLayout;// 显示搜索关键字
	private TextView mSearchDefTextView;// 点击搜索关键字显示输入框
	private ListView mSearchList;// 搜索列表

	private ImageButton mSearchClear;// 清除搜索关键字
	private LinearLayout mSearchLayout;// 搜索关键字与返回总布局
	private EditText mSearchEditText;// 输入搜索关键字

	public static final int RESULT_VOICE = 1;// 语音识别请求码
	private SearchHistoryObject mSearchHistoryObject; // 搜索的历史记录...
	// 是否启动科大讯飞插件
	private RecognizerDialog isrDialog2;// 讯飞界面

	private int fromeActivity = 0; // 区分调用源 0列表，1商圈首页
	private String mSearchStr = "";// 关键字
	private boolean noLoadMore = false;// 不再加载更多 不需打开对话框
	/**
	 * Null means no request is waiting.
	 */
	private String mPendingKey;// 加载中提交的第一页请求

	/**
	 * The views, adapter and progress dialog must exist before the first load, because
	 * startTradeareaRunnable and refreshUI use them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tradearea_select);
		fillData();
		startTradeareaRunnable(mSearchStr);// 初始化商圈
	}

	private void fillData() {
		/** 顶部标题条 */
		initHeader();
		/** 搜索框功能设置 */
		searchSeting();

		mCustomProgressDialog = CustomProgressDialog
				.createDialog(this, CustomProgressDialog.ModelType.Default);

		// Only the exact string "TradeareaHomeActivity" switches to result mode (1); any other
		// value or a missing extra keeps list mode (0).
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			if (!CommonUtil.strIsNull((String) extras.get("fromeActivity"))) {
				if (extras.get("fromeActivity").equals("TradeareaHomeActivity"))
					fromeActivity = 1;
			}
		}

		this.mListView = (PullToRefreshListView) this
				.findViewById(R.id.tradearea_select_listview);

		mFooter = getLayoutInflater().inflate(
				R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		// The footer stays hidden until refreshUI reports that more pages exist or that the
		// network failed.
		mFooter.setVisibility(View.GONE);
		mButtonMore.setOnClickListener(onClick);

		mTradeareaAdapter = new TradeareaAdapter(this);
		// The group tags match the titles of the header rows that refreshUI inserts.
		mTradeareaAdapter.mGroupTags.add(groupOneStr);
		mTradeareaAdapter.mGroupTags.add(groupTwoStr);

		mListView.getRefreshableView().addFooterView(mFooter);
		mListView.getRefreshableView().setDivider(null);
		mListView.getRefreshableView().setDividerHeight(0);
		mListView.setAdapter(mTradeareaAdapter);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setFocusable(false);
		// Loading more is triggered only from the bottom. refreshUI switches the list to DISABLED
		// once the last page or an empty first page arrives.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setOnLastItemVisibleListener(onLastItem);

		mNoInfoView = (TextView) this
				.findViewById(R.id.tradearea_select_text_noinfo);// 无数据时提示

	}

	/**
	 * 顶部栏
	 * */
	private void initHeader() {
		mHeaderLayout = (LinearLayout) findViewById(R.id.header);
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setOnClickListener(onClick);
		mTopTitle.setText("选择商圈");

	}

	/** 搜索框功能 */
	private void searchSeting() {
		mSearchHistoryObject = new SearchHistoryObject();
		/** 搜索按钮 */
		mSearchBtn = (Button) findViewById(R.id.search_main_btn);
		mSearchBtn.setOnClickListener(onClick);
		/** 点击显示输入框，显示关键字 */
		mSearchDefLayout = (LinearLayout) findViewById(R.id.search_def_layout);
		mSearchDefTextView = (TextView) findViewById(R.id.search_def_text);
		mSearchDefTextView.setOnClickListener(onClick);

		mSearchHistoryAdapter = new SearchHistoryAdapter(this);
		mSearchList = (ListView) findViewById(R.id.search_main_list);
		mSearchList.setAdapter(mSearchHistoryAdapter);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchHistoryObject mSearchObject = mSearchHistoryAdapter.mSearchHistoryObject
						.get(position);
				// A history entry with type "0" fills the box from sUrl; any other type uses
				// sTitle. Entries saved by clickSearchBtn use type "1", so their title is used.
				if (mSearchObject.sType.equals("0"))
					mSearchEditText.setText(mSearchObject.sUrl);
				else
					mSearchEditText.setText(mSearchObject.sTitle);

				// 直接搜索
				mSearchBtn.performClick();
			}
		});

		mSearchClear = (ImageButton) findViewById(R.id.search_main_clear_btn);
		mSearchClear.setOnClickListener(onClick);
		mSearchLayout = (LinearLayout) findViewById(R.id.search_main_layout);
		mSearchEditText = (EditText) findViewById(R.id.search_main_text);
		// 搜索 监听回车键
		mSearchEditText.setOnKeyListener(CommonUtil.onKey);
		// 焦点变化
		mSearchEditText.setOnFocusChangeListener(editTextFocusEvent);
		// 输入文字变化
		mSearchEditText.addTextChangedListener(textChangeEvent);

		ImageButton mVoiceBtn = (ImageButton) findViewById(R.id.search_btn_voice);
		ImageButton mVoiceBtn2 = (ImageButton) findViewById(R.id.search_btn_voice2);
		// 未开启系统语音时改用讯飞语音
		if(!ManageData.mConfigObject.bIsVoice) {
			mVoiceBtn.setVisibility(View.GONE);
			mVoiceBtn.setEnabled(false);
			isrDialog2 = new RecognizerDialog(mContext,
					"appid=YOUR_XUNFEI_APP_ID");
			if (isrDialog2 != null) {
				mVoiceBtn2.setVisibility(View.VISIBLE);
				mVoiceBtn2.setEnabled(true);
			}
		}
		mVoiceBtn.setOnClickListener(onClick);
		mVoiceBtn2.setOnClickListener(onClick);
	}

	/**
	 * 清空商圈列表
	 * */
	private void clearListView() {
		// Resets paging so that the next startTradeareaRunnable call shows the progress dialog and
		// starts again from page 1.
		this.mPage = 1;
		mTradeareaAdapter.mList.clear();
		mTradeareaAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 按输入的关键字执行搜索
	 * */
	private void clickSearchBtn() {
		mTradeareaAdapter.mList.clear();
		mTradeareaAdapter.notifyDataSetChanged();
		// With empty input the list is left cleared and no request is made.
		String mStr = mSearchEditText.getText().toString();
		if (mStr.length() < 1)
			return;
		CustomProgressDialog.show(mCustomProgressDialog);
		// hiddenOrShowSearch(true) empties the edit text, so the keyword is read first and written
		// back afterwards.
		this.hiddenOrShowSearch(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

		mSearchDefTextView.setText(mStr);
		mSearchEditText.setText(mStr);

		// The search history entry object is reused and overwritten on each search before
		// SearchHistoryModel stores it.
		mSearchHistoryObject.sTitle = mStr;
		mSearchHistoryObject.sType = "1";
		mSearchHistoryObject.sTitle = mStr;
		mSearchHistoryObject.sUrl = getString(R.string.WebBrowser_Search_Key);

		// 标题为空,不保存到搜索历史记录 ...
		if (!mStr.equals(null)) {
			SearchHistoryModel.addHistory(mSearchHistoryObject);
		}
		
		//重配置搜索时的其它变量
		mPage = 1;
		mSearchStr=mStr;
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		noLoadMore = false;
		startTradeareaRunnable(mStr);
	}

	/**
	 * 隐藏或显示历史搜索
	 */
	private void hiddenOrShowSearch(boolean isShow) {
		// false opens the search panel (header and list hidden, history visible); true closes it
		// and clears the typed text.
		if (!isShow) {
			mHeaderLayout.setVisibility(View.GONE);
			mSearchDefLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchEditText.requestFocus();
			mSearchList.setVisibility(View.VISIBLE);
		} else {
			mHeaderLayout.setVisibility(View.VISIBLE);
			mSearchDefLayout.setVisibility(View.VISIBLE);
			mSearchList.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.GONE);
			mSearchEditText.setText("");
		}
	}

	// 讯飞语音功能设置
	private void setXunfei() {
		// isrDialog2 is created only when system voice is off, so this does nothing in the other
		// case.
		if (isrDialog2 != null) {
			isrDialog2.setEngine("vsearch", null, null);
			isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
			isrDialog2.show();
			isrDialog2.setListener(new RecognizerDialogListener() {
				// Each call to setXunfei installs a new listener, so the recognized text starts
				// empty for every voice session.
				private MscSpeakModel data = new MscSpeakModel();

				@Override
				public void onResults(ArrayList<RecognizerResult> results,
						boolean isLast) {
					if (results != null) {
						StringBuilder ret = new StringBuilder();
						for (RecognizerResult recognizerResult : results) {
							ret.append(recognizerResult.text);
						}
						// Only the first non-null batch of results is kept. Later onResults calls
						// in the same session do not change it.
						if (data.speakString == null) {
							data.speakString = String.valueOf(ret);
							data.speakString = CommonUtil
									.strRemoveMark(data.speakString);
						}
					}
				}

				@Override
				public void onEnd(SpeechError error) {
					// With no recognized text the dialog is not dismissed here and no search runs.
					if (data.speakString == null || data.speakString.equals(""))
						return;
					CustomProgressDialog
							.hide(mCustomProgressDialog);
					// Opens the search panel first, because the later search click closes it and
					// reads the edit text.
					mSearchDefTextView.performClick();
					mSearchEditText.setText(data.speakString);
					mSearchBtn.performClick();
					isrDialog2.dismiss();
				}
			});
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;

			// Tapping the title drops any keyword and reloads the unfiltered first page.
			case R.id.common_top_title:
				mPage = 1;
				mSearchStr = "";
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				noLoadMore = false;
				startTradeareaRunnable(mSearchStr);// 初始化商圈
				break;

			// Loads the next page for the current keyword. The call is dropped if a load is
			// already running, because mPage is not 1 then.
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startTradeareaRunnable(mSearchStr);// 加载更多
				break;

			case R.id.search_btn_voice: {
				//语音搜索
				CommonUtil.startVoiceCall(TradeareaSelectActivity.this, RESULT_VOICE);
			}
				break;
			case R.id.search_btn_voice2: {
				//语音搜索
				setXunfei();
			}
				break;
			// clearListView resets mPage to 1 before clickSearchBtn starts the request.
			case R.id.search_main_btn:
				//清空搜索信息
				clearListView();
				//执行搜索
				clickSearchBtn();
				break;

			case R.id.search_main_clear_btn: {
				// 清空关键字
				mSearchEditText.setText("");
				mSearchDefTextView.setText("");
			}
				break;

			// The results list is hidden while the history panel is shown; the back key or a
			// search shows it again.
			case R.id.search_def_text:
				mListView.setVisibility(View.GONE); //数据列表
				hiddenOrShowSearch(false); //历史搜索（直接显示输入框）
				break;
			default:
				break;
			}
		}
	};

	// 列表点击事件
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TradeareaObject object = ((TradeareaObject) parent.getAdapter()
					.getItem(position));
			
			// Rows without a positive sId are ignored; the header rows inserted by refreshUI get
			// only a title.
			if (object == null || object.sId <1 )
				return;

			// 跳转活动页面
			Intent intent = new Intent();
			intent.setClass(TradeareaSelectActivity.this,
					TradeareaHomeActivity.class);

			Bundle bundle = new Bundle();

			if (object != null) {
				bundle.putInt("tradeId", object.sId);// ID
				bundle.putInt("committeeId", object.sMid);//MID
				bundle.putString("tradeName", object.sTitle); // 标题
				bundle.putString("tradeCoordX", object.sCoordX); // 经度
				bundle.putString("tradeCoordY", object.sCoordY); // 纬度
				bundle.putString("tradeRange", object.sRange); // 范围
			}

			intent.putExtras(bundle);

			// In both modes the screen closes. Mode 0 opens the trade area home, and mode 1 hands
			// the same extras back to the caller as the result.
			if (fromeActivity == 0)
				startActivity(intent);
			if (fromeActivity == 1)
				setResult(Activity.RESULT_OK, intent);
			finish();

		}
	};

	// 焦点监听
	private View.OnFocusChangeListener editTextFocusEvent = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// 设置有焦点变化就显示软件盘
			if (hasFocus) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.showSoftInput(mSearchEditText, 0);
			}
		}
	};
	// 输入文字变化
	private TextWatcher textChangeEvent = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String sString = s.toString();
			// An empty box clears the suggestions; otherwise they are replaced with the history
			// entries that SearchHistoryModel matches for the text.
			if (sString.length() < 1) {
				mSearchHistoryAdapter.mSearchHistoryObject.clear();
				mSearchHistoryAdapter.notifyDataSetChanged();
			} else {
				mSearchHistoryAdapter.mSearchHistoryObject.clear();
				mSearchHistoryAdapter.mSearchHistoryObject.addAll(SearchHistoryModel
						.getKeyList(sString));
				mSearchHistoryAdapter.notifyDataSetChanged();
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 列表最底部事件，用户自动更新内容
	 * */
	private PullToRefreshBase.OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {

			// Auto-loading needs both the config switch and a list that has not reached its last
			// page.
			if (ManageData.mConfigObject.iAutoLoad && !noLoadMore) {
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
				startTradeareaRunnable(mSearchStr);// 自动加载数据
			}
		}
	};
	
	/**
	 * 回调处理一些可能用到的 Activity
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 当Resultcode = 0 证明取消了..
		if (resultCode == 0)
			return;
		switch (requestCode) {
		case RESULT_VOICE: {
			if (requestCode == Activity.RESULT_OK)
				return;
			// Takes the first recognized phrase, opens the search panel, puts the phrase in the
			// box and runs the search.
			if (data != null) {
				mSearchDefTextView.performClick();
				ArrayList<String> arrayList = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String text = arrayList.get(0);
				mSearchEditText.setText(text);
				mSearchBtn.performClick();
			}
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Message codes that refreshUI matches against msg.what; any other value shows msg.obj as a
	 * toast.
	 */
	private static final int RESULT_OK = 1;
	private static final int RESULT_ERROR = 999;
	private static final int RESULT_ERROR_NET = 0;
	/**
	 * Only one request runs at a time. The lock is set here and cleared only at the end of
	 * refreshUI, whatever the message was. A first-page call made while a page is loading is
	 * kept and run once that page returns; other calls are dropped.
	 */
	private void startTradeareaRunnable(String mKey) {
		// While locked, only a first-page call is remembered; a later one replaces an earlier
		// pending key. Next-page calls are dropped.
		if (mTradeareaRunnableLock) {
			if (mPage == 1)
				mPendingKey = mKey;
			return;
		}

		// A first-page request empties the list and shows the progress dialog; later pages append
		// without a dialog.
		if (mPage == 1) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mTradeareaAdapter.mList.clear();
		}

		mTradeareaRunnableLock = true;
		// The runnable and its callback are created once and reused, and every call overwrites its
		// request fields below.
		if (mTradeareaRunnable == null) {
			mTradeareaRunnable = new TradeareaRunnable(
					new IRefreshUIContainer() {
						public void refreshUI(Message msg) {
							// A waiting first-page request wins: this response is discarded unread
							// and the pending key is loaded at once, so an older search's results
							// never reach the list.
							if (mPendingKey != null) {
								String mKey = mPendingKey;
								mPendingKey = null;
								mTradeareaRunnableLock = false;
								startTradeareaRunnable(mKey);
								return;
							}
							switch (msg.what) {
							case RESULT_ERROR_NET: {
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mButtonMore
										.setText(R.string.Merchants_Text_LoadError);
							}
								break;
							case RESULT_OK: {
								mButtonMore
										.setText(R.string.Merchants_Text_More);
								@SuppressWarnings("unchecked")
								List<TradeareaObject> mList = (List<TradeareaObject>) msg.obj;

								if (mList != null) {
									// Example: the first page returns [A,B,C]. A header goes in at
									// 0, giving [G1,A,B,C]. Index 2 is B, so the second header
									// goes in there, giving [G1,A,G2,B,C]. On later pages both
									// checks find the headers already in place.
									mTradeareaAdapter.mList.addAll(mList);
									//限定两个分组，插入第一个分组和第三个分组，
									//操作完毕后，第一个分组总位于第一个，第二个分组编排在其它内。
									if (mTradeareaAdapter.mList != null) {
										//分组1
										if (mTradeareaAdapter.mList.size() > 0 &&
												!mTradeareaAdapter.mList.get(0).sTitle.equals(groupOneStr)){
											TradeareaObject mObject = new TradeareaObject();
											mObject.sTitle=groupOneStr;
											mTradeareaAdapter.mList.add(0,mObject);
										}
										//分组2
										if (mTradeareaAdapter.mList.size() >2 &&
												!mTradeareaAdapter.mList.get(2).sTitle.equals(groupTwoStr)){
											TradeareaObject mObject = new TradeareaObject();
											mObject.sTitle=groupTwoStr;
											mTradeareaAdapter.mList.add(2,mObject);
											
										}
									}

									// Empties the list object carried by the message after its
									// rows have been copied into the adapter.
									mList.clear();
								}

								mTradeareaAdapter.notifyDataSetChanged();
								// Once mPage equals msg.arg1, loading is finished. For example,
								// mPage 3 with arg1 3 hides the footer and disables pulling, while
								// arg1 5 shows the footer and moves mPage to 4.
								if (mPage == msg.arg1) {
									mFooter.setVisibility(View.GONE);
									mButtonMore.setVisibility(View.GONE);
									mListView.setShowIndicator(false);
									mListView.setMode(PullToRefreshBase.Mode.DISABLED);
									noLoadMore = true;
								} else {
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mPage = mPage + 1;
								}
							}
								break;

							// An error on page 1 replaces the list with the no-data text and stops
							// further loading. On a later page only the footer is hidden.
							case RESULT_ERROR: {
								mFooter.setVisibility(View.GONE);
								if (mPage == 1) {
									mListView.setVisibility(View.GONE);
									mNoInfoView.setVisibility(View.VISIBLE);
									mListView.setShowIndicator(false);
									mListView.setMode(PullToRefreshBase.Mode.DISABLED);
									noLoadMore = true;
								}
							}
								break;
							default:
								mApplicationUtil
										.ToastShow(mContext, msg.obj.toString());
								break;
							}
							CustomProgressDialog
									.hide(mCustomProgressDialog);
							// Clearing the lock last means that any load started from code above
							// this point is dropped.
							mTradeareaRunnableLock = false;
						}
					});

		}

		// The city always comes from the config. Coordinates default to "0" and are replaced by
		// the device position only when the configured city is the GPS city.
		mTradeareaRunnable.mCaseType = 1;
		mTradeareaRunnable.mCity = ManageData.mConfigObject.sCity; //总是返回当前城市的商圈
		mTradeareaRunnable.mCoord_X = "0";
		mTradeareaRunnable.mCoord_Y = "0";// 需要排序，所以要传这两个参数，不传是不按距离排序
		if(ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)){
			//如果参数城市与gps的同一个城市，传x，y
			mTradeareaRunnable.mCoord_X = ManageData.mConfigObject.longitude;
			mTradeareaRunnable.mCoord_Y = ManageData.mConfigObject.latitude;
		}
		mTradeareaRunnable.mKeys = mKey;

		mTradeareaRunnable.mPage = mPage;
		mTradeareaRunnable.mPageSize = mPagesize;

		// Each request runs on a new thread; the lock keeps two from running together.
		new Thread(mTradeareaRunnable).start();

	}
	/***
	 * 销毁 ...
	 */
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the suggestion list and dismisses the progress dialog.
		mSearchHistoryAdapter.mSearchHistoryObject.clear();
		CustomProgressDialog
		.dismiss(mCustomProgressDialog);
		System.gc();
	}

	/**
	 * 功能:捕捉返回事件按钮
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 历史搜素关键字打开...
			if (mSearchDefLayout.getVisibility() == View.GONE) {
				// A hidden keyword bar means the search panel is open. Back closes it instead of
				// leaving the screen, and consumes both the down and up events.
				mListView.setVisibility(View.VISIBLE);
				// The text is read before hiddenOrShowSearch(true) empties it.
				String mStr = mSearchEditText.getText().toString();
				hiddenOrShowSearch(true);

				// 初始化数据 ...
				if (mStr.length() < 1) {
					// Back with an empty box reloads the unfiltered first page; with text, the
					// current results stay.
					mPage = 1;
					mSearchStr="";
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					noLoadMore = false;
					startTradeareaRunnable(mSearchStr);// 初始化商圈
				}
				return true;
			} else { // 没有点搜索直接返回
				// An action below 1 is ACTION_DOWN, so the screen finishes on the key press and
				// not again on its release.
				if (event.getAction() < 1
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					finish();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
