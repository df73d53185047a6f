/*
 * Slides a content view aside to reveal a menu by repeatedly changing the content's width (style
 * 1) or its left margin (style 2) from a background task. The sizes come from the screen width and
 * a ratio: the content keeps showWidth pixels while the menu takes the rest. show and hidden each
 * start a SlideTash with a step of -30 or +30 pixels. Its onProgressUpdate and onPostExecute apply
 * each value to the content's LayoutParams on the UI thread. The protocol callbacks fire as soon
 * as a slide is started, not when it finishes.
 */
package com.pritero.android.tools.slidemenu;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class CustomSlideMenu {

	private int screenWidth;

	private View content;
	private View menu;
	private LinearLayout.LayoutParams contentParams;

	private int showWidth = 80; // width the content keeps while the menu is shown
	private int rightEdge = 0;
	private int leftEdge;
	private boolean isShow = false;
	/**
	 * Values other than 1 or 2 make SlideTash move nothing and return 0, which onPostExecute then
	 * applies to neither property.
	 */
	public int customSlideMenuShowStyle = 1;
	private CustomSlideMenuProtocol slideMenuProtocol;
	
	public CustomSlideMenu(Context mContext, View content, View menu, float cwidthRatio) {
		initvar(mContext, content, menu, cwidthRatio);
	}
	public CustomSlideMenu(Context mContext, View content, View menu, float cwidthRatio, CustomSlideMenuProtocol menuProtocol) {
		this.slideMenuProtocol = menuProtocol;
		initvar(mContext, content, menu, cwidthRatio);
	}
	
	private void initvar(Context mContext, View content, View menu, float cwidthRatio){
		this.content = content;
		this.menu = menu;
		screenWidth = ((WindowManager) mContext.getSystemService("window")).getDefaultDisplay().getWidth();
		// ratios outside (0, 1) fall back to 0.6
		double ratio = (cwidthRatio <= 0 || cwidthRatio >= 1) ? 0.6 : cwidthRatio;
		// Example: a 1080-pixel screen with ratio 0.6 gives showWidth 648, a menu width of 432 and
		// leftEdge -432.
		this.showWidth = (int)(ratio*screenWidth);
		contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
		menu.getLayoutParams().width = screenWidth - showWidth;
		leftEdge = -menu.getLayoutParams().width;
		contentParams.rightMargin = 0;
		contentParams.width = screenWidth;
	}
	
	/**
	 * Slides the menu in.
	 */
	public void show() {
		new SlideTash().execute(new Integer[] { -30 });
		isShow = true;
		if(this.slideMenuProtocol != null) this.slideMenuProtocol.showCallBack();
	}

	/**
	 * Slides the menu out.
	 */
	public void hidden() {
		if (!isShow)
			new SlideTash().execute(new Integer[] { 30 });
		isShow = false;
		if(this.slideMenuProtocol != null) this.slideMenuProtocol.hiddenCallBack();
	}

	/**
	 * Moves the content step by step: its width for style 1, its left margin for style 2.
	 */
	class SlideTash extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			int pm = 0;
			if(customSlideMenuShowStyle == 1){
				int leftMargin = contentParams.width;
				while (true) {
					leftMargin = leftMargin + params[0];
					// Stepping past either bound clamps the final value, which onPostExecute
					// applies. Example: width 1080 with step -30 publishes 1050 down to 660, then
					// 630 falls below 648 and the result is 648.
					if (leftMargin < showWidth) {
						pm = showWidth;
						break;
					}
					if (leftMargin > screenWidth) {
						pm = screenWidth;
						break;
					}
					publishProgress(new Integer[] { leftMargin });
					sleep(20);
				}
			}
			if(customSlideMenuShowStyle == 2){
				int leftMargin = contentParams.leftMargin;
				while (true) {
					leftMargin = leftMargin + params[0];
					if (leftMargin > rightEdge) {
						pm = rightEdge;
						break;
					}
					if (leftMargin < leftEdge) {
						pm = leftEdge;
						break;
					}
					publishProgress(new Integer[] { leftMargin });
					sleep(20);
				}
			}
			return pm;
		}

		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			if(customSlideMenuShowStyle == 1) contentParams.width = leftMargin[0];
			if(customSlideMenuShowStyle == 2) contentParams.leftMargin = leftMargin[0];
			content.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// isShow is inverted whenever a slide finishes, on top of the value show or hidden set
			// when the slide started.
			isShow = !isShow;
			if(customSlideMenuShowStyle == 1) contentParams.width = result;
			if(customSlideMenuShowStyle == 2) contentParams.leftMargin = result;
			content.setLayoutParams(contentParams);
		}
	}

	public static final int SPEED = 200;

	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	} // sleep

}
