/*
 * Shows one post with its replies and lets the user reply to it and like it. The post arrives
 * either as a full SpeakObject in "item" or as a numeric string "id". With only an id,
 * startSpeakOneRunnable fetches the post, while the reply list is always fetched by id. Each of
 * the four request paths (post, reply list, add reply, praise) keeps one reusable runnable and
 * starts a new Thread per call. Three of them also hold a boolean lock that refreshUI releases.
 * Reply rows live in the static SpeakReplyAdapter.mList, so the screen clears it on page 1 and on
 * destroy.
 */
package com.pritero.android.ui.activity.speak;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.SpeakReplyAdapter;
import com.pritero.android.data.object.user.SpeakObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.SpeakListRunnable;
import com.pritero.android.ui.runnable.user.SpeakPraiseRunnable;
import com.pritero.android.ui.runnable.user.SpeakReplyRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.List;

/*
 * 说说详情页面：内容、回复列表、回复、点赞
 * 来源：说说列表（extra "item"），推送消息与消息列表（extra "id"）
 */
public class SpeakContentActivity extends BaseActivity
{
	private Context mContext = this;
	private CustomProgressDialog mCustomProgressDialog;
	/** 说说ID */
	private int mId;
	/** 说说对象 */
	private SpeakObject mSpeakObject;

	private ImageView mHead;
	private TextView mNickName;
	private TextView mTime;
	private TextView mTitle;
	private TextView mContent;
	private ImageView mImg;
	private TextView mAddress;
	private Button mPraiseBtn;
	private TextView mBusiness;

	private ListView mListView;
	private View mFooter;
	private Button mButtonMore;
	private TextView mNoReplyView;
	private EditText mReplyEdit;
	private SpeakReplyAdapter mSpeakReplyAdapter;
	/**
	 * The next reply page to request, starting at 1. The list callback advances it only after a
	 * page that is not the last, and a new reply resets it to 1.
	 */
	private int mPage = 1, mPageSize = 10;

