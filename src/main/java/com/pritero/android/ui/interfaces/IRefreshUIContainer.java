/*
 * Single-method callback that hands an android.os.Message to its implementer.
 */
package com.pritero.android.ui.interfaces;

import android.os.Message;

public interface IRefreshUIContainer {
	
	public void refreshUI(Message msg);

}
