/*
 * Shows the detail page for one record whose id arrives as the "id" intent extra, and links from
 * it to its notices, album, website, comment, hiring and promotion screens. onCreate reads the id
 * and binds the views, then starts three background loads: the record itself, its latest notice
 * and its comment count; tapping the image starts a fourth load for album categories. Each load
 * pairs a boolean lock with one lazily built runnable whose callback fills the views and clears
 * the lock. Click handlers that need the loaded record do nothing until the first load has stored
 * it in mGongZhongObj.
 */
package com.pritero.android.ui.activity.tradearea;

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
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.data.object.tradearea.CommentObject;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.tools.weburl.WebUrlActivity;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.gongzhong.GongZhongImageActivity;
import com.pritero.android.ui.activity.gongzhong.GongZhongNoticeListActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductTypeRunnable;
import com.pritero.android.ui.runnable.tradearea.CommentRunnable;
import com.pritero.android.ui.runnable.tradearea.GongZhongNoticeRunnable;
import com.pritero.android.ui.runnable.tradearea.GongZhongRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;

public class GongZhongShowActivity extends BaseActivity
{

    /**
     * The activity itself, used as the context for toasts, intents and the phone dialer.
     */
    private Context mContext = GongZhongShowActivity.this;
    private GongZhongObject mGongZhongObj;
    /**
     * Record id as a string; fillData closes the activity when it is missing or empty, and most
     * requests convert it with Common.objectToInteger.
     */
    private String sId;
    /**
     * True while an album-category request is running, so repeated taps on the image do not start
     * a second thread.
     */
    private boolean mProductTypeRunnableLock;
    private ProductTypeRunnable mProductTypeRunnable;
    // 列表类型
    private ArrayList<ProductTypeObject> mProductTypes;

    // 评论
    private TextView mCommentNum;

    /**
     * Latest comment result; only its sNumCount is shown, through setCommentNum.
     */
    private CommentObject mCommentObject;
    private CommentRunnable mCommentRunnable;
    /**
     * Set when a comment request starts and cleared in its callback, so a second request cannot
     * overlap the first.
     */
    private boolean mCommentRunnableLock;

    private TextView mTopTitle;
    private TextView mOpenTime;
    private TextView mOpenDay;
    private TextView mPhone;
    private ImageView mImage;
    private TextView mImageNum;
    private TextView mAddress;
    private TextView mDistance;
    private TextView mDiscript;
    private TextView mGongGao;
    private LinearLayout mToUrlLayout;

