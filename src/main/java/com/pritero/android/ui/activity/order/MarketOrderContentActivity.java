/*
 * Shows the detail screen for one market order, identified by the "id" and "mCid" intent extras.
 * onCreate builds the header and phone-entry dialog, reads the extras and starts three background
 * fetches: the order itself, the users who booked it, and related orders. Each fetch returns
 * through an IRefreshUIContainer callback that fills the views. The order fetch fills mObj, which
 * the booking buttons, the company-name link and onResume's image pager all read. Related orders
 * open new instances of this screen, and the base-class mOrderIdArr list keeps orders already
 * opened in that chain out of later related-order lists.
 */
package com.pritero.android.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketOrderMoreAdapter;
import com.pritero.android.data.adapter.MarketOrderUserAdapter;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.data.object.order.MarketOrderUserObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.HomeNearbyContentActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomViewPager;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.order.MarketOrderRunnable;
import com.pritero.android.ui.runnable.order.MarketOrderUserRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.List;

/**
 * Fields are filled in onCreate's order: the dialogs first, then the extras, then the views, then
 * the loaded order object.
 */
public class MarketOrderContentActivity extends BaseActivity {

    /**
     * Captured at construction so the anonymous listeners and callbacks can pass the activity as a
     * Context without writing the outer-class this.
     */
    private Context mContext = this;
    private CustomViewPager mCustomViewPager;
    private CustomProgressDialog mCustomProgressDialog;
    private CustomProgressDialog mCustomProgressDialogPhone;

    private TextView mTitle;
    private TextView mNewPrice;
    private TextView mOldPrice;
    private TextView mNum;
    private TextView mSaleNum;
    private TextView mPhone;
    private TextView mContent;

    private String[] image;

    private String mCid;
    /**
     * Replaced in setBaseData; Bundle.getString returns null when the "from_user" extra is absent,
     * so later checks treat null as "opened without a caller tag".
     */
    private String sFormActivity = "default";
    private String sId;
    /**
     * Stays null until the order fetch delivers a non-null object; every click path that needs it
     * checks for null first and does nothing otherwise.
     */
    protected MarketOrderObject mObj;

    private ListView mListUser;
    private TextView mNoUserList;
    private MarketOrderUserRunnable mMarketOrderUserRunnable;
    private MarketOrderUserAdapter mMarketOrderUserAdapter;
    /**
     * Set while a booked-users fetch is running so a second call to startMarketOrderUserRunnable
     * is ignored; the callback clears it.
     */
    private boolean mMarketOrderUserRunnableLock;
    private EditText mPostOrderPhone;

    private ListView mListMore;
    private LinearLayout mUserLayOut;
    private TextView mNoMoreList;
    private MarketOrderRunnable mMarketOrderMoreRunnable;
    private MarketOrderRunnable mMarketOrderInfoRunnable;

    private MarketOrderMoreAdapter mMarketOrderMoreAdapter;
    private boolean mMarketOrderMoreRunnableLock;

    private ViewGroup.LayoutParams paramUser;
    private ViewGroup.LayoutParams paramMore;

    /**
     * Counts failed order fetches; the callback retries while it is below 3, so one screen makes
     * at most four requests before closing.
     */
    private int mGetCount = 0;

