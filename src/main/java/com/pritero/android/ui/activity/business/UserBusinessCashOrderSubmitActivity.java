/*
 * Applies a cash coupon to a customer's spend and submits the deal. The coupon arrives in the
 * "cashObj" extra; initContent shows its face and sale prices, fills the coupon count with the
 * usable maximum canConsumeNum and sets the payment label from sBuyState. Typing an amount and
 * pressing the minus and plus buttons both lead to calculateActualPay, which re-derives the count
 * (only while typing), the discount and the amount still due. Submit sends the amount and count
 * through a reused CashCouponUseRunnable on a new thread, guarded by mCashCouponUseRunnableLock;
 * on success it returns result code 82 and finishes.
 */
package com.pritero.android.ui.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponUseRunnable;
import com.pritero.android.ui.util.CommonUtil;

public class UserBusinessCashOrderSubmitActivity extends BaseActivity {
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Taken from the "cashObj" extra; initContent uses it without a null check, so the activity
     * must be started with that extra.
     */
    private CashCouponObject cashObject;
    private Context mContext = this;
    private TextView mCashCouponSalePriceView;
    private Button mCashCouponConsumeNumLbtn;
    private EditText mCashCouponConsumeNumView;
    private Button mCashCouponConsumeNumRbtn;
    private EditText mConsumeInputView;
    private TextView mDomminationView;
    private TextView mOrderStateView;
    private Button mPaySubmintBtn;
    private CashCouponUseRunnable mCashCouponUseRunnable;
    /**
     * True from submit until the callback runs, so repeated taps do not start a second use
     * request.
     */
    private boolean mCashCouponUseRunnableLock = false;
    private TextView mCashCouponSaveView;
    private TextView mTruePayAmmountView;
    /**
     * Upper bound on the coupon count: the lower of the remaining stock sOver and the per-user
     * limit sZoneUser, or sOver alone when the limit is 0.
     */
    private int canConsumeNum;
    /**
     * Per-coupon sale price parsed from sActPrice, 0 when that text is empty; the pay formulas
     * charge it once per coupon.
     */
    private float salePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_business_cash_coupon_order_submit);
        fillData();
    }

    private void fillData() {
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);

        Bundle mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            this.cashObject = (CashCouponObject) mBundle.get("cashObj");
        }
        initHeader();
        this.initContent();
    }

    private void initHeader() {
        Button mBackBtn;
        mBackBtn = (Button) this.findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);
        TextView mTitle = (TextView) this.findViewById(R.id.common_top_title);
        mTitle.setText(R.string.Business_Cash_Coupon_Use_Top_Title);
    }

    private void initContent() {

        this.mConsumeInputView = (EditText) this
                .findViewById(R.id.business_consume_account_intput_view);
        mConsumeInputView.addTextChangedListener(textWatcher);

        mDomminationView = (TextView) this
                .findViewById(R.id.business_cash_coupon_dommination_view);

        // The face value is shown only when sPrice is present; otherwise the layout's own text
        // stays.
        if (this.cashObject.sPrice != null) {
            mDomminationView.setText(String.format("%s元 现金券",
                    this.cashObject.sPrice));
        }

        mCashCouponSalePriceView = (TextView) this
                .findViewById(R.id.business_cash_coupon_sale_price_view);

        salePrice = CommonUtil.strIsNull(this.cashObject.sActPrice) ? 0
                : Float.parseFloat(this.cashObject.sActPrice);

        // The sale price appears only when it is positive, so a free coupon keeps the layout's
        // text.
        if (salePrice > 0) {
            mCashCouponSalePriceView.setText(String.format("￥%s",
                    this.cashObject.sActPrice));
        }
        this.mCashCouponConsumeNumLbtn = (Button) this
                .findViewById(R.id.business_cash_coupon_consume_left_btn);
        this.mCashCouponConsumeNumLbtn.setOnClickListener(onClick);

        this.mCashCouponConsumeNumView = (EditText) this
                .findViewById(R.id.business_cash_coupon_consume_num_view);

        this.mCashCouponConsumeNumView.setInputType(InputType.TYPE_CLASS_NUMBER);

        // A zero per-user limit means only the remaining stock applies
        if (cashObject.sZoneUser == 0) {
            canConsumeNum = cashObject.sOver;
        } else {
            // Example: sOver 5 and sZoneUser 3 give 3; sOver 2 and sZoneUser 3 give 2.
            canConsumeNum = cashObject.sOver > cashObject.sZoneUser ? cashObject.sZoneUser
                    : cashObject.sOver;
        }
        mCashCouponConsumeNumView.setText(String.format("%d", canConsumeNum));
        // The count field cannot be typed into; only the buttons and calculateActualPay change it.
        mCashCouponConsumeNumView.setEnabled(false);
        this.mCashCouponConsumeNumRbtn = (Button) this
                .findViewById(R.id.business_cash_coupon_consume_right_btn);
        mCashCouponConsumeNumRbtn.setOnClickListener(onClick);
        this.mOrderStateView = (TextView) this
                .findViewById(R.id.business_cash_coupon_order_state_view);
        // sBuyState also picks the formula in calculateActualPay; state 2 fixes the count at 1 and
        // hides the buttons, and any other value leaves the label unset.
        switch (cashObject.sBuyState) {
        case 0:
            mOrderStateView.setText("到店支付");
            break;
        case 1:
            mOrderStateView.setText("现金支付");
            break;
        case 2:
            mOrderStateView.setText("免费领取");
            mCashCouponConsumeNumLbtn.setVisibility(View.GONE);
            mCashCouponConsumeNumRbtn.setVisibility(View.GONE);
            mCashCouponConsumeNumView.setText("1");
            break;
        }

        this.mTruePayAmmountView = (TextView) this
                .findViewById(R.id.business_cash_coupon_true_pay_view);

        mPaySubmintBtn = (Button) this
                .findViewById(R.id.business_cash_coupon_submit_btn);
        mPaySubmintBtn.setOnClickListener(onClick);

        this.mCashCouponSaveView = (TextView) this
                .findViewById(R.id.business_cash_coupon_save_view);
    }

    /**
     * isLft true means the minus button. The method reads the shown count and amount, moves the
     * count by one inside the limits, then recalculates the totals.
     */
    private void calculateConsumeNum(boolean isLft) {

        String consumeNumStr = this.mCashCouponConsumeNumView.getText()
                .toString();

        int consumeNum = consumeNumStr != null ? Integer
                .parseInt(consumeNumStr) : 0;

        String inputAmountStr = this.mConsumeInputView.getText().toString();
        float inputAmount = CommonUtil.strIsNull(inputAmountStr) ? 0
                : Float.parseFloat(inputAmountStr);

        float dommination = CommonUtil.strIsNull(this.cashObject.sPrice) ? 0
                : Float.parseFloat(this.cashObject.sPrice);

        // Increase only while below the limit and the amount still exceeds the coupons' value;
        // decrease only while more than one coupon is selected
        if ((!isLft &&
                ((canConsumeNum <= 1 || consumeNum >= canConsumeNum)
                || inputAmount <= consumeNum * dommination))
                || (isLft && ((canConsumeNum <= 1) || consumeNum <= 1))) {
            // Example: canConsumeNum 3, count 2, face value 50, amount 80: 80 is not above 2 × 50,
            // so plus does nothing; with amount 120 the count becomes 3.
            return;
        } else {
            if (isLft) {
                consumeNum--;
            } else {
                consumeNum++;
            }
            this.mCashCouponConsumeNumView.setText(String.format("%d",
                    consumeNum));
        }
        // Type 2 skips deriving the count from the amount, so the count chosen by the button is
        // kept; on the return path nothing is recalculated.
        this.calculateActualPay(2);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit of the amount recalculates with type 1, so the coupon count is derived
            // again from the new amount.
            calculateActualPay(1);
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.common_top_back_btn:
                finish();
                break;
            case R.id.business_cash_coupon_consume_left_btn:
                calculateConsumeNum(true);
                break;
            case R.id.business_cash_coupon_consume_right_btn:
                calculateConsumeNum(false);
                break;
            case R.id.business_cash_coupon_submit_btn:
                startSubmitRunable();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        CustomProgressDialog.dismiss(this.mCustomProgressDialog);
        super.onDestroy();
    };

    /**
     * Type 1 derives the coupon count from the typed amount before pricing; any other type prices
     * the count already shown. The discount is the amount minus the price to pay, cut to whole
     * units.
     */
    private void calculateActualPay(int type) {
        String inputNumStr = this.mConsumeInputView.getText().toString();

        float inputNum;
        try {
            inputNum = CommonUtil.strIsNull(inputNumStr) ? 0 : Float
                    .parseFloat(inputNumStr);
        } catch (NumberFormatException e) {
            // Text that is not a number counts as an amount of 0.
            inputNum = 0;
        }

        if (inputNum <= 0 || inputNum < salePrice) {
            mCashCouponSaveView.setText("— —");
        }

        float dommination = CommonUtil.strIsNull(this.cashObject.sPrice) ? 0
                : Float.parseFloat(this.cashObject.sPrice);

        // When the amount is typed in, derive the number of coupons needed to cover it
        if (type == 1) {
            if (cashObject.sBuyState == 0 || cashObject.sBuyState == 1) {
                // Example with face value 50 and salePrice 10: amount 120 gives 2 coupons plus a
                // remainder of 20 ≥ 10, so 3; amount 105 leaves 5, so 2; amount 5 gives 0, which
                // the next step raises to 1.
                int needCashCouponNum = (int) Math.floor((inputNum)
                        / (float) dommination);
                float liveNum = inputNum % dommination;
                if (liveNum > 0 && liveNum >= salePrice) {
                    needCashCouponNum++;
                }

                // At least one coupon is always shown, and the result is capped at canConsumeNum.
                needCashCouponNum = needCashCouponNum == 0 ? 1 : needCashCouponNum;
                mCashCouponConsumeNumView
                        .setText(String.format("%d",
                                needCashCouponNum >= canConsumeNum ? canConsumeNum
                                        : needCashCouponNum));

            }

        }

        String consumeNumStr = this.mCashCouponConsumeNumView.getText()
                .toString();

        int consumeNum = CommonUtil.strIsNull(consumeNumStr) ? 0 : Integer
                .parseInt(consumeNumStr);

        float actualPrice = 0;
        switch (cashObject.sBuyState) {
        // Pay-at-store: each coupon costs its sale price and takes its face value off the amount.
        // Example: amount 120 with 2 coupons of face 50 and sale 10 gives 120 − 100 + 20 = 40;
        // amount 80 gives just 20.
        case 0:
            float offsetAmount = dommination * consumeNum;
            if (inputNum >= offsetAmount) {
                actualPrice = inputNum - offsetAmount + salePrice * consumeNum;
            } else{
                actualPrice = salePrice * consumeNum;
            }

            break;
        case 1:
            // Cash mode subtracts the face value of every coupon, so the result can drop to zero
            // or below.
            actualPrice = inputNum - consumeNum * dommination;
            break;

        case 2:
            // The free mode takes off one face value whatever the count.
            actualPrice = inputNum - dommination;
            break;
        }

        // The discount is cut to an int, so 79.5 shows as 79; zero or a negative value shows a
        // dash.
        int saveVal = (int) (inputNum - actualPrice);
        mCashCouponSaveView.setText(saveVal > 0 ? String.format("折扣%d元",
                (saveVal)) : "— —");
        // A price to pay of zero or less shows the no-extra-payment text instead of an amount.
        mTruePayAmmountView.setText(actualPrice > 0 ? String.format("￥%.2f",
                actualPrice) : "无需额外支付");
    }

    private void startSubmitRunable() {
        String costStr = mConsumeInputView.getText().toString();
        String cashCouponNumStr = mCashCouponConsumeNumView.getText()
                .toString();
        // An empty amount only prompts the user; with an amount entered, a request starts only if
        // none is pending.
        if (CommonUtil.strIsNull(costStr)) {
            mApplicationUtil.ToastShow(mContext, "请输入消费金额");
        } else if (!mCashCouponUseRunnableLock) {
            float cost = CommonUtil.strIsNull(costStr) ? 0 : Float
                    .parseFloat(costStr);
            int i = CommonUtil.strIsNull(cashCouponNumStr) ? 0 : Integer
                    .parseInt(cashCouponNumStr);
            // The lock is set before the thread starts, and the callback clears it first, whatever
            // the result.
            mCashCouponUseRunnableLock = true;
            CustomProgressDialog.show(this.mCustomProgressDialog);
            // The callback is created once and the runnable reused; the fields below are rewritten
            // for each submit.
            if (this.mCashCouponUseRunnable == null) {
                this.mCashCouponUseRunnable = new CashCouponUseRunnable(
                        new IRefreshUIContainer() {
                            @Override
                            public void refreshUI(Message msg) {
                                CustomProgressDialog
                                        .hide(mCustomProgressDialog);
                                mCashCouponUseRunnableLock = false;
                                switch (msg.what) {
                                case 1:
                                    mApplicationUtil.ToastShow(mContext,
                                            "恭喜您，本次交易成功！");
                                    Intent data = new Intent();
                                    // Result code 82, with an empty intent, tells the activity
                                    // that started this one for a result that the deal went
                                    // through.
                                    setResult(82, data);
                                    finish();
                                    break;

                                case 0:
                                    mApplicationUtil.ToastShow(mContext,
                                            "非常抱歉，交易失败！");
                                    break;
                                default:
                                    // Codes other than 0 and 1 show the text carried in msg.obj.
                                    mApplicationUtil.ToastShow(mContext,
                                            msg.obj.toString());
                                    break;

                                }
                            }
                        });
            }
            // The coupon's sId, the typed amount and the shown coupon count go into the runnable
            // before each thread start.
            mCashCouponUseRunnable.mCaseType = 3;
            mCashCouponUseRunnable.mOId = cashObject.sId;
            mCashCouponUseRunnable.mLoginKey = ManageData.mConfigObject.sLoginKey;
            mCashCouponUseRunnable.mCost = cost;
            mCashCouponUseRunnable.mCashCouponUsedNum = i;
            new Thread(mCashCouponUseRunnable).start();
        }
    }
}
