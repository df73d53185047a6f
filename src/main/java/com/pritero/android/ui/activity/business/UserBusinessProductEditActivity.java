/*
 * Lets a merchant enter a title and a description for a new product with one picture, then submits
 * them through ProductRunnable on a background thread. The picture path and the "pid" come from
 * the launch intent. The picture is shown and registered with ImgGetUtil, and onDestroy clears it
 * from there. Description text can be dictated through the system recognizer, whose result arrives
 * in onActivityResult, or through the iFlytek RecognizerDialog; either way the recognized text is
 * appended. When bIsVoice is false, the system voice button is hidden and the iFlytek one shown.
 * Submitting checks the title and then the description for emptiness, then sends an "add" request
 * under a single-flight lock. On success the screen sets result 11 and finishes.
 */
package com.pritero.android.ui.activity.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.ImageObject;
import com.pritero.android.tools.msc.MscSpeakModel;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.ProductRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.android.ui.util.ImgGetUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 修改产品:新增产品
 */
public class UserBusinessProductEditActivity extends BaseActivity {
    private Context mContext = this;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Add-image dialog, handed to initCamera and shown when the picture's close button is tapped.
     */
    private CustomProgressDialog mCustomImageDialog;
    private ProductRunnable mProductRunnable;
    /**
     * True while an add request is in flight; the request's callback resets it.
     */
    private boolean mProductRunnableLock = false;
    private EditText mUserBusinessProductEditContent;
    private EditText mUserBusinessProductEditContentTitle;
    private ImageView mUserBusinessProductEditImage;
    private ImageButton mUserBusinessProductEditImageClose;

    /**
     * Request code for the system speech recognizer; onActivityResult matches on it.
     */
    public final static int RESULT_VOICE = 1;

    /**
     * Path of the product picture; replaced by the "imgPath" extra and used as the upload file.
     */
    private String mPicPath = "";