    /**
     * The order of calls matters: setHeader looks up views inside mCustomProgressDialogPhone, so
     * the dialog must exist first, and setBaseView starts fetches that read sId and mCid, so
     * setBaseData must run before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_order_content);
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        mCustomProgressDialogPhone = CustomProgressDialog.createDialog(mContext, CustomProgressDialog.ModelType.mOrderUsePutPhone);
        // The phone dialog can be dismissed with back, unlike the loading dialog, which has no
        // setCancelable call here.
        mCustomProgressDialogPhone.setCancelable(true);
        setHeader();
        setBaseData();
        setBaseView();
        startMarketOrderInfoRunn();
    }

    private void setHeader() {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);
        TextView mTitle = (TextView) findViewById(R.id.common_top_title);
        mTitle.setText(R.string.Market_Order_Content_Top_Title);
        Button mPostBtn = (Button) findViewById(R.id.post_submit);
        mPostBtn.setText("手机预订");
        mPostBtn.setOnClickListener(onClick);

        // With login type 2 the booking button is hidden entirely, so neither the direct booking
        // path nor the phone dialog can be reached.
        if(ManageData.mConfigObject.iLoginType==2)
        {
            // 隐藏手机预订功能
            mPostBtn.setVisibility(View.GONE);
        }

        // The phone field and its submit button live in the dialog's own layout, so they are found
        // through the dialog rather than the activity.
        mPostOrderPhone = (EditText) mCustomProgressDialogPhone.findViewById(R.id.user_put_phonenumber);
        Button mPostPhoneBtn = (Button) mCustomProgressDialogPhone.findViewById(R.id.user_submit_phone);
        mPostPhoneBtn.setOnClickListener(onClick);
    }

    private void setBaseData() {
        sId = this.getIntent().getExtras().getString("id");
        mCid = this.getIntent().getExtras().getString("mCid");

        // An id that converts to a number below 1 asks the screen to close, but the rest of this
        // method and onCreate still run afterwards.
        if (Common.objectToInteger(sId, 0) < 1)
        {
            this.finish();
        }
        try
        {
            // The caller tag decides two things later: whether this order's id is added to
            // mOrderIdArr and whether onDestroy clears that list.
            sFormActivity = this.getIntent().getExtras().getString("from_user");
        }
        catch (Exception e)
        {
            sFormActivity = "default";
        }
    }

    /**
     * Both list fetches start here, right after their views and layout params are captured,
     * because their callbacks resize the lists through paramUser and paramMore.
     */
    private void setBaseView() {
        mTitle = (TextView) findViewById(R.id.market_order_content_title);
        mNewPrice = (TextView) findViewById(R.id.market_order_content_new_price);
        mOldPrice = (TextView) findViewById(R.id.market_order_content_old_price);
        mNum = (TextView) findViewById(R.id.market_order_content_num);
        mSaleNum = (TextView) findViewById(R.id.market_order_sail_num);
        mPhone = (TextView) findViewById(R.id.market_order_content_phone);
        mContent = (TextView) findViewById(R.id.market_order_content_info);
        mPhone.setOnClickListener(onClick);

        mListUser = (ListView) findViewById(R.id.market_order_content_user_list);
        paramUser = mListUser.getLayoutParams();
        mNoUserList = (TextView) findViewById(R.id.market_order_content_no_info);
        startMarketOrderUserRunnable();

        mListMore = (ListView) findViewById(R.id.market_order_content_more_list);
        paramMore = mListMore.getLayoutParams();
        mNoMoreList = (TextView) findViewById(R.id.market_order_content_more_no_info);
        mUserLayOut = (LinearLayout) findViewById(R.id.market_order_user_layout);
        startMarketOrderMoreRunnable();

        // 设置字体
        CommonUtil.setTextViewToPaint(mTitle);

        CommonUtil.setTextViewToPaint(((TextView) findViewById(R.id.market_order_content_info_paint)));
        CommonUtil.setTextViewToPaint(((TextView) findViewById(R.id.market_order_content_about_paint)));
        CommonUtil.setTextViewToPaint(((TextView) findViewById(R.id.market_order_content_user_paint)));
    }

