/*
 * Builds and controls overlay dialogs whose content layout is chosen by a ModelType. createDialog
 * turns the type's number into an index in mModelLayoutAry, sets that content view, centres the
 * window and applies the static back-cancel flag, so setBackCanncel must come before createDialog
 * to take effect. The static show, hide and dismiss helpers accept null, and show(long) arms a
 * delayed hide that hide and dismiss cancel.
 */
package com.pritero.android.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.pritero.android.R;

/**
 * @ClassName: CustomProgressDialog 
 * @Description: 自定义等待蒙板
 */
public class CustomProgressDialog extends Dialog {
	
	public static int mModel = 0;
	
	/**
	 * Read once by createDialog, so changing it leaves dialogs already created as they were; the
	 * default false keeps the back key from closing new dialogs.
	 */
	private static boolean mBackCanncel = false;
	
	/**
	 * Each constant's number indexes mModelLayoutAry, e.g. mAddLotteryShakedGetRock (8) selects
	 * custom_shaked_exchange_dialog; a new constant needs a layout at that position or
	 * createDialog throws ArrayIndexOutOfBoundsException.
	 */
	public enum ModelType {
		Default (0),					//默认
		mHotMarketLoad (1),				//主店进入热卖页面时
		mAddInMarketLayout (2),			//进入上品馆
		mAddProductLayout (3),			//点击产品
		mAddMarketJobInfo (4),			//点击搜索
		mAddLotteryShaked (5),
		mAddLotteryShakedWin (6),
		mAddLotteryShakedLost (7),
		mAddLotteryShakedGetRock (8),
		mAddImageLayout (9),
		mSafeRun (10),
		mOrderUsePutPhone (11),			//手机号码
		mOrderMakeSuccess (12),			//订单结算成功
		mChoiceDay (13),
		mSearchLayout (14),				//搜索
		mNoVipLayout (15),
		mTransferSuccess (16),			//转帐成功
		mTransferFail (17);				//转帐失败
		
		private int Types;
		ModelType( int type ){
			this.Types = type;
		}
		
		public Integer toInteger(){
			return this.Types;
		}
	};
	
	/**
	 * Order must match ModelType numbers 0 to 17.
	 */
	private static int[] mModelLayoutAry = {
		R.layout.custom_progress_dialog,
		R.layout.market_progress_dialog,
		R.layout.activity_market,
		R.layout.activity_user_business_product_dialog,
		R.layout.activity_market_job_info,
		R.layout.custom_shaked_dialog,
		R.layout.custom_shaked_win_dialog,
		R.layout.custom_shaked_lost_dialog,
		R.layout.custom_shaked_exchange_dialog,
		R.layout.custom_image_add_dialog,
		R.layout.custom_dialog,
		R.layout.custom_order_user_put_phone,
		R.layout.custom_order_make_success,
		R.layout.custom_choice_day,
		R.layout.custom_dialog_search,
		R.layout.custom_dialog_cash_order_no_vip,
		R.layout.custom_dialog_transfer_success,
		R.layout.custom_dialog_transfer_fail
	};
	
	public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomProgressDialog(Context context) {
        super(context);
    }
	
    /**
     * 
     * @Title: setBackCanncel 
     * @Description: 设置是否允许退出动画
     * @param @param flag
     * @return void
     * @throws
     */
    public static void setBackCanncel (final boolean flag) {
    	mBackCanncel = flag;
    }
    
	/**
	 * 
	 * @Title: createDialog 
	 * @Description: 创建动画
	 * @param @param context
	 * @param @return
	 * @return CustomProgressDialog
	 * @throws
	 */
    public static CustomProgressDialog createDialog(Context context){
		return createDialog( context, ModelType.Default );
    }
    
	/**
	 * 
	 * @Title: createDialog 
	 * @Description: 创建动画
	 * @param @param context
	 * @param @param type
	 * @param @return
	 * @return CustomProgressDialog
	 * @throws
	 */
    public static CustomProgressDialog createDialog(Context context, ModelType type) {
        CustomProgressDialog mCustomProgressDialog = new CustomProgressDialog(context,R.style.CustomProgressDialog);
        mCustomProgressDialog.setContentView(mModelLayoutAry[type.toInteger()]);
        mCustomProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        mCustomProgressDialog.setCancelable(mBackCanncel);
        return mCustomProgressDialog;
    }

    /**
     * 
     * @Title: show 
     * @Description: 显示动画
     * @param @param mCustomProgressDialog
     * @return void
     * @throws
     */
    public static void show(CustomProgressDialog mCustomProgressDialog) {
    	if (mCustomProgressDialog != null) {
    		mCustomProgressDialog.show();
    	}
	}
    
    /**
     * 
     * @Title: hide 
     * @Description: 隐藏动画
     * @param @param mCustomProgressDialog
     * @return void
     * @throws
     */
    public static void hide(CustomProgressDialog mCustomProgressDialog) {
    	if (mCustomProgressDialog != null) {
    		mCustomProgressDialog.hide();
    	}
	}
    
    /**
     * 
     * @Title: dismiss 
     * @Description: 关闭动画
     * @param @param mCustomProgressDialog
     * @return void
     * @throws
     */
    public static void dismiss(CustomProgressDialog mCustomProgressDialog) {
    	// Only a showing dialog is dismissed, while hide above is called whatever the visibility.
    	if (mCustomProgressDialog != null && mCustomProgressDialog.isShowing()) {
    		mCustomProgressDialog.dismiss();
    	}
	}

	/**
	 * Empty override, so focus changes trigger nothing here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        return;
	}
	
	/**
	 * Bound to the looper of the thread that builds the dialog; run is the auto-hide that
	 * show(long) posts.
	 */
	Handler hand = new Handler();
	Runnable run = new Runnable() {
		public void run() {
			hide();				
		}
	};
	
	/**
	 * A positive times schedules run after that many milliseconds, e.g. show(3000) hides after
	 * three seconds unless hide or dismiss comes first; zero or less shows with no auto-hide.
	 */
	public void show(long times) {
		super.show();
		if (times > 0)
			hand.postDelayed(run, times);
	}
	
	@Override
	public void hide() {
		super.hide();
		// Cancels a pending auto-hide, so an earlier show(long) cannot hide a dialog that was
		// shown again later.
		if (hand != null && run != null)
			hand.removeCallbacks(run);
	}
	
	public void dismiss() {
		super.dismiss();
		if (hand != null && run != null)
			hand.removeCallbacks(run);
	}
}
