/*
 * Shows a paged history of cash coupons, loaded one page at a time on a background thread by a
 * reused CashCouponRunnable. onCreate builds the header, hides the radio group and wires the list,
 * footer and listeners, then requests page 1. Each request sets mCashCouponBusinessRunnableLock
 * before starting a thread, and the refreshUI callback clears it at the end of every branch. The
 * callback appends rows, advances mPage unless msg.arg1 says this was the last page, and switches
 * the footer, the more button and the pull mode. Later pages come from the footer button or, with
 * auto-load on, from reaching the last row; tapping a row opens CashCouponShowActivity.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.tradearea.CashCouponBusinessHistoryAdapter;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.tradearea.CashCouponShowActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.util.Common;

import java.util.List;

public class UserBusinessCashListHistoryActivity extends BaseActivity {
    private CashCouponBusinessHistoryAdapter mCashCouponBusinessHistoryAdapter;
    private PullToRefreshListView mListView;
    private Button mButtonMore;
    private TextView mNoInfoView;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Next page to request, starting at 1; it grows only after a data response that is not the
     * last page, so a failed or empty page is requested again.
     */
    private int mPage = 1;
    private int mPageSize = 10;
    private CashCouponRunnable mCashCouponBusinessRunnable;
    /**
     * True while a request thread is outstanding, so the more button and the last-item listener
     * cannot start two overlapping requests.
     */
    private boolean mCashCouponBusinessRunnableLock;
    /**
     * Sent as mStateType on every request and never changed here.
     */
    private int choiceType = 3;
    protected boolean mChangedLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_business_cash_coupon_list);
        // fillData must run first: the request below uses the progress dialog and adapter that
        // initContent creates, and would throw on null without them.
        fillData();
        this.startCashCouponBusinessRunnable();
    }

    private void fillData() {
        initHeader();
        initChangeRoid();
        initContent();
    }

    private void initHeader() {
        Button mBackBtn;
        TextView mTopTitle;
        Button mPostBtn;

        mBackBtn = (Button) this.findViewById(R.id.common_top_back_btn);
        mTopTitle = (TextView) this.findViewById(R.id.common_top_title);
        mPostBtn = (Button) this.findViewById(R.id.common_top_post_btn);

        mBackBtn.setOnClickListener(this.onClick);
        mTopTitle.setText(this.getString(R.string.Business_Cash_Coupon_History));
        mPostBtn.setOnClickListener(this.onClick);
        // The post button keeps its listener but is INVISIBLE, so it still takes up its space in
        // the header.
        mPostBtn.setVisibility(View.INVISIBLE);
        mPostBtn.setBackgroundResource(R.drawable.add_btn);
    }

    private void initChangeRoid() {
        RadioGroup mRadioGroup = (RadioGroup) this.findViewById(R.id.common_radio_group_change);
        mRadioGroup.setVisibility(View.GONE);
    }

    private void initContent() {
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        mListView = (PullToRefreshListView) this.findViewById(R.id.common_list_view_show);
        // mFooter is declared further down; the footer is inflated with no parent and attached to
        // the inner ListView below.
        mFooter = this.getLayoutInflater().inflate(
                R.layout.adapter_home_nearby_footer, null);
        mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
        mButtonMore.setOnClickListener(this.onClick);

        // Hidden until the first response shows that another page exists.
        mButtonMore.setVisibility(View.GONE);

        mCashCouponBusinessHistoryAdapter = new CashCouponBusinessHistoryAdapter(
                    this);

        mListView.getRefreshableView().addFooterView(mFooter);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setAdapter(mCashCouponBusinessHistoryAdapter);
        mListView.setOnItemClickListener(this.onItemClick);
        mListView.setFocusable(false);
        // Only pulling up from the bottom is enabled; the callback switches this to DISABLED once
        // no more pages remain.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView
                    .setOnLastItemVisibleListener(onLastItem);
        mNoInfoView = (TextView) this.findViewById(R.id.common_list_view_text_noinfo);
    }

    @Override
    protected void onDestroy() {
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        super.onDestroy();
    }

    private void startCashCouponBusinessRunnable() {
        if (!mCashCouponBusinessRunnableLock) {
            // A first-page request clears the adapter's rows and shows the blocking dialog; later
            // pages keep the rows and rely on the footer text instead.
            if (mPage == 1) {
                CustomProgressDialog.show(mCustomProgressDialog);
                mCashCouponBusinessHistoryAdapter.mList.clear();
            }
            mCashCouponBusinessRunnableLock = true;

            // The runnable and its callback are built once and reused; only the request fields
            // below are rewritten before each thread starts.
            if (this.mCashCouponBusinessRunnable == null)
                this.mCashCouponBusinessRunnable = new CashCouponRunnable(
                        new IRefreshUIContainer() {
                            @Override
                            public void refreshUI(Message msg) {
                                mListView.setVisibility(View.VISIBLE);
                                mNoInfoView.setVisibility(View.GONE);
                                // Codes handled: 1 is a page of data, 999 means no rows, 0 is a
                                // load error, and any other code shows msg.obj as a toast.
                                switch (msg.what) {
                                case 1: {
                                    mButtonMore.setText(R.string.Merchants_Text_More);
                                    @SuppressWarnings("unchecked")
                                    List<CashCouponObject> mlist = (List<CashCouponObject>) msg.obj;
                                    if (mlist != null) {
                                        mCashCouponBusinessHistoryAdapter.mList.addAll(mlist);
                                        // The rows were already copied into the adapter's list, so
                                        // clearing the message's list leaves the display
                                        // unchanged.
                                        mlist.clear();
                                    }
                                    mCashCouponBusinessHistoryAdapter.notifyDataSetChanged();
                                    // arg1 carries the last page number
                                    if (mPage == msg.arg1) {
                                        // Example: with arg1 = 3, the responses for pages 1 and 2
                                        // raise mPage to 2 and then 3; the page 3 response
                                        // matches, so the footer goes, pull is disabled and
                                        // noLoadMore stops auto-load.
                                        mFooter.setVisibility(View.GONE);
                                        mButtonMore.setVisibility(View.GONE);
                                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                        noLoadMore = true;
                                    } else {
                                        mFooter.setVisibility(View.VISIBLE);
                                        mButtonMore.setVisibility(View.VISIBLE);
                                        mPage++;
                                    }
                                    break;
                                }
                                case 999: {
                                    mFooter.setVisibility(View.GONE);
                                    // An empty first page swaps the list for the no-info text; on
                                    // a later page only the footer hides and mPage stays the same.
                                    if (mPage == 1) {
                                        mListView.setVisibility(View.GONE);
                                        mNoInfoView.setVisibility(View.VISIBLE);
                                        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                        noLoadMore = true;
                                    }
                                    break;
                                }
                                case 0:
                                default:
                                    // Code 0 turns the more button into a retry button without
                                    // changing mPage, so tapping it asks for the same page again.
                                    if (msg.what == 0) {
                                        mFooter.setVisibility(View.VISIBLE);
                                        mButtonMore.setVisibility(View.VISIBLE);
                                        mButtonMore
                                            .setText(R.string.Merchants_Text_LoadError);
                                    } else {
                                        mApplicationUtil.ToastShow(mContext,
                                                msg.obj.toString());
                                    }
                                }
                                // Runs after every branch, so the dialog is hidden and the lock
                                // released whatever the result.
                                CustomProgressDialog.hide(mCustomProgressDialog);
                                mChangedLock = false;
                                mCashCouponBusinessRunnableLock = false;
                            }
                        });
            // The request parameters are copied into the shared runnable just before each start;
            // mPage is the page this thread will fetch.
            mCashCouponBusinessRunnable.mCaseType = 4;
            mCashCouponBusinessRunnable.mStateType = choiceType;
            mCashCouponBusinessRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mCashCouponBusinessRunnable.mPage = mPage;
            mCashCouponBusinessRunnable.mPageSize = mPageSize;
            new Thread(this.mCashCouponBusinessRunnable).start();
        }
    }

    private PullToRefreshBase.OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // Auto-load needs the global config flag and a page still left to load; repeated calls
            // while a request runs are dropped by the lock.
            if (ManageData.mConfigObject.iAutoLoad && !noLoadMore) {
                mButtonMore.setText(R.string.Merchants_Text_Loading);
                mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
                startCashCouponBusinessRunnable();
            }
        }
    };
    private View mFooter;
    private boolean noLoadMore = false;
    /**
     * Set to this activity when the field initializers run; used for toasts and for the intent.
     */
    private Context mContext = this;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.common_top_back_btn:
                finish();
                break;
            case R.id.nearby_more_btn:
                // Loads the next page, and after a load error retries the same page.
                mButtonMore.setText(R.string.Merchants_Text_Loading);
                startCashCouponBusinessRunnable();
                break;
            default:
                break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // parent.getAdapter() is the wrapping adapter that includes the footer; a footer added
            // without data gives a null item, so footer taps are ignored.
            CashCouponObject item = (CashCouponObject) ((Adapter) parent
                    .getAdapter()).getItem(position);
            if (item != null) {
                Intent intent = new Intent(mContext,
                        CashCouponShowActivity.class);
                // The coupon id is sent as a string, and the extra key "fromeActivity" is spelled
                // exactly as the receiver reads it.
                intent.putExtra("id", Common.objectToString(item.sId));
                intent.putExtra("fromeActivity", "UserBusinessCashListHistoryActivity");
                startActivity(intent);
            }
        }
    };
}
