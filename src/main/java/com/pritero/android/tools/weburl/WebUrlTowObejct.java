/*
 * Second-level link entry; only sId, sName and sUrl are filled.
 */
package com.pritero.android.tools.weburl;

public class WebUrlTowObejct extends WebUrlObject{
}
