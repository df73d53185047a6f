/*
 * Lets the user file a complaint about a cash coupon order passed in under "item", with a text
 * description, up to four photos and the current coordinates. onCreate runs initHeader,
 * initContent and setAddImg; initContent creates a progress dialog and an image-picker dialog and
 * passes the picker to initCamera. Gallery and camera results come back through onActivityResult,
 * which sends them to cropping with request 97. The cropped result is then added to the static
 * CashCouponRequestRunnable.mThumbList and to the on-screen image strip. Posting checks that the
 * text is not blank, then fills a reused CashCouponRequestRunnable and runs it on a new thread,
 * with a lock that blocks a second post until the callback runs.
 */
package com.pritero.android.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRequestRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;

/**
 * 现金券订单投诉页面
 */
public class UserCashContentRequestActivity extends BaseActivity {

    private Activity activity = UserCashContentRequestActivity.this;
    private CashCouponObject mCashOrderObj;
    //照片功能
    private int mPicNum = 0; //记录已上传几张图片
    /**
     * Once mPicNum reaches this value, the add-image button is hidden, so no more images can be
     * picked.
     */
    private int mMaxPicNum = 4;//最多上传的图片数量
    private CustomProgressDialog mCustomImageDialog;
    private boolean mChangLogo = false;
    private ImageView mPicSrc;
    private LinearLayout mImageLay;
    private TextView mImageAddStr;
    private Context mContext = UserCashContentRequestActivity.this;
    private TextView mSpeakContent;
    private CustomProgressDialog mCustomProgressDialog;
    private CashCouponRequestRunnable mCashCouponRequestRunnable;
    /**
     * Set while a post is in flight and cleared in its callback, which makes repeated taps on the
     * post button no-ops.
     */
    private boolean mCashCouponRequestRunnableLock;
    private String mCoord_x;
    private String mCoord_y;
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_top_back_btn: // 返回
                    finish();
                    break;
                case R.id.cash_content_request_post_btn: // 投诉
                    checkNullString();
                    break;
                case R.id.cash_content_request_add_img_old: // 上传图片
                    // Tapping the add-image view only opens the picker dialog; the rest of the
                    // flow continues in onActivityResult.
                    CustomProgressDialog.show(mCustomImageDialog);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cash_content_request);
        fillData();
    }

    private void fillData() {
        initHeader();
        initContent();
        setAddImg();
    }

    private void initHeader() {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mBackBtn.setOnClickListener(onClick);
        mTopTitle.setText("投诉");

    }

    private void initContent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCashOrderObj = (CashCouponObject) bundle.get("item");
        }
        // With no order, finish() is called and the dialogs and post button are never set up.
        if (mCashOrderObj == null) {
            finish();
        } else {
            mCustomProgressDialog = CustomProgressDialog.createDialog(this);
            CustomProgressDialog.setBackCanncel(false);
            mCustomImageDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mAddImageLayout);
            initCamera(activity, mCustomImageDialog);

            mSpeakContent = (TextView) findViewById(R.id.cash_content_request_add_content);
            Button mPostBtn = (Button) findViewById(R.id.cash_content_request_post_btn);
            mPostBtn.setOnClickListener(onClick);
        }
    }

    /**
     * 设置加图片
     */

    private void setAddImg() {
        mPicSrc = (ImageView) findViewById(R.id.cash_content_request_add_img_old);
        mPicSrc.setOnClickListener(onClick);
        mImageLay = (LinearLayout) findViewById(R.id.cash_content_request_add_img_linearlayout);
        mImageAddStr = (TextView) findViewById(R.id.cash_content_request_add_img_text);
    }


    /**
     * 检查是否为空 发送请求
     */
    private void checkNullString() {
        // The text is trimmed only for this check, so whitespace-only input is rejected; the post
        // itself sends the untrimmed text.
        String content = mSpeakContent.getText().toString().trim();
        if (content.length() < 1) {
            mApplicationUtil.ToastShow(mContext, "投诉不能为空");
            mSpeakContent.requestFocus();
        } else {
            startPostSpeak();
        }
    }

    /**
     * 返回加图片结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop returns early, without reaching the super call at the end.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 99:// 相册
                if (requestCode == -1)
                    break;
                // The gallery result's Uri is sent to cropping, and the crop comes back here as
                // request 97.
                CommonUtil.startPhotoZoom(activity, 97, data.getData(), 0, 0);
                break;
            case 98:// 相机
                if (requestCode == -1)
                    break;
                // The camera image is read from the shared image folder under mTempName and then
                // sent to cropping.
                File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
                CommonUtil.startPhotoZoom(activity, 97, Uri.fromFile(temp), 0, 0);
                break;
            case 97: // 图片裁剪
                if (requestCode == -1)
                    break;
                // No cropped image Uri means there is nothing to add.
                if (CommonUtil.mTempImageUri == null)
                    break;
                // The thumbnail list is static, so on the first image it is cleared of paths that
                // may be left from an earlier complaint.
                if (mPicNum == 0) { // 如果是第一次上传则清空集合
                    CashCouponRequestRunnable.mThumbList.clear();
                }
                mPicPath = Constants.SDCARD_IMG_CUT_TEMP;
                // Each image is saved under its own index: thumb0.jpg, thumb1.jpg and so on.
                ImageObject imgobj = CommonUtil.getimage(mPicPath, Constants.SDCARD_IMG_PATH + "thumb" + mPicNum + ".jpg");
                if (imgobj != null) {
                    CashCouponRequestRunnable.mThumbList.add(imgobj.Path);
                    mChangLogo = true;
                    mPicNum += 1;
                    // Each thumbnail is a 50-unit square scaled by BaseActivity.mUseDP; for
                    // example, 2.0 gives 100 by 100 pixels.
                    Integer mPicNumImg = (int) (BaseActivity.mUseDP * 50.0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPicNumImg, mPicNumImg);
                    params.setMargins(0, 0, 13, 0);
                    ImageView imageView = new ImageView(mContext); //创建imageView
                    ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, imageView);//设置图片
                    ImgGetUtil.addPostImageObject(imgobj);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(params);
                    // Inserting at mPicNum - 1 keeps the images in pick order, before any later
                    // children of the layout.
                    mImageLay.addView(imageView, mPicNum - 1);
                    if (mPicNum >= mMaxPicNum) {
                        mPicSrc.setVisibility(View.GONE);
                    }
                    // The picker dialog is hidden only when an image was added; if getimage
                    // returns null, it stays open.
                    CustomProgressDialog.hide(mCustomImageDialog);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        CustomProgressDialog.dismiss(mCustomImageDialog);
        super.onDestroy();
    }


    /**
     * 上传投诉
     */
    private void startPostSpeak() {
        if (!mCashCouponRequestRunnableLock) {
            CustomProgressDialog.show(mCustomProgressDialog);
            mCashCouponRequestRunnableLock = true;
            if (mCashCouponRequestRunnable == null) {
                mCashCouponRequestRunnable = new CashCouponRequestRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                mApplicationUtil.ToastShow(mContext, "投诉成功");
                                finish();
                                break;
                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        mCashCouponRequestRunnableLock = false;
                        CustomProgressDialog.hide(mCustomProgressDialog);
                    }
                });
            }
            // The request also carries the static mThumbList filled in onActivityResult, since
            // that list belongs to the runnable class.
            mCashCouponRequestRunnable.mCaseType = 2;
            mCashCouponRequestRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            //现金券id
            mCashCouponRequestRunnable.mId = mCashOrderObj.sId;
            //商家id
            mCashCouponRequestRunnable.mCid = mCashOrderObj.sCId;
            //投诉内容
            mCashCouponRequestRunnable.mDiscript = mSpeakContent.getText().toString();
            //坐标
            if (ManageData.getMapInfo().longitude != null && !ManageData.getMapInfo().longitude.equals("0")) {
                mCoord_x = ManageData.getMapInfo().longitude;
                mCoord_y = ManageData.getMapInfo().latitude;
            } else {
                mCoord_x = ManageData.mConfigObject.longitude;
                mCoord_y = ManageData.mConfigObject.latitude;
            }
            mCashCouponRequestRunnable.mCoord_x = mCoord_x;
            mCashCouponRequestRunnable.mCoord_y = mCoord_y;
            new Thread(mCashCouponRequestRunnable).start();
        }
    }

}
