/*
 * Stand-in for the Baidu location SDK (LocationClientOption), written for this project from its
 * callers; not the real library. Of the options only "need address" changes what the stand-in
 * reports; the others are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean mOpenGps;
	String mCoorType;
	int mScanSpan;
	boolean mIsNeedAddress;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
