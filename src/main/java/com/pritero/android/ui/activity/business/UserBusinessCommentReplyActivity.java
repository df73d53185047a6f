/*
 * Lets a merchant write a reply to one comment, whose id arrives in the launching intent, and
 * sends it through CommentRunnable on a background thread. The header's finish button checks the
 * text, then startSubmitReply fills in the runnable and starts it; a lock flag allows only one
 * submission in flight at a time. On success the comment list screen is told to reload through its
 * static flag, and this screen closes. Otherwise the message from the result is shown, and the
 * user can try again.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CommentRunnable;

/**
 * 商家评论回复
 */
public class UserBusinessCommentReplyActivity extends BaseActivity {
	
	private Context mContext = this;
	private EditText mContent;
	private CustomProgressDialog mWaitDialog;
	/**
	 * The id of the comment being answered. It stays 0 when no extras are passed, and
	 * Bundle.getInt also returns 0 for a missing key.
	 */
	private int messageId; 
	private CommentRunnable mCommentReplyRunnable;
	
	/**
	 * 前往处理线程的状态
	 */
	private boolean mCommentReplyRunnableLock = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_business_comment_reply);
		fillData();
	}
	
	private void fillData(){
		mWaitDialog = CustomProgressDialog.createDialog(this);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			messageId = bundle.getInt("id");
		}
		// Only negative ids close the screen; 0, including the missing-id case, passes through.
		if(messageId < 0){
			mApplicationUtil.ToastShow(this, "错误id" +messageId);
			finish();
		}else{
			initHeader();
			initContent();
		}
	}
	
	private void initHeader(){
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText("回复");
		Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
		mPostBtn.setOnClickListener(onClick);
		mPostBtn.setBackgroundResource(R.drawable.accomplish);
		mPostBtn.setVisibility(View.VISIBLE);
	}
	
	private void initContent(){
		mContent = (EditText) findViewById(R.id.comment_reply_content);
	}

	/**
	 * 返回 与 发布
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn: // 返回按钮
				finish();
				break;
			case R.id.common_top_post_btn: // 发布
				submitReply();
				break;
			default:
				break;
			}
		}

	};
	
	private void submitReply(){
		String content = mContent.getText().toString();
		content = content.trim();
		// The check uses the trimmed text, so input of only spaces is rejected, while the request
		// later sends the text as typed.
		if(content.length() < 1){
			mApplicationUtil.ToastShow(this, "请输入您要回复的内容");
			mContent.requestFocus();
		}else{
			startSubmitReply();
		}
	}
	
	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mWaitDialog);
		super.onDestroy();
	}
	
	private void startSubmitReply(){
		if(!mCommentReplyRunnableLock){
			CustomProgressDialog.show(mWaitDialog);
			// Cleared at the end of refreshUI whatever the outcome, so repeated taps while a reply
			// is sending do nothing.
			mCommentReplyRunnableLock = true;
			if(mCommentReplyRunnable==null){
				mCommentReplyRunnable = new CommentRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mApplicationUtil.ToastShow(mContext, "回复成功");
							// Setting this static flag makes the comment management screen reload
							// its list from page 1 when it resumes.
							UserBusinessCommentManagementActivity.mNeedRefush = true;
							finish();
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mCommentReplyRunnableLock = false;
						CustomProgressDialog.hide(mWaitDialog); 
					}
					
				});
			}
			// The runnable is reused, so case type 3, the login key, the comment id and the
			// content are all set again before each thread starts.
			mCommentReplyRunnable.mCaseType = 3;
			mCommentReplyRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			mCommentReplyRunnable.mCid = messageId;
			mCommentReplyRunnable.mContent = mContent.getText().toString();
			new Thread(mCommentReplyRunnable).start();
		}
	}
	
}
