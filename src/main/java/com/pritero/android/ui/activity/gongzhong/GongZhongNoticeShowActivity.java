/*
 * Shows one notice in detail. The notice id is read from the launching intent, and the header gets
 * a back button and a fixed title. A background fetch then fills the time and content views. The
 * lock flag is set before a fetch starts and cleared only in the fetch callback, so fetches never
 * overlap. The runnable is built once and reused, and its request fields are rewritten before each
 * thread start.
 */
package com.pritero.android.ui.activity.gongzhong;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.GongZhongNoticeRunnable;
import com.pritero.util.Common;

public class GongZhongNoticeShowActivity extends BaseActivity {
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	private int mId = 0;
	private TextView mTime, mContent;

	private GongZhongNoticeRunnable mGongZhongNoticeRunnable;
	/**
	 * While true, further calls to startGongZhongnNoticeRunnable do nothing; only the refreshUI
	 * callback clears it.
	 */
	private boolean mGongZhongNoticeRunnableLock = false;

	/**
	 * Only the header back button is wired to this listener, and it closes the activity.
	 */
	private OnClickListener onClick = new OnClickListener() {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gong_zhong_notice_show);

		// fillData runs first because it creates the progress dialog and reads mId, and the fetch
		// started next uses both.
		fillData();
		startGongZhongnNoticeRunnable();
	}

	private void fillData() {
		initHeader();
		initContent();
	}

	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);

		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);

		// 设置头部事件
		mBackBtn.setOnClickListener(onClick);

		// 设置头部标题
		mTopTitle.setText("公告详细");
	}

	private void initContent() {
		mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.Default);

		Bundle bundle = GongZhongNoticeShowActivity.this.getIntent().getExtras();
		if (bundle != null) {
			// The id extra is converted through its string form; without extras mId stays 0.
			mId = Common.objectToInteger(bundle.get("id").toString());
		}

		// Ids below 1 are treated as invalid, and the time and content views are looked up only
		// for a valid id.
		if (mId < 1) {
			finish();
		} else {
			mTime = (TextView) findViewById(R.id.gong_zhong_notice_show_time);
			mContent = (TextView) findViewById(R.id.gong_zhong_notice_show_content);
		}
	}

	/**
	 * A null notice leaves both views unchanged.
	 */
	private void setContent(NoticeObject item) {
		if (item != null) {
			mTime.setText(item.sTime);
			mContent.setText(item.sContent);
		}
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}

	/**
	 * 启动获取公众号公告接口的线程
	 */
	private void startGongZhongnNoticeRunnable() {
		if (!mGongZhongNoticeRunnableLock) {
			mGongZhongNoticeRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);

			if (mGongZhongNoticeRunnable == null) {
				// The callback is attached once, when the runnable is first created, so later
				// calls reuse the same callback and runnable.
				mGongZhongNoticeRunnable = new GongZhongNoticeRunnable(new IRefreshUIContainer() {

					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							NoticeObject item = (NoticeObject) msg.obj;
							// A null notice shows nothing; the dialog is still hidden and the lock
							// released below, so a later fetch can start.
							if (item == null) {
								break;
							} else {
								setContent(item);
							}
							break;

						// Any result code other than 1 is treated as an error, and the text of
						// msg.obj is toasted.
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						// These two steps run for every result code, so the dialog is hidden and
						// the lock released after success, null or error alike.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mGongZhongNoticeRunnableLock = false;
					}
				});
			}

			mGongZhongNoticeRunnable.mCaseType = 3;
			mGongZhongNoticeRunnable.mId = Common.objectToInteger(mId);

			// Each fetch gets a fresh Thread, but the runnable object is the same one reused
			// across fetches.
			new Thread(mGongZhongNoticeRunnable).start();
		}
	}
}
