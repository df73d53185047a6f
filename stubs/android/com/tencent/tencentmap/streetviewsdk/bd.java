/*
 * Stand-in for the Tencent street view SDK (its internal class bd, URL encoding), written
 * for this project from StreetViewShow, its caller; not the real library. The text encoded
 * for a URL query in UTF-8.
 */
package com.tencent.tencentmap.streetviewsdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class bd {

	static String b(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
