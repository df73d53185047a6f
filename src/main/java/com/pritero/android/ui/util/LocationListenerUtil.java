/*
 * Receives location fixes from the Baidu location SDK and stores each non-null fix through
 * ManageData.setMapInfo.
 */
package com.pritero.android.ui.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.pritero.android.data.ManageData;

public class LocationListenerUtil implements BDLocationListener{

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (location != null)
		{
			ManageData.setMapInfo(location);
		}
	}
}
