/*
 * Shows one cash coupon order passed in the intent under "item", then reloads that order from the
 * server and fills the screen with it. onCreate builds the views through fillData and then starts
 * the load request. The load callback replaces mCashOrderObj and calls setContent, which sets the
 * texts, the spaced code, the QR image and the expiry countdown. Buttons open a barcode web page,
 * the store page, the complaint screen, or a confirm dialog that sends a refund request. The
 * refund request uses a second CashCouponUseRunnable with a different case type. Each request has
 * its own boolean lock, so a new start is ignored until that request's callback clears the lock.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.tools.CountDownTimerView;
import com.pritero.android.tools.zxing.decoding.EncodingHandler;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.WebUrlViewActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponUseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.DialogUtil;
import com.pritero.android.ui.util.ImgGetUtil;
import com.pritero.util.Common;

/**
 * 现金券消费详情页面
 */
public class UserCashContentActivity extends BaseActivity {

    private Context mContext = UserCashContentActivity.this;
    private TextView mTopTitle;
    private Button mPayNowBtn, mDeleteBtn;
    private TextView mOldPrice, mTitle, mTotal, mNum, mAddress, mEndTimeStr, mEndTime, mTowCode, mSpportDay, mUseTime;
    private ImageView mBarCode;
    private TextView mPayState;

