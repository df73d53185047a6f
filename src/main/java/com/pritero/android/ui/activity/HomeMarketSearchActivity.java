/*
 * Searches merchants by keyword and pages through the results under a search bar that collapses.
 * While the bar is open, its suggestion list shows search history that matches the typed text. A
 * keyword can come from the "url" extra, from typing, from a history row, from the system speech
 * recognizer or from the iFlytek dialog. Every route ends in search, which records the keyword in
 * history, collapses the bar and loads page 1. Loading runs a shared MarketRunnable on a new
 * thread, its refreshUI callback appends each page, and mMarketRunnableLock allows one load at a
 * time.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketAdapter;
import com.pritero.android.data.adapter.SearchHistoryAdapter;
import com.pritero.android.data.model.SearchHistoryModel;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.tools.msc.MscSpeakModel;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MarketRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;

/**
 * 商家搜索：搜索栏在页面内（搜索历史作为联想列表），支持系统语音和讯飞语音输入。
 * extra "url"为要搜索的关键字（语音结果、搜索历史），没有关键字（或"open"）时直接打开搜索栏。
 * 结果点击进入商家详细。
 */
public class HomeMarketSearchActivity extends BaseActivity {
	/**
	 * Request code for the system voice input started through CommonUtil.startVoiceCall and
	 * matched in onActivityResult.
	 */
	public static final int RESULT_VOICE = 1;

	private Context mContext = this;
	/**
	 * The current keyword. It starts empty, is sent as mKey on every page load and is put back
	 * into the edit box when the bar reopens.
	 */
	private String mSearchKey = "";

	private LinearLayout mSearchDefLayout;
	private TextView mSearchDefTextView;
	private LinearLayout mSearchLayout;
	private EditText mSearchEditText;
	private Button mSearchBtn;
	private ListView mSearchList;
	private SearchHistoryAdapter mSearchHistoryAdapter;

	private ListView mListView;
	private TextView mNoInfoView;
	private View mFooter;
	private Button mButtonMore;
	private MarketAdapter mMarketAdapter;
	private CustomProgressDialog mCustomProgressDialog;

	private MarketRunnable mMarketRunnable;
	private boolean mMarketRunnableLock = false;
	/**
	 * The next page to request. search resets it to 1, and refreshUI moves it on while more pages
	 * remain.
	 */
	private int mPage = 1;
	private int mPageSize = 10;