    /**
     * One dialog shared by every loader; created in fillData and dismissed in onDestroy.
     */
    private CustomProgressDialog mCustomProgressDialog;

    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Every id handled here belongs to a view registered with this listener in initHeader
            // or initContent.
            switch (v.getId())
            {
            case R.id.common_top_back_btn:// 后退
                finish();
                break;
            case R.id.gong_zhong_show_to_here_layout:
                // mGongZhongObj stays null until the record load succeeds, so this and the other
                // record-based cases do nothing before then.
                if (mGongZhongObj != null)
                    showMapChose(mGongZhongObj.sCoordx, mGongZhongObj.sCoordy, mContext);
                break;
            case R.id.gong_zhong_show_phone_layout:
                // The number is read back from the view that setContent fills, so before the load
                // it is empty and no dial starts.
                String phone = mPhone.getText().toString();
                if (!CommonUtil.strIsNull(phone))
                    CommonUtil.startPhoneDial(mContext, phone);
                break;
            case R.id.gong_zhong_show_to_gongzhong_list:
                Intent intent = new Intent(mContext, GongZhongNoticeListActivity.class);
                Bundle bundle = new Bundle();
                // The notice list gets only the record id; it needs no loaded record, so this
                // works before the load finishes.
                bundle.putString("id", Common.objectToString(sId));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.gong_zhong_to_url_btn:
                if (mGongZhongObj != null)
                {
                    intent = new Intent(mContext, WebUrlActivity.class);
                    bundle = new Bundle();
                    bundle.putString("id", Common.objectToString(sId));
                    // The website screen gets the record name as well as the id, which is why this
                    // case waits for the record.
                    bundle.putString("name", mGongZhongObj.sName);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.gong_zhong_show_img:
                startProductTypeRunnable();
                break;
            case R.id.gong_zhong_comment_show:
                if (mGongZhongObj != null)
                {
                    intent = new Intent(mContext, WebUrlViewActivity.class);
                    // The comment page uses the record id directly as cid, so sId "42" gives
                    // cid=42.
                    int rand = Common.objectToInteger(mGongZhongObj.sId);
                    String url = "http://www.app-portal.example/download/words?tb=0&cid=" + rand;
                    // The user id is appended only when login type is 1 and the user is logged in;
                    // otherwise the page opens without uid.
                    if (ManageData.mConfigObject.iLoginType == 1 && ManageData.mConfigObject.bIsLogin)
                    {
                        url += "&uid=" + ManageData.mConfigObject.sLoginId;
                    }

                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.Gong_Zhong_Comment_Text));
                    // All three web-page cases pass the same three extras and differ only in url
                    // and title.
                    intent.putExtra("noshowloading", true);
                    startActivity(intent);
                }
                break;
            case R.id.gong_zhong_zhaoping_show:
                if (mGongZhongObj != null)
                {
                    intent = new Intent(mContext, WebUrlViewActivity.class);
                    // The uid is the record id plus 1033421, so sId "5" gives uid=1033426; the
                    // promotion case builds the same uid and differs only in cmd=1.
                    int rand = 1033421 + Common.objectToInteger(mGongZhongObj.sId);
                    String url = "http://www.app-portal.example/download/news?tb=0&uid=" + rand + "&cmd=0";

                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.Gong_Zhong_ZhaoPing_Text));
                    intent.putExtra("noshowloading", true);
                    startActivity(intent);
                }
                break;
            case R.id.gong_zhong_chuxiao_show:
                if (mGongZhongObj != null)
                {
                    intent = new Intent(mContext, WebUrlViewActivity.class);
                    // Same uid rule as the hiring case, with cmd=1 instead of cmd=0.
                    int rand = 1033421 + Common.objectToInteger(mGongZhongObj.sId);
                    String url = "http://www.app-portal.example/download/news?tb=0&uid=" + rand + "&cmd=1";
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.Gong_Zhong_ChuXiao_Text));
                    intent.putExtra("noshowloading", true);
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_zhong_show);
        // fillData must run first: it sets sId and binds the views that every callback below
        // writes to.
        fillData();
        // The three loads run on separate threads at the same time, so their callbacks may arrive
        // in any order.
        startGongZhongnOneRunnable();
        startGongZhongnNoticeRunnable();
        startCommentRunnable();
    }

    private void fillData()
    {
        // The dialog is created before the id check, so onDestroy has a dialog to dismiss even
        // when the activity closes right away.
        mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.Default);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            // bundle.get returns an Object, so an id passed as a number or as a string both end up
            // as text through toString.
            Object id = bundle.get("id");
            if (id != null)
                sId = id.toString();
        }
        // A missing extra leaves sId null, and an empty one fails this same check; either way the
        // activity closes instead of binding views.
        if (CommonUtil.strIsNull(sId))
        {
            finish();
        }
        else
        {
            initHeader();
            initContent();
        }
    }

    private void initHeader()
    {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mBackBtn.setOnClickListener(onClick);
        // Placeholder title; setContent replaces it with the record name once the record loads.
        mTopTitle.setText("公众详情");
    }

    private void initContent()
    {
        mOpenTime = (TextView) findViewById(R.id.gong_zhong_show_open_time);
        mOpenDay = (TextView) findViewById(R.id.gong_zhong_show_open_day);
        LinearLayout mToHereLay = (LinearLayout) findViewById(R.id.gong_zhong_show_to_here_layout);
        LinearLayout mPhoneLay = (LinearLayout) findViewById(R.id.gong_zhong_show_phone_layout);
        LinearLayout mToGongZhong = (LinearLayout) findViewById(R.id.gong_zhong_show_to_gongzhong_list);

        mToHereLay.setOnClickListener(onClick);
        mPhoneLay.setOnClickListener(onClick);
        mToGongZhong.setOnClickListener(onClick);

        mPhone = (TextView) findViewById(R.id.gong_zhong_show_phone);
        mImage = (ImageView) findViewById(R.id.gong_zhong_show_img);
        mImage.setOnClickListener(onClick);
        mImageNum = (TextView) findViewById(R.id.gong_zhong_show_img_num);
        mAddress = (TextView) findViewById(R.id.gong_zhong_show_address);
        mDistance = (TextView) findViewById(R.id.gong_zhong_show_distance);
        mDiscript = (TextView) findViewById(R.id.gong_zhong_show_discript);
        mGongGao = (TextView) findViewById(R.id.gong_zhong_show_gonggao);
        // The website row keeps its layout visibility until setContent shows it for records with
        // sHaveUrl equal to 1.
        mToUrlLayout = (LinearLayout) findViewById(R.id.gong_zhong_show_to_url);
        Button mToUrl = (Button) findViewById(R.id.gong_zhong_to_url_btn);
        mToUrl.setOnClickListener(onClick);

        // 评论
        LinearLayout mCommentsLayout = (LinearLayout) findViewById(R.id.gong_zhong_comment_show);
        mCommentsLayout.setOnClickListener(onClick);
        // 说说数
        mCommentNum = (TextView) findViewById(R.id.gong_zhong_comment_have_num_str2);

        // 招聘
        LinearLayout mZhaoPingLayout = (LinearLayout) findViewById(R.id.gong_zhong_zhaoping_show);
        mZhaoPingLayout.setOnClickListener(onClick);

        // 促销
        LinearLayout mChuXiaoLayout = (LinearLayout) findViewById(R.id.gong_zhong_chuxiao_show);
        mChuXiaoLayout.setOnClickListener(onClick);
    }

    private void setContent()
    {
        // With no record there is nothing to show, so the page closes.
        if (mGongZhongObj == null)
        {
            finish();
        }
        else
        {
            ApplicationUtil.getManageData();
            // The image is fetched in the background from the record's sImg address and set on
            // mImage when it arrives.
            ManageData.mAsynImageLoader.showImageAsyn(mImage, mGongZhongObj.sImg, -1);
            mTopTitle.setText(mGongZhongObj.sName);
            // Start and end times are joined with a dash, so "08:00" and "18:00" show as "08:00 -
            // 18:00".
            mOpenTime.setText(mGongZhongObj.sOpenStartTime + " - " + mGongZhongObj.sOpenEndTime);
            mOpenDay.setText(mGongZhongObj.sOpenDay);
            mPhone.setText(mGongZhongObj.sPhone);

            mImageNum.setText("点击查看相册");
            mAddress.setText(mGongZhongObj.sAddress);
            mDistance.setText(mGongZhongObj.sDistance);
            mDiscript.setText(mGongZhongObj.sDescript);
            // Only the value 1 reveals the website row; any other value leaves it as the layout
            // defines it.
            if (mGongZhongObj.sHaveUrl == 1)
                mToUrlLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing here keeps the dialog from outliving the activity's window.
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        super.onDestroy();
    }

    private boolean mGongZhongOneRunnableLock = false;
    private GongZhongRunnable mGongZhongOneRunnable;
    /**
     * Counts retries after failed record loads; it is never reset, so the retry limit covers the
     * whole life of the activity.
     */
    private int mRunnableNum = 0;

    private void startGongZhongnOneRunnable()
    {
        // The lock blocks a second start while a request is running; the callback clears it.
        if (!mGongZhongOneRunnableLock)
        {
            mGongZhongOneRunnableLock = true;
            CustomProgressDialog.show(mCustomProgressDialog);
            // The runnable and its callback are built once; later calls only reset its fields and
            // run it on a new thread.
            if (mGongZhongOneRunnable == null)
            {
                mGongZhongOneRunnable = new GongZhongRunnable(new IRefreshUIContainer()
                {
                    @Override
                    public void refreshUI(Message msg)
                    {
                        switch (msg.what)
                        {
                        case 0:
                            // Code 0 is a failure: counts 0, 1 and 2 each trigger a retry, and the
                            // fourth failure, with the count at 3, shows the message and closes
                            // the page.
                            if (mRunnableNum < 3)
                            {
                                // The lock is cleared before the restart, or
                                // startGongZhongnOneRunnable would see it still set and return
                                // without retrying.
                                mGongZhongOneRunnableLock = false;
                                startGongZhongnOneRunnable();
                                mRunnableNum++;
                            }
                            else
                            {
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                finish();
                            }
                            break;
                        case 1:
                            // Code 1 carries the loaded record in msg.obj.
                            mGongZhongObj = (GongZhongObject) msg.obj;
                            if (mGongZhongObj != null)
                                setContent();
                            else
                                return;
                            break;
                        default:
                            // Any other code carries a message in msg.obj, shown as a toast while
                            // the page stays open.
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                        }
                        CustomProgressDialog.hide(mCustomProgressDialog);
                        mGongZhongOneRunnableLock = false;

                    }
                });
            }
            // Request fields are reassigned on every start because the same runnable object is
            // reused for retries.
            mGongZhongOneRunnable.mCaseType = 2;
            mGongZhongOneRunnable.mId = Common.objectToInteger(this.sId);
            mGongZhongOneRunnable.mCoord_X = "0";
            mGongZhongOneRunnable.mCoord_Y = "0";
            // Real coordinates are sent only when the chosen city equals the GPS city; otherwise
            // both stay "0".
            if (ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity))
            {
                mGongZhongOneRunnable.mCoord_X = ManageData.mConfigObject.longitude;
                mGongZhongOneRunnable.mCoord_Y = ManageData.mConfigObject.latitude;
            }
            // A Runnable can run on many threads, so each retry starts a fresh Thread over the
            // same object.
            new Thread(mGongZhongOneRunnable).start();
        }
    }

    private GongZhongNoticeRunnable mGongZhongNoticeRunnable;
    private boolean mGongZhongNoticeRunnableLock = false;

    /**
     * Loads the latest notice for this record into mGongGao, with the same lock and lazy-runnable
     * pattern as the record load.
     */
    private void startGongZhongnNoticeRunnable()
    {
        if (!mGongZhongNoticeRunnableLock)
        {
            mGongZhongNoticeRunnableLock = true;
            CustomProgressDialog.show(mCustomProgressDialog);
            if (mGongZhongNoticeRunnable == null)
            {
                mGongZhongNoticeRunnable = new GongZhongNoticeRunnable(new IRefreshUIContainer()
                {
                    @Override
                    public void refreshUI(Message msg)
                    {
                        switch (msg.what)
                        {
                        // Code 1 carries the notice; its sContent becomes the notice text.
                        case 1:
                            NoticeObject item = (NoticeObject) msg.obj;
                            if (item != null)
                            {
                                if (mGongGao != null)
                                    mGongGao.setText(item.sContent);
                            }
                            else
                                return;
                            break;
                        // Code 999 means there is no notice, so a fixed placeholder is shown
                        // instead of a toast.
                        case 999:
                            if (mGongGao != null)
                                mGongGao.setText("暂无公告");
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
            // Fields are set on each call before the thread starts, since the runnable is shared
            // between calls.
            mGongZhongNoticeRunnable.mCaseType = 5;
            mGongZhongNoticeRunnable.mId = Common.objectToInteger(this.sId);
            new Thread(mGongZhongNoticeRunnable).start();
        }
    }

    /**
     * Loads the comment count for this record and shows it through setCommentNum.
     */
    private void startCommentRunnable()
    {
        if (!mCommentRunnableLock)
        {
            mCommentRunnableLock = true;
            CustomProgressDialog.show(mCustomProgressDialog);
            if (mCommentRunnable == null)
            {
                mCommentRunnable = new CommentRunnable(new IRefreshUIContainer()
                {
                    @Override
                    public void refreshUI(Message msg)
                    {
                        switch (msg.what)
                        {
                        case 1:
                            // The object is kept in a field; only its count reaches the view.
                            mCommentObject = (CommentObject) msg.obj;
                            if (mCommentObject != null)
                                setCommentNum(mCommentObject.sNumCount);
                            break;
                        default:
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                        }
                        mCommentRunnableLock = false;
                        CustomProgressDialog.hide(mCustomProgressDialog);
                    }
                });
            }
            // The record id is sent as mCid, the same number the comment web page uses as cid.
            mCommentRunnable.mCid = Common.objectToInteger(this.sId);
            mCommentRunnable.mCaseType = 2;
            new Thread(mCommentRunnable).start();
        }
    }

    /**
     * Writes the count as text, so 12 shows as "12"; the null check covers calls before the view
     * is bound.
     */
    private void setCommentNum(int num)
    {
        if (mCommentNum != null)
        {
            mCommentNum.setText(num + "");
        }
    }

    /**
     * Started by tapping the image; on success it opens the album screen with the category list
     * and the record id.
     */
    private void startProductTypeRunnable()
    {
        if (!mProductTypeRunnableLock)
        {
            CustomProgressDialog.show(mCustomProgressDialog);
            mProductTypeRunnableLock = true;
            if (mProductTypeRunnable == null)
            {
                mProductTypeRunnable = new ProductTypeRunnable(new IRefreshUIContainer()
                {
                    @Override
                    public void refreshUI(Message msg)
                    {
                        switch (msg.what)
                        {
                        case 1:
                            ArrayList<ProductTypeObject> mlist = (ArrayList<ProductTypeObject>) msg.obj;

                            // A synthetic "all" entry with id "0" always comes first, so two
                            // categories from the server give a list of three.
                            ProductTypeObject allItem = new ProductTypeObject();
                            allItem.sId = "0";
                            allItem.sName = "全部";
                            // A new list is built on every success, so categories from an earlier
                            // tap are not repeated.
                            mProductTypes = new ArrayList<ProductTypeObject>();
                            mProductTypes.add(allItem);

                            if (mlist != null)
                            {
                                mProductTypes.addAll(mlist);
                                // The returned list is emptied after its items are copied;
                                // mProductTypes keeps them.
                                mlist.clear();
                            }
                            Intent intent = new Intent(GongZhongShowActivity.this, GongZhongImageActivity.class);
                            // The album screen receives the categories under "listtype" and the id
                            // as a string under "uid".
                            intent.putExtra("listtype", mProductTypes);
                            intent.putExtra("uid", sId);
                            startActivity(intent);
                            break;
                        case 999:
                            // Code 999 means nothing has been posted; a toast is shown and the
                            // album screen is not opened.
                            mApplicationUtil.ToastShow(mContext, "暂无发布");
                            break;
                        default:
                            mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            break;
                        }
                        CustomProgressDialog.hide(mCustomProgressDialog);
                        mProductTypeRunnableLock = false;
                    }
                });
            }
            // This request takes the id as the raw string, unlike the other loaders, which convert
            // it to an integer.
            mProductTypeRunnable.mUid = this.sId;
            mProductTypeRunnable.mState = 0;
            mProductTypeRunnable.mOperation = "list";
            new Thread(mProductTypeRunnable).start();
        }
    }
}
