/*
 * Shows one merchant notice, fetched on a background thread by one of two runnables chosen by the
 * screen that launched it. initContent reads the launch extras. When "fromActivity" is
 * "TradeareaNoticeActivity" it takes the int "noticeId" and starts the trade-area request;
 * otherwise it parses the string "id", falling back to a serialized "item". Both request callbacks
 * turn their result into a NoticeObject and pass it to setContent, which fills the title, body,
 * time and up to two clickable thumbnails. A boolean lock per request makes a second start a no-op
 * until that request's callback clears it.
 */
package com.pritero.android.ui.activity.business;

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
import com.pritero.android.data.object.tradearea.TradeareaNoticeObject;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.tools.showimage.ImagePagerActivity;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.TradeareaNoticeRunable;
import com.pritero.android.ui.runnable.user.NoticeRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商家公告详细界面
 */
public class UserBusinessNoticeContentActivity extends BaseActivity {
    private Context mContext = this;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Last notice delivered by a request callback, either as received or mapped from a trade-area
     * notice.
     */
    protected NoticeObject mNoticeObj;
    /**
     * Set only when the "id" extra cannot be parsed, in which case it supplies the id from the
     * serialized "item" extra.
     */
    private NoticeObject mNoticeObject;
    /**
     * Id sent to whichever runnable is started; it comes from "noticeId", "id" or the fallback
     * item's sId.
     */
    private int mId;
    private TextView mTitle;
    private TextView mContent;
    private TextView mTime;
    private LinearLayout mImageLay;
    private NoticeRunnable mNoticeOneRunnable;
    /**
     * True while a notice request is in flight; the request's callback resets it.
     */
    private boolean mNoticeOneRunnableLock;

