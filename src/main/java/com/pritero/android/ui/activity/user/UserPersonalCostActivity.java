/*
 * Shows a paged list of the user's spending records for a start/end date range, with a header that
 * shows the record count and total sum. A search click reads both date texts and, if checkTime
 * accepts them, goes back to page 1, empties the adapter's static list and starts a request.
 * Scrolling to the last item (when auto-load is on) or tapping the footer button asks for the next
 * page. startSearchPersonalCostRunnable reuses one runnable, copies the current range and page
 * into it and runs it on a new thread. Its refreshUI callback adds the records, updates the
 * totals, moves paging on or stops it, and releases the lock flag that blocks overlapping
 * requests.
 */
package com.pritero.android.ui.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.UserPersonalCostAdapter;
import com.pritero.android.data.object.UserPersonalCostObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserPersonalCostRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.List;

/**
 * 个人消费记录列表
 */
public class UserPersonalCostActivity extends BaseActivity {

    private Context mContext;
    private Button mBackBtn;
    private Button mSearchBtn;
    /**
     * The date text the next date dialog writes into; it is set just before showDialog so that
     * onCreateDialog can pass it to CommonUtil.createDialog.
     */
    private TextView timeView = null;
    private TextView mStartText;
    private TextView mEndText;
    private TextView mCountNum;
    private TextView mCountMoney;
    /**
     * Header totals as text, taken from the first record of a received page or set to "0" when
     * there is no data or an error.
     */
    private String count;
    private String sum;
    private PullToRefreshListView mListView; // 列表
    private UserPersonalCostAdapter mUserPersonalCostAdapter;
    private TextView mNoInfoView; // 无内容
    /**
     * True while a request is in flight, so later calls to startSearchPersonalCostRunnable start
     * no second thread; the callback sets it back to false.
     */
    private boolean mUserPersonalCostRunnableLock = false;
    private UserPersonalCostRunnable mUserPersonalCostRunnable;

    /**
     * Dialog ids for showDialog; each id gets its own dialog, bound to whichever text view
     * timeView held when that dialog was built.
     */
    private static final int DATE_DIALOG_START = 0;
    private static final int DATE_DIALOG_END = 1;

    /**
     * 自定义对话框
     */
    private CustomProgressDialog mCustomProgressDialog; // 自定义进度条

    /**
     * Both stay empty until the first search, so the first load started from initContent sends
     * empty dates.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    private int mPageSize = 10;
    /**
     * Next page to request, starting at 1; it goes up only after a page arrives that is not the
     * last one.
     */
    private int mPage = 1;

    private View mFooter;
    private TextView mButtonMore; // "更多" 按钮
    /**
     * Set once the last page or an empty result has arrived, which stops auto-loading; a new
     * search sets it back to false.
     */
    private boolean noLoadMore = false;

