/*
 * Vertical index bar drawn in code. The letter list is split into equal-height rows, with each
 * letter centred in its row and the touched row highlighted. Touch handling maps the finger's y to
 * a row, stores it in mChoose, notifies the listener only when the row changes, and redraws.
 * Lifting or cancelling clears the choice and the background. clearLetter and addLetter replace
 * the default list, and each draw reads the list afresh.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 右侧字母索引条：字母自上而下平均分布，按下或滑过某个字母时通知监听者
 */
public class CustomSideBar extends View {

	/**
	 * 默认字母"#"、A-Z；clearLetter/addLetter可换成列表中实际出现的字母
	 */
	private List<String> mLetters = new ArrayList<String>();
	/**
	 * 当前按下的字母序号，-1为未按下
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint();
	private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;

	public CustomSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLetter();
	}

	private void initLetter() {
		mLetters.add("#");
		for (char c = 'A'; c <= 'Z'; c++) {
			mLetters.add(String.valueOf(c));
		}
	}

	public void clearLetter() {
		mLetters.clear();
		// The choice is reset so a stale index cannot highlight a row in the new list.
		mChoose = -1;
		invalidate();
	}

	public void addLetter(String letter) {
		mLetters.add(letter);
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.mOnTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mLetters.size();
		if (size < 1) {
			return;
		}
		int width = getWidth();
		// For example, height 540 with the default 27 letters gives 20px per row.
		float singleHeight = (float) getHeight() / size;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < size; i++) {
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// 字母高度不超过每格高度
			mPaint.setTextSize(Math.min(12 * density, singleHeight * 0.8f));
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			String letter = mLetters.get(i);
			// Centres the letter horizontally by subtracting half its measured width from the
			// middle of the view.
			float x = width / 2f - mPaint.measureText(letter) / 2f;
			// The baseline is row top plus half a row plus a third of the text size, which roughly
			// centres the glyph vertically. For example, with i=2, a 20px row and 12px text, 40 +
			// 10 + 4 = 54.
			float y = singleHeight * i + singleHeight / 2f + mPaint.getTextSize() / 3f;
			canvas.drawText(letter, x, y, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int size = mLetters.size();
		// 按下位置对应的字母序号：y占总高度的比例乘以字母个数
		int index = getHeight() > 0 ? (int) (event.getY() / getHeight() * size) : -1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			break;
		default:
			setBackgroundColor(Color.parseColor("#40000000"));
			// The listener fires only on a change of row. Indexes past the ends, from dragging
			// beyond the bar, are ignored while the background stays dark.
			if (index != mChoose && index >= 0 && index < size) {
				mChoose = index;
				if (mOnTouchingLetterChangedListener != null) {
					mOnTouchingLetterChangedListener.onTouchingLetterChanged(mLetters.get(index));
				}
				invalidate();
			}
			break;
		}
		// Returning true for every action keeps the whole gesture, including moves and the final
		// up, delivered to this view.
		return true;
	}

	/**
	 * 字母改变监听
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
