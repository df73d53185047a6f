/*
 * Stand-in for the pull-to-refresh library's loading layout handle, written for this project from
 * its callers; not the library's code. The app only ever calls setLoadingDrawable(null).
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLoadingDrawable(Drawable drawable);
}