	/*讯飞语音*/
	private String mAppid = "YOUR_APP_ID";
	/**
	 * Created only when system voice input is not supported and null otherwise; setXunfei and
	 * onDestroy check for this.
	 */
	private RecognizerDialog isrDialog2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_merchant_search);
		// Created before the UI because search, which may run at the end of onCreate, shows it.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		builderSearchUI();
		builderVoiceUI();
		builderListUI();

		Bundle extras = getIntent().getExtras();
		String key = null;
		if (extras != null) {
			key = extras.getString("url");
		}
		// A non-empty extra searches straight away; otherwise the bar opens for typing.
		if (!CommonUtil.strIsNull(key)) {
			search(key);
		} else {
			hiddenOrShowSearch(false);
		}
	}

	private void builderSearchUI() {
		mSearchDefLayout = (LinearLayout) findViewById(R.id.search_def_layout);
		mSearchDefTextView = (TextView) findViewById(R.id.search_def_text);
		mSearchDefTextView.setOnClickListener(onClick);

		mSearchLayout = (LinearLayout) findViewById(R.id.search_main_layout);
		mSearchEditText = (EditText) findViewById(R.id.search_main_text);
		mSearchEditText.setOnKeyListener(CommonUtil.onKey);
		// 输入时以搜索历史作联想
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change refreshes the history list for the current text, including
				// setText calls from code.
				showHistory(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ImageButton mSearchClear = (ImageButton) findViewById(R.id.search_main_clear_btn);
		mSearchClear.setOnClickListener(onClick);
		mSearchBtn = (Button) findViewById(R.id.search_main_btn);
		mSearchBtn.setOnClickListener(onClick);

		mSearchHistoryAdapter = new SearchHistoryAdapter(this);
		mSearchList = (ListView) findViewById(R.id.search_main_list);
		mSearchList.setAdapter(mSearchHistoryAdapter);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the adapter's list directly, so row positions must follow the order of
				// mSearchHistoryObject.
				SearchHistoryObject item = mSearchHistoryAdapter.mSearchHistoryObject.get(position);
				// 类型"0"用其url，其他用标题（同我的收藏中的搜索历史）
				mSearchEditText.setText("0".equals(item.sType) ? item.sUrl : item.sTitle);
				// performClick runs clickSearchBtn, which trims the text and searches if anything
				// is left.
				mSearchBtn.performClick();
			}
		});
	}

	private void builderVoiceUI() {
		ImageButton mVoiceBtn = (ImageButton) findViewById(R.id.search_btn_voice);
		ImageButton mVoiceBtn2 = (ImageButton) findViewById(R.id.search_btn_voice2);
		//不支持系统语音时改用讯飞语音
		if (!ManageData.mConfigObject.bIsVoice) {
			mVoiceBtn.setVisibility(View.GONE);
			mVoiceBtn.setEnabled(false);
			isrDialog2 = new RecognizerDialog(mContext, "appid=" + mAppid);
			if (isrDialog2 != null) {
				mVoiceBtn2.setVisibility(View.VISIBLE);
				mVoiceBtn2.setEnabled(true);
			}
		}
		// Both buttons share one listener; whichever is visible decides which recognizer runs.
		mVoiceBtn.setOnClickListener(onClick);
		mVoiceBtn2.setOnClickListener(onClick);
	}

	private void builderListUI() {
		mNoInfoView = (TextView) findViewById(R.id.home_market_search_no_info);
		mListView = (ListView) findViewById(R.id.home_market_search_listview);
		mMarketAdapter = new MarketAdapter(this);
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		// The footer is added before setAdapter and stays hidden until a page reports more to
		// load.
		mListView.addFooterView(mFooter);
		mListView.setAdapter(mMarketAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 表尾（更多）的数据为null
				MarketObject item = (MarketObject) parent.getAdapter().getItem(position);
				if (item != null) {
					Intent intent = new Intent(mContext, HomeNearbyContentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", item);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		mFooter.setVisibility(View.GONE);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.search_def_text:
					// Tapping the collapsed keyword reopens the bar with that keyword ready to
					// edit.
					hiddenOrShowSearch(false);
					break;
				case R.id.search_main_clear_btn:
					// Clearing the text also refreshes the history list for an empty key, through
					// the TextWatcher.
					mSearchEditText.setText("");
					break;
				case R.id.search_main_btn:
					clickSearchBtn();
					break;
				case R.id.search_btn_voice:
					CommonUtil.startVoiceCall(HomeMarketSearchActivity.this, RESULT_VOICE);
					break;
				case R.id.search_btn_voice2:
					setXunfei();
					break;
				case R.id.nearby_more_btn:
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					startMarketRunnable();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * false：打开搜索栏和历史列表；true：收起，显示当前关键字
	 */
	private void hiddenOrShowSearch(boolean isHidden) {
		if (!isHidden) {
			mSearchDefLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchList.setVisibility(View.VISIBLE);
			// setText经TextWatcher显示对应的搜索历史
			mSearchEditText.setText(mSearchKey);
			// Puts the cursor at the end of the restored keyword.
			mSearchEditText.setSelection(mSearchEditText.getText().length());
			mSearchEditText.requestFocus();
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before collapsing because the edit box it serves is about to
			// disappear.
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			mSearchDefLayout.setVisibility(View.VISIBLE);
			mSearchLayout.setVisibility(View.GONE);
			mSearchList.setVisibility(View.GONE);
		}
	}

	/**
	 * 以key开头的搜索历史（空key为最近的历史），最多10条
	 */
	private void showHistory(String key) {
		mSearchHistoryAdapter.mSearchHistoryObject.clear();
		// The list contents are replaced on every call, and a null key is queried as an empty one.
		mSearchHistoryAdapter.mSearchHistoryObject.addAll(SearchHistoryModel.getKeyList(key == null ? "" : key));
		mSearchHistoryAdapter.notifyDataSetChanged();
	}

	private void clickSearchBtn() {
		String key = mSearchEditText.getText().toString().trim();
		// Input that is only whitespace trims to nothing and is ignored.
		if (key.length() >= 1) {
			search(key);
		}
	}

	/**
	 * 记录搜索历史，从第一页搜索
	 */
	private void search(String key) {
		mSearchKey = key;
		// The collapsed bar shows the keyword, and hiddenOrShowSearch(true) hides the open bar and
		// the keyboard.
		mSearchDefTextView.setText(key);
		hiddenOrShowSearch(true);

		SearchHistoryObject history = new SearchHistoryObject();
		// Stored as type "1" with the keyword as its title. History rows that are not type "0" are
		// replayed by title, so this keyword comes back unchanged.
		history.sType = "1";
		history.sTitle = key;
		history.sUrl = getString(R.string.WebBrowser_Search_Key);
		SearchHistoryModel.addHistory(history);

		// A new search always restarts from the first page, and startMarketRunnable then clears
		// the previous results.
		mPage = 1;
		startMarketRunnable();
	}

	private void setXunfei() {
		if (isrDialog2 != null) {
			// Configured and shown on every tap. A fresh listener is set each time, so the
			// gathered text starts empty for each dialog session.
			isrDialog2.setEngine("vsearch", null, null);
			isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
			isrDialog2.show();
			isrDialog2.setListener(new RecognizerDialogListener() {
				MscSpeakModel data = new MscSpeakModel();

				@Override
				public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
					if (results != null) {
						StringBuilder builder = new StringBuilder();
						for (RecognizerResult recognizerResult : results) {
							builder.append(recognizerResult.text);
						}
						//去除标点符号
						if (data.speakString == null) {
							data.speakString = "";
						}
						// Results can arrive in several callbacks. Each batch is stripped of
						// punctuation and appended to the text gathered so far.
						data.speakString = data.speakString + CommonUtil.strRemoveMark(String.valueOf(builder));
					}
				}

				@Override
				public void onEnd(SpeechError error) {
					// 识别出文字才搜索并关闭对话框
					if (data.speakString != null && !data.speakString.equals("")) {
						// Searches with all the text gathered in this session; if nothing was
						// recognized, the dialog is not dismissed here.
						search(data.speakString);
						isrDialog2.dismiss();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_VOICE && resultCode == RESULT_OK && data != null) {
			// Only the first recognition candidate is used, with its punctuation removed.
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results != null && results.size() > 0 && !CommonUtil.strIsNull(results.get(0))) {
				search(CommonUtil.strRemoveMark(results.get(0)));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 已有搜索结果时，返回键先收起搜索栏
		if (mSearchLayout.getVisibility() == View.VISIBLE && !CommonUtil.strIsNull(mSearchKey)) {
			// Collapsing brings back the keyword view over the current results. With no keyword
			// yet there is nothing to go back to, so the back key leaves the screen instead.
			hiddenOrShowSearch(true);
			return;
		}
		super.onBackPressed();
	}

	//加载搜索结果（首页或更多）
	private void startMarketRunnable() {
		// Ignores calls while a load is in flight; the flag is cleared only at the end of
		// refreshUI.
		if (mMarketRunnableLock) {
			return;
		}
		mMarketRunnableLock = true;
		// Page 1 shows the progress dialog and clears the old results; later pages append.
		if (mPage == 1) {
			CustomProgressDialog.show(mCustomProgressDialog);
			mMarketAdapter.mList.clear();
			mMarketAdapter.notifyDataSetChanged();
		}
		if (mMarketRunnable == null) {
			// Created once and reused for every search and page; the request fields below are
			// assigned again each time.
			mMarketRunnable = new MarketRunnable(new IRefreshUIContainer() {
				@SuppressWarnings("unchecked")
				@Override
				public void refreshUI(Message msg) {
					mListView.setVisibility(View.VISIBLE);
					mNoInfoView.setVisibility(View.GONE);
					switch (msg.what) {
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							ArrayList<MarketObject> mlist = (ArrayList<MarketObject>) msg.obj;
							if (mlist != null) {
								mMarketAdapter.mList.addAll(mlist);
								// Items are copied into the adapter, and the received list is then
								// emptied.
								mlist.clear();
							}
							mMarketAdapter.notifyDataSetChanged();
							// msg.arg1为总页数
							if (mPage >= msg.arg1) {
								// Example: if arg1 reports 2 pages, page 1 shows the footer and
								// sets mPage to 2. Page 2 then hides the footer and leaves mPage
								// at 2.
								mFooter.setVisibility(View.GONE);
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						case 999://没有数据
							// No data on page 1 swaps the list for the empty view; on a later page
							// only the footer goes away.
							mFooter.setVisibility(View.GONE);
							if (mPage == 1) {
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							}
							break;
						default:
							// A failed first page keeps the list view visible and only shows a
							// toast. A later page shows the error text on "more", which can be
							// tapped to retry.
							if (mPage > 1) {
								mButtonMore.setText(R.string.Merchants_Text_LoadError);
							}
							// msg.obj becomes the toast text, and String.valueOf turns a missing
							// message into "null".
							mApplicationUtil.ToastShow(mContext, String.valueOf(msg.obj));
							break;
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
					// Released on every outcome, so the next search or tap on "more" can start.
					mMarketRunnableLock = false;
				}
			});
		}
		mMarketRunnable.mOperation = "list";
		// The keyword goes with the city and the optional coordinates as the query.
		mMarketRunnable.mKey = mSearchKey;
		mMarketRunnable.mCity = ManageData.mConfigObject.sCity;
		mMarketRunnable.mCoord_x = "0";
		mMarketRunnable.mCoord_y = "0";
		// 只有所选城市即定位城市时才按当前位置计算距离
		if (!CommonUtil.strIsNull(ManageData.mConfigObject.sCity)
				&& ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)) {
			// Longitude fills mCoord_x and latitude fills mCoord_y; otherwise both stay "0".
			mMarketRunnable.mCoord_x = ManageData.mConfigObject.longitude;
			mMarketRunnable.mCoord_y = ManageData.mConfigObject.latitude;
		}
		mMarketRunnable.mPage = mPage;
		mMarketRunnable.mPageSize = mPageSize;
		new Thread(mMarketRunnable).start();
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		if (isrDialog2 != null) {
			// Closes the iFlytek dialog if one was created.
			isrDialog2.dismiss();
		}
		mMarketAdapter.mList.clear();
		// Both adapter lists are emptied as the screen closes.
		mSearchHistoryAdapter.mSearchHistoryObject.clear();
		super.onDestroy();
	}
}