    /**
     * Starts as the order from the intent and is replaced by the server copy when a load returns a
     * non-null object.
     */
    private CashCouponObject mCashOrderObj;
    /**
     * String form of the order's sId; both requests turn it back into an integer for mOId.
     */
    private String mId;
    private CustomProgressDialog mCustomProgressDialog;
    private CashCouponUseRunnable mCashCouponUseRunnable, mCashCouponUserDeleteRunnable;
    private CountDownTimerView mCountDownTimerView;
    /**
     * Raw coupon code without spaces, set only in setContent, so it stays null until a load
     * succeeds.
     */
    private String mTowCodeStr;

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.common_top_back_btn: // 返回
                    finish();
                    break;
                case R.id.user_cash_content_barcode_to_one: // 到手机里看条码
                    //不能为空
                    if (!CommonUtil.strIsNull(mTowCodeStr)) {
                        intent = new Intent(mContext, WebUrlViewActivity.class);
                        // The code is appended to the query string as it is, with no encoding.
                        String url = "http://www.cashcoupon.example/wap/barcode/index?code=" + mTowCodeStr;
                        intent.putExtra("url", url);
                        intent.putExtra("title", "现金券条码");
                        intent.putExtra("noshowloading", true);
                        // Request code 87 is the same number the refund path passes to setResult.
                        startActivityForResult(intent, 87);
                    }
                    break;
                case R.id.user_cash_content_barcode_pay_now_btn: // 立即支付按钮 ---- 付款
                    // The pay button only shows a toast and sends no request.
                    mApplicationUtil.ToastShow(mContext, "点击了立即支付");
                    break;
                case R.id.user_cash_content_barcode_delete_order: // 申请退单按钮
                    showDialog();
                    break;
                case R.id.user_cash_content_barcode_to_company: // 去店铺按钮
                    intent = new Intent(mContext, CashCouponShowActivity.class);
                    // The store screen receives the order's sGid, turned into a string, under
                    // "id".
                    intent.putExtra("id", Common.objectToString(mCashOrderObj.sGid));
                    startActivity(intent);
                    break;
                case R.id.common_top_post_btn: // 投诉
                    if (mCashOrderObj != null) {
                        intent = new Intent(mContext, UserCashContentRequestActivity.class);
                        // The complaint screen reads the whole order back under "item" and closes
                        // itself if it is missing.
                        intent.putExtra("item", mCashOrderObj);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cash_content_barcode);
        // fillData must run first, because it creates the progress dialog that
        // startCashCouponUseRunnable shows.
        fillData();
        startCashCouponUseRunnable();
    }

    private void fillData() {
        initHeader();
        initContext();
    }

    private void initHeader() {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mBackBtn.setOnClickListener(onClick);
        mTopTitle.setText("现金券消费");

        Button mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
        mPostBtn.setOnClickListener(onClick);
        mPostBtn.setVisibility(View.VISIBLE);
        mPostBtn.setBackgroundResource(R.drawable.ts_btnbj);
        mPostBtn.setText("投诉");
    }

    /**
     * 设置主体内容
     */

    private void initContext() {
        // The dialog is created before the intent check, so it exists even when the order is
        // missing.
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCashOrderObj = (CashCouponObject) bundle.get("item");
        }
        // finish() does not stop onCreate, which still goes on to start the load request; in that
        // case the view fields are never looked up.
        if (mCashOrderObj == null) {
            finish();
        } else {
            mId = Common.objectToString(mCashOrderObj.sId);
            mBarCode = (ImageView) findViewById(R.id.user_cash_content_barcode_img);
            mOldPrice = (TextView) findViewById(R.id.user_cash_content_barcode_old_price);
            mPayState = (TextView) findViewById(R.id.user_cash_content_barcode_pay_state);
            mTitle = (TextView) findViewById(R.id.user_cash_content_barcode_title);
            mTotal = (TextView) findViewById(R.id.user_cash_content_barcode_total);
            mNum = (TextView) findViewById(R.id.user_cash_content_barcode_num);
            mAddress = (TextView) findViewById(R.id.user_cash_content_barcode_address);
            mUseTime = (TextView) findViewById(R.id.user_cash_content_barcode_use_time);

            mEndTimeStr = (TextView) findViewById(R.id.user_cash_content_barcode_end_time_str);
            mEndTime = (TextView) findViewById(R.id.user_cash_content_barcode_end_time);

            mTowCode = (TextView) findViewById(R.id.user_cash_content_barcode_tow_code);
            mPayNowBtn = (Button) findViewById(R.id.user_cash_content_barcode_pay_now_btn);
            mDeleteBtn = (Button) findViewById(R.id.user_cash_content_barcode_delete_order);
            mPayNowBtn.setOnClickListener(onClick);
            mDeleteBtn.setOnClickListener(onClick);
            LinearLayout mToCompany = (LinearLayout) findViewById(R.id.user_cash_content_barcode_to_company);
            mToCompany.setOnClickListener(onClick);
            mSpportDay = (TextView) findViewById(R.id.user_cash_content_barcode_spport_day);
            Button mOneCodeBtn = (Button) findViewById(R.id.user_cash_content_barcode_to_one);
            mOneCodeBtn.setOnClickListener(onClick);
        }
    }


    /**
     * Fills the views from a loaded order. It is called only from the load callback, after
     * initContext has found all the views.
     */
    private void setContent(CashCouponObject item) {
        if (item != null) {
            mOldPrice.setText("￥" + item.sPrice);
            String strpay = "现金支付";
            // sBuyState 0 means pay in store, 1 cash and 2 free; any other value keeps the cash
            // label set just above.
            switch (item.sBuyState) {
                case 0:
                    strpay = "到店支付";
                    break;
                case 1:
                    strpay = "现金支付";
                    break;
                case 2:
                    strpay = "免费领取";
                    break;
            }
            mPayState.setText(strpay);
            mTitle.setText(item.sTitle);
            mTotal.setText("￥" + item.sTotals);
            // Appending an empty string turns sNum into text; if sNum is an int, passing it
            // straight to setText would be read as a resource id.
            mNum.setText(item.sNum + "");
            mAddress.setText(item.sAddress);


            mEndTimeStr.setText("使用有效期：");
            mTowCodeStr = item.sTwoCode;
            mTowCode.setText(subTowCode(item.sTwoCode));
            mUseTime.setText("使用时段：" + item.sUseEnableTime);
            showBarCodeImg(item.sTwoCode, mBarCode);
            // Both times are taken as seconds; their difference becomes the countdown length in
            // milliseconds.
            setTime(mEndTime, Long.valueOf(item.sEndUseTime), Long.valueOf(item.sNowTime));
            String format = "警示:如不进行此操作累计达到%s次，您将在%s天之内无法领取任何商家的现金券。";
            // The warning template has two %s slots, filled in order with sNumber and sIn.
            mSpportDay.setText(String.format(format, item.sNumber, item.sIn));

            // The refund button is only ever made visible here and never hidden, so its starting
            // visibility comes from the layout.
            if (item.sIsCanBack > 0) {
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private String subTowCode(String towCode) {
        // Puts a space after each run of four digits that is not at the end of the string. For
        // example, "1234567890" becomes "1234 5678 90", and "12345678" becomes "1234 5678" with no
        // trailing space.
        return towCode.replaceAll("\\d{4}(?!$)", "$0 ");
    }


    private void setTime(TextView view, Long endTime, Long nowTime) {
        // Example: endTime 1000 and nowTime 940 give 60 s, so 60000 ms counting down in 1000 ms
        // ticks. The view is updated by CountDownTimerView.
        mCountDownTimerView = new CountDownTimerView((endTime - nowTime) * 1000, 1000, view);
        mCountDownTimerView.start();
    }

    /**
     * Encodes a fixed download address with the coupon code appended into a QR bitmap and puts it
     * in the given image view. Before that, it hides the soft keyboard if a view has focus.
     */
    private void showBarCodeImg(String towCode, ImageView img) {
        String contentString = "http://www.app-host.example/download/app?towcode=" + Common.objectToString(towCode);
        if (!contentString.equals("")) {
            //根据字符串生成二维码图片并显示在界面上
            if (getCurrentFocus() != null) {
                // 得到InputMethodManager的实例
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            try {
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 5, 180);
                ImgGetUtil.setBitmapImageView(qrCodeBitmap, img);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 确认退单对话框
     */
    private void showDialog() {
        // Only the confirm button's listener starts the refund request; cancelling does nothing.
        DialogUtil.getINTERNAL().showOkCancel(mContext, 0, R.string.Dialog_Delete_Cash_Title, R.string.Dialog_Delete_Cash_Content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCashCouponUserDeleteRunnable();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the progress dialog tied to this activity before the base class tears it down.
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        super.onDestroy();
    }

    /**
     * 开始创建线程
     */

    private boolean mCashCouponUseRunnableLock = false;

    /**
     * Shows the progress dialog and loads the order on a new thread. The lock makes repeated calls
     * no-ops until the callback has run.
     */
    private void startCashCouponUseRunnable() {
        if (!mCashCouponUseRunnableLock) {
            CustomProgressDialog.show(mCustomProgressDialog);
            mCashCouponUseRunnableLock = true;
            // The runnable and its callback are built once and then reused; the request fields
            // below are set again on every call.
            if (mCashCouponUseRunnable == null) {
                mCashCouponUseRunnable = new CashCouponUseRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        // This runs when the load request finishes. Only here are the dialog
                        // hidden and the lock cleared. If what is 1 but obj is null, the order
                        // from the intent is kept.
                        switch (msg.what) {
                            case 1:
                                CashCouponObject loaded = (CashCouponObject) msg.obj;
                                if (loaded != null) {
                                    mCashOrderObj = loaded;
                                    setContent(mCashOrderObj);
                                }
                                break;

                            default:
                                // Any result other than 1 is treated as an error whose message
                                // text is in msg.obj.
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        CustomProgressDialog.hide(mCustomProgressDialog);
                        mCashCouponUseRunnableLock = false;
                    }
                });
            }
            // Case type 2 is what this screen sends to load the order; the refund path sends 4
            // with the same runnable class.
            mCashCouponUseRunnable.mCaseType = 2;
            mCashCouponUseRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mCashCouponUseRunnable.mOId = Common.objectToInteger(mId);
            new Thread(mCashCouponUseRunnable).start();
        }
    }


    /**
     * 开始申请退款
     */
    private boolean mCashCouponUserDeleteRunnableLock = false;

    /**
     * Sends the refund request on a new thread, without a progress dialog. It has its own lock,
     * separate from the load lock.
     */
    private void startCashCouponUserDeleteRunnable() {
        if (!mCashCouponUserDeleteRunnableLock) {
            mCashCouponUserDeleteRunnableLock = true;
            if (mCashCouponUserDeleteRunnable == null) {
                mCashCouponUserDeleteRunnable = new CashCouponUseRunnable(new IRefreshUIContainer() {
                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                mApplicationUtil.ToastShow(mContext, "退订成功");
                                Intent data = new Intent();
                                // On success, result code 87 and the global mNeedReflesh flag are
                                // both set before finishing, so the screen that opened this one
                                // can reload its list.
                                setResult(87, data); // 传值刷新
                                ManageData.mConfigObject.mNeedReflesh = true;
                                finish();
                                break;

                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        // The lock is cleared even after finish(), so a failed request can be
                        // retried from the same screen.
                        mCashCouponUserDeleteRunnableLock = false;
                    }
                });
            }
            // 申请退单
            mCashCouponUserDeleteRunnable.mCaseType = 4;
            mCashCouponUserDeleteRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mCashCouponUserDeleteRunnable.mOId = Common.objectToInteger(mId);
            new Thread(mCashCouponUserDeleteRunnable).start();
        }
    }

}
