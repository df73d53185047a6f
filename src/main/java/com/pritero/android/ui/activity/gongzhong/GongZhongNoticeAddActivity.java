/*
 * Shows a form for writing a notice, either a new one or, when an "id" extra is passed, a change
 * to an existing one. At start-up it sets the title and today's date; in edit mode it also starts
 * a background load (case type 3), whose result fills the date and content. The post button checks
 * that the content is not empty, then starts a submit (case type 2) that carries the login key,
 * the content and, in edit mode, the id. Both background jobs share one lock flag and one progress
 * dialog, so a request made while the other job runs is ignored.
 */
package com.pritero.android.ui.activity.gongzhong;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.GongZhongNoticeRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GongZhongNoticeAddActivity extends BaseActivity {
		
	private GongZhongNoticeRunnable mGongZhongNoticeRunnable;	
	private CustomProgressDialog mCustomProgressDialog;
	private GongZhongNoticeRunnable mGongZhongNoticeOneRunnable;	
	/**
	 * Set before either job starts and cleared at the end of its refreshUI. A tap on post while
	 * the notice is still loading, or a second tap while submitting, therefore does nothing.
	 */
	private boolean mGongZhongNoticeRunnableLock;
	private Context mContext = this;
	
	/**
	 * Empty means add mode. Any non-empty value switches the title, the start-up load and the
	 * submitted id to edit mode.
	 */
	private String mId = "";
	
	// 已加载的公告（有 mId 时为修改模式）
	private NoticeObject item;
	


	private TextView mTime;
	private EditText mContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gong_zhong_notice_add);
		
		fillData();
	}
	private void fillData(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		Bundle extra =  getIntent().getExtras();
		if (extra != null) {
			mId = extra.get("id").toString();
		}
		initHeader();
		initContent();
		// Runs after initContent so the loaded notice can overwrite the default date and fill the
		// content view.
		if(!CommonUtil.strIsNull(mId)){
			startGongZhongNoticeOneRunnable();
		}
	}
	
	private void initHeader() {
		// 头部标题
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		
		mBackBtn.setOnClickListener(onClick);
		mPostBtn.setOnClickListener(onClick);
		
		mPostBtn.setBackgroundResource(R.drawable.accomplish);
		mPostBtn.setVisibility(View.VISIBLE);
		String Title = "发布公告";
		
		if(!CommonUtil.strIsNull(mId)){
			Title = "修改公告";
		}
		
		mTopTitle.setText(Title);
	}
	private void initContent(){
		
		// 公告内容、时间
		mTime = (TextView) findViewById(R.id.notice_add_time);
		mContent = (EditText) findViewById(R.id.notice_add_content);
		// The default date is today in yyyy-MM-dd form; in edit mode setContent later replaces it
		// with the stored sTime text as given.
		long sysTime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(sysTime);
		mTime.setText("发布日期："+formatter.format(curDate));
	}
	private void setContent(NoticeObject item ){
		if(item ==null ){
			return ;
		}
		mTime.setText("发布日期："+ item.sTime);
		mContent.setText(item.sContent);
	}
	/**
	 * Empty content only shows a toast and leaves the screen open; anything else goes straight to
	 * the submit job.
	 */
	private void checkNull(){
		String mStrContent = mContent.getText().toString();
		if(CommonUtil.strIsNull(mStrContent)){
			mApplicationUtil.ToastShow(mContext,  "请输入公告内容");
		}else{
			startGongZhongNoticeAddRunnable();
		}
	}
	
	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	
	/**
	 * Case type 2 submits the content. In edit mode (mId set) it sends the id, even when loading
	 * the existing notice failed, so the notice is modified and not posted again as a new one.
	 */
	private void startGongZhongNoticeAddRunnable() {
		if (!mGongZhongNoticeRunnableLock) {
			mGongZhongNoticeRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			// The runnable and its callback are built once and reused; each later submit only
			// overwrites its fields before starting a new thread.
			if (mGongZhongNoticeRunnable == null) {
				mGongZhongNoticeRunnable = new GongZhongNoticeRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {
						String Tip = "添加成功";
						switch (msg.what) {
						// Success closes the screen. Only edit mode broadcasts the list update so
						// an open list reloads; a new notice shows the add message with no
						// broadcast.
						case 1:
							
							if(!CommonUtil.strIsNull(mId)){
								Tip = "修改成功";
								Boradcast.sendBroadcast(mContext, Boradcast.BoradcastName.GongZhongNoticeListUpdate);
							}
							mApplicationUtil.ToastShow(mContext,  Tip);

							finish();
							break;
						default:
							// Any other code is a failure, with msg.obj holding the message to
							// show; the screen stays open for another try.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}

						// Runs for every result, so the dialog and the lock are released whether
						// the request succeeded or failed.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mGongZhongNoticeRunnableLock = false;
					}
				});
			}
			
			
			mGongZhongNoticeRunnable.mCaseType = 2;
			
			if(!CommonUtil.strIsNull(mId)){
				mGongZhongNoticeRunnable.mId = Common.objectToInteger(mId);
			}
			mGongZhongNoticeRunnable.mLoginKey  = ManageData.mConfigObject.sLoginKey;
			
			mGongZhongNoticeRunnable.mContent = mContent.getText().toString();
			
			new Thread(mGongZhongNoticeRunnable).start();
		}
	}
	
	private void startGongZhongNoticeOneRunnable(){
		if (!mGongZhongNoticeRunnableLock) {
			mGongZhongNoticeRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mGongZhongNoticeOneRunnable == null) {
				mGongZhongNoticeOneRunnable = new GongZhongNoticeRunnable(new IRefreshUIContainer() {
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							
							// A null result skips filling the content; the dialog is still hidden
							// and the lock released below.
							item = (NoticeObject)msg.obj;
							if(item ==null){
								break;
							}
							setContent(item);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}

						CustomProgressDialog.hide(mCustomProgressDialog);
						mGongZhongNoticeRunnableLock = false;
					}
				});
			}
						
			// Case type 3 asks for one notice by id. The content field is also passed, and at
			// start-up it holds only the empty view text.
			mGongZhongNoticeOneRunnable.mCaseType = 3;
			
			mGongZhongNoticeOneRunnable.mId = Common.objectToInteger(mId);			
			mGongZhongNoticeOneRunnable.mContent = mContent.getText().toString();
			
			new Thread(mGongZhongNoticeOneRunnable).start();
		}
	}
	
	/**
	 * Back closes without saving; post goes through checkNull rather than submitting directly.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				checkNull();
				break;
			default:
				break;
			}
		}
	};
}
