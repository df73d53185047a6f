/*
 * Forwards each possible result point reported through ZXing's ResultPointCallback to the
 * CustomViewFinderView given at construction, via its addPossibleResultPoint method.
 */
package com.pritero.android.ui.component;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class CustomViewFinderResultPointCallback implements ResultPointCallback {

	private final CustomViewFinderView viewfinderView;

	public CustomViewFinderResultPointCallback(CustomViewFinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}
