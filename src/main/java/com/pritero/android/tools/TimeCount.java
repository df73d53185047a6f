/*
 * Countdown for the verification-code button. Each tick makes the button unclickable, switches to
 * the hover background and shows the whole seconds left, so 59500 ms shows 59秒后重新获取. On finish it
 * restores the normal background, resets the text and re-enables clicks.
 */
package com.pritero.android.tools;

import android.os.CountDownTimer;
import android.widget.Button;

import com.pritero.android.R;

public class TimeCount extends CountDownTimer {

	private Button mAuthCodeBtn;
	
	public TimeCount(long millisInFuture, long countDownInterval,Button button) {
		super(millisInFuture, countDownInterval);
		mAuthCodeBtn=button;
	}

	@Override
	public void onFinish() {
		mAuthCodeBtn.setText("重新获取验证码");	
		mAuthCodeBtn.setBackgroundResource(R.drawable.reg_two_ico);
		mAuthCodeBtn.getResources().getColor(R.color.reg_two_ico);
		mAuthCodeBtn.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {	
		mAuthCodeBtn.setClickable(false);
		mAuthCodeBtn.setBackgroundResource(R.drawable.reg_two_ico_hover);
		mAuthCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
		mAuthCodeBtn.getResources().getColor(R.color.reg_two_ico_hover);
	}

}
