/*
 * A TabHost subclass that only adds a constructor passing the context through.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.widget.TabHost;

public class CustomTabhost extends TabHost {

	/**
	 * 调用父类构造函数
	 */
	public CustomTabhost(Context context) {
		
		super(context);
	}

}
