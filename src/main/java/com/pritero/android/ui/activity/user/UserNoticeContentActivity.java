/*
 * Shows the details of one notice. The notice id comes from the launching intent, and a
 * NoticeRunnable fetches the notice on a new thread with operation "userone". The runnable reports
 * back through refreshUI: on what == 1 the returned NoticeObject is stored in mNoticeObj and drawn
 * by setContent, otherwise msg.obj is shown as a toast. In both cases the request lock is released
 * and the progress dialog hidden. The header back button and the system back key both set result
 * code 85 and finish. Tapping one of the first two thumbnails opens ImagePagerActivity over every
 * image URL.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ShowImageObject;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.user.NoticeRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.util.Common;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserNoticeContentActivity extends BaseActivity {
	private Context mContext = UserNoticeContentActivity.this;
	//titile
	private TextView mTitle;
	private TextView mContent;
	private TextView mTime;
	
	//图片
	private LinearLayout mImageLay;
	
	private CustomProgressDialog mCustomProgressDialog;
	//是否运行信息详细线程
	private boolean mNoticeOneRunnableLock;
	//信息详细线程
	private NoticeRunnable mNoticeOneRunnable;
	
	private int mId;
	
	private NoticeObject mNoticeObject;
	//详细信息
	protected NoticeObject mNoticeObj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVar runs before super.onCreate, so the progress dialog exists before any base-class
		// setup.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notice_content);
		// fillData must follow setContentView because every step in it calls findViewById.
		fillData();
	}
	//初始化变量
	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
	}
	//填充数据
	private void fillData() {
		setHeader();
		initContent();
		// initContent has to run first because it sets mId, which startNoticeOneRunnable copies
		// into the runnable.
		startNoticeOneRunnable();
	}
	//初始化头部view
	private void setHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		
		// This local mTitle hides the field and is the header title view, not the notice title set
		// in setContent.
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText("信息详情");
	}
	//初始化view
	private void initContent() {
		try {
			// The "id" string extra is tried first. If extras are missing or the value is absent
			// or not numeric, the exception path uses the serialized "item" and its sId instead.
			// For example, "42" gives mId 42 and mNoticeObject null.
			mId = Integer.valueOf(getIntent().getExtras().getString("id"));
			
			mNoticeObject = null;
		} catch (Exception e) {
			mNoticeObject = (NoticeObject) getIntent().getSerializableExtra("item");
			mId = mNoticeObject.sId;
		}
		
		mTitle = (TextView) findViewById(R.id.notice_content_title);
		mContent = (TextView) findViewById(R.id.notice_content_content);
		mTime = (TextView) findViewById(R.id.notice_content_time);
		mImageLay = (LinearLayout) findViewById(R.id.notice_content_img_linearlayout);
		// The image strip starts hidden; setContent shows it only when sCid > 0 and at least one
		// thumbnail parses.
		mImageLay.setVisibility(View.GONE);
	}
	//设置数据
	private void setContent(NoticeObject item){
		// A null result leaves all views as they are.
		if (item != null) {
			mTitle.setText(item.sTitle);
			mContent.setText(item.sContent);
			mTime.setText("发布时间："+item.sTime);
			
			LinearLayout mToBusLayout = (LinearLayout) findViewById(R.id.notice_content_go_next_layout);
			mToBusLayout.setOnClickListener(onClick);
			
			// An sCid below 1, such as 0, replaces the title with fixed city text and hides the
			// go-next layout; the click handler checks the same bound.
			if (item.sCid < 1) {
				mTitle.setText("城市推送信息");
				mToBusLayout.setVisibility(View.GONE);
			}else {
				mToBusLayout.setVisibility(View.VISIBLE);
			}
			
			// sImg only gates this block. The URLs come from sThumb parsed as a JSON array. A null
			// sThumb returns early, and a parse failure leaves listary null, so nothing is added.
			if (item.sImg != null && item.sImg.length() >= 2) {
				JSONArray listary = null;
				try {
					if (item.sThumb == null) {
						return;
					}
					listary = new JSONArray(item.sThumb);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listary != null && listary.length() >= 1) {
					final String[] image = new String[listary.length()];
					// The thumbnail width is 80 scaled by mUseDP, so mUseDP 2.0 gives 160 px. The
					// height fills the parent and the right margin is 13.
					Integer width = Integer
							.valueOf((int) (mUseDP * 80.0));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width, LinearLayout.LayoutParams.FILL_PARENT);
					params.setMargins(0, 0, 13, 0);
					
					TextView mImgNum = (TextView) findViewById(R.id.speak_content_img_num);
					mImgNum.setText("共" + String.valueOf(listary.length())+ "张");
					if (Common.objectToInteger(item.sCid) > 0) {
						mImageLay.setVisibility(View.VISIBLE);
					}
					
					// Every entry gets a full URL in image, but only indexes 0 and 1 get a view.
					// Five thumbnails give the label 5, two views, and a pager over all five.
					for (int i = 0; i < listary.length(); i++) {
						try {
							image[i] = "http://www.imghost.example"+ listary.get(i).toString();
							
							if (i <= 1) {
								ImageView imageView = new ImageView(mContext);
								ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(imageView, image[i], -1);
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								imageView.setLayoutParams(params);
								//第一、二张图片的id分别对应下面点击事件中的两个case
								imageView.setId(R.id.speak_content_show_img_add+i);
								
								imageView.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										case R.id.speak_content_show_img_add:
											showImage(image, 0);
											break;
										case R.id.speak_content_show_img_add + 1:
											showImage(image, 1);
											break;
										default:
											break;
										}
										
									}
								});
								mImageLay.addView(imageView, i);
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
	}
	//按钮事件
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				onFinishRefresh();
				break;
			case R.id.notice_content_go_next_layout:
				// This checks the fetched mNoticeObj, not the intent's mNoticeObject. A null or
				// sCid below 1 just finishes; otherwise the nearby screen opens with sCid as "id".
				if (mNoticeObj != null && mNoticeObj.sCid >= 1) {
					Intent intent = new Intent(mContext, HomeNearbyContentActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("item", null);
					intent.putExtras(b);
					intent.putExtra("id", String.valueOf(mNoticeObj.sCid));
					intent.putExtra("fromActvity", "CashCouponShowActivity");
					startActivity(intent);
				}else {
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
	//启动信息详细线程
	private void startNoticeOneRunnable() {
		// The lock blocks a second concurrent fetch and is cleared only in refreshUI, whatever the
		// result.
		if (!mNoticeOneRunnableLock) {
			//锁
			mNoticeOneRunnableLock = true;
			CustomProgressDialog.show(mCustomProgressDialog);
			// The runnable is built once and reused; its request fields are overwritten before
			// each start.
			if (mNoticeOneRunnable == null) {
				mNoticeOneRunnable = new NoticeRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch (msg.what) {
						case 1:
							mNoticeObj = (NoticeObject) msg.obj;
							setContent(UserNoticeContentActivity.this.mNoticeObj);
							break;
						default:
							// Any code other than 1 counts as a failure, and the text of msg.obj
							// is shown.
							mApplicationUtil.ToastShow(mContext, msg.obj.toString());
							break;
						}
						mNoticeOneRunnableLock = false;
						CustomProgressDialog.hide(mCustomProgressDialog);
					}
				});
			}
			mNoticeOneRunnable.mId = mId;
			mNoticeOneRunnable.mOperation = "userone";
			mNoticeOneRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
			new Thread(mNoticeOneRunnable).start();
			
		}
	}
	//显示图片
	private void showImage(String[] img, int page) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);

		ArrayList<ShowImageObject> data = new ArrayList<ShowImageObject>();
		// Each URL becomes a ShowImageObject with an empty title and description; "curror" carries
		// the page to open first.
		int d = img.length;
		for (int i = 0; i < d; i++) {
			ShowImageObject sio = new ShowImageObject();
			sio.sImg = img[i];
			sio.sTitle = "";
			sio.sDescript = "";
			sio.isSelfHlep = true;
			data.add(sio);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		bundle.putSerializable("curror", page);

		intent.putExtras(bundle);
		startActivity(intent);
	}
	//重写返回事件
	@Override
	public void onBackPressed() {
		onFinishRefresh();
		super.onBackPressed();
	}
	//返回事件
	private void onFinishRefresh(){
		Intent data = new Intent();
		// Both exit paths report result code 85 with an empty intent before finishing.
		setResult(85, data);
		finish();
	}
	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not outlive the activity.
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