	private SpeakListRunnable mSpeakOneRunnable;
	private SpeakReplyRunnable mReplyListRunnable;
	/**
	 * Each of these locks is set when its request starts and cleared at the end of that request's
	 * refreshUI, so repeated taps during a request are ignored.
	 */
	private boolean mReplyListRunnableLock = false;
	private SpeakReplyRunnable mReplyAddRunnable;
	private boolean mReplyAddRunnableLock = false;
	private SpeakPraiseRunnable mSpeakPraiseRunnable;
	private boolean mSpeakPraiseRunnableLock = false;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initVar runs before super.onCreate. It turns off back-key cancelling through a static
		// call, then creates this screen's dialog.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_speak_content);
		fillData();
	}

	private void initVar()
	{
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}

	private void fillData()
	{
		// The header and list views must exist before setContent or any callback touches them, so
		// they are built before the extras are read.
		initTitle();
		initContent();
		// Integer.valueOf throws when "id" is missing or not numeric, and that exception is the
		// signal to read "item" instead. Example: an "id" of "42" gives mId 42 and the post is
		// fetched. With no "id", the code falls through to "item".
		try
		{
			// 推送消息与消息列表传 "id"，说说列表传 "item"
			mId = Integer.valueOf(getIntent().getExtras().getString("id"));
			// When an id is given, any "item" extra is ignored and the post is always fetched from
			// the server.
			mSpeakObject = null;
		} catch (Exception e)
		{
			mSpeakObject = (SpeakObject) getIntent().getSerializableExtra("item");
			if (mSpeakObject != null)
			{
				mId = mSpeakObject.sId;
			}
		}
		if (mSpeakObject != null)
		{
			setContent(mSpeakObject);
		} else
		{
			startSpeakOneRunnable();
		}
		// The reply list always loads by mId, whichever extra supplied it.
		startReplyListRunnable();
	}

	/**
	 * 初始化标头
	 */
	private void initTitle()
	{
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(R.string.Speak_Content_Top_Title);
	}

	/**
	 * 初始化说说内容与回复列表
	 */
	private void initContent()
	{
		// The post details sit in a ListView header, so they scroll together with the replies.
		View header = getLayoutInflater().inflate(R.layout.header_home_speak_content, null);
		mHead = (ImageView) header.findViewById(R.id.speak_content_head);
		mNickName = (TextView) header.findViewById(R.id.speak_content_nick_name);
		mTime = (TextView) header.findViewById(R.id.speak_content_time);
		mTitle = (TextView) header.findViewById(R.id.speak_content_title);
		mContent = (TextView) header.findViewById(R.id.speak_content_content);
		mImg = (ImageView) header.findViewById(R.id.speak_content_img);
		mAddress = (TextView) header.findViewById(R.id.speak_content_address);
		mPraiseBtn = (Button) header.findViewById(R.id.speak_content_praise_btn);
		mPraiseBtn.setOnClickListener(onClick);
		mBusiness = (TextView) header.findViewById(R.id.speak_content_business);
		mBusiness.setOnClickListener(onClick);
		mBusiness.setVisibility(View.GONE);
		mNoReplyView = (TextView) header.findViewById(R.id.speak_content_reply_no_info);
		mNoReplyView.setVisibility(View.GONE);

		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mFooter.setVisibility(View.GONE);
		mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);

		mListView = (ListView) findViewById(R.id.speak_content_reply_list);
		mSpeakReplyAdapter = new SpeakReplyAdapter(this);
		mListView.addHeaderView(header);
		mListView.addFooterView(mFooter);
		mListView.setAdapter(mSpeakReplyAdapter);

		mReplyEdit = (EditText) findViewById(R.id.speak_content_reply_edit);
		Button mReplyBtn = (Button) findViewById(R.id.speak_content_reply_btn);
		mReplyBtn.setOnClickListener(onClick);
	}

	/**
	 * 呈现说说内容
	 */
	private void setContent(SpeakObject item)
	{
		mNickName.setText(item.sNickName);
		mTime.setText(item.sTime);
		mTitle.setText(item.sTitle);
		// The title row is hidden when the title is empty.
		mTitle.setVisibility(CommonUtil.strIsNull(item.sTitle) ? View.GONE : View.VISIBLE);
		mContent.setText(item.sContent);
		// An empty address falls back to the currently selected city.
		mAddress.setText(CommonUtil.strIsNull(item.sAddress) ? ManageData.mConfigObject.sCity : item.sAddress);
		setPraise(item.sPv);
		if (item.sHead != null)
		{
			ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mHead, item.sHead, -1);
		}
		// The image is reset to GONE first. It becomes visible only for a URL longer than the
		// literal's length plus 4 characters, so shorter strings keep it hidden.
		mImg.setVisibility(View.GONE);
		// 与列表相同：无图片路径时服务器只返回域名
		if (item.sImg != null && item.sImg.length() > ("http://www.x.example".length() + 4))
		{
			mImg.setVisibility(View.VISIBLE);
			ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(mImg, item.sImg, -1);
		}
		// 从商家说说列表进入时不再链接回商家
		mBusiness.setVisibility((item.sCid > 0 && !item.sFormContent) ? View.VISIBLE : View.GONE);
	}

	private void setPraise(int pv)
	{
		mPraiseBtn.setText(getString(R.string.Speak_Content_Praise, pv));
	}

	private View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.common_top_back_btn:
					finish();
					break;
				case R.id.nearby_more_btn:
					startReplyListRunnable();
					break;
				case R.id.speak_content_praise_btn:
					startSpeakPraiseRunnable();
					break;
				case R.id.speak_content_reply_btn:
					// When checkNoLogin returns true, the reply is abandoned.
					if (checkNoLogin(mContext))
					{
						break;
					}
					// Replies that are empty or only whitespace are rejected. The same trimmed
					// text is what startReplyAddRunnable sends.
					if (mReplyEdit.getText().toString().trim().length() < 1)
					{
						mApplicationUtil.ToastShow(mContext, getString(R.string.Speak_Content_Reply_Must_Have_Content));
						mReplyEdit.requestFocus();
						break;
					}
					startReplyAddRunnable();
					break;
				case R.id.speak_content_business:
					// Opens the merchant page by merchant id, given as a string "id" extra with a
					// null "item". mSpeakObject may still be null while a fetch by id is pending.
					if (mSpeakObject != null && mSpeakObject.sCid > 0)
					{
						Intent intent = new Intent(mContext, HomeNearbyContentActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("item", null);
						intent.putExtras(b);
						intent.putExtra("id", String.valueOf(mSpeakObject.sCid));
						intent.putExtra("fromActvity", "SpeakContentActivity");
						startActivity(intent);
					}
					break;
			}
		}
	};

	/**
	 * 获取说说详情（仅有ID时）
	 */
	private void startSpeakOneRunnable()
	{
		// The post fetch has no lock. SpeakListRunnable is set to operation "one" with the id.
		// Success stores the post in mSpeakObject, which the praise and merchant handlers then
		// read.
		CustomProgressDialog.show(mCustomProgressDialog);
		if (mSpeakOneRunnable == null)
		{
			mSpeakOneRunnable = new SpeakListRunnable(new IRefreshUIContainer()
			{
				@Override
				public void refreshUI(Message msg)
				{
					switch (msg.what)
					{
						case 1:
							mSpeakObject = (SpeakObject) msg.obj;
							setContent(mSpeakObject);
							break;
						default:
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
					}
					CustomProgressDialog.hide(mCustomProgressDialog);
				}
			});
		}
		mSpeakOneRunnable.mOperation = "one";
		mSpeakOneRunnable.mId = mId;
		new Thread(mSpeakOneRunnable).start();
	}

	/**
	 * 回复列表
	 */
	private void startReplyListRunnable()
	{
		if (!mReplyListRunnableLock)
		{
			mReplyListRunnableLock = true;
			if (mPage == 1)
			{
				// A page-1 load empties the static shared list first, so a reload after posting a
				// reply does not duplicate rows.
				SpeakReplyAdapter.mList.clear();
				mSpeakReplyAdapter.notifyDataSetChanged();
			}
			// The footer is hidden during a load. refreshUI shows it again when more pages remain
			// or after a load error.
			mFooter.setVisibility(View.GONE);
			if (mReplyListRunnable == null)
			{
				mReplyListRunnable = new SpeakReplyRunnable(new IRefreshUIContainer()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg)
					{
						// msg.what 1 means success, with a List in obj and the total page count in
						// arg1. 0 is a load error: the footer stays as a retry and mPage is not
						// advanced. 999 means no replies. Any other value shows obj as a toast.
						switch (msg.what)
						{
							case 1:
								mButtonMore.setText(R.string.Merchants_Text_More);
								mNoReplyView.setVisibility(View.GONE);
								List<SpeakObject> mlist = (List<SpeakObject>) msg.obj;
								if (mlist != null)
								{
									SpeakReplyAdapter.mList.addAll(mlist);
									// 线程的列表是静态的，取出后清空
									mlist.clear();
								}
								mSpeakReplyAdapter.notifyDataSetChanged();
								// A count of 0 after adding means nothing has loaded at all, so
								// the no-reply notice is shown.
								if (mSpeakReplyAdapter.getCount() == 0)
								{
									mNoReplyView.setVisibility(View.VISIBLE);
								}
								// Example: arg1 = 2 after page 1 shows the footer and moves mPage
								// to 2. Loading page 2 then hides it.
								if (mPage >= msg.arg1)
								{
									mFooter.setVisibility(View.GONE);
								} else
								{
									mFooter.setVisibility(View.VISIBLE);
									mPage++;
								}
								break;
							case 0:
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setText(R.string.Merchants_Text_LoadError);
								break;
							case 999:
								mFooter.setVisibility(View.GONE);
								if (mPage == 1)
								{
									mNoReplyView.setVisibility(View.VISIBLE);
								}
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						mReplyListRunnableLock = false;
					}
				});
			}
			// Operation 2 makes this instance a list request. Adding a reply uses operation 1 on a
			// separate instance, so the two callbacks stay apart.
			mReplyListRunnable.mOperation = 2;
			mReplyListRunnable.mSpeakId = mId;
			mReplyListRunnable.mPage = mPage;
			mReplyListRunnable.mPageSize = mPageSize;
			new Thread(mReplyListRunnable).start();
		}
	}

	/**
	 * 发表回复
	 */
	private void startReplyAddRunnable()
	{
		if (!mReplyAddRunnableLock)
		{
			mReplyAddRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			if (mReplyAddRunnable == null)
			{
				mReplyAddRunnable = new SpeakReplyRunnable(new IRefreshUIContainer()
				{
					@Override
					public void refreshUI(Message msg)
					{
						switch (msg.what)
						{
							case 1:
								mReplyEdit.setText("");
								mApplicationUtil.ToastShow(mContext, getString(R.string.Speak_Content_Reply_Success));
								// 重新读取回复列表
								mPage = 1;
								// If a reply-list request is still running, its lock turns this
								// call into a no-op, and the list is not reloaded.
								startReplyListRunnable();
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						CustomProgressDialog.hide(mCustomProgressDialog);
						mReplyAddRunnableLock = false;
					}
				});
			}
			mReplyAddRunnable.mOperation = 1;
			mReplyAddRunnable.mSpeakId = mId;
			mReplyAddRunnable.mLoginkey = ManageData.mConfigObject.sLoginKey;
			// Trimmed again so the sent text matches what the empty check tested.
			mReplyAddRunnable.mContent = mReplyEdit.getText().toString().trim();
			mReplyAddRunnable.mCity = ManageData.mConfigObject.sCity;
			new Thread(mReplyAddRunnable).start();
		}
	}

	/**
	 * 点赞
	 */
	private void startSpeakPraiseRunnable()
	{
		if (!mSpeakPraiseRunnableLock)
		{
			mSpeakPraiseRunnableLock = true;
			if (mSpeakPraiseRunnable == null)
			{
				mSpeakPraiseRunnable = new SpeakPraiseRunnable(new IRefreshUIContainer()
				{
					@Override
					public void refreshUI(Message msg)
					{
						switch (msg.what)
						{
							case 1:
								SpeakObject obj = (SpeakObject) msg.obj;
								// mSpeakObject can be null while a fetch by id is pending. The
								// button label is updated from the response either way.
								if (mSpeakObject != null)
								{
									mSpeakObject.sPv = obj.sPv;
								}
								setPraise(obj.sPv);
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						mSpeakPraiseRunnableLock = false;
					}
				});
			}
			mSpeakPraiseRunnable.mOperation = 1;
			mSpeakPraiseRunnable.mId = mId;
			// The login key is sent only when logged in; otherwise the request carries null.
			mSpeakPraiseRunnable.mLoginkey = ManageData.mConfigObject.bIsLogin ? ManageData.mConfigObject.sLoginKey : null;
			new Thread(mSpeakPraiseRunnable).start();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The static reply list is cleared so the next screen using SpeakReplyAdapter starts
		// empty.
		SpeakReplyAdapter.mList.clear();
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
