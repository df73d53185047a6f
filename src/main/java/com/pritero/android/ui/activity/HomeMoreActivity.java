/*
 * Implements the "more" tab: a four-entry menu for feedback, version check, cache clearing and
 * exit, plus a banner for the latest push message. setNewMsgTurn stores the message in a static
 * field shared by all instances, and showNewMsg decides whether the banner appears; it runs from
 * setNewMsgTurn and again from onResume. openNewMsg consumes the message and resets the unread
 * counter. Feedback posting and version checks each run a reused runnable on a new thread, guarded
 * by a boolean lock that the runnable's refreshUI callback releases along with the progress
 * dialog. The back key is intercepted while the feedback form is open so that it returns to the
 * menu.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.VersionObject;
import com.pritero.android.tools.pushmsg.MsgObject;
import com.pritero.android.tools.pushmsg.PushMsgModel;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MoreSuggestRunnable;
import com.pritero.android.ui.runnable.SystemRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;

/**
 * 更多（第5个标签）：意见反馈、检查更新、清除缓存、退出软件。
 * 菜单上方显示BaseActivity收到推送时经setNewMsgTurn交来的最新消息，点击打开该消息并清除新消息标记。
 */
public class HomeMoreActivity extends BaseActivity {

	/** 最新一条推送消息（sActivty已由BaseActivity.setMsgActivity设置） */
	private static MsgObject mNewMsg = null;

	/** 菜单项，依次对应mMenuNames */
	private static final String[] mMenuKeys = {
		Constants.PREFERENCE_SUGGEST,
		Constants.PREFERENCE_VERSIONSCHECKUP,
		Constants.PREFERENCE_CLEANCACHE,
		Constants.PREFERENCE_EXITSOFTWARE
	};
	/**
	 * Must keep the same length and order as mMenuKeys: builderUI builds the list labels from this
	 * array, and onItemClick maps the clicked position back through mMenuKeys, so position 2 shows
	 * Home_More_Clean_Cache and runs cleanCache.
	 */
	private static final int[] mMenuNames = {
		R.string.Home_More_Suggest,
		R.string.Home_More_Version,
		R.string.Home_More_Clean_Cache,
		R.string.Home_More_Exit
	};

	/**
	 * Kept so the anonymous listeners and callbacks below can pass the activity where "this" would
	 * be the listener object.
	 */
	private Context mContext = this;
	private LinearLayout mMenuLayout;
	private LinearLayout mSuggestLayout;
	private TextView mNewMsgView;
	private EditText mSuggestContent;
	private EditText mSuggestContact;
	private CustomProgressDialog mCustomProgressDialog;

	private MoreSuggestRunnable mMoreSuggestRunnable;
	/**
	 * Set when a post starts and cleared only in the feedback callback, so extra taps on the post
	 * button while a request is running are ignored.
	 */
	private boolean mSuggestLock = false;
	private SystemRunnable mSystemRunnable;
	/**
	 * Same pattern as mSuggestLock, for the version check.
	 */
	private boolean mVersionLock = false;

	/**
	 * 收到新消息（BaseActivity.showHaveNewMsg调用，context为收到推送的界面）。
	 * 当前显示的正是更多页时立即显示，否则在onResume时显示。
	 */
	public static void setNewMsgTurn(MsgObject msg, Context context) {
		// Stored even when this page is not showing, so a later onResume can display it; being
		// static, it stays until openNewMsg clears it.
		mNewMsg = msg;
		// Only when the screen that received the push is this page is the banner refreshed at
		// once; otherwise display waits for onResume.
		if (context instanceof HomeMoreActivity) {
			((HomeMoreActivity) context).showNewMsg();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_more);
		builderUI();
	}

	private void builderUI() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		mMenuLayout = (LinearLayout) findViewById(R.id.home_more_menu_layout);
		mSuggestLayout = (LinearLayout) findViewById(R.id.home_more_suggest_layout);
		mNewMsgView = (TextView) findViewById(R.id.home_more_new_msg);
		mNewMsgView.setOnClickListener(onClick);

		// Label resource ids are resolved to strings because the ArrayAdapter below takes plain
		// strings.
		String[] names = new String[mMenuNames.length];
		for (int i = 0; i < mMenuNames.length; i++) {
			names[i] = getString(mMenuNames[i]);
		}
		ListView mListView = (ListView) findViewById(R.id.home_more_list);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		mListView.setOnItemClickListener(onItemClick);