    /**
     * Product id from the "pid" extra, sent unchanged with the add request.
     */
    private String mPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_business_product_edit);
        fillData();
        builderUI();
    }

    private void fillData() {
        // Unlike the notice screen, dialogs created here are set to be cancellable with back.
        CustomProgressDialog.setBackCanncel(true);
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        mCustomImageDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mAddImageLayout);
        // The activity field is initialized at construction, so it is already set here even though
        // it is declared further down.
        initCamera(activity, mCustomImageDialog);
        initHeader();
    }

    private void initHeader() {
        Button mBackBtn = (Button) findViewById(R.id.user_business_product_edit_back);
        mBackBtn.setOnClickListener(onClick);
        Button mPostBtn = (Button) findViewById(R.id.user_business_product_edit_success);
        mPostBtn.setOnClickListener(onClick);
    }

    private void builderUI() {
        mPicPath = getIntent().getStringExtra("imgPath");
        mPid = getIntent().getStringExtra("pid");
        mUserBusinessProductEditImage = (ImageView) findViewById(R.id.user_business_product_edit_image);
        // When getimage returns null, the image view and the ImgGetUtil post list are left
        // untouched.
        ImageObject imgobj = CommonUtil.getimage(mPicPath);
        if(imgobj != null){
            ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, mUserBusinessProductEditImage);
            ImgGetUtil.addPostImageObject(imgobj);
        }
        mUserBusinessProductEditImageClose = (ImageButton) findViewById(R.id.user_business_product_edit_image_close);
        mUserBusinessProductEditImageClose.setOnClickListener(onClick);
        Button mUserBusinessProductEditVoice = (Button) findViewById(R.id.user_business_product_edit_voice_btn);
        mUserBusinessProductEditVoice.setOnClickListener(onClick);
        Button mUserBusinessProductEditVoice2 = (Button) findViewById(R.id.user_business_product_edit_voice_btn2);
        // With voice disabled in the config, the system voice button is hidden and the iFlytek
        // dialog is built with the "appid=" parameter instead.
        if(!ManageData.mConfigObject.bIsVoice){
            mUserBusinessProductEditVoice.setVisibility(View.GONE);
            isrDialog2 = new RecognizerDialog(mContext, "appid=" + mAppid);
            if(isrDialog2 != null)
                mUserBusinessProductEditVoice2.setVisibility(View.VISIBLE);
        }
        // The listener is attached whether or not the iFlytek button is visible.
        mUserBusinessProductEditVoice2.setOnClickListener(onClick);
        mUserBusinessProductEditContent = (EditText) findViewById(R.id.user_business_product_edit_content);
        mUserBusinessProductEditContentTitle = (EditText) findViewById(R.id.user_business_product_edit_content_title);
    }

    private void checkPostNull() {
        // The title is checked before the description, so at most one toast appears per tap.
        if (mUserBusinessProductEditContentTitle.getText().length() < 1) {
            mApplicationUtil.ToastShow(mContext, getString(R.string.User_Text_BusinessesProductTitleEmpty));
        } else if (mUserBusinessProductEditContent.getText().length() < 1) {
            mApplicationUtil.ToastShow(mContext, getString(R.string.User_Text_BusinessesProductEditEmpty));
        } else {
            CustomProgressDialog.show(mCustomProgressDialog);
            productRunnable();
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_business_product_edit_back:
                    finish();
                    break;
                case R.id.user_business_product_edit_success:
                    checkPostNull();
                    break;
                case R.id.user_business_product_edit_image_close:
                    // The close button on the picture opens the add-image dialog rather than
                    // removing the image directly.
                    CustomProgressDialog.show(mCustomImageDialog);
                    break;
                case R.id.user_business_product_edit_voice_btn:
                    // The recognizer's answer comes back in onActivityResult under RESULT_VOICE.
                    CommonUtil.startVoiceCall(UserBusinessProductEditActivity.this, RESULT_VOICE);
                    break;
                case R.id.user_business_product_edit_voice_btn2:
                    setXunFei();
                    break;
                default:
                    break;
            }
        }
    };
    
    // 语音听写UI
    private RecognizerDialog isrDialog2;
    /**
     * Value placed after "appid=" when the iFlytek dialog is created.
     */
    private String mAppid = "YOUR_APP_ID";
    private Activity activity = this;
    
    /**
     * Each call configures the "vsearch" engine at 16 kHz, shows the dialog and installs a new
     * listener, so accumulated text starts empty for every session.
     */
    private void setXunFei() {
        if(isrDialog2 != null){
            // 设置参数
            isrDialog2.setEngine("vsearch", null, null);
            isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
            isrDialog2.show();
            isrDialog2.setListener(new RecognizerDialogListener() {
                MscSpeakModel data = new MscSpeakModel();
                // 在线识别结果监听
                @Override
                public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
                    // A null batch adds nothing to the accumulated text.
                    if (results != null) {
                        StringBuilder builder = new StringBuilder();
                        for (RecognizerResult recognizerResult : results) {
                            builder.append(recognizerResult.text);
                        }
                        // Each batch of results is appended to the text already recognised in this
                        // session. The model is created once per listener, so its text builds up
                        // across that listener's batches.
                        if (data.speakString == null)
                            data.speakString = String.valueOf(builder);
                        else
                            data.speakString += builder;
                    }
                }

                // 在线识别会话结束监听
                @Override
                public void onEnd(SpeechError error) {
                    // Empty sessions leave the description alone and the dialog open; otherwise
                    // the text is appended with no separator, e.g. "red" plus "cup" gives
                    // "redcup", and the cursor moves to the end.
                    if (data.speakString != null && !data.speakString.equals("")) {
                        mUserBusinessProductEditContent.setText(mUserBusinessProductEditContent.getText().toString() + data.speakString);
                        mUserBusinessProductEditContent.setFocusable(true);
                        mUserBusinessProductEditContent.requestFocus();
                        mUserBusinessProductEditContent.setSelection(mUserBusinessProductEditContent.length());
                        isrDialog2.dismiss();
                    }
                }
            });
        }
    }

    /** 发布商品接口 */
    private void productRunnable() {
        // Ignores repeated submits while a request is pending.
        if (!mProductRunnableLock) {
            CustomProgressDialog.show(mCustomProgressDialog);
            mProductRunnableLock = true;
            if (mProductRunnable == null) {
                mProductRunnable = new ProductRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        // Codes 0, 27 and 29 to 32 are handled exactly like the default: obj's
                        // text is toasted. Only what 1 is treated as success.
                        switch (msg.what) {
                            /** 失败 */
                            case 0:
                            case 27:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                            /** 成功 */
                            case 1:
                                mApplicationUtil.ToastShow(mContext, getString(R.string.User_Prouduct_Add_Success));
                                Intent intent = new Intent();
                                // The caller gets result code 11 with an empty intent when the
                                // product is added.
                                setResult(11, intent);
                                finish();
                                break;
                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        // The lock is released and the dialog hidden after every outcome, so a
                        // failed submit can be retried.
                        mProductRunnableLock = false;
                        CustomProgressDialog.hide(mCustomProgressDialog);
                    }
                });
            }
            // The title and description are read when the request starts, not when the screen was
            // opened.
            mProductRunnable.mTitle = mUserBusinessProductEditContentTitle.getText().toString();
            mProductRunnable.mDescript = mUserBusinessProductEditContent.getText().toString();
            mProductRunnable.mOperation = "add";
            mProductRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            // The upload file is built from mPicPath as it stands when the request starts.
            mProductRunnable.mImgFile = new File(mPicPath);
            mProductRunnable.mPid = mPid;
            new Thread(mProductRunnable).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with code 0 (Activity.RESULT_CANCELED) are ignored for every request code.
        if (resultCode != 0) {
            switch (requestCode) {
                case RESULT_VOICE:
                    if (resultCode == Activity.RESULT_OK) {
                        ArrayList<String> matches = data
                                .getStringArrayListExtra("android.speech.extra.RESULTS");
                        // Only the first entry of the recognizer's candidate list is used.
                        String content = matches.get(0);
                        mUserBusinessProductEditContent.setText(mUserBusinessProductEditContent.getText()
                                .toString() + content);
                        mUserBusinessProductEditContent.setFocusable(true);
                        mUserBusinessProductEditContent.requestFocus();
                        mUserBusinessProductEditContent.setSelection(mUserBusinessProductEditContent
                                .length());
                    }
                    break;
                // Camera capture: the temp file is handed to the crop step, which reports back
                // under request code 97.
                case 98:// 拍照
                    if (requestCode != RESULT_OK) {
                        File temp = new File(Constants.SDCARD_IMG_PATH + mTempName);
                        CommonUtil.startPhotoZoom(this, 97, Uri.fromFile(temp), 0,
                                0);
                    }
                    break;
                // After cropping, the picture is reloaded from mPicPath; the add-image dialog is
                // hidden only if that load succeeds.
                case 97:// 缩放后图片返回
                    if (requestCode != RESULT_OK) {
                        if(CommonUtil.mTempImageUri != null){
                            ImageObject imgobj = CommonUtil.getimage(mPicPath);
                            if(imgobj != null){
                                ImgGetUtil.setBitmapImageView(imgobj.ImgBitmap, mUserBusinessProductEditImage);
                                ImgGetUtil.addPostImageObject(imgobj);
                                CustomProgressDialog.hide(mCustomImageDialog);
                            }
                        }
                    }
                    break;
                // Gallery pick: the chosen URI goes to the same crop step under request code 97.
                case 99:// 缩放
                    if (resultCode == RESULT_OK) {
                        CommonUtil.startPhotoZoom(this, 97, data.getData(), 0,
                                0);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the image objects this screen added to ImgGetUtil and dismisses both dialogs
        // before teardown.
        ImgGetUtil.delPostImageObject();
        CustomProgressDialog.dismiss(mCustomImageDialog);
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        super.onDestroy();
    }
}