    private TradeareaNoticeRunable mTradeareaNoticeOneRunnable;
    /**
     * Same role as the notice lock, but for the trade-area request.
     */
    private boolean mTradeareaNoticeOneRunnableLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_business_notice_content);
        fillData();
    }

    private void fillData() {
        // Static cancel-on-back setting, applied just before this screen's dialog is created;
        // false here, while the product edit screen passes true.
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        initHead();
        initContent();
    }

    private void initHead() {
        Button mBackBtn = (Button) findViewById(R.id.notice_content_back_btn);
        mBackBtn.setOnClickListener(onClick);
    }

    private void initContent() {
        mTitle = (TextView) findViewById(R.id.notice_content_title);
        mContent = (TextView) findViewById(R.id.notice_content_content);
        mTime = (TextView) findViewById(R.id.notice_content_time);
        mImageLay = (LinearLayout) findViewById(R.id.notice_content_img_linearlayout);
        // The image strip stays hidden unless setContent finds at least one thumbnail entry.
        mImageLay.setVisibility(View.GONE);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String frompage = bundle.getString("fromActivity");
            // strIsNull is checked first, so a missing "fromActivity" extra takes the ordinary
            // notice branch instead of failing on equals.
            if (!CommonUtil.strIsNull(frompage)
                    && frompage.equals("TradeareaNoticeActivity")) {

                mId = bundle.getInt("noticeId");
                startTradeareaNoticeOneRunable();
            } else {
                // Integer.valueOf throws when "id" is missing or not numeric, which sends control
                // to the serialized-item fallback.
                try {
                    mId = Integer.valueOf(bundle.getString("id"));
                    mNoticeObject = null;
                } catch (Exception e) {
                    mNoticeObject = (NoticeObject) getIntent()
                            .getSerializableExtra("item");
                    mId = mNoticeObject.sId;
                }
                // Both ways of obtaining the id end by requesting the notice.
                startNoticeOneRunnable();
            }
        }
    }

    /**
     * 公告内容
     * @param item 返回数据
     */
    private void setContent(NoticeObject item) {
        // A null item leaves the text views and image strip as they were.
        if (item != null) {
            mTitle.setText(item.sTitle);
            mContent.setText(item.sContent);
            mTime.setText("发布时间：" + item.sTime);
            // sImg only gates the image strip (non-empty, at least 2 characters); the pictures
            // themselves are read from sThumb as a JSON array.
            if (!(CommonUtil.strIsNull(item.sImg)) && item.sImg.length() >= 2) {
                JSONArray listary = null;
                try {
                    // With no thumbnail data the method returns after the text is set, so the
                    // strip stays hidden.
                    if (item.sThumb == null)
                        return;
                    else
                        listary = new JSONArray(item.sThumb);
                } catch (JSONException e) {
                    // Malformed JSON leaves listary null, which skips the image strip below.
                    e.printStackTrace();
                }
                if (listary != null && listary.length() >= 1) {
                    // Holds a full URL for every entry, although only two get views; the pager
                    // later receives the whole array.
                    final String[] image = new String[listary.length()];
                    // Thumbnail width is 80 scaled by mUseDP, e.g. 160 px when mUseDP is 2; height
                    // fills the strip.
                    int width = Integer.valueOf((int) (80 * mUseDP));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            width, LinearLayout.LayoutParams.FILL_PARENT);
                    // 13 px gap to the right of each thumbnail.
                    params.setMargins(0, 0, 13, 0);

                    TextView mImgNum = (TextView) findViewById(R.id.speak_content_img_num);
                    // The counter shows the total entry count, e.g. five entries give "共5张" even
                    // though only two thumbnails are drawn.
                    mImgNum.setText("共" + String.valueOf(listary.length())
                            + "张");
                    mImageLay.setVisibility(View.VISIBLE);
                    for (int i = 0; i < listary.length(); i++) {
                        try {
                            // Each entry is a relative path appended to the fixed server host.
                            image[i] = "http://www.server.example"
                                    + listary.get(i).toString();
                            // only the first two images get a thumbnail
                            if (i <= 1) {
                                ImageView imageView = new ImageView(mContext);

                                // Loading is asynchronous, so the view is added empty and filled
                                // when the image arrives.
                                ApplicationUtil.getManageData().mAsynImageLoader.showImageAsyn(
                                        imageView, image[i], -1);

                                imageView
                                        .setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setLayoutParams(params);

                                // Ids are offset from speak_content_show_img by index, so each
                                // thumbnail gets a distinct id (base and base+1), and the click
                                // handler opens the pager at that thumbnail.
                                imageView.setId(R.id.speak_content_show_img + i);
                                imageView
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Maps the view id back to its index so the pager
                                                // opens at the tapped thumbnail; ids outside the two
                                                // known ones do nothing.
                                                switch (v.getId()) {
                                                    case R.id.speak_content_show_img:
                                                        showImage((String[]) image, 0);
                                                        break;
                                                    case R.id.speak_content_show_img + 1:
                                                        showImage((String[]) image, 1);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                // Inserting at index i keeps the thumbnails in the same order as
                                // the JSON entries.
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

    private void startNoticeOneRunnable() {
        // Ignores the call while an earlier request is still pending.
        if (!mNoticeOneRunnableLock) {
            mNoticeOneRunnableLock = true;
            CustomProgressDialog.show(mCustomProgressDialog);
            // The runnable and its callback are built once and reused; its request fields are
            // overwritten on each start.
            if (mNoticeOneRunnable == null) {
                mNoticeOneRunnable = new NoticeRunnable(
                        new IRefreshUIContainer() {
                            @Override
                            public void refreshUI(Message msg) {
                                // what 1 carries the NoticeObject in obj; any other code treats
                                // obj as a message and toasts it.
                                switch (msg.what) {
                                    case 1:
                                        mNoticeObj = (NoticeObject) msg.obj;
                                        setContent(mNoticeObj);
                                        break;
                                    default:
                                        mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                        break;
                                }
                                // The lock is cleared and the dialog hidden on both success and
                                // failure, allowing a later retry.
                                mNoticeOneRunnableLock = false;
                                CustomProgressDialog.hide(mCustomProgressDialog);
                            }
                        });
            }
            mNoticeOneRunnable.mId = mId;
            // The "one" operation fetches a single notice by mId, authenticated with the stored
            // login key.
            mNoticeOneRunnable.mOperation = "one";
            mNoticeOneRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            // Each request runs on a new thread; the reused runnable reads the fields set just
            // above.
            new Thread(mNoticeOneRunnable).start();
        }
    }

    private void startTradeareaNoticeOneRunable() {
        // Same single-flight guard as the notice request.
        if (!mTradeareaNoticeOneRunnableLock) {
            mTradeareaNoticeOneRunnableLock = true;
            CustomProgressDialog.show(mCustomProgressDialog);
            if (mTradeareaNoticeOneRunnable == null) {
                mTradeareaNoticeOneRunnable = new TradeareaNoticeRunable(
                        new IRefreshUIContainer() {
                            @Override
                            public void refreshUI(Message msg) {
                                switch (msg.what) {
                                    case 1:

                                        // A trade-area notice is mapped onto NoticeObject as
                                        // name→title, info→content, time→time, img→img and thumb→thumb.
                                        TradeareaNoticeObject tradeareaNoticeObj = (TradeareaNoticeObject) msg.obj;
                                        // A fresh object is built, so sId and any field not copied
                                        // below keep NoticeObject's defaults.
                                        mNoticeObj = new NoticeObject();
                                        mNoticeObj.sTitle = tradeareaNoticeObj.sName;
                                        mNoticeObj.sTime = tradeareaNoticeObj.sTime;
                                        mNoticeObj.sContent = tradeareaNoticeObj.sInfo;
                                        mNoticeObj.sImg = tradeareaNoticeObj.sImg;
                                        mNoticeObj.sThumb = tradeareaNoticeObj.sThumbs;
                                        setContent(mNoticeObj);
                                        break;
                                    default:
                                        mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                        break;
                                }
                                mTradeareaNoticeOneRunnableLock = false;
                                CustomProgressDialog.hide(mCustomProgressDialog);
                            }
                        });
            }
            // Request type 2 with the notice id selects a single trade-area notice.
            mTradeareaNoticeOneRunnable.mRequestType = 2;
            mTradeareaNoticeOneRunnable.mNoticeId = mId;
            new Thread(mTradeareaNoticeOneRunnable).start();
        }
    }

    /**
     * Wraps each URL in a ShowImageObject with empty title and description and isSelfHlep set,
     * then opens the pager with the list as "data" and the start index as "curror".
     */
    private void showImage(String[] img, int page) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        ArrayList<ShowImageObject> data = new ArrayList<ShowImageObject>();
        for (int i = 0, d = img.length; i < d; i++) {
            ShowImageObject sio = new ShowImageObject();
            sio.sImg = img[i];
            sio.sTitle = "";
            sio.sDescript = "";
            sio.isSelfHlep = true;
            data.add(sio);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        // The int page is boxed to an Integer to be stored as a Serializable.
        bundle.putSerializable("curror", page);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles only the header back button; other ids fall through without effect.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notice_content_back_btn:
                    onFinishRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // onFinishRefresh already sets the result and calls finish, so super.onBackPressed runs on
        // an activity that is finishing.
        onFinishRefresh();
        super.onBackPressed();
    }

    private void onFinishRefresh() {
        Intent data = new Intent();
        // The caller receives result code 0x55 (85) with an empty intent from both back paths.
        setResult(0x55, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before teardown, since a request may still have it
        // showing.
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        super.onDestroy();
    }
}