		mSuggestContent = (EditText) findViewById(R.id.home_more_suggest_content);
		mSuggestContact = (EditText) findViewById(R.id.home_more_suggest_contact);
		Button mPostBtn = (Button) findViewById(R.id.home_more_suggest_post);
		mPostBtn.setOnClickListener(onClick);
		Button mBackBtn = (Button) findViewById(R.id.home_more_suggest_back);
		mBackBtn.setOnClickListener(onClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the page, which picks up a message delivered while another
		// screen was in front.
		showNewMsg();
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The switch is on the key rather than the raw position, so reordering both arrays
			// together keeps labels and actions aligned.
			switch (mMenuKeys[position]) {
				case Constants.PREFERENCE_SUGGEST:
					showSuggest(true);
					break;
				case Constants.PREFERENCE_VERSIONSCHECKUP:
					checkVersion();
					break;
				case Constants.PREFERENCE_CLEANCACHE:
					cleanCache();
					break;
				case Constants.PREFERENCE_EXITSOFTWARE:
					CommonUtil.exitSoftWare(mContext, mApplicationUtil);
					break;
				default:
					break;
			}
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.home_more_new_msg:
					openNewMsg();
					break;
				case R.id.home_more_suggest_post:
					postSuggest();
					break;
				case R.id.home_more_suggest_back:
					showSuggest(false);
					break;
				default:
					break;
			}
		}
	};

	//—————新消息——————————————————————————————START
	private void showNewMsg() {
		// Guards calls that arrive before builderUI has looked up the banner view.
		if (mNewMsgView == null) {
			return;
		}
		// The banner needs a message, a target activity to open and an unread count of at least 1;
		// once the count is reset to 0, the banner hides even if mNewMsg is still set.
		if (mNewMsg != null && mNewMsg.sActivty != null && ManageData.mConfigObject.sMessageNum >= 1) {
			mNewMsgView.setText(String.format(getString(R.string.Home_More_New_Msg), mNewMsg.sTitle));
			mNewMsgView.setVisibility(View.VISIBLE);
		} else {
			mNewMsgView.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开新消息（与通知栏点击相同：extra "id"为信息ID），标为已读并清除更多标签上的新消息标记
	 */
	private void openNewMsg() {
		if (mNewMsg == null || mNewMsg.sActivty == null) {
			return;
		}
		// The extra carries sInfoId, while updateMsg below receives sId; these are two different
		// identifiers.
		Intent intent = new Intent(mContext, mNewMsg.sActivty);
		intent.putExtra("id", String.valueOf(mNewMsg.sInfoId));
		PushMsgModel.updateMsg(mNewMsg.sId, 1);
		// All state is cleared and the banner hidden before the launch, so returning to this page
		// shows no stale banner.
		mNewMsg = null;
		ManageData.mConfigObject.sMessageNum = 0;
		ManageData.mConfigObject.save();
		HomeMainActivity.setNewMag(0);
		showNewMsg();
		startActivity(intent);
	}
	//—————新消息——————————————————————————————END

	//—————意见反馈——————————————————————————————START
	private void showSuggest(boolean show) {
		if (show) {
			mMenuLayout.setVisibility(View.GONE);
			mSuggestLayout.setVisibility(View.VISIBLE);
			// Puts the cursor in the content field so typing starts there.
			mSuggestContent.requestFocus();
		} else {
			// The keyboard is dismissed using the content field's window token before the form is
			// hidden.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSuggestContent.getWindowToken(), 0);
			mSuggestLayout.setVisibility(View.GONE);
			mMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	private void postSuggest() {
		String content = mSuggestContent.getText().toString().trim();
		// Empty or whitespace-only text only shows a toast; this check comes before the lock, so
		// it never takes the lock.
		if (content.length() < 1) {
			mApplicationUtil.ToastShow(mContext, getString(R.string.Preference_Suggest_Text_NoInfo));
			return;
		}
		if (mSuggestLock) {
			return;
		}
		mSuggestLock = true;
		CustomProgressDialog.show(mCustomProgressDialog);
		// The runnable and its callback are created once and reused; its input fields are
		// overwritten before each start, which the lock keeps from happening while a run is still
		// active.
		if (mMoreSuggestRunnable == null) {
			mMoreSuggestRunnable = new MoreSuggestRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					// The dialog is hidden and the lock released for every result, before the
					// result is examined.
					CustomProgressDialog.hide(mCustomProgressDialog);
					mSuggestLock = false;
					switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, getString(R.string.Home_More_Suggest_Success));
							// On success both fields are cleared and the menu is shown again.
							mSuggestContent.setText("");
							mSuggestContact.setText("");
							showSuggest(false);
							break;
						default:
							// msg.obj为错误提示的字符串ID或服务器返回的提示
							mApplicationUtil.ToastShow(mContext, String.valueOf(msg.obj));
							break;
					}
				}
			});
		}
		String city = ManageData.mConfigObject.sCity;
		mMoreSuggestRunnable.sSuggest = content;
		mMoreSuggestRunnable.sContact = mSuggestContact.getText().toString().trim();
		// A null city is sent as an empty string.
		mMoreSuggestRunnable.sCity = city == null ? "" : city;
		new Thread(mMoreSuggestRunnable).start();
	}
	//—————意见反馈——————————————————————————————END

	//—————检查更新——————————————————————————————START
	private void checkVersion() {
		if (mVersionLock) {
			return;
		}
		mVersionLock = true;
		CustomProgressDialog.show(mCustomProgressDialog);
		if (mSystemRunnable == null) {
			mSystemRunnable = new SystemRunnable(new IRefreshUIContainer() {
				@Override
				public void refreshUI(Message msg) {
					CustomProgressDialog.hide(mCustomProgressDialog);
					mVersionLock = false;
					switch (msg.what) {
						case 1:
							showUpdate((VersionObject) msg.obj);
							break;
						case 2://已是最新版本
							mApplicationUtil.ToastShow(mContext, getString(R.string.Home_More_Version_Newest));
							break;
						default:
							mApplicationUtil.ToastShow(mContext, getString(R.string.Common_Net_RequestTimeoutError));
							break;
					}
				}
			});
			// The operation never changes, so it is set only once, when the runnable is created.
			mSystemRunnable.mOperation = "version";
		}
		try {
			// The version code is sent as a string, e.g. 12 becomes "12"; if the lookup throws,
			// the field keeps whatever value it held before and the request still starts.
			mSystemRunnable.mCurrorVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, "HomeMoreActivity", "checkVersion Error：" + e.getMessage());
		}
		new Thread(mSystemRunnable).start();
	}

	/**
	 * 有新版本：确认后交给系统打开下载地址
	 */
	private void showUpdate(final VersionObject version) {
		String msg = getString(R.string.SoftWare_Update_Content);
		// The dialog body is the fixed update text, a space, CR LF, then the server's description.
		msg += " \r\n" + version.sDescript;
		DialogUtil.getINTERNAL().showTowButton(mContext, getString(R.string.SoftWare_Update_Title_Wifi), msg,
				getString(R.string.Home_More_Version_Update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The browser opens only for a non-empty URL; otherwise confirming just
						// closes the dialog.
						if (!CommonUtil.strIsNull(version.sUrl)) {
							CommonUtil.openBrowserList(mContext, Uri.parse(version.sUrl));
						}
					}
				}, getString(R.string.Dialog_Button_Cancel), null);
	}
	//—————检查更新——————————————————————————————END

	/**
	 * 清除图片缓存（SD卡缓存目录及内存），提示清除的大小
	 */
	private void cleanCache() {
		// Size is measured before cleaning, which empties the directory, then divided by 1024
		// twice for display, so 3145728 shows as 3.0.
		double size = ImgGetUtil.getFileSize(new File(Constants.IMG_CACHE_PATH));
		ImgGetUtil.cleanAllCache();
		mApplicationUtil.ToastShow(mContext, String.format(getString(R.string.Home_More_Cache_Cleaned), size / 1024 / 1024));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 意见反馈打开时，返回键回到菜单；在标签页中时HomeMainActivity吞掉随后的按键抬起，不弹出退出提示
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& mSuggestLayout != null && mSuggestLayout.getVisibility() == View.VISIBLE) {
			if (getParent() != null) {
				HomeMainActivity.bDialogExitShow = false;
			}
			showSuggest(false);
			// Returning true consumes the key-down, so neither the superclass nor the parent sees
			// it.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down, so its window does not outlive
		// the activity.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