    private OnLastItemVisibleListener onLastItem = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // Auto-load runs only when the config allows it and more pages remain.
            if (ManageData.mConfigObject.iAutoLoad && !noLoadMore) {
                mButtonMore.setText(R.string.Merchants_Text_Loading);
                mListView.getLoadingLayoutProxy().setLoadingDrawable(null);
                startSearchPersonalCostRunnable();
            }
        }

    };

    /**
     * Routes every click on this screen: back, the two date fields, search and the footer "more"
     * button.
     */
    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_cost_list_back_btn:
                    finish();
                    break;

                case R.id.user_cost_list_start_time:
                    timeView = mStartText;
                    showDialog(DATE_DIALOG_START);
                    break;

                case R.id.user_cost_list_end_time:
                    timeView = mEndText;
                    showDialog(DATE_DIALOG_END);
                    break;

                case R.id.user_cost_list_search_btn:
                    getContent();
                    // A new search starts again from page 1. The old rows are dropped, and pull
                    // mode comes back because an earlier last page or empty result may have set it
                    // to DISABLED.
                    if (checkTime(mStartTime, mEndTime)) {
                        mPage = 1;
                        UserPersonalCostAdapter.mList.clear();
                        mListView.setMode(Mode.PULL_FROM_END);
                        noLoadMore = false;
                        startSearchPersonalCostRunnable();
                    }
                    break;

                // The footer button does not check noLoadMore itself; it is reachable only while
                // the footer is shown, which is when more pages remain.
                case R.id.nearby_more_btn:
                    mButtonMore.setText(R.string.Merchants_Text_Loading);
                    startSearchPersonalCostRunnable();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initVar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cost_list);
        fillData();
    }

    private void initVar() {
        mContext = this;
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        CustomProgressDialog.setBackCanncel(false);
    }

    private void fillData() {
        initTitle();
        initHead();
        initContent();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        mBackBtn = (Button) findViewById(R.id.user_cost_list_back_btn);
        mBackBtn.setOnClickListener(onClick);
    }

    /**
     * 初始化头部信息
     */
    private void initHead() {
        mStartText = (TextView) findViewById(R.id.user_cost_list_start_time);
        mEndText = (TextView) findViewById(R.id.user_cost_list_end_time);
        mSearchBtn = (Button) findViewById(R.id.user_cost_list_search_btn);
        mCountNum = (TextView) findViewById(R.id.user_cost_list_num);
        mCountMoney = (TextView) findViewById(R.id.user_cost_list_money);

        mStartText.setOnClickListener(onClick);
        mEndText.setOnClickListener(onClick);
        mSearchBtn.setOnClickListener(onClick);
    }

    /**
     * 初始化列表
     */
    private void initContent() {
        mNoInfoView = (TextView) findViewById(R.id.common_list_view_text_noinfo);
        mListView = (PullToRefreshListView) findViewById(R.id.common_list_view_show);

        // The footer is inflated without a parent and hidden until a received page shows that more
        // pages exist.
        mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
        mFooter.setVisibility(View.GONE);
        mButtonMore = (Button) mFooter.findViewById(R.id.nearby_more_btn);
        mButtonMore.setOnClickListener(onClick);

        mUserPersonalCostAdapter = new UserPersonalCostAdapter(this);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to show.
        mListView.getRefreshableView().addFooterView(mFooter);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.getRefreshableView().setFocusable(false);
        mListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setAdapter(mUserPersonalCostAdapter);
        mListView.setMode(Mode.PULL_FROM_END);
        mListView.setOnLastItemVisibleListener(onLastItem);

        // Starts the first load as soon as the list is set up, with page 1 and no date range.
        startSearchPersonalCostRunnable();
    }

    /**
     * showDialog calls this only the first time each id is shown; both ids build a date dialog
     * that fills the view held in timeView.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_START:
            case DATE_DIALOG_END:
                dialog = CommonUtil.createDialog(mContext, timeView);
                break;
        }
        return dialog;
    }

    /**
     * Reads the trimmed date texts into the fields that the next request copies.
     */
    private void getContent() {
        mStartTime = Common.strTrim(mStartText.getText().toString());
        mEndTime = Common.strTrim(mEndText.getText().toString());
    }

    /**
     * 开始个人消费记录检索线程
     */
    private void startSearchPersonalCostRunnable() {
        CustomProgressDialog.show(mCustomProgressDialog);
        if (mUserPersonalCostRunnableLock == false) {
            mUserPersonalCostRunnableLock = true;
            // The runnable and its callback are created once and reused; only the request fields
            // change per call.
            if (mUserPersonalCostRunnable == null) {
                mUserPersonalCostRunnable = new UserPersonalCostRunnable(new IRefreshUIContainer() {

                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            // A page arrived. msg.arg1 is treated as the last page number: with
                            // arg1 = 3, pages 1 and 2 show the footer and raise mPage to 2 and
                            // then 3, and page 3 matches mPage, so the footer is hidden and paging
                            // is disabled.
                            case 1:
                                mListView.setVisibility(View.VISIBLE);
                                mNoInfoView.setVisibility(View.GONE);

                                List<UserPersonalCostObject> mList = (List<UserPersonalCostObject>) msg.obj;
                                // The count and sum for the whole query come from the first record
                                // of the page.
                                count = mList.get(0).sCount;
                                sum = mList.get(0).sSum;
                                if (mList != null) {
                                    // The records are added to the adapter's shared static list,
                                    // then the message's list is emptied.
                                    UserPersonalCostAdapter.mList.addAll(mList);
                                    mList.clear();
                                }
                                mUserPersonalCostAdapter.notifyDataSetChanged();
                                if (mPage == msg.arg1) {
                                    mFooter.setVisibility(View.GONE);
                                    mButtonMore.setVisibility(View.GONE);
                                    mListView.setMode(Mode.DISABLED);
                                    noLoadMore = true;
                                }
                                else {
                                    mFooter.setVisibility(View.VISIBLE);
                                    mButtonMore.setVisibility(View.VISIBLE);
                                    mPage += 1;
                                }
                                break;

                            // Code 999 means no records: the totals are zeroed, the list is
                            // swapped for the empty-content view and paging stops.
                            case 999:
                                count = "0";
                                sum = "0";

                                mListView.setVisibility(View.GONE);
                                mNoInfoView.setVisibility(View.VISIBLE);

                                mListView.setMode(Mode.DISABLED);
                                noLoadMore = true;
                                break;

                            // Any other code shows msg.obj's text as a toast and shows the empty
                            // view; the paging mode and noLoadMore are left as they were.
                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                count = "0";
                                sum = "0";
                                mListView.setVisibility(View.GONE);
                                mNoInfoView.setVisibility(View.VISIBLE);
                                break;
                        }
                        // The header is refreshed after every outcome, with the sum prefixed by
                        // the yuan sign.
                        mCountMoney.setText("￥" + sum);
                        mCountNum.setText(count);
                        // The lock is released only after the UI update, so a new request can
                        // start once this one is fully handled.
                        mUserPersonalCostRunnableLock = false;
                        CustomProgressDialog.hide(mCustomProgressDialog);
                    }
                });
            }
            // Copied on every start because the runnable is reused, so each thread sends the
            // current login key, range and page.
            mUserPersonalCostRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mUserPersonalCostRunnable.mStart_time = mStartTime;
            mUserPersonalCostRunnable.mEnd_time = mEndTime;
            mUserPersonalCostRunnable.mPage = mPage;
            mUserPersonalCostRunnable.mPageSize = mPageSize;
            new Thread(mUserPersonalCostRunnable).start();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter's list is static and outlives this activity, so it is emptied here to keep
        // rows from showing up on the next visit.
        UserPersonalCostAdapter.mList.clear();
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        super.onDestroy();
    }
}
