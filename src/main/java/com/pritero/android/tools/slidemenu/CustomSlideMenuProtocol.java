/*
 * Callbacks that CustomSlideMenu calls when show or hidden starts a slide.
 */
package com.pritero.android.tools.slidemenu;

public interface CustomSlideMenuProtocol {
	public void showCallBack();
	public void hiddenCallBack();
}