    /**
     * One listener serves the back button, the phone number, the company name, the booking button
     * and the dialog's submit button, branching on the view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        // Held as a field of the listener and reassigned by each branch that starts a screen.
        Intent intent;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_top_back_btn:
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    break;
                case R.id.market_order_content_phone:
                    String phonenum;
                    phonenum = mPhone.getText().toString();
                    // The call starts only when the shown text passes CommonUtil.isNumber, so an
                    // empty or not-yet-loaded phone text does nothing.
                    if (CommonUtil.isNumber(phonenum))
                        CommonUtil.startPhoneCall(mContext, phonenum);
                    break;
                case R.id.market_order_content_company_name:
                    if (mObj != null)
                    {
                        intent = new Intent(mContext, HomeNearbyContentActivity.class);
                        intent.putExtra("id", String.valueOf(mObj.sCid));
                        startActivity(intent);
                    }
                    break;
                case R.id.post_submit:
                    // Logged-in users with login type 1 go straight to the booking screen with the
                    // order object; everyone else gets the dialog asking for a phone number.
                    if(ManageData.mConfigObject.bIsLogin==true && ManageData.mConfigObject.iLoginType==1) {
                        if (mObj != null){
                            intent = new Intent(mContext, MarketOrderPlaceActivity.class);
                            intent.putExtra("item", mObj);
                            startActivity(intent);
                        }
                    } else{
                        CustomProgressDialog.show(mCustomProgressDialogPhone);
                    }
                    break;

                case R.id.user_submit_phone:

                    String str = mPostOrderPhone.getText().toString();
                    // Validation runs in steps: an empty string fails, a value that does not parse
                    // as a long becomes 0 and fails, and the parsed number must print with at
                    // least 11 digits.
                    if (str.length() < 1)
                    {
                        mApplicationUtil.ToastShow(mContext, "请输入正确的电话");
                        break;
                    }
                    else
                    {
                        long use_phone = 0;
                        try
                        {
                            use_phone = Long.valueOf(str);
                        }
                        catch (NumberFormatException e)
                        {
                            use_phone = 0;
                        }
                        // Leading zeros are lost in the parse, so "01234567890" becomes
                        // 1234567890, prints as 10 digits and fails, while "13800138000" prints as
                        // 11 digits and passes.
                        if (use_phone < 1 || Common.objectToString(use_phone).length() < 11)
                        {
                            mApplicationUtil.ToastShow(mContext, "请输入正确的电话");
                            break;
                        }
                        else
                        {
                            // A valid number is ignored while the order has not loaded; the dialog
                            // stays open.
                            if (mObj != null)
                            {
                                CustomProgressDialog.hide(mCustomProgressDialogPhone);
                                intent = new Intent(mContext, MarketOrderPlaceActivity.class);
                                // The booking screen receives the typed text, not the parsed long,
                                // together with the order object.
                                intent.putExtra("phone", str);
                                intent.putExtra("item", mObj);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
            }
        }
    };

    // 加载出内容的界面及图片
    protected void initInfoView() {
        // Called only from the order callback after mObj is set; it fills the pager, prices,
        // counts, phone and content from that object.
        if (mObj != null)
        {
            mCustomViewPager = (CustomViewPager) findViewById(R.id.viewpager);
            // With no image array the pager still gets a one-element array holding the single
            // image field, so setImageView always receives a non-null array here.
            if (mObj.sArrImg != null)
                image = getImage(mObj.sArrImg);
            else
            {
                image=new String[1];
                image[0]=mObj.sImage;
            }
            setImageView(image, mCustomViewPager, this.getApplicationContext());
            mTitle.setText(mObj.sTitle);
            mNewPrice.setText("￥" + mObj.sNewPrice);
            mOldPrice.setText("￥" + mObj.sOldPrice + "元");
            // Sets the strike-through flag on the old-price text's paint so the previous price
            // reads as crossed out.
            mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mNum.setText("限量：" + mObj.sNum + "份");
            mSaleNum.setText(mObj.sSaleNum + "人已预订");
            mPhone.setText(mObj.sPhone);
            mContent.setText(mObj.sContent);
            // The company id comes from the intent's "mCid", or from the loaded object when the
            // intent has none (a pushed message). The company-name click uses this value.
            mObj.sCid = Common.objectToInteger(mCid, mObj.sCid);
            // The company-name link appears only when the name is non-empty and the screen was
            // opened with the caller tag "MarketOrderUserListActivity".
            if (CommonUtil.strIsNull(mObj.sCName) == false && sFormActivity != null
                    && sFormActivity.equals("MarketOrderUserListActivity"))
            {
                TextView mCompanyName = (TextView) findViewById(R.id.market_order_content_company_name);
                View vLine = findViewById(R.id.market_order_content_company_name);
                vLine.setVisibility(View.VISIBLE);
                mCompanyName.setText(mObj.sCName);
                mCompanyName.setOnClickListener(onClick);
            }
            // An order with sIsPass equal to "1" hides the whole bottom panel, which removes the
            // booking button.
            if (mObj.sIsPass.equals("1"))
            {
                findViewById(R.id.bottom_panel).setVisibility(View.GONE);
            }
            // Screens opened with no caller tag or from a related-order click record their own id,
            // so related-order lists fetched later in the chain leave this order out.
            if (sFormActivity == null || sFormActivity.equals("MarketOrderContentActivity"))
            {
                mOrderIdArr.add(sId);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bReturn = true;
        // Any back-key action other than key-up (in practice the key-down) closes the screen with
        // the slide animation and reports the event as handled; the matching key-up and all other
        // keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP)
        {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        else
        {
            bReturn = super.dispatchKeyEvent(event);
        }
        return bReturn;
    }

    @Override
    protected void onDestroy() {
        // Pending posts of the fetch runnables are removed from their handlers before the order
        // object and pager are released.
        if (mMarketOrderUserRunnable != null)
        {
            mMarketOrderUserRunnable.myHandler.removeCallbacks(mMarketOrderUserRunnable);
        }
        if (mMarketOrderInfoRunnable != null)
        {
            mMarketOrderInfoRunnable.myHandler.removeCallbacks(mMarketOrderInfoRunnable);
        }
        if (mMarketOrderUserRunnable != null)
        {
            mMarketOrderUserRunnable.myHandler.removeCallbacks(mMarketOrderUserRunnable);
        }
        mObj = null;
        mCustomViewPager = null;
        // Releases the images that initInfoView or onResume put in the pager, using the same
        // array.
        this.clearImage(this.image);
        CustomProgressDialog.dismiss(mCustomProgressDialogPhone);
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        // Only the screen opened without a caller tag empties mOrderIdArr; screens opened from a
        // related-order click leave the list for the screens beneath them.
        if (sFormActivity == null)
        {
            mOrderIdArr.clear();
        }
        super.onDestroy();
    }

    /**
     * When the order has already loaded, the pager is rebuilt from the same image source
     * initInfoView uses: the image array if present, otherwise the single image.
     */
    @Override
    protected void onResume() {
        if (mObj != null)
        {
            image = null;
            if (mCustomViewPager != null)
            {
                mCustomViewPager = null;
            }
            mCustomViewPager = (CustomViewPager) findViewById(R.id.viewpager);

            if (mObj.sArrImg != null)
            {
                image = getImage(mObj.sArrImg);
            }
            else
            {
                image=new String[1];
                image[0]=mObj.sImage;
            }
            setImageView(image, mCustomViewPager, this.getApplicationContext());
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Passes notifications straight to the base class; nothing here changes how they are shown.
     */
    @Override
    public void onNotify(String title, String content) {
        super.onNotify(title, content);
    }

    /**
     * The runnable is built once and reused, so each retry only resets its id and case type and
     * starts it on a new thread, while the loading dialog is shown again.
     */
    private void startMarketOrderInfoRunn() {
        CustomProgressDialog.show(mCustomProgressDialog);

        if (mMarketOrderInfoRunnable == null)
        {
            mMarketOrderInfoRunnable = new MarketOrderRunnable(new IRefreshUIContainer() {

                @Override
                public void refreshUI(Message msg) {
                    switch (msg.what)
                    {
                        case 1:
                            MarketOrderObject item = (MarketOrderObject) msg.obj;
                            // A success message with a null object leaves mObj unchanged and the
                            // screen empty, but the loading dialog is still hidden below.
                            if (item == null)
                            {
                                break;
                            }
                            mObj = item;
                            initInfoView();
                            break;
                        // Any code other than 1 counts as a failure. With mGetCount at 0, 1 and 2
                        // the fetch is retried and the counter rises to 3; the fourth failure
                        // closes the screen and toasts the message text.
                        default:
                            if (mGetCount < 3)
                            {
                                // retry; the progress dialog stays shown
                                mGetCount++;
                                startMarketOrderInfoRunn();
                                // Returning here skips hiding the dialog, so it stays visible
                                // across retries.
                                return;
                            }
                            else
                            {
                                CommonUtil.systemOutLog(CommonUtil.LogType.i, "mGetCount", "" + mGetCount);
                                finish();
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                            }
                            break;
                    }
                    CustomProgressDialog.hide(mCustomProgressDialog);
                }
            });
        }
        mMarketOrderInfoRunnable.mId = sId;
        // The order fetch uses case type 2; the related-order fetch shares the MarketOrderRunnable
        // class but uses case type 5.
        mMarketOrderInfoRunnable.caseType = 2;
        new Thread(mMarketOrderInfoRunnable).start();
    }

    private void startMarketOrderUserRunnable() {
        if (!mMarketOrderUserRunnableLock)
        {
            mMarketOrderUserRunnableLock = true;
            if (mMarketOrderUserRunnable == null)
            {
                mMarketOrderUserRunnable = new MarketOrderUserRunnable(new IRefreshUIContainer() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void refreshUI(Message msg) {
                        // A new adapter is set on every callback, so repeated fetches replace the
                        // list contents instead of appending to them.
                        mMarketOrderUserAdapter = new MarketOrderUserAdapter(mContext);
                        mListUser.setAdapter(mMarketOrderUserAdapter);
                        switch (msg.what)
                        {
                            // Code 999 hides the whole booked-users section and shows the no-info
                            // text in its place.
                            case 999:
                                mUserLayOut.setVisibility(View.GONE);
                                mListUser.setVisibility(View.GONE);
                                mNoUserList.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                List<MarketOrderUserObject> mlist = (List<MarketOrderUserObject>) msg.obj;
                                mUserLayOut.setVisibility(View.VISIBLE);
                                if (mlist != null)
                                {
                                    mMarketOrderUserAdapter.mList.addAll(mlist);
                                    // 以下设置高度均采用dp来计算
                                    paramUser.height = (int) (42 * mUseDP * mlist.size());
                                    // The rows were already copied into the adapter's list by
                                    // addAll, so clearing the message's list leaves the adapter's
                                    // rows in place.
                                    mlist.clear();
                                }
                                mListUser.setLayoutParams(paramUser);
                                break;
                            // Other codes keep the section header but replace the list with the
                            // no-info text and toast the message text.
                            default:
                                mListUser.setVisibility(View.GONE);
                                mNoUserList.setVisibility(View.VISIBLE);
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        // Cleared last so another fetch can start only after this result has been
                        // applied.
                        mMarketOrderUserRunnableLock = false;
                    }
                });
            }
            mMarketOrderUserRunnable.mId = sId;
            mMarketOrderUserRunnable.mCaseType = 5;
            new Thread(mMarketOrderUserRunnable).start();
        }
    }

    private void startMarketOrderMoreRunnable() {
        if (!mMarketOrderMoreRunnableLock)
        {
            mMarketOrderMoreRunnableLock = true;
            if (mMarketOrderMoreRunnable == null)
            {
                mMarketOrderMoreRunnable = new MarketOrderRunnable(new IRefreshUIContainer() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void refreshUI(Message msg) {
                        // The section header is looked up on each callback; it is hidden whenever
                        // no related orders remain to show.
                        LinearLayout about = (LinearLayout) findViewById(R.id.market_order_about_layout);

                        mMarketOrderMoreAdapter = new MarketOrderMoreAdapter(mContext);
                        mListMore.setAdapter(mMarketOrderMoreAdapter);
                        // Row clicks read from mMarketOrderMoreAdapter, which is the adapter set
                        // just above.
                        mListMore.setOnItemClickListener(onItemClick);
                        switch (msg.what)
                        {
                            case 999:
                                about.setVisibility(View.GONE);
                                mListMore.setVisibility(View.GONE);
                                mNoMoreList.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                List<MarketOrderObject> mlist = (List<MarketOrderObject>) msg.obj;
                                if (mlist == null)
                                {
                                    return;
                                }
                                // 去掉已经打开过的订单
                                for (int i = 0; i < mlist.size(); i++)
                                {
                                    if (mOrderIdArr != null
                                            && mOrderIdArr
                                                    .contains(Common.objectToString(mlist.get(i).sId)))
                                    {
                                        mlist.remove(i);
                                        i--;
                                    }
                                }

                                // If filtering leaves nothing, the section is hidden exactly as
                                // for code 999.
                                if (mlist == null || mlist.size() < 1)
                                {
                                    about.setVisibility(View.GONE);
                                    mListMore.setVisibility(View.GONE);
                                    mNoMoreList.setVisibility(View.VISIBLE);
                                    break;
                                }
                                about.setVisibility(View.VISIBLE);
                                if (mlist != null)
                                {
                                    mMarketOrderMoreAdapter.mList.addAll(mlist);
                                    // 以下设置高度均采用dp来计算
                                    paramMore.height = (int) (40 * mUseDP * mlist.size());
                                    mlist.clear();
                                }
                                mListMore.setLayoutParams(paramMore);
                                break;
                            default:
                                mListMore.setVisibility(View.GONE);
                                mNoMoreList.setVisibility(View.VISIBLE);
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        mMarketOrderMoreRunnableLock = false;
                    }
                });
            }
            // The related-order request carries both this order's id and the company id from the
            // intent, with mPageSize set to 6.
            mMarketOrderMoreRunnable.mId = sId;
            mMarketOrderMoreRunnable.mCid = mCid;
            mMarketOrderMoreRunnable.mPageSize = 6;
            mMarketOrderMoreRunnable.caseType = 5;
            new Thread(mMarketOrderMoreRunnable).start();
        }
    }

    /**
     * Opening a related order starts another instance of this screen on top of this one, so
     * screens stack as the user follows related orders.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MarketOrderObject item = (MarketOrderObject) mMarketOrderMoreAdapter.getItem(position);
            Intent intent;
            try
            {
                new Thread();
                // Sleeps for 1000 ms on the thread that delivered the click before the next screen
                // is started.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            intent = new Intent(mContext, MarketOrderContentActivity.class);
            intent.putExtra("id", String.valueOf(item.sId));
            intent.putExtra("mCid", mCid);
            // The caller tag "MarketOrderContentActivity" makes the new screen add its id to
            // mOrderIdArr and keeps its onDestroy from clearing that list.
            intent.putExtra("from_user", "MarketOrderContentActivity");
            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    };
}
