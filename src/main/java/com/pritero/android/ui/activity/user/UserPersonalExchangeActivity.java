/*
 * Lets the user exchange points in steps of item.sPer_chance, claim rocks, and see the current
 * score. On create, a UserPersonalScoreRunnable with operation "score" loads the user's info into
 * item, shows it, and stores the score and rock count in ManageData.mConfigObject. The minus and
 * plus buttons move points between the displayed score and a step count. Exchange sends the step
 * count times sPer_chance through UserExchangeRunnable and, on success, saves the new totals and
 * closes the screen. A second UserPersonalScoreRunnable with operation "getNum" claims rocks and
 * then reloads the score. Each request has its own lock flag, and all three share one progress
 * dialog.
 */
package com.pritero.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.UserExchangeRunnable;
import com.pritero.android.ui.runnable.UserPersonalScoreRunnable;
import com.pritero.util.Common;

/**
 * 我的积分兑换
 */
public class UserPersonalExchangeActivity extends BaseActivity {

    private Context mContext;
    private CustomProgressDialog mCustomProgressDialog;
    private TextView mScoreExchangeText;
    private TextView mScoreText;
    private ImageButton mScoreLow;
    private ImageButton mScoreAdd;
    private TextView mScoreGetBtn;
    private TextView mUnitText;
    private Button mScoreExchangeBtn;
    private UserExchangeRunnable mUserExchangeRunnable;
    private boolean mUserExchangeRunnableLock = false;
    private UserPersonalScoreRunnable mUserPersonalScoreRunnable;
    /**
     * Counts automatic retries after a failed score load; it is never reset, so the retry budget
     * covers the whole life of the activity.
     */
    private int userPersonalScoreRunnableNum = 0;
    private UserPersonalScoreRunnable mUserPersonalGetRockNumRunnable;
    private boolean mUserPersonalGetRockNumRunnableLock = false;
    /**
     * mScoreNum is the step count read from its text when Exchange is pressed; score is the points
     * left after the chosen steps, as shown in mScoreText.
     */
    private int mScoreNum = 0;
    private int score = 0;
    private boolean mUserPersonalScoreRunnableLock = false;
    /**
     * Null until the first score load succeeds; changeScore refuses to act without it, and the
     * exchange amount is computed from its sPer_chance.
     */
    private UserInfoObject item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initVar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_exchange);
        fillData();
    }

    private void initVar() {
        mContext = this;
        CustomProgressDialog.setBackCanncel(false);
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
    }

    private void fillData() {
        initTitle();
        initContent();
        initButton();

        startUserPersonalScoreRunnable();
    }

    /**
     * 初始化用户积分
     */
    public void startUserPersonalScoreRunnable() {
        // Starts the score request only when none is running; the lock is cleared in the callback.
        if (mUserPersonalScoreRunnableLock == false) {
            CustomProgressDialog.show(mCustomProgressDialog);
            mUserPersonalScoreRunnableLock = true;
            if (mUserPersonalScoreRunnable == null) {
                mUserPersonalScoreRunnable = new UserPersonalScoreRunnable(new IRefreshUIContainer() {

                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                item = (UserInfoObject) msg.obj;
                                // The latest score and rock count are written to the shared config
                                // and saved, so other screens reading it see the new values.
                                ManageData.mConfigObject.sUserRockNum = item.sRockTotalNum;
                                ManageData.mConfigObject.sUserScore = item.sScore;
                                ManageData.mConfigObject.save();
                                score = item.sScore;

                                mScoreText.setText(Common.objectToString(score));
                                mUnitText.setText(Common.objectToString(item.sPer_chance));
                                // A true sGet_state hides the claim button and false shows it.
                                setGetNum(item.sGet_state);
                                break;

                            // Code 0 retries the load. The counter starts at 0 and a retry happens
                            // while it is at most 5, so there are six retries; the seventh failure
                            // closes the screen. The lock is cleared first so the recursive call
                            // passes its guard.
                            case 0:
                                if (5 >= userPersonalScoreRunnableNum) {
                                    userPersonalScoreRunnableNum += 1;
                                    mUserPersonalScoreRunnableLock = false;
                                    startUserPersonalScoreRunnable();
                                }
                                else {
                                    finish();
                                }
                                break;

                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        mUserPersonalScoreRunnableLock = false;
                        CustomProgressDialog.hide(mCustomProgressDialog);
                    }
                });
            }

            // The same runnable class serves two requests, and mOperation picks which one: "score"
            // here and "getNum" for claiming.
            mUserPersonalScoreRunnable.mOperation = "score";
            mUserPersonalScoreRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            new Thread(mUserPersonalScoreRunnable).start();
        }
    }

    protected void setGetNum(boolean state) {
        // A true state means the claim button is hidden; false makes it visible.
        int visbMode = (state ? View.GONE : View.VISIBLE);
        mScoreGetBtn.setVisibility(visbMode);
    }

    private void initButton() {
        mScoreGetBtn = (TextView) findViewById(R.id.user_exchange_get);
        mScoreExchangeBtn = (Button) findViewById(R.id.user_exchange_exchange);
        mScoreGetBtn.setOnClickListener(onClick);
        mScoreExchangeBtn.setOnClickListener(onClick);
    }

    private void initTitle() {
        Button mBackBtn = (Button) findViewById(R.id.user_exchange_back);
        mBackBtn.setOnClickListener(onClick);
    }

    private void initContent() {
        mScoreText = (TextView) findViewById(R.id.user_exchange_money);
        mUnitText = (TextView) findViewById(R.id.user_exchange_unit);
        mScoreLow = (ImageButton) findViewById(R.id.user_exchange_low);
        mScoreExchangeText = (TextView) findViewById(R.id.user_exchange_num);
        mScoreAdd = (ImageButton) findViewById(R.id.user_exchange_add);
        Button mAskBtn = (Button) findViewById(R.id.user_exchange_sendmessagell);
        mScoreLow.setOnClickListener(onClick);
        mScoreAdd.setOnClickListener(onClick);
        mAskBtn.setOnClickListener(onClick);
    }

    /**
     * 领取能量石
     */
    private void startUserGetRockNumRunnable() {
        if (mUserPersonalGetRockNumRunnableLock == false) {
            CustomProgressDialog.show(mCustomProgressDialog);
            mUserPersonalGetRockNumRunnableLock = true;
            if (mUserPersonalGetRockNumRunnable == null) {
                // A separate runnable instance with its own callback and lock, so claiming and
                // score loading keep independent state.
                mUserPersonalGetRockNumRunnable = new UserPersonalScoreRunnable(new IRefreshUIContainer() {

                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                String msgStr = getString(R.string.User_Home_Get_Rock_Success);
                                // The success text is a format string, filled with the claimed
                                // amount from msg.arg1.
                                msgStr = String.format(msgStr, msg.arg1);
                                mApplicationUtil.ToastShow(mContext, msgStr);
                                // Reloads the score after a claim so the texts and the saved
                                // config show the new totals.
                                startUserPersonalScoreRunnable();
                                break;

                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        CustomProgressDialog.hide(mCustomProgressDialog);
                        mUserPersonalGetRockNumRunnableLock = false;
                    }
                });
            }
            mUserPersonalGetRockNumRunnable.mOperation = "getNum";
            mUserPersonalGetRockNumRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            new Thread(mUserPersonalGetRockNumRunnable).start();
        }
    }

    /**
     * 开始积分兑换进程
     */
    private void startUserExchangeRunnable() {
        if (mUserExchangeRunnableLock == false) {
            CustomProgressDialog.show(mCustomProgressDialog);
            mUserExchangeRunnableLock = true;
            if (mUserExchangeRunnable == null) {
                mUserExchangeRunnable = new UserExchangeRunnable(new IRefreshUIContainer() {

                    @Override
                    public void refreshUI(Message msg) {
                        switch (msg.what) {
                            case 1:
                                mApplicationUtil.ToastShow(mContext, "兑换成功！");
                                // The text shows msg.arg1 as received, but the saved score and
                                // rock count are clamped to 0 when negative.
                                mScoreText.setText(Common.objectToString(msg.arg1));
                                ManageData.mConfigObject.sUserScore = msg.arg1 > 0 ? msg.arg1 : 0;
                                ManageData.mConfigObject.sUserRockNum = msg.arg2 > 0 ? msg.arg2 : 0;
                                ManageData.mConfigObject.save();

                                // The screen closes after a successful exchange.
                                finish();
                                break;

                            default:
                                mApplicationUtil.ToastShow(mContext, msg.obj.toString());
                                break;
                        }
                        CustomProgressDialog.hide(mCustomProgressDialog);
                        mUserExchangeRunnableLock = false;
                    }
                });
            }
            mUserExchangeRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            // Points to spend are steps times points per step, so 3 steps at a unit of 10 send 30.
            mUserExchangeRunnable.mScore = mScoreNum * item.sPer_chance;
            new Thread(mUserExchangeRunnable).start();
        }
    }

    private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_exchange_back:
                    finish();
                    break;

                case R.id.user_exchange_low:
                    changeScore(0);
                    break;

                case R.id.user_exchange_add:
                    changeScore(1);
                    break;

                case R.id.user_exchange_exchange:
                    getContent();
                    if (checkScore()) {
                        startUserExchangeRunnable();
                    }
                    else {
                        mApplicationUtil.ToastShow(mContext, "至少兑换一次！");
                    }
                    break;

                case R.id.user_exchange_get:
                    startUserGetRockNumRunnable();
                    break;

                case R.id.user_exchange_sendmessagell:
                    Intent intentFriend = new Intent(mContext, UserAskPhoneFriendActivity.class);
                    // Request code 87 is matched in onActivityResult to reload the score on
                    // return.
                    startActivityForResult(intentFriend, 87);
                    break;
            }
        }
    };

    /**
     * 改变积分
     * @param mode 0位减 1为加
     */
    private void changeScore(int mode) {
        // Without item there is no unit size, so nothing changes except the toast.
        if (item == null) {
            mApplicationUtil.ToastShow(mContext, "没有获取到积分！");
        }
        else {
            // Works from the displayed step count, read as 0 when it is not a number, and from the
            // unit in item.sPer_chance.
            int scoreNum = Common.objectToInteger(mScoreExchangeText.getText(), 0);
            int unit = Common.objectToInteger(item.sPer_chance, 0);
            switch (mode) {
                case 0:
                    // Minus: at 0 steps the count stays 0 and a toast is shown; otherwise one unit
                    // goes back to the score, so 2 steps and score 5 with unit 10 become 1 step
                    // and score 15.
                    if (--scoreNum < 0) {
                        mApplicationUtil.ToastShow(mContext, "至少兑换一次！");
                        scoreNum = 0;
                    }
                    else {
                        score += unit;
                    }
                    break;

                case 1:
                    // Plus: a step is added only if the score covers a full unit; score 25 with
                    // unit 10 becomes 15 with one more step, while score 5 only shows a toast.
                    if (score < unit) {
                        mApplicationUtil.ToastShow(mContext, "没有更多积分！");
                    }
                    else {
                        score -= unit;
                        scoreNum++;
                    }
                    break;
            }
            // Both texts are rewritten even when a toast refused the change, which leaves the
            // values as they were.
            mScoreExchangeText.setText("" + scoreNum);
            mScoreText.setText("" + score);
        }
    };

    @Override
    protected void onDestroy() {
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        super.onDestroy();
    }

    private boolean checkScore() {
        // An exchange needs at least one step; mScoreNum must have been refreshed by getContent
        // first.
        return this.mScoreNum > 0;
    }

    private void getContent() {
        this.mScoreNum = Common.objectToInteger(mScoreExchangeText.getText().toString().trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-cancelled result from request 87 reloads the score; other request codes are
        // ignored.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 87:
                    startUserPersonalScoreRunnable();
                    break;

                default:
                    break;
            }
        }
    }

}
