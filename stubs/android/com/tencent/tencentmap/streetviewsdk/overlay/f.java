/*
 * Stand-in for the Tencent street view SDK (its internal class overlay.f, the overlays of
 * a shown street), written for this project from its callers; not the real library. The
 * stand-in view draws no overlays; it only keeps them.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import java.util.ArrayList;
import java.util.List;

public class f {

	final List<d> mOverlays = new ArrayList<d>();

	public void a(d overlay) {
		mOverlays.add(overlay);
	}
}
